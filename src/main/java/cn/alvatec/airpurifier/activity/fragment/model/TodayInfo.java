/*
 * Data record holding an int image id plus title, content and unit strings.
 */
package cn.alvatec.airpurifier.activity.fragment.model;

import yx.com.common.model.ModelBase;

public class TodayInfo extends ModelBase {
    public int imgId;
    public String title;
    public String content;
    public String unit;
}
