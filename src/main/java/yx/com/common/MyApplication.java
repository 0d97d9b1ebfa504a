/*
 * Application class that keeps a static list of activities added by callers, so closeAllActivity
 * can finish each of them and closeApp can then end the process. onCreate stores the instance and
 * sets up preferences and the work path under "Mpay".
 */
package yx.com.common;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.utils.FileUtils;
import yx.com.common.utils.PreferenceUtil;

public class MyApplication extends Application {
	private static MyApplication instance;
	/**
	 * Holds strong references to activities until removeActivity is called, and an activity added
	 * twice stays in the list twice.
	 */
	private static List<Activity> mListActivity = new ArrayList<Activity>();
	
	public static void AddActivity(Activity activity){
		mListActivity.add(activity);
	}
	
	public static void removeActivity(Activity activity){
		mListActivity.remove(activity);
	}
	
	public MyApplication() {}
	
	public static MyApplication getInstance() {
		return instance;
	}
	
	/**
	 * Activities are finished before System.exit(0) stops the process.
	 */
	public static void closeApp(){
		closeAllActivity();
		System.exit(0);
	}
	
	public static void closeAllActivity(){
		for(Activity activity : mListActivity){
			activity.finish();
		}
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// getInstance returns null until this line has run.
		this.instance = this;
		PreferenceUtil.init(this, "Mpay");
		FileUtils.setWorkPath(this, "Mpay");
	}
}
