/*
 * Row data for a device: its id, displayed alias and checked flag.
 */
package cn.alvatec.airpurifier.activity.spacialLinkage.model;

import yx.com.common.model.ModelBase;

public class DeviceModel extends ModelBase {
    public long deviceId;
    public String alias;
    public boolean isCheck;
}
