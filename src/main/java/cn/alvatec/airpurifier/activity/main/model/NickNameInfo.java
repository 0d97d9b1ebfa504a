/*
 * Holds a device id and the new nickname string to give that device.
 */
package cn.alvatec.airpurifier.activity.main.model;

import yx.com.common.model.ModelBase;

public class NickNameInfo extends ModelBase {
    public long deviceId;
    public String newNickName;
}
