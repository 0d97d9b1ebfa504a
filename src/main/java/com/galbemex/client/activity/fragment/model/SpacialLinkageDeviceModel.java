/*
 * Plain data holder for one device: id, name, pm25 value and status.
 */
package com.galbemex.client.activity.fragment.model;

import yx.com.common.model.ModelBase;

public class SpacialLinkageDeviceModel extends ModelBase {
	public long deviceId;
	public String name;
	public int pm25;
	public String status;
}
