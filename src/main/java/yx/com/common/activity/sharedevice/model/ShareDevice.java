/*
 * Row data for one owned device: its id, name and sharing summary.
 */
package yx.com.common.activity.sharedevice.model;

import yx.com.common.model.ModelBase;

public class ShareDevice extends ModelBase {
    public long deviceId;
    public String device_name;
    public String info;
}
