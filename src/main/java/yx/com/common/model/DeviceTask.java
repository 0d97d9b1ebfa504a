/*
 * Wraps a cloud device task together with the id of the device it belongs to, copying the task's
 * fields into this object when it is built.
 */
package yx.com.common.model;

import com.accloud.service.ACDeviceTask;

/**
 * @ClassName DeviceTask
 */
public class DeviceTask extends ACDeviceTask {
    public final long deviceId;

    public DeviceTask(long deviceId, ACDeviceTask deviceTask) {
        super();

        this.deviceId = deviceId;

        // Copies each field from the given task, so a null deviceTask throws NullPointerException
        // here.
        setTaskId(deviceTask.getTaskId());
        setName(deviceTask.getName());
        setDescription(deviceTask.getDescription());
        setStatus(deviceTask.getStatus());
        setDeviceMsg(deviceTask.getDeviceMsg());
        setTimePoint(deviceTask.getTimePoint());
        setTimeZone(deviceTask.getTimeZone());
        setTimeCycle(deviceTask.getTimeCycle());
    }
}
