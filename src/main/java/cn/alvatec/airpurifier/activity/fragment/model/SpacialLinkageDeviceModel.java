/*
 * Per-device data record holding a device id, name, integer pm25 and a status string.
 */
package cn.alvatec.airpurifier.activity.fragment.model;

import yx.com.common.model.ModelBase;

public class SpacialLinkageDeviceModel extends ModelBase {
    public long deviceId;
    public String name;
    public int pm25;
    public String status;
}
