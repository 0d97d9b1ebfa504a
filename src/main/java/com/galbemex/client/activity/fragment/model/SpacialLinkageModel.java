/*
 * Serializable data holder for a space's id and name, plus three lists of Long IDs: powerOn,
 * powerOff and offLine.
 */
package com.galbemex.client.activity.fragment.model;

import java.io.Serializable;
import java.util.List;

import yx.com.common.model.ModelBase;

public class SpacialLinkageModel extends ModelBase implements Serializable{
	public String spaceId;
	public String spaceName;
	public List<Long> powerOn;
	public List<Long> powerOff;
	public List<Long> offLine;
}
