/* Stand-in for the device cloud SDK (com.accloud), written from the app's calls: a device timer task. */
package com.accloud.service;

public class ACDeviceTask {
    private long taskId;
    private int status;
    private String timePoint, timeCycle, name, description, timeZone;
    private ACDeviceMsg deviceMsg;

    public long getTaskId() { return taskId; }

    public void setTaskId(long taskId) { this.taskId = taskId; }

    public int getStatus() { return status; }

    public void setStatus(int status) { this.status = status; }

    public String getTimePoint() { return timePoint; }

    public void setTimePoint(String timePoint) { this.timePoint = timePoint; }

    public String getTimeCycle() { return timeCycle; }

    public void setTimeCycle(String timeCycle) { this.timeCycle = timeCycle; }

    public ACDeviceMsg getDeviceMsg() { return deviceMsg; }

    public void setDeviceMsg(ACDeviceMsg deviceMsg) { this.deviceMsg = deviceMsg; }

    public String getName() { return name; }

    public void setName(String name) { this.name = name; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public String getTimeZone() { return timeZone; }

    public void setTimeZone(String timeZone) { this.timeZone = timeZone; }
}
