/*
 * Menu entry data: an int image id paired with a menu name string.
 */
package cn.alvatec.airpurifier.activity.fragment.model;

import yx.com.common.model.ModelBase;

public class MenuModel extends ModelBase {
    public int imgId;

    public String menuName;
}
