/*
 * Holds the settings for one displayed entry: display-style constants 0, 1, 2 and 4, a style
 * switch with normal and pressed image resource ids, an arrow flag, title and content text, an
 * arbitrary payload object and an activity name string.
 */
package cn.alvatec.airpurifier.activity.person.fragment.model;

import yx.com.common.model.ModelBase;

public class CmdModel extends ModelBase{

    public static final int SHOW_DETIAL_NONE=0;//不显示激光和箭头
    public static final int SHOW_PIC_NORMAL=1;//显示图标
    public static final int SHOW_PIC_CAN_PRESS=2;//显示图标及可以点击的激光效果
    public static final int SHOW_DETIAL_TEXT=4;

    public int isPicText=0;//0为标准显示图标和剪头样式，1纯文本样式（显示下面两个资源文件）
    public int picNormalId=0;
    public int picPressId=0;

    public boolean showDetailArrow =true;//是否显示箭头

    public String title;
    public String content;

    public Object para_data;
    public String activity;

}
