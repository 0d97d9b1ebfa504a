/*
 * Plain data holder pairing a menu name with an image id.
 */
package com.galbemex.client.activity.fragment.model;

import yx.com.common.model.ModelBase;

public class MenuModel extends ModelBase {
	public String menuName;
	public int imgId;
}
