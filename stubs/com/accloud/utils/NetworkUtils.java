/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: Wi-Fi checks through Android's services. */
package com.accloud.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

public class NetworkUtils {
    private static WifiManager wifi(Context c) { return (WifiManager) c.getApplicationContext().getSystemService(Context.WIFI_SERVICE); }

    public static boolean isWifiConnected(Context c) {
        NetworkInfo i = ((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return i != null && i.isConnected() && i.getType() == ConnectivityManager.TYPE_WIFI;
    }

    public static String getBSSID(Context c) {
        WifiInfo i = wifi(c).getConnectionInfo();
        return i == null ? null : i.getBSSID();
    }

    public static void configWPAWifi(Context c, String ssid, String pwd) {
        WifiConfiguration conf = new WifiConfiguration();
        conf.SSID = "\"" + ssid + "\"";
        conf.preSharedKey = "\"" + pwd + "\"";
        conf.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
        WifiManager w = wifi(c);
        int id = w.addNetwork(conf);
        if (id != -1) {
            w.enableNetwork(id, true);
            w.reconnect();
        }
    }
}
