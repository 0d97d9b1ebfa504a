/*
 * A serializable timed-task record, which lets it travel in an Intent extra. setWeekens stores the
 * raw repeat rule and also caches a readable label built by getWeeken. getShowWeekens returns that
 * cached label.
 */
package yx.com.common.activity.timedtask.model;

import java.io.Serializable;

import yx.com.common.model.ModelBase;

public class TimedTask extends ModelBase implements Serializable {

    public long deviceId;
    public long id;
    public int task_status;
    public String time_point;
    public int function_code;
    public byte[] content;

    public String getShowWeekens() {
        return weekensShow;
    }

    public String getWeekens() {
        return weekens;
    }

    /**
     * The label is computed only here, so getShowWeekens returns null until weekens is set.
     * Passing a null w throws at compareTo.
     */
    public void setWeekens(String w) {
        weekens = w;
        weekensShow = getWeeken(w);
    }

    private String weekens;

    private String weekensShow;

    /**
     * The label starts with "重复：" (Repeat:). Exact matches map to fixed labels: once is never,
     * week[1,2,3,4,5] is workdays, week[0,6] is weekend, week[0,1,2,3,4,5,6] is every day.
     * Otherwise each digit 0 to 6 found anywhere in w adds that weekday (0 is Sunday) and a
     * full-width comma. For example, "week[1,3]" becomes 重复：周一，周三.
     */
    private String getWeeken(String w) {
        StringBuilder builder = new StringBuilder("重复：");
        if (w.compareTo("once") == 0) {
            builder.append("永不");
        } else if (w.compareTo("week[1,2,3,4,5]") == 0) {
            builder.append("工作日");
        } else if (w.compareTo("week[0,6]") == 0) {
            builder.append("周末");
        } else if (w.compareTo("week[0,1,2,3,4,5,6]") == 0) {
            builder.append("每天");
        } else {
            if (w.indexOf("0") > -1)
                builder.append("周日，");
            if (w.indexOf("1") > -1)
                builder.append("周一，");
            if (w.indexOf("2") > -1)
                builder.append("周二，");
            if (w.indexOf("3") > -1)
                builder.append("周三，");
            if (w.indexOf("4") > -1)
                builder.append("周四，");
            if (w.indexOf("5") > -1)
                builder.append("周五，");
            if (w.indexOf("6") > -1)
                builder.append("周六，");
            // The prefix is 3 characters long, so a longer builder means at least one day was
            // added. In that case the trailing comma is cut off.
            if(builder.length() > 3)
                builder.setLength(builder.length() - 1);
        }
        return builder.toString();
    }

}
