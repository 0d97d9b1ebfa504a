/*
 * Hosts the app's four-tab main screen and owns app-level exit. The constructor hands
 * MyTabActivity the fragment classes, icons and title strings for the tabs. onCreate sets up
 * either a translucent-status or a fullscreen window, registers the activity with MainApplication,
 * and subscribes to observer channel 0 so that other screens can switch tabs by index. Back asks
 * for confirmation before ending the process, and onDestroy undoes both registrations.
 */
package cn.alvatec.airpurifier.activity.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.FragmentDeviceList;
import cn.alvatec.airpurifier.activity.fragment.SpacialLinkageFragment;
import cn.alvatec.airpurifier.activity.person.fragment.PersonFragment;

import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;
import yx.com.common.view.MainPager.MyTabActivity;
import yx.com.common.view.MainPager.WebviewFragment;

public class MainActivity extends MyTabActivity {

	// 定义一个数组用于存储Fragment界面
	private Class<?> fragmentArray[] = new Class<?>[4];
	/**
	 * The fragment, icon and title arrays are matched by index, so all three must keep the same
	 * length and order; index 0 holds FragmentDeviceList.
	 */
	private int iconArray[] = {R.drawable.device_selector, R.drawable.home_selector, R.drawable.mall_selector, R.drawable.person_selector};

	private Integer titleArray[] = {R.string.Tab_Title1, R.string.Tab_Title2, R.string.Tab_Title3, R.string.Tab_Title4};

	private Fragment mOldSpaceFragment;
	/**
	 * 系统初始化
	 */
	public MainActivity() {

		fragmentArray[0] = FragmentDeviceList.class;
		fragmentArray[1] = SpacialLinkageFragment.class;
		fragmentArray[2] = WebviewFragment.class;
		fragmentArray[3] = PersonFragment.class;

		// This is called in the constructor, so the tab definitions are in place before onCreate
		// runs.
		setFragments(fragmentArray, iconArray, titleArray);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 将窗口设置为全屏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// A translucent status bar is used from API 19 on; older versions hide the status bar with
		// FLAG_FULLSCREEN instead.
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}
		// The window feature and flags are set before the content view is set, because Android
		// requires requestWindowFeature to come before any content is added.
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		MainApplication.AddActivity(this);

		AppObserverUtils.registerObserver(0, new ObserverListener() {
			@Override
			public void notifyChange(Bundle bundle, Object extData) {
				if(extData != null)
				{
					// extData is read as a tab index through its string form, so 2 selects the
					// third tab. A null value is ignored, and a non-numeric value throws
					// NumberFormatException.
					int idx = Integer.parseInt(extData.toString());
					setTab(idx);
				}
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			// setCancelable(false) means only the two buttons can dismiss the dialog.
			builder.setMessage(getString(R.string.msg_exit_app)).setCancelable(false).setIcon(R.drawable.ic_launcher)
					.setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							finish();
							// finish() alone would leave the process and any other activities
							// alive; System.exit(0) ends the whole process.
							System.exit(0);
						}
					}).setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					dialog.cancel();
				}
			});
			AlertDialog alert = builder.create();
			alert.show();
			// Returning true consumes the Back press, so the default close does not happen while
			// the dialog is showing.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases channel 0 and the MainApplication entry registered in onCreate, so neither
		// keeps a reference to this destroyed activity.
		AppObserverUtils.unRegisterObserver(0);
		MainApplication.removeActivity(this);
	}

}
