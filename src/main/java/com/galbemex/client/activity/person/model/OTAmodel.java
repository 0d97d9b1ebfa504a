/*
 * Holds update data for one device: id, name, current and target versions, an update flag, log
 * text and a type code. The two constructors fill different fields, and isUpdate stays true unless
 * the second constructor sets it.
 */
package com.galbemex.client.activity.person.model;

import yx.com.common.model.ModelBase;

public class OTAmodel extends ModelBase {

    public String targetVersion;
    public String currentVersion;

    public long deviceId;

    public boolean isUpdate = true;

    public String updateLog;

    public int otaType;
    public String name;



    /**
     * Leaves both versions, the update log and otaType at their defaults.
     */
    public OTAmodel(long deviceId,String name) {
        this.deviceId = deviceId;
        this.name = name;
    }

    public OTAmodel(long deviceId, String currentVersion, String targetVersion,
                    boolean isUpdate) {
        this.deviceId = deviceId;
        this.currentVersion = currentVersion;
        this.targetVersion = targetVersion;
        this.isUpdate = isUpdate;
    }
}
