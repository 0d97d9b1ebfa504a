/*
 * Holds one device's id, display alias and list selection flag.
 */
package com.galbemex.client.activity.spacialLinkage.model;

import yx.com.common.model.ModelBase;

public class DeviceModel extends ModelBase {
    public long deviceId;
    public String alias;
    public boolean isCheck;
}
