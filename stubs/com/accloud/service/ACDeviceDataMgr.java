/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: device pushes (properties, online state) to
 * the registered listeners for subscribed devices; ACStandIn.deviceState(...) makes a device report. */
package com.accloud.service;

import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.VoidCallback;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

public class ACDeviceDataMgr {
    public interface OnlineStatusListener {
        void onStatusChanged(String subDomain, long deviceId, boolean online);
    }

    public interface PropertyReceiver {
        void onPropertyReceive(String subDomain, long deviceId, String value);
    }

    public interface WarningReceiver {
        void onWarningReceive(String subDomain, long deviceId, String value);
    }

    private final Set<Long> props = new HashSet<>(), onlines = new HashSet<>();
    private final Set<PropertyReceiver> propReceivers = new LinkedHashSet<>();
    private final Set<OnlineStatusListener> onlineListeners = new LinkedHashSet<>();

    private static void sub(Set<Long> set, long deviceId, boolean on, VoidCallback cb) {
        if (set != null && on) set.add(deviceId);
        else if (set != null) set.remove(deviceId);
        ACStandIn.call(cb, () -> null);
    }

    public void subscribeProperty(String subDomain, long deviceId, VoidCallback cb) { sub(props, deviceId, true, cb); }

    public void subscribeOnlineStatus(String subDomain, long deviceId, VoidCallback cb) { sub(onlines, deviceId, true, cb); }

    /** The stand-in's devices raise no warnings, so warning subscriptions and receivers are not kept. */
    public void subscribeWarning(String subDomain, long deviceId, VoidCallback cb) { sub(null, deviceId, false, cb); }

    public void unSubscribeProperty(String subDomain, long deviceId, VoidCallback cb) { sub(props, deviceId, false, cb); }

    public void unSubscribeOnlineStatus(String subDomain, long deviceId, VoidCallback cb) { sub(onlines, deviceId, false, cb); }

    public void unSubscribeWarning(String subDomain, long deviceId, VoidCallback cb) { sub(null, deviceId, false, cb); }

    public void unSubscribeAllProperty() { props.clear(); }

    public void unSubscribeAllOnlineStatus() { onlines.clear(); }

    public void unSubscribeAllWarning() {
    }

    public void registerPropertyReceiver(PropertyReceiver r) { if (r != null) propReceivers.add(r); }

    public void registerOnlineStatusListener(OnlineStatusListener l) { if (l != null) onlineListeners.add(l); }

    public void registerWarningReceiver(WarningReceiver r) {
    }

    public void unregisterPropertyReceiver(PropertyReceiver r) { propReceivers.remove(r); }

    public void unregisterOnlineStatusListener(OnlineStatusListener l) { onlineListeners.remove(l); }

    public void unregisterWarningReceiver(WarningReceiver r) {
    }

    public void enableDeviceFastReport(String subDomain, long deviceId, int interval, VoidCallback cb) { ACStandIn.call(cb, () -> null); }

    public void disableDeviceFastReport(String subDomain, long deviceId, VoidCallback cb) { ACStandIn.call(cb, () -> null); }

    /** For the stand-in: a device reports its attributes (JSON, or null) and/or online state (or null). */
    public void push(String subDomain, long deviceId, String json, Boolean online) {
        ACStandIn.later(() -> {
            if (json != null && props.contains(deviceId))
                for (PropertyReceiver r : new ArrayList<>(propReceivers)) r.onPropertyReceive(subDomain, deviceId, json);
            if (online != null && onlines.contains(deviceId))
                for (OnlineStatusListener l : new ArrayList<>(onlineListeners)) l.onStatusChanged(subDomain, deviceId, online);
        });
    }
}
