/*
 * Holds a device id with its name, its current and target version strings, an update log and an
 * update flag that defaults to true.
 */
package cn.alvatec.airpurifier.activity.person.model;

import yx.com.common.model.ModelBase;

public class OTAmodel extends ModelBase{
    public long deviceId;
    public String currentVersion;
    public String name;
    public String targetVersion;//目标版本
    public boolean isUpdate = true;
    public String updateLog;//更新日志


    /**
     * Leaves name and updateLog null; the nowVersion argument is stored as currentVersion.
     */
    public OTAmodel(long deviceId, String nowVersion, String targetVersion, boolean isUpdate) {
        this.deviceId = deviceId;
        this.currentVersion = nowVersion;
        this.targetVersion = targetVersion;
        this.isUpdate = isUpdate;
    }
    /**
     * Leaves both versions and updateLog null, and isUpdate keeps its field default of true.
     */
    public OTAmodel(long deviceId, String deviceName){
        this.deviceId=deviceId;
        this.name=deviceName;

    }

}
