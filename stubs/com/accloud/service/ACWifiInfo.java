/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a Wi-Fi network a device sees. */
package com.accloud.service;

public class ACWifiInfo {
    private final String ssid;

    public ACWifiInfo(String ssid) { this.ssid = ssid; }

    public String getSsid() { return ssid; }
}
