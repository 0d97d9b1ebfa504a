/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: one device's timer tasks, kept by the stand-in cloud. */
package com.accloud.service;

import com.accloud.cloudservice.ACStandIn;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;

import java.util.ArrayList;
import java.util.List;

public class ACDeviceTimerMgr {
    private static long lastTaskId;
    private final long deviceId;

    public ACDeviceTimerMgr(long deviceId) { this.deviceId = deviceId; }

    public void listTasks(PayloadCallback<List<ACDeviceTask>> cb) {
        ACStandIn.call(cb, () -> {
            List<ACDeviceTask> l = new ArrayList<>();
            for (ACDeviceTask t : ACStandIn.tasks(deviceId)) l.add(copy(t));
            return l;
        });
    }

    public void addTask(ACDeviceTask task, PayloadCallback<ACDeviceTask> cb) {
        ACDeviceTask t = copy(task);
        ACStandIn.call(cb, () -> {
            List<ACDeviceTask> l = ACStandIn.tasks(deviceId);
            t.setTaskId(++lastTaskId);
            t.setStatus(1);
            l.add(t);
            return copy(t);
        });
    }

    public void modifyTask(ACDeviceTask task, VoidCallback cb) {
        ACDeviceTask t = copy(task);
        ACStandIn.call(cb, () -> {
            List<ACDeviceTask> l = ACStandIn.tasks(deviceId);
            return l.set(l.indexOf(find(t.getTaskId())), t);
        });
    }

    public void openTask(long taskId, VoidCallback cb) { ACStandIn.call(cb, () -> { find(taskId).setStatus(1); return null; }); }

    public void closeTask(long taskId, VoidCallback cb) { ACStandIn.call(cb, () -> { find(taskId).setStatus(0); return null; }); }

    public void deleteTask(long taskId, VoidCallback cb) { ACStandIn.call(cb, () -> ACStandIn.tasks(deviceId).remove(find(taskId))); }

    private ACDeviceTask find(long taskId) throws ACException {
        for (ACDeviceTask t : ACStandIn.tasks(deviceId)) if (t.getTaskId() == taskId) return t;
        throw new ACException(3920, "no task " + taskId);
    }

    private static ACDeviceTask copy(ACDeviceTask s) {
        ACDeviceTask t = new ACDeviceTask();
        t.setTaskId(s.getTaskId());
        t.setStatus(s.getStatus());
        t.setTimePoint(s.getTimePoint());
        t.setTimeCycle(s.getTimeCycle());
        t.setName(s.getName());
        t.setDescription(s.getDescription());
        t.setTimeZone(s.getTimeZone());
        ACDeviceMsg m = s.getDeviceMsg();
        if (m != null) {
            ACDeviceMsg c = new ACDeviceMsg();
            c.setCode(m.getCode());
            c.setContent(m.getContent() == null ? null : m.getContent().clone());
            t.setDeviceMsg(c);
        }
        return t;
    }
}
