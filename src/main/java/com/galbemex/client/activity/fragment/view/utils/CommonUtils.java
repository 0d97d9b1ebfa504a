/*
 * Static helpers that format a Date with a caller-given pattern and find views by id from a View,
 * an Activity or a Fragment's root view. The date helper reuses one shared SimpleDateFormat and
 * applies the pattern again before each format call.
 */
package com.galbemex.client.activity.fragment.view.utils;

import android.app.Activity;
import android.view.View;

import androidx.fragment.app.Fragment;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 公共工具类
 */
public class CommonUtils {

    private static SimpleDateFormat sdf = new SimpleDateFormat();

    private CommonUtils() {
    }

    /**
     * 获取格式化时间的字符串
     *
     * @param date
     * @param formart
     * @return
     */
    public static String getDateStr(Date date, String formart) {
        sdf.applyPattern(formart);
        return sdf.format(date);
    }

    /**
     * 查找view对象
     *
     * @param v
     * @param id
     * @return
     */
    public static <E extends View> E getView(View v, int id) {
        return v.findViewById(id);
    }

    public static <E extends View> E getView(Activity a, int id) {
        return a.findViewById(id);
    }

    public static <E extends View> E getView(Fragment f, int id) {
        // Fragment.getView() is null before the fragment's view is created or after it is
        // destroyed, so call this only while that view exists.
        return f.getView().findViewById(id);
    }

}
