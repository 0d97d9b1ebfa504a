/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: device provisioning. Smart link: the credentials
 * given here let AbleLinkingFind find the world's devices when they match a world Wi-Fi network. AP mode: the
 * device in reach lists the world's networks and comes online when given matching credentials. */
package com.accloud.cloudservice;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.accloud.service.ACDeviceBind;
import com.accloud.service.ACException;
import com.accloud.service.ACWifiInfo;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ACDeviceActivator {
    private boolean stopped;

    ACDeviceActivator() {
    }

    public String getSSID() {
        WifiInfo i = ((WifiManager) AC.context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo();
        return i == null || i.getSSID() == null ? "" : i.getSSID().replace("\"", "");
    }

    public void startAbleLink(String ssid, String pwd, int timeoutMs) {
        stopped = false;
        ACStandIn.link = new String[]{ssid, pwd};
    }

    public void stopAbleLink() {
        stopped = true;
        ACStandIn.link = null;
    }

    public void searchAvailableWifi(int timeoutMs, PayloadCallback<List<ACWifiInfo>> cb) {
        ACStandIn.call(cb, () -> {
            List<ACWifiInfo> l = new ArrayList<>();
            for (Map<String, Object> w : ACStandIn.maps("wifi")) l.add(new ACWifiInfo(ACStandIn.str(w.get("ssid"))));
            return l;
        });
    }

    public void startApLink(String ssid, String pwd, int timeoutMs, PayloadCallback<Boolean> sent, PayloadCallback<ACDeviceBind> online) {
        stopped = false;
        ACStandIn.call(sent, () -> true);
        ACStandIn.later(() -> {
            ACStandIn.Dev dev = null;
            for (ACStandIn.Dev d : ACStandIn.joined(ssid, pwd)) if (dev == null || dev.owner != 0 && d.owner == 0) dev = d;
            if (dev == null) ACStandIn.after(timeoutMs, () -> { if (!stopped) online.error(new ACException(3920, "no device came online")); });
            else if (!stopped) {
                ACStandIn.state(dev, null, true);
                online.success(new ACDeviceBind(dev.pid, dev.subDomainId));
            }
        });
    }
}
