/*
 * Reads the SSID of the current Wi-Fi network in several ways and connects to a WPA network by
 * SSID and password. The static readers take their context from the argument or from
 * MyApplication.getInstance(). The instance methods use the WifiManager fetched in the constructor
 * from the application context. linkAppointWifi builds a configuration and enables a saved network
 * with the same SSID when one exists; otherwise it adds the configuration and removes it again if
 * enabling fails.
 */
package com.galbemex.client.activity.Tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Log;

import java.util.List;

import yx.com.common.MyApplication;

public class WifiEngine {
    private Context mContext;

    private final WifiManager mWifiManager;

    public WifiEngine(Context context) {
        // The application context is stored, so an engine built from an activity does not keep
        // that activity.
        mContext = context.getApplicationContext();
        mWifiManager = (WifiManager)context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
    }

    public static String GetSSID()
    {
        String ssid = GetSSIDFromWifiInfo();
        // "<unknown ssid>" is what WifiInfo reports when the SSID is not available, so the
        // connectivity extra info is tried next.
        if (ssid == null || "<unknown ssid>".equals(ssid))
        {
            ssid = GetSSIDFromNetworkInfo();
        }
        return ssid;
    }

    public static String GetSSIDFromWifiInfo()
    {
        Context context = MyApplication.getInstance();
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ssid = null;
        if (wifiManager != null)
        {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null)
            {
                ssid = wifiInfo.getSSID();

                // WifiInfo wraps names it can decode in quotes, e.g. "Home" with its quotes
                // becomes Home.
                ssid = ssid.replace("\"", "");
            }
        }

        return ssid;
    }

    public static String GetSSIDFromNetworkInfo()
    {
        Context context = MyApplication.getInstance();

        ConnectivityManager connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        String ssid = null;

        if (connectivityManager != null)
        {
            NetworkInfo activeNetInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            // The extra info of the Wi-Fi NetworkInfo is used as the SSID, with any quotes
            // removed.
            ssid = activeNetInfo.getExtraInfo();
            if (ssid != null)
            {
                ssid = ssid.replace("\"", "");
            }
        }

        return ssid;
    }

    public static String getSsid(Context context) {
        String res = "";
        // Only API 27 (O_MR1) lies in this range, and it reads the active network's extra info.
        // Every other level, e.g. 26 or 29, goes to getSsidhuawei.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O &&
                Build.VERSION.SDK_INT <= Build.VERSION_CODES.O_MR1) {
            if(Build.VERSION.SDK_INT == Build.VERSION_CODES.O_MR1) {
                ConnectivityManager manager = (ConnectivityManager)context.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo netInfo = manager.getActiveNetworkInfo();
                // Stays empty unless the active network is connected and has extra info.
                if(netInfo != null && netInfo.isConnected()) {
                    if(netInfo.getExtraInfo()!=null)
                        res = netInfo.getExtraInfo().replace("\"", "");//去掉双引号
                }
            }
        } else {
            res = getSsidhuawei(context);
        }

        return res;
    }

    public static String getSsidhuawei(Context context){//参数需要传入当前的上下文
        //(application) getSystemService 同理
        String ssid = "";
        WifiManager wifiManager=(WifiManager)context.getApplicationContext().
                getSystemService(Context.WIFI_SERVICE);
        if(wifiManager != null){

            // Finds the saved configuration whose networkId equals the current connection's; with
            // no list or no match the result is empty.
            int netId = wifiManager.getConnectionInfo().getNetworkId();
            List<WifiConfiguration> wifiConfigurations=wifiManager.getConfiguredNetworks();

            if(wifiConfigurations != null)
            for(WifiConfiguration wifiConfiguration:wifiConfigurations){
                if(wifiConfiguration.networkId==netId){

                    ssid = wifiConfiguration.SSID;

                    break;
                }
            }
            if(ssid.contains("\"")){
                return ssid.replace("\"","");
            }else{
                return ssid;
            }
        }
        return ssid;
    }

    /**
     * 连接到指定的Wifi
     *
     * @param ssid
     *            要连接的ssid
     * @param pass
     *            要连接的密码
     * @return true 连接成功,否则连接失败。
     */


    public boolean linkAppointWifi(String ssid, String pass) {
        if(mWifiManager == null)throw new IllegalArgumentException("WIFIManager is not null") ;
        Log.i("wifi", "开始连接指定wifi");
        WifiConfiguration wifiConfiguration = new WifiConfiguration();
        wifiConfiguration.allowedAuthAlgorithms.clear();
        wifiConfiguration.allowedGroupCiphers.clear();
        wifiConfiguration.allowedKeyManagement.clear();
        wifiConfiguration.allowedPairwiseCiphers.clear();
        wifiConfiguration.allowedProtocols.clear();
        // Every API level gets it wrapped in quotes, e.g. Home becomes
        // "Home".
        wifiConfiguration.SSID = String.format("\"%s\"", ssid);

        // A quoted preSharedKey is read as a passphrase rather than as a hex key.
        wifiConfiguration.preSharedKey = String.format("\"%s\"", pass);

        // Allows WPA and WPA2 (RSN) with TKIP or CCMP, so one configuration fits either kind of
        // network.
        wifiConfiguration.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.OPEN);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.WPA);
        wifiConfiguration.allowedProtocols.set(WifiConfiguration.Protocol.RSN);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        wifiConfiguration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_EAP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.TKIP);
        wifiConfiguration.allowedPairwiseCiphers.set(WifiConfiguration.PairwiseCipher.CCMP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.TKIP);
        wifiConfiguration.allowedGroupCiphers.set(WifiConfiguration.GroupCipher.CCMP);

        // A saved network with the same SSID is enabled as it is; the new password is not applied
        // to it.
        int netId = addNetwork(wifiConfiguration, mWifiManager);
        if (netId != -1) {
            // The boolean reports whether the enable request succeeded, and association finishes
            // later. Passing true disables the other networks.
            return mWifiManager.enableNetwork(netId, true);
        } else {
            netId = mWifiManager.addNetwork(wifiConfiguration);
            boolean result = mWifiManager.enableNetwork(netId, true);
            // Removing the entry after a failed enable keeps failed attempts out of the saved
            // list.
            if (!result) mWifiManager.removeNetwork(netId);
            return result;
        }
    }

    /**
     * Returns true when a wifi NetworkInfo exists and is connected.
     */
    public boolean isWifiConnected(Context context) {
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getNetworkInfo( ConnectivityManager.TYPE_WIFI);
        if(info != null && info.isConnected()) return true;
        return false;
    }
    public static boolean isWifiConnect(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mWiFiNetworkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

        return mWiFiNetworkInfo.isConnected();
    }

    /**
     * Only looks up a saved network and adds nothing. Returns its networkId, or -1 when there is
     * no list or no SSID match.
     */
    private int addNetwork(WifiConfiguration config, WifiManager wifiManager) {
        List<WifiConfiguration> networks = wifiManager.getConfiguredNetworks();
        if (networks == null) return -1;
        for (WifiConfiguration n : networks) {
            // Accepts both the bare and the quoted form of config.SSID, which is quoted on every
            // API level.
            if (n.SSID != null && (n.SSID.equals(config.SSID) || n.SSID.equals("\"" + config.SSID + "\"")))
                return n.networkId;
        }
        return -1;
    }

    public static String getQuotedSSID() {
        Context context = MyApplication.getInstance();
        String ssid = "";
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        if (wifiManager != null) {
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if (wifiInfo != null) {
                ssid = wifiInfo.getSSID();
                // Keeps only quoted values, with the quotes removed, e.g. quoted Home becomes
                // Home. "<unknown ssid>" and an empty quoted pair of length 2 both become an empty
                // string.
                if ((ssid.length() > 2) && (ssid.charAt(0) == '"') && (ssid.charAt(ssid.length() - 1) == '"')) {
                    ssid = ssid.substring(1, ssid.length() - 1);
                } else {
                    ssid = "";
                }
            }
        }
        return ssid;

    }
}
