/*
 * Row data for one person: id, phone, name and a selection mark.
 */
package yx.com.common.activity.sharedevice.model;

import yx.com.common.model.ModelBase;

public class ShareMen extends ModelBase {

    public boolean isCheck;
    public long id;
    public String phone;
    public String name;
}
