/*
 * Plain data holder for one command row: a title, content text, normal and pressed picture ids, an
 * activity string, an arbitrary payload and display options.
 */
package com.galbemex.client.activity.person.fragment.model;

import yx.com.common.model.ModelBase;

public class CmdModel extends ModelBase {

    public static final int SHOW_DETIAL_NONE = 0;     //不显示详情
    public static final int SHOW_PIC_NORMAL = 1;      //显示常规图片
    public static final int SHOW_PIC_CAN_PRESS = 2;    //显示可点击的图片
    public static final int SHOW_DETIAL_TEXT = 4;     //显示详情文字

    public Object para_data;
    public int picNormalId;
    public int picPressId;

    public String title;
    public String content;
    public int isPicText = 0;
    public String activity;
    public boolean showDetailArrow = true;

    /**
     * Both picture ids start at 0, the same value Java gives int fields by default.
     */
    public CmdModel() {
        picNormalId = 0;
        picPressId = 0;
    }


}
