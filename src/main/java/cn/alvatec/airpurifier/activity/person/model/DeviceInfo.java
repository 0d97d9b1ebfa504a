/*
 * Plain title and content text pair with no behaviour of its own.
 */
package cn.alvatec.airpurifier.activity.person.model;

import yx.com.common.model.ModelBase;

public class DeviceInfo extends ModelBase
{
    public String title;
    public String content;
}
