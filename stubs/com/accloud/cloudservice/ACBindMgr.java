/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: bindings (owner and shared users), share codes
 * and device messages in the stand-in cloud. Devices only acknowledge; ACStandIn.commandLog(...) lists what they got. */
package com.accloud.cloudservice;

import static com.accloud.cloudservice.ACStandIn.*;

import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACDeviceUser;
import com.accloud.service.ACUserDevice;

import java.util.ArrayList;
import java.util.List;

public class ACBindMgr {
    public void listDevicesWithStatus(PayloadCallback<List<ACUserDevice>> cb) {
        call(cb, () -> {
            List<ACUserDevice> l = new ArrayList<>();
            for (Dev d : bound(me())) l.add(d.user());
            return l;
        });
    }

    public void bindDevice(String subDomain, String physicalDeviceId, String name, PayloadCallback<ACUserDevice> cb) {
        call(cb, () -> {
            User u = me();
            Dev d = byPid(physicalDeviceId);
            if (d.owner != 0 && d.owner != u.id) throw err(3811, "device is bound by another user");
            d.owner = u.id;
            d.name = name;
            d.shared.remove(u.id);
            return d.user();
        });
    }

    public void bindDeviceWithShareCode(String shareCode, PayloadCallback<ACUserDevice> cb) {
        call(cb, () -> {
            User u = me();
            Object[] s = shares.get(shareCode);
            Dev d = s == null || (long) s[1] < now() ? null : devs.get((Long) s[0]);
            if (d == null || d.owner == 0) throw err(3812, "invalid or expired share code");
            if (d.owner != u.id) d.shared.add(u.id);
            return d.user();
        });
    }

    public void isDeviceBound(String physicalDeviceId, PayloadCallback<Boolean> cb) { call(cb, () -> byPid(physicalDeviceId).owner != 0); }

    public void getShareCode(String subDomain, long deviceId, PayloadCallback<String> cb) {
        call(cb, () -> {
            Dev d = owned(me(), deviceId);
            StringBuilder c = new StringBuilder();
            while (c.length() < 12) c.append(CODE_CHARS.charAt(RANDOM.nextInt(CODE_CHARS.length())));
            shares.put(c.toString(), new Object[]{d.id, now() + 20 * 60000L});
            return c.toString();
        });
    }

    public void listUsers(String subDomain, long deviceId, PayloadCallback<List<ACDeviceUser>> cb) {
        call(cb, () -> {
            Dev d = mine(me(), deviceId);
            List<ACDeviceUser> l = new ArrayList<>();
            for (long id : d.users()) {
                User u = user(id);
                l.add(new ACDeviceUser(id, id == d.owner ? 1 : 0, u.name, u.phone));
            }
            return l;
        });
    }

    /**
     * Unlike the real SDK, where the reply comes from the device, this only logs the message and
     * answers with an empty payload carrying the same code.
     */
    public void sendToDeviceWithOption(String subDomain, String physicalDeviceId, ACDeviceMsg msg, int option, PayloadCallback<ACDeviceMsg> cb) {
        ACDeviceMsg m = new ACDeviceMsg();
        m.setCode(msg.getCode());
        m.setContent(msg.getContent() == null ? new byte[0] : msg.getContent().clone());
        call(cb, () -> {
            Dev d = byPid(physicalDeviceId);
            if (!d.users().contains(me().id)) throw err(3802, "device is not bound to this user");
            if (!d.online) throw err(3807, "device offline");
            d.log.add(m);
            ACDeviceMsg r = new ACDeviceMsg();
            r.setCode(m.getCode());
            r.setContent(new byte[0]);
            return r;
        });
    }
}
