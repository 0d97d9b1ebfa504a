/*
 * Holds a title with a check flag, which the constructor always starts as false.
 */
package cn.alvatec.airpurifier.activity.person.model;

import yx.com.common.model.ModelBase;

public class IndustrayModel extends ModelBase
{
    public String title;
    public boolean isCheck;

    public IndustrayModel(String title)
    {
        this.title = title;
        isCheck = false;
    }
}
