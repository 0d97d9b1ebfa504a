/*
 * Plain data holder for an item with title, image id, content and unit.
 */
package com.galbemex.client.activity.fragment.model;

import yx.com.common.model.ModelBase;

public class TodayInfo extends ModelBase {
	public String title;
	public int imgId;
	public String content;
	public String unit;
}
