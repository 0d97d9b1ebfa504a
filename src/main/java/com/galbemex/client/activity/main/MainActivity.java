/*
 * Hosts the app's main tab screen and runs app-wide start-up tasks. onCreate sets window flags,
 * asks for camera and location permissions, and picks the tab set by language. It also registers
 * observer 0, so other screens can switch tabs by sending a tab index. Two seconds later it asks
 * "baomiservice" for the latest Android release and, if that version code is higher than the
 * installed one, offers a dialog that opens the download link. The back key asks for confirmation
 * before ending the process, and onDestroy removes the delayed task, the observer and the activity
 * registration.
 */
package com.galbemex.client.activity.main;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import androidx.fragment.app.Fragment;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.MainApplication;
import com.galbemex.client.Location.InternationalizationUtils;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.FragmentDeviceList;
import com.galbemex.client.activity.fragment.SpacialLinkageFragment;
import com.galbemex.client.activity.person.fragment.PersonFragment;
import com.google.gson.Gson;

import java.util.Locale;

import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;
import yx.com.common.view.MainPager.MyTabActivity;
import yx.com.common.view.MainPager.WebviewFragment;

public class MainActivity extends MyTabActivity {
	private Handler mHandler = new Handler();
	/**
	 * Each set of three arrays is parallel: index i of the class, icon and title arrays together
	 * describe tab i.
	 */
	private Class<?> fragmentArray[] = new Class<?>[4];
	private int iconArray[] = {R.drawable.device_selector, R.drawable.home_selector, R.drawable.mall_selector, R.drawable.person_selector};
	private Integer titleArray[] = {R.string.Tab_Title1, R.string.Tab_Title2, R.string.Tab_Title3, R.string.Tab_Title4};

	private Class<?>[] fragmentArray_en = new Class<?>[2];
	private int[] iconArray_en = {R.drawable.device_selector, R.drawable.person_selector};
	private Integer[] titleArray_en = {R.string.Tab_Title1,R.string.Tab_Title4};

	private int language_index = 0;
	private Fragment mOldSpaceFragment;


	private void initFragment(){

		//获取手机的语言环境
		Configuration cf=getResources().getConfiguration();
		// Only index 1 selects the four-tab layout; any other value gets two tabs, the device list
		// and the person fragment.
		language_index=InternationalizationUtils.getLocalLanguager();
		if(language_index!=1){//不是中文
			Log.i("wcvip",cf.locale+"--"+Locale.CHINA+"--"+Locale.CHINESE);
			fragmentArray_en[0]=FragmentDeviceList.class;
			fragmentArray_en[1]=PersonFragment.class;
			setFragments(fragmentArray_en, iconArray_en, titleArray_en);
		}else {
			fragmentArray[0]=FragmentDeviceList.class;
			fragmentArray[1]=SpacialLinkageFragment.class;
			fragmentArray[2]=WebviewFragment.class;
			fragmentArray[3]=PersonFragment.class;

			setFragments(fragmentArray, iconArray, titleArray);
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, as Android requires for window features.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		//处理<19,适配沉侵式布局,
		if (Build.VERSION.SDK_INT >= 19) {
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		} else {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		}
		setContentView(R.layout.activity_main);
		initPermission();
		// Permissions and tabs are set up before super.onCreate, so the fragment arrays are
		// already filled when the base class's onCreate runs.
		initFragment();
		super.onCreate(savedInstanceState);

		MainApplication.AddActivity(MainActivity.this);

        AppObserverUtils.registerObserver(0, new ObserverListener() {
            @Override
            public void notifyChange(Bundle data, Object object) {
                if(object == null) {
					return;
				}
                // The sender passes a tab index as the object. Its string form must be an integer,
                // otherwise parseInt throws.
                int tag = Integer.parseInt(object.toString());
                setTab(tag);
            }
        });

		getNewVerInfo();
	}
	/*
	 * 运行时申请相机和定位权限
	 * */
	private void initPermission() {
		// Runtime requests only happen from API 23 on. The first missing permission triggers one
		// request for both, with request code 2.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
			String [] arrayPermissions = {
					Manifest.permission.CAMERA,
					Manifest.permission.ACCESS_FINE_LOCATION};
			for(String permission:arrayPermissions){
				if(checkSelfPermission(permission)!= PackageManager.PERMISSION_GRANTED){
					requestPermissions(arrayPermissions,2);
					return;
				}
			}
		}
	}

	/**
	 * Filled by Gson from the "data" JSON, which matches keys to field names; only versionCode,
	 * description and url are read here.
	 */
	public static class VerModel {
		public String projectName;
		public int versionCode;
		public String versionName;
		public String description;
		public String url;
	}
	private void getNewVerInfo() {
		// Runs after 2000 ms; onDestroy clears the handler, so a request still pending when the
		// activity is destroyed is never sent.
		mHandler.postDelayed(new Runnable(){
			@Override
			public void run() {
				ACMsg itemListReq = new ACMsg();
				itemListReq.setName("findEdition");
				itemListReq.put("projectName", "android");
				AC.sendToService("", "baomiservice", 1, itemListReq, new PayloadCallback<ACMsg>() {
					// Failures are ignored, so no update prompt appears.
					@Override
					public void error(ACException error) {
					}
					@Override
					public void success(ACMsg output) {
						String jsonStr = output.getString("data");
						checkUpdate(jsonStr);
					}
				});
			}
		}, 2000);
	}

	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setMessage(getString(R.string.msg_exit_app))
                    .setCancelable(false)
                    .setIcon(R.drawable.ic_launcher)
                    .setPositiveButton(getString(R.string.confirm), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            MainActivity.this.finish();
                            // Ends the whole process after finishing this activity, not just this
                            // screen.
                            System.exit(0);
                        }
                    })
                    .setNegativeButton(getString(R.string.back), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alert = builder.create();
            alert.show();
            // Returning true consumes the back key, so the default handling does not close the
            // activity; the app exits only through the dialog's confirm button.
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacksAndMessages(null);
        AppObserverUtils.unRegisterObserver(0);
        MainApplication.removeActivity(MainActivity.this);
    }
    
    public void checkUpdate(String jsonStr) {
        int verCode = getVersion(MainActivity.this);
        Gson gson = new Gson();
        // Gson returns null for a null or empty string, and the check below turns that case into a
        // no-op.
        final VerModel model = gson.fromJson(jsonStr, VerModel.class);
        if(model == null) {
            return;
        }
        // The comparison is strict: with 12 installed, a server code of 13 shows the dialog, while
        // 12 or 11 shows nothing.
        if (model.versionCode > verCode) {
            MsgDlg msgDlg = new MsgDlg();
            msgDlg.showYesNoDlg2(MainActivity.this, mTabHost,
                    getString(R.string.version_update),
                    model.description,
                    getString(R.string.to_update),
                    getString(R.string.Label_Common_Cancel), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							// The update button hands the server's url to whatever app handles
							// ACTION_VIEW for it.
							Uri content_url = Uri.parse(model.url);
							intent.setData(content_url);
							MainActivity.this.startActivity(intent);
						}
					});
        }
    }
    
    public int getVersion(Context mCtx) {
        int localVersion = 0;
        try {
            PackageInfo packageInfo = mCtx.getPackageManager().getPackageInfo(mCtx.getPackageName(), 0);
            localVersion = packageInfo.versionCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns 0 when the package lookup throws, so any positive server version code then
        // prompts an update.
        return localVersion;
    }
}
