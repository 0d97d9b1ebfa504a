/*
 * Formats dates through one shared SimpleDateFormat whose pattern is reapplied on every call, and
 * wraps findViewById for a View, Activity or Fragment with a generic cast to the caller's expected
 * view type.
 */
package cn.alvatec.airpurifier.activity.fragment.view.utils;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 一些java工具类
 */
public class CommonUtils {

    private CommonUtils(){

    }

    /**
     * Shared by all getDateStr calls; each call overwrites the pattern before formatting, so the
     * last pattern applied wins.
     */
    private static SimpleDateFormat sdf = new SimpleDateFormat();


    public static String getDateStr(Date date, String formate){
        sdf.applyPattern(formate);
        return sdf.format(date);
    }

    public static <E extends View> E getView(View view, int id){
        return (E) view.findViewById(id);
    }

    public static <E extends View> E getView(Activity activity, int id){
        return (E) activity.findViewById(id);
    }


    /**
     * The fragment's root view must already exist, since the lookup goes through getView().
     */
    public static <E extends View> E getView(Fragment fregment, int id){
        return (E) fregment.getView().findViewById(id);
    }
}
