/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: finds the devices that joined the network
 * through ACDeviceActivator.startAbleLink, one each interval; nothing happens before execute(). */
package com.accloud.cloudservice;

import com.accloud.service.ACDeviceFind;
import com.accloud.service.ACException;
import com.accloud.service.Receiver;

public class AbleLinkingFind {
    private final long timeoutMs, intervalMs;
    private final Receiver<ACDeviceFind> receiver;
    private boolean cancelled, found;

    public AbleLinkingFind(long timeoutMs, long intervalMs, Receiver<ACDeviceFind> receiver) {
        this.timeoutMs = timeoutMs;
        this.intervalMs = intervalMs;
        this.receiver = receiver;
    }

    public void execute(VoidCallback cb) {
        String[] link = ACStandIn.link;
        ACStandIn.later(() -> {
            java.util.List<ACStandIn.Dev> l = link == null ? java.util.List.of() : ACStandIn.joined(link[0], link[1]);
            for (int i = 0; i < l.size(); i++) {
                ACStandIn.Dev d = l.get(i);
                ACStandIn.after((i + 1) * intervalMs, () -> {
                    if (cancelled) return;
                    found = true;
                    ACStandIn.state(d, null, true);
                    receiver.onReceive(new ACDeviceFind(d.pid, d.subDomainId));
                });
            }
        });
        ACStandIn.after(timeoutMs, () -> {
            if (cancelled) return;
            if (found) cb.success();
            else cb.error(new ACException(3920, "no device found"));
        });
    }

    public void cancel() { cancelled = true; }
}
