/*
 * Serializable record for one space, by id and name, with three lists of device ids: powerOff,
 * powerOn and offLine.
 */
package cn.alvatec.airpurifier.activity.fragment.model;

import java.io.Serializable;
import java.util.List;

import yx.com.common.model.ModelBase;

public class SpacialLinkageModel extends ModelBase implements Serializable {
    public String spaceId;
    public String spaceName;
    public List<Long> powerOff;
    public List<Long> powerOn;
    public List<Long> offLine;
}
