/*
 * Shows the user's bound devices as pages in a custom pager and keeps each page's device current
 * from cloud pushes. onCreate builds three device listeners in setReceive, and onCreateView then
 * runs initView, initMenu and subscribeCustomeTopic once per instance. initView fills the pager
 * adapter from DeviceManager and subscribes every device with those listener objects. onResume
 * re-subscribes the current list, and onDestroy unsubscribes it with the same listener objects. A
 * property push is parsed by Gson into Attributes, copied into an ACObject, stored on the matching
 * device, and announced as a MessageEvent on EventBus. Page scrolling sets mCurrentPage, which
 * decides whether the city label shows the phone's location (last page) or the selected device's
 * city.
 */
package com.galbemex.client.activity.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;
import com.accloud.service.Receiver;
import com.accloud.service.Topic;
import com.accloud.service.TopicData;
import com.accloud.utils.PreferencesUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.galbemex.client.Location.CityCodeManager;
import com.galbemex.client.Location.LocationService;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.adapter.CityListAdapter;
import com.galbemex.client.activity.fragment.adapter.DevFragmentStatePagerAdapter;
import com.galbemex.client.activity.fragment.adapter.PopMenuAdapter;
import com.galbemex.client.activity.fragment.event.MessageEvent;
import com.galbemex.client.activity.fragment.view.CustomViewPager;
import com.galbemex.client.activity.fragment.view.CustomViewPagerBar;
import android.widget.HeaderViewListAdapter;
import com.galbemex.client.activity.fragment.view.ViewFlow;
import com.galbemex.client.activity.fragment.view.WeatherFlowView;
import com.galbemex.client.activity.fragment.view.utils.CommonUtils;
import com.galbemex.client.activity.main.ActivityCaption;
import com.galbemex.client.activity.main.ActivityCityManager;
import com.galbemex.client.activity.main.AddDeviceActivity;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.greenrobot.event.EventBus;

import java.util.Date;
import java.util.List;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;

/**
 * 设备列表页面
 */
public class FragmentDeviceList extends Fragment implements View.OnClickListener, AbsListView.OnScrollListener,
		CustomViewPager.OnPageChangeListener {

	private static final String TAG = "FragmentDeviceList";

	//是否打印日志
	private static final boolean DEG = true;
	
	//***************** 请求码 ******************//
	private static final int INTENT_FROM_MAIN = 901;
	
	//*************  弹窗状态类型 **************//
	private static final int TYPE_POP_GUIDE = 911;//首次使用文字提示框
	private static final int TYPE_POP_PROMPT = 912;//首次使用点击提示框
	
	//******************** 弹窗 *****************//
	private TextView tv_pop_sleep; //点击提示
	/**
	 * Built in initMenu and shown under the menu button; any item click dismisses it.
	 */
	private PopupWindow menu; //菜单
	private ListView menuListView;
	//******************* 列表页 ***************//
	private TextView tv_my_device;//我的设备
	private TextView tv_city_location;//城市名
	/**
	 * Cached so that onCreateView inflates and wires the layout only on its first call and returns
	 * the same view afterwards.
	 */
	private View mRootView;
	private LayoutInflater inflater;//获取页面布局
	private ViewGroup rlt_title;
	
	//*************** 适配器、扫描二维码 ****************//
	private DevFragmentStatePagerAdapter mDevListAdapter;
	private CustomViewPager cvp_devices;//ViewPager

	/**
	 * Posts the delayed runnable that hides the guide prompt 3000 ms after onActivityResult shows
	 * it.
	 */
	private Handler mHandler;	

	private CityListAdapter.CityNode mLocationNode;
	/**
	 * Kept so that getLocation can stop the previous service before starting a new one, and so
	 * that onDestroy can stop it.
	 */
	private LocationService mLocationServer;

	/**
	 * Set in subscribeCustomeTopic and cleared in onDestroy; that null check makes the topic
	 * teardown run at most once.
	 */
	private Receiver<TopicData> mTopicDataReceiver;
	private Topic mShareDeviceTopic;
	private Topic mUnbindDeviceTopic;
	
	//滑动判断
	private int mPageScrollState = 0;	
	/**
	 * Starts at -1 until onPageScrolled first fires. Many checks compare mCurrentPage + 1 with the
	 * adapter count to spot the last page. For example, with count 3, page 2 gives 2 + 1 == 3, so
	 * page 2 is treated as the location page.
	 */
	private int mCurrentPage = -1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mHandler = new Handler();
		// Must run before initView, because initView passes the three listener fields to
		// DeviceManager.subscribe; if it ran later, those fields would still be null.
		setReceive();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// Inflation, the view and menu setup, and the topic subscription all happen only on the
		// first call; later calls return the cached view unchanged.
		if (mRootView == null) {
			mHandler = new Handler();
			mRootView = inflater.inflate(R.layout.fragment_air_device_main, null);
			initView(mRootView);
			initMenu();
			// Runs after initView because the topic receiver's callback uses mDevListAdapter.
			subscribeCustomeTopic();
		}

		return mRootView;
	}

	/**
	 * 订阅自定义topic
	 */
	private void subscribeCustomeTopic() {
		// The topic name is built from the stored user id. For example, uuid 42 gives
		// "device_mgr_42", with the keys "share_device" and "unbind_device" for the two topics.
		final long uuid = PreferencesUtils.getLong(getContext(), "my_uuid");
		mShareDeviceTopic = Topic.customTopic("", "device_mgr_" + uuid, "share_device");
        mUnbindDeviceTopic = Topic.customTopic("","device_mgr_"+uuid,"unbind_device");
		// A single receiver handles both topics. It is assigned inside the call so that onDestroy
		// can unregister exactly this instance.
		AC.customDataMgr().registerDataReceiver(mTopicDataReceiver = new Receiver<TopicData>() {
			@Override
			public void onReceive(final TopicData topicData) {
				// Pushes can arrive after the fragment has detached. Without an activity there is
				// no UI thread to post to, so the message is dropped.
				final FragmentActivity activity = FragmentDeviceList.this.getActivity();
				if (activity == null) {
					return;
				}
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						AppObserverUtils.notifyDataChange(0,null,0);
						topicData.getType();
                        // The observer is registered right after the query and removes itself on
                        // its first onChanged. Each message therefore causes one adapter update,
                        // and each message adds its own observer.
                        DeviceManager.get().queryDevices();
                        DeviceManager.get().registerDataSetObserver(new DataSetObserver() {
                            @Override
                            public void onChanged() {
                                DeviceManager.get().unregisterDataSetObserver(this);
                                mDevListAdapter.updateNewDevices(DeviceManager.get().getDevices());
                            }
                        });

                        String value = topicData.getValue();
                        // The key only chooses the toast text. A message with any other key still
                        // refreshes the device list but shows no toast.
                        if (topicData.getKey().equals("share_device")) {
							DlgUtils.showToastMessage(getContext(), "您接收到了分享设备" + value.toString());
						}else if (topicData.getKey().equals("unbind_device")){
                            DlgUtils.showToastMessage(getContext(), "管理员解绑设备" + value.toString());
                        }
					}
				});

			}
		});
		// Both topics feed the receiver registered above. Subscription success and errors are
		// ignored.
		AC.customDataMgr().subscribe(mShareDeviceTopic, new VoidCallback() {
			@Override
			public void success() {
			}

			@Override
			public void error(ACException e) {
			}
		});
        AC.customDataMgr().subscribe(mUnbindDeviceTopic, new VoidCallback() {
            @Override
            public void success() {
            }

            @Override
            public void error(ACException e) {
            }
        });

	}

	/**
	 * Builds the three listeners handed to every device subscription. Each listener finds its
	 * device by id in the adapter's current list, not in a snapshot.
	 */
	private void setReceive() {
		mOnLineStatusListener = new ACDeviceDataMgr.OnlineStatusListener() {
			@Override
			public void onStatusChanged(String s, long deviceId, boolean isOnline) {
				// Scans the whole list, so every entry with that id is updated. Online becomes
				// status 1 and offline 0, and a MessageEvent is posted for each match so that
				// subscribers can redraw.
				List<ACUserDevice> userDevices = mDevListAdapter.getDeviceList();
				for (int i = 0; i < userDevices.size(); i++) {
					ACUserDevice userDevice = userDevices.get(i);
					if (userDevice.deviceId == deviceId) {
						userDevice.setStatus(isOnline ? 1 : 0);
						EventBus.getDefault().post(new MessageEvent(userDevice));
					}
				}
			}
		};
		mPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
			@Override
			public void onPropertyReceive(String subDomain, long deviceId, String value) {
				Log.e("。。。。。。onPropertyReceive","value:"+value);
				// For each matching index, the adapter's page at the same index is cast to
				// DeviceFragment. This relies on the device list order matching the page order.
				List<ACUserDevice> userDevices = mDevListAdapter.getDeviceList();
				for (int i = 0; i < userDevices.size(); i++) {
					Date date = new Date();
					date.setTime(System.currentTimeMillis());
					Log.e("上报：", date.toString() + "1");
					ACUserDevice userDevice = userDevices.get(i);
					if (userDevice.deviceId == deviceId) {
						DeviceFragment deviceFragment = (DeviceFragment) mDevListAdapter.getItem(i);
						try {
							Gson gson = new Gson();
							Attributes attributes = gson.fromJson(value, Attributes.class);
							// Gson leaves keys missing from value at their Java defaults (false, 0,
							// null). This builder writes every key anyway, so missing values
							// arrive as those defaults. If parsing throws, the device keeps its
							// old attributes, but the fragment still gets the device and the event
							// is still posted.
							userDevice.setAttributes(setACUserDeviceAttributes(attributes));
						} catch (Exception e) {
							Log.e(".....", e.getLocalizedMessage());
						}
						deviceFragment.mDevice = userDevice;
						EventBus.getDefault().post(new MessageEvent(userDevice));
					}
				}
			}
		};
		// Warnings are received but ignored.
		mWarnReceiver = new ACDeviceDataMgr.WarningReceiver() {
			@Override
			public void onWarningReceive(String subDomain, long deviceId, String value) {

			}
		};
	}


	@SuppressWarnings("deprecation")
	private void initMenu() {
		inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		View view = inflater.inflate(R.layout.menu_popup, null);
		// The background drawable is set together with outside-touch and focus, so that a tap
		// outside or a back press dismisses the popup.
		menu = new PopupWindow(view,
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		menu.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
		menu.setOutsideTouchable(true);  // 设置可允许在外点击消失
		menu.setFocusable(true);// 设置可获取焦点
		menu.setTouchable(true); // 设置popupwindow可点击

		//初始化菜单点击事件       
		menuListView = (ListView) view.findViewById(R.id.lvMenu);      
		menuListView.setAdapter(new PopMenuAdapter(getContext()));      
		menuListView.setDivider(null);       
		menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {            
			@Override            
			public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {                
				// Position 0 opens AddDeviceActivity. Position 1 starts a QR-only ZXing scan
				// through ActivityCaption with rotation allowed; because it uses
				// forSupportFragment, the result comes back to this fragment's onActivityResult.
				// Any other position only dismisses the popup.
				switch(position){                
					case 0:  //添加设备                     
						Intent intent = new Intent(getContext(), AddDeviceActivity.class);                       
						startActivity(intent);   intent = null;                   
						break;                
					case 1:  //二维码扫描                  
						IntentIntegrator.forSupportFragment(FragmentDeviceList.this)
								.setOrientationLocked(false)  
								.setCaptureActivity(ActivityCaption.class)
								.initiateScan(java.util.Collections.singletonList(IntentIntegrator.QR_CODE));    
						break;                  
				}                
				menu.dismiss();            
			}        
		});

	}

	private void initView(View view) {
		//获取子页面的组件
		tv_pop_sleep = (TextView) CommonUtils.getView(view, R.id.tv_pop_sleep);
		tv_pop_sleep.setOnClickListener(this);

		rlt_title = (ViewGroup) view.findViewById(R.id.rlt_title);
		tv_my_device = (TextView)view.findViewById(R.id.tv_my_device);

		view.findViewById(R.id.btn_menu).setOnClickListener(this);//菜单

		//城市定位
		view.findViewById(R.id.lyt_location).setOnClickListener(this);
		tv_city_location = (TextView)CommonUtils.getView(view, R.id.tv_city_location);

		cvp_devices = (CustomViewPager)CommonUtils.getView(view, R.id.cvp_devices);
		// Keeps up to three pages on each side of the current one alive, so their fragments keep
		// their state while the user swipes nearby.
		cvp_devices.setOffscreenPageLimit(3);
		CustomViewPagerBar cvpb_devices = (CustomViewPagerBar)CommonUtils.getView(view, R.id.cvpb_devices);
		cvp_devices.setCustomViewPagerBar(cvpb_devices);

		//初始化设备适配器
		mDevListAdapter = new DevFragmentStatePagerAdapter(getFragmentManager());
		cvp_devices.setAdapter(mDevListAdapter);
		cvp_devices.setOnPageChangeListener(this);

		// The initial pages come from DeviceManager's cached device list.
		mDevListAdapter.updateBindDevices(DeviceManager.get().getDevices());

		List<ACUserDevice> userDevices = mDevListAdapter.getDeviceList();
		// Adapter positions match list indexes, so each device is subscribed with the shared
		// listener objects built in setReceive.
		for (int i = 0;i<userDevices.size();i++){
			DeviceManager.subscribe(mDevListAdapter.getDeviceByPosition(i),mOnLineStatusListener,mPropertyReceiver,mWarnReceiver);//添加订阅
		}


		//城市定位变化
		AppObserverUtils.registerObserver(3, new ObserverListener() {
			@Override
			public void notifyChange(Bundle args, Object data) {
				if (mCurrentPage + 1 == mDevListAdapter.getCount()) {
					tv_city_location.setText(data.toString());
				}else {
					CityCodeManager.getInstance(getContext()).get(data.toString());
					tv_city_location.setText(DeviceManager.getCurCityName());
				}

			}
		});
		//新增绑定设备；解绑设备
		ObserverListener reload = new ObserverListener() {
			@Override
			public void notifyChange(Bundle args, Object data) {
				//更新设备列表
				DeviceManager.get().queryDevices();
				//注册成功后的Observer
				DeviceManager.get().registerDataSetObserver(new DataSetObserver() {
					@Override
					public void onChanged() {
						DeviceManager.get().unregisterDataSetObserver(this);
						mDevListAdapter.updateBindDevices(DeviceManager.get().getDevices());
						mDevListAdapter.notifyDataSetChanged();
					}
				});
			}
		};
		// onActivityResult notifies key 7 after a share code binds successfully, which triggers
		// this reload.
		AppObserverUtils.registerObserver(7, reload);
		AppObserverUtils.registerObserver(1, reload);
	}

	@Override
	public void onResume(){
		super.onResume();
		// Clears the manager's online, warning and property subscriptions through its three
		// unSubscribeAll calls, then subscribes the devices the adapter holds now. This picks up
		// changes made while the fragment was paused.
		ACDeviceDataMgr deviceDataMgr = AC.deviceDataMgr();

		deviceDataMgr.unSubscribeAllOnlineStatus();
		deviceDataMgr.unSubscribeAllWarning();
		deviceDataMgr.unSubscribeAllProperty();


		List<ACUserDevice> userDevices = mDevListAdapter.getDeviceList();
		for (int i = 0;i<userDevices.size();i++){
			DeviceManager.subscribe(mDevListAdapter.getDeviceByPosition(i),mOnLineStatusListener,mPropertyReceiver,mWarnReceiver);//添加订阅
		}
	}

	@Override
	public void onPause() {
		if (DEG)
			Log.w(TAG, "onPause");
		super.onPause();
	}

	@Override
	public void onStop() {
		if (DEG)
			Log.w(TAG, "onStop");
		super.onStop();
	}

	@Override
	public void onDestroy() {
		if (DEG)
			Log.w(TAG, "onDestroy");

		// Unsubscribes by device id with the same listener objects that were used to subscribe, so
		// each unsubscribe matches its subscribe.
		List<ACUserDevice> userDevices = mDevListAdapter.getDeviceList();
		for (int i = 0;i<userDevices.size();i++){
			DeviceManager.unsubscribe(mDevListAdapter.getDeviceByPosition(i).getDeviceId(), mOnLineStatusListener,  mPropertyReceiver, mWarnReceiver);//解除订阅
		}
		//取消观察者模式
		AppObserverUtils.unRegisterObserver(3);
		AppObserverUtils.unRegisterObserver(7);
		AppObserverUtils.unRegisterObserver(1);
		// The receiver is unregistered first, then both topics are unsubscribed with one shared
		// callback, and finally the field is nulled so this block cannot run again.
		if (mTopicDataReceiver != null) {
			AC.customDataMgr().unregisterDataReceiver(mTopicDataReceiver);
			VoidCallback unSubscribeCallback = new VoidCallback() {
				@Override
				public void success() {
				}

				@Override
				public void error(ACException e) {
				}
			};
			AC.customDataMgr().unSubscribe(mShareDeviceTopic, unSubscribeCallback);
			AC.customDataMgr().unSubscribe(mUnbindDeviceTopic, unSubscribeCallback);
			mTopicDataReceiver = null;
		}
		if (mLocationServer != null) {
			mLocationServer.stop();
		}
		super.onDestroy();
	}	


	//弹出菜单
	@SuppressLint("NewApi")
	private void showPopupSetupNew(View anchor){
		// Shifts the popup 74 dp left and 4 dp up from the anchor's bottom-left corner;
		// DensityUtils.dip2px converts both offsets to pixels.
		menu.showAsDropDown(anchor, -DensityUtils.dip2px(getContext(), 74), -DensityUtils.dip2px(getContext(), 4));		
	}	

	@Override
	public void onClick(View v) {
		// tv_pop_sleep also uses this listener, but its id falls through to default and does
		// nothing.
		switch (v.getId()) {
			case R.id.btn_menu:
				showPopupSetupNew(v);
				break;
			case R.id.lyt_location:
				startActivityCityManager();
				break;
			default:
		}
	}

	//当前设备
	@SuppressWarnings("unused")
	private ACUserDevice getCurrentDeviceFromFlow(ViewFlow flowView) {
		int position = flowView.getSelectedItemPosition();
		getCurrentDeviceFromPosition(flowView.getAdapter(), position);
		return null;
	}

	//获取当前设备
	private ACUserDevice getCurrentDeviceFromPosition(ListAdapter adapter, int pos) {
		ACUserDevice dev = null;
		if (adapter instanceof HeaderViewListAdapter) {
			HeaderViewListAdapter headerAdapter = (HeaderViewListAdapter)adapter;

			if (pos >= headerAdapter.getHeadersCount() && pos < headerAdapter.getCount() - headerAdapter.getFootersCount()) {
				int realPos = pos - headerAdapter.getHeadersCount();
				ListAdapter realAdapter = headerAdapter.getWrappedAdapter();
				dev = (ACUserDevice)realAdapter.getItem(realPos);
			}
		} else {
			dev = (ACUserDevice)adapter.getItem(pos);
		}

		return dev;
	}

	/**
	 * Extra keys read by ActivityCityManager.
	 */
	private static final String CITY_NAME = "city_name";
	private static final String CITY_LOCATION_TYPE = "type";

	//打开城市管理页面
	private void startActivityCityManager(){
		// On the last page, the name comes from the "user_location" preference, with the default
		// location name when it is empty; otherwise it is the current device's city. The type
		// extra is 2 on the last page and 1 elsewhere. For example, with count 4 and mCurrentPage
		// 3, the name comes from preferences and the type is 2.
		Intent intent = new Intent(getContext(), ActivityCityManager.class);
		//判断地址，当前页面当前设置页
		if (mCurrentPage == mDevListAdapter.getCount()-1) {
			String localCity = PreferencesUtils.getString(getContext(), "user_location");
			if (TextUtils.isEmpty(localCity)) {
				intent.putExtra(CITY_NAME, getString(R.string.weather_location_default_name));
			}else {
				intent.putExtra(CITY_NAME, localCity);
			}
		}else {
			intent.putExtra(CITY_NAME, DeviceManager.getCurCityName());
		}

		intent.putExtra(CITY_LOCATION_TYPE, mCurrentPage+1 == mDevListAdapter.getCount() ? 2:1);
		startActivity(intent);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	/**
	 * Stores the pager's scroll state, which onPageScrolled reads to decide whether a scroll step
	 * counts as a page change.
	 */
	public void onPageScrollStateChanged(int state) {
		mPageScrollState = state;		
	}

	/**
	 * Page changes are detected here because onPageSelected is empty. Any scroll first hides the
	 * prompt.
	 */
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if(tv_pop_sleep.getVisibility() == View.VISIBLE){
			tv_pop_sleep.setVisibility(View.INVISIBLE);
		}

		// Rounds to the page that covers most of the screen. Position 1 with offset 0.6 gives 2,
		// and with offset 0.4 it gives 1.
		int closestPosition = position + Math.round(positionOffset);

		// While dragging (1) or settling (2), an unchanged page returns early. When idle (0) or in
		// any other state, the code below runs even if the page has not changed.
		switch (mPageScrollState) {
			case 0: //空闲
				break;
			case 1: //拖动中
				if (mCurrentPage == closestPosition) {
					return;
				}
				break;
			case 2: //惯性滑动中
				if (mCurrentPage == closestPosition) {
					return;
				}
				break;
		}

		// 有动作或有变化
		mCurrentPage = closestPosition;

		if (DEG)Log.d(TAG, "page changed (mCurrentPage=" + mCurrentPage + ")");			

		mDevListAdapter.getDeviceByPosition(mCurrentPage);
		//设置当前设备位置
		DeviceManager.setCurrentDevice(mCurrentPage);

		// When the stored name equals the default location placeholder, a location fix is
		// requested instead of showing the placeholder. The last page reads the user's preference;
		// the other pages read the device's city.
		if (mCurrentPage+1 == mDevListAdapter.getCount()) {
			String localCity = PreferencesUtils.getString(getContext(), "user_location");
			if (getString(R.string.weather_location_default_name).equals(localCity)) {
				getLocation();
			} else {
				tv_city_location.setText(localCity);
			}
		}else {
			if (getString(R.string.weather_location_default_name).equals(DeviceManager.getCurCityName())) {
				getLocation();
			} else {
				tv_city_location.setText(DeviceManager.getCurCityName());
			}
		}
	}

	@Override
	public void onPageSelected(int position) {}

	//获取手机定位城市
	private void getLocation(){
		new Thread().start();
		if (mLocationServer != null) {
			mLocationServer.stop();
		}
		mLocationServer = new LocationService(getActivity());
		//注册监听
		mLocationServer.registerListener(new AMapLocationListener() {
			@Override
			public void onLocationChanged(AMapLocation aMapLocation) {
				//定位结束后，处理定位数据
				processLoc(aMapLocation);
			}
		});
		mLocationServer.start();
	}

	//处理定位数据
	private void processLoc(AMapLocation location) {
		//国家-city.getCountry()，省-city.getProvince()，地级市-city.getCity()，区级县-city.getDistrict()，城市编码-city.getCityCode()。
		if (TextUtils.isEmpty(location.getProvince())) {
			tv_city_location.setText(getString(R.string.location_failure));
		}else {
			// 获取位置描述信息
			mLocationNode = new CityListAdapter.CityNode();
			mLocationNode.isLeaf = true;
			mLocationNode.mCityCode = location.getCityCode();
			mLocationNode.mName = location.getDistrict();
			tv_city_location.setText(mLocationNode.mName);
			mLocationNode.mLat = location.getLatitude();
			mLocationNode.mLon = location.getLongitude();

			tv_city_location.setText(mLocationNode.mName);
			//设定位置城市经纬度信息
			DeviceManager.setDeviceAddInfo(DeviceManager.getCurDevice().deviceId, mLocationNode.mName,DeviceManager.getCurDevice().getName(),
					mLocationNode.mLat, mLocationNode.mLon,
					2);

			DeviceManager.setDeviceAddInfo(DeviceManager.getCurDevice().deviceId, mLocationNode.mName, mLocationNode.mLat, mLocationNode.mLon,
					2);	
		}
		mLocationServer.stop();
	}



	/**
	 * 处理二维码扫描结果；扫描到已有设备时通过 setCurrentItem 切换到该设备
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// ZXing parses the result only for its own request code. Otherwise scanResult is null and
		// the INTENT_FROM_MAIN branch is checked instead.
		super.onActivityResult(requestCode, resultCode, intent);

		//扫描结果
		IntentResult scanResult = IntentIntegrator.parseActivityResult(requestCode, resultCode, intent);
		if (scanResult != null) {
			// handle scan result
			String result = scanResult.getContents();
			// A null result, such as a cancelled scan, ends here.
			if (result == null) {
				return;
			}
			// A dash after the first character followed by exactly 11 characters marks a device
			// code. For example, in "X-ABCDEFGHIJK" the dash is at index 1, the length is 13, and
			// 13 - 1 == 12. The part after the dash is compared with each device's physical id,
			// and the pager jumps to the first match. No match does nothing.
			if (result.indexOf("-")>0&&(result.length() - result.indexOf("-") == 12)) {
				for (int i = 0; i < mDevListAdapter.getDeviceList().size(); i++) {
					ACUserDevice acUserDevice = mDevListAdapter.getDeviceByPosition(i);
					//获取 物理设备ID
					String id = result.substring(result.indexOf("-") + 1, result.length());
					if (acUserDevice.getPhysicalDeviceId().equals(id)){
						//切换到该设备
						cvp_devices.setCurrentItem(i);
						return;
					}
				}
			}else {
				//分享设备
				AC.bindMgr().bindDeviceWithShareCode(result, new PayloadCallback<ACUserDevice>() {
					@Override
					public void success(ACUserDevice acUserDevice) {
						AppObserverUtils.notifyDataChange(7,null,null);
						DlgUtils.showToastMessage(getActivity(), "分享设备成功！");
					}

					@Override
					public void error(ACException e) {
						DlgUtils.showToastMessage(getActivity(), "分享失败：" + e.getMessage());
					}
				});
				DlgUtils.showToastMessage(getActivity(), result);
			}
			return;
		} else if (INTENT_FROM_MAIN == requestCode) {
			//------ 请求码 ------
			Log.i(TAG, "onActivityResult with INTENT_FROM_MAIN");
			// Shows the guide prompt, tagged with TYPE_POP_GUIDE, and hides it after 3000 ms. The
			// runnable re-checks the view in case it has been cleared by then.
			tv_pop_sleep.setText(R.string.check_here_later);
			tv_pop_sleep.setTag(TYPE_POP_GUIDE);
			tv_pop_sleep.setVisibility(View.VISIBLE);
			mHandler.postDelayed(new Runnable() {

				@Override
				public void run() {
					if (tv_pop_sleep != null){
						tv_pop_sleep.setVisibility(View.INVISIBLE);
					}
				}

			}, 3000);
		}
	}


	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		// The fade applies only while the first visible child is the WeatherFlowView header.
		if (view.getChildCount() > 0 && view.getChildAt(0) instanceof WeatherFlowView) {

			int mViewHeight = rlt_title.getHeight();//控件高度
			int mHeightView = Math.abs(view.getChildAt(0).getTop());
			// The header's height minus the title height is how far the list can scroll before the
			// title starts to fade in.
			int mHeadHeigt = Math.abs(view.getChildAt(0).getHeight()) - mViewHeight;

			float alpha;
			//改变透明度：滑过头部前透明，之后按标题栏高度渐变
			if (mHeightView >= 0 && mHeightView < mHeadHeigt) {
				alpha = 0.0f;
			} else if (mHeightView >= mHeadHeigt) {
				alpha = (mHeightView - mHeadHeigt) * 1.0f / mViewHeight;
			} else {
				alpha = 1.0f;
			}
			int color = Color.argb((int) (alpha * 255.0f + 0.0f), 61, 139, 255);

			rlt_title.setBackgroundColor(color);
		}

		//设置标题栏
		if (firstVisibleItem != 0) {
			//显示标题栏
			rlt_title.setBackgroundColor(Color.argb(255, 61, 139, 255));
			tv_my_device.setVisibility(View.VISIBLE);

		} else {
			//不显示标题栏
			tv_my_device.setVisibility(View.GONE);
		}

	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {}



	/**
	 * The three listener objects are created in setReceive, and these same instances are passed to
	 * both subscribe and unsubscribe.
	 */
	private ACDeviceDataMgr.OnlineStatusListener mOnLineStatusListener;
	private ACDeviceDataMgr.PropertyReceiver mPropertyReceiver;
	private ACDeviceDataMgr.WarningReceiver mWarnReceiver;


	/**
	 * Copies each parsed field into an ACObject under a key spelled exactly like the field, which
	 * is also the JSON key Gson matched by name, capital letters included.
	 */
	private ACObject setACUserDeviceAttributes(Attributes attributes){
		ACObject obj = new ACObject();
		obj.put("powerMode",attributes.powerMode);
		obj.put("autoMode",attributes.autoMode);
		obj.put("manualMode",attributes.manualMode);
		obj.put("silentMode",attributes.silentMode);
		obj.put("strongWindMode",attributes.strongWindMode);
		obj.put("sleepModeSwitch",attributes.sleepModeSwitch);
		obj.put("sleepMode",attributes.sleepMode);
		obj.put("childrenGuard",attributes.childrenGuard);
		obj.put("ioncSwitch",attributes.ioncSwitch);
		obj.put("ledSwitch",attributes.ledSwitch);
		obj.put("ledPanelSwitch",attributes.ledPanelSwitch);
		obj.put("soundSwitch",attributes.soundSwitch);
		obj.put("detectSwitch",attributes.detectSwitch);
		obj.put("polutionSwitch",attributes.polutionSwitch);
		obj.put("filterReset",attributes.filterReset);
		obj.put("tempMode",attributes.tempMode);
		obj.put("motoTime",attributes.motoTime);
		obj.put("runTime",attributes.runTime);
		obj.put("windSpeed",attributes.windSpeed);
		obj.put("totalPM25",attributes.totalPM25);
		obj.put("totalFMH",attributes.totalFMH);
		obj.put("filter1PM",attributes.filter1PM);
		obj.put("filter1Percent",attributes.filter1Percent);
		obj.put("filter1Fmh",attributes.filter1Fmh);
		obj.put("filter1FmhPercent",attributes.filter1FmhPercent);
		obj.put("filter2PM",attributes.filter2PM);
		obj.put("filter2Percent",attributes.filter2Percent);
		obj.put("filter2Fmh",attributes.filter2Fmh);
		obj.put("filter2FmhPercent",attributes.filter2FmhPercent);
		obj.put("displayStatus",attributes.displayStatus);
		obj.put("filter1Type",attributes.filter1Type);
		obj.put("filter2Type",attributes.filter2Type);
		obj.put("filter1ResetCount",attributes.filter1ResetCount);
		obj.put("filter2ResetCount",attributes.filter2ResetCount);
		obj.put("pm10",attributes.pm10);
		obj.put("pm100",attributes.pm100);
		obj.put("pm25",attributes.pm25);
		obj.put("formaldehyde",attributes.formaldehyde);
		obj.put("tvoc",attributes.tvoc);
		obj.put("temperature1",attributes.temperature1);
		obj.put("humidity1",attributes.humidity1);
		obj.put("light",attributes.light);
		obj.put("dAirPresure",attributes.dAirPresure);
		obj.put("filter1Expired",attributes.filter1Expired);
		obj.put("filter2Expired",attributes.filter2Expired);
		obj.put("anionFault",attributes.anionFault);
		obj.put("detectorSlight",attributes.detectorSlight);
		obj.put("sensorPM25",attributes.sensorPM25);
		obj.put("sensorTemperature1",attributes.sensorTemperature1);
		obj.put("sensorTVOC",attributes.sensorTVOC);
		obj.put("wifiFault",attributes.wifiFault);
		obj.put("signalFault",attributes.signalFault);
		obj.put("filter1FaultType1",attributes.filter1FaultType1);
		obj.put("filter1FaultType2",attributes.filter1FaultType2);
		obj.put("filter1FaultType3",attributes.filter1FaultType3);
		obj.put("filter2FaultType1",attributes.filter2FaultType1);
		obj.put("filter2FaultType2",attributes.filter2FaultType2);
		obj.put("filter2FaultType3",attributes.filter2FaultType3);
		obj.put("hepa1Switch",attributes.hepa1Switch);
		obj.put("hepa2Switch",attributes.hepa2Switch);
		obj.put("orientation",attributes.orientation);
		obj.put("configVersion",attributes.configVersion);
		obj.put("deviceType",attributes.deviceType);
		obj.put("hwVersion",attributes.hwVersion);
		obj.put("modelType",attributes.modelType);
		obj.put("swVersion",attributes.swVersion);
		obj.put("fmhextSwitch",attributes.fmhextSwitch);
		obj.put("fMHext",attributes.fMHext);
		obj.put("pmextSwitch",attributes.pmextSwitch);
		obj.put("pm25ext",attributes.pm25ext);
		obj.put("co2extSwitch",attributes.co2extSwitch);
		obj.put("co2ext",attributes.co2ext);
		obj.put("enjoytemp",attributes.enjoytemp);
		obj.put("co",attributes.co);
		obj.put("co2",attributes.co2);
		obj.put("ValveSwitch",attributes.ValveSwitch);
		obj.put("APmodeSwitch",attributes.APmodeSwitch);
		obj.put("heaterSwitch",attributes.heaterSwitch);
		obj.put("enjoyMode",attributes.enjoyMode);
		return obj;
	}

	/**
	 * Gson target for property pushes, matched to JSON keys by field name. A JSON value whose type
	 * does not fit its field makes fromJson throw, which ends up in the property receiver's catch
	 * block.
	 */
	private class Attributes{
		private boolean powerMode;
		private boolean autoMode;
		private boolean manualMode;
		private boolean silentMode;
		private boolean strongWindMode;
		private boolean sleepModeSwitch;
		private boolean sleepMode;
		private boolean childrenGuard;
		private boolean ioncSwitch;
		private boolean ledSwitch;
		private boolean ledPanelSwitch;
		private boolean soundSwitch;
		private boolean detectSwitch;
		private boolean polutionSwitch;
		private boolean filterReset;
		private boolean tempMode;
		private int motoTime;
		private int runTime;
		private int windSpeed;
		private long totalPM25;
		private long totalFMH;
		private long filter1PM;
		private int filter1Percent;
		private int filter1Fmh;
		private int filter1FmhPercent;
		private long filter2PM;
		private int filter2Percent;
		private int filter2Fmh;
		private int filter2FmhPercent;
		private int displayStatus;
		private int filter1Type;
		private int filter2Type;
		private int filter1ResetCount;
		private int filter2ResetCount;
		private int pm10;
		private int pm100;
		private int pm25;
		private int formaldehyde;
		private int tvoc;
		private int temperature1;
		private int humidity1;
		private int light;
		private int dAirPresure;
		private boolean filter1Expired;
		private boolean filter2Expired;
		private boolean anionFault;
		private boolean detectorSlight;
		private boolean sensorPM25;
		private boolean sensorTemperature1;
		private boolean sensorTVOC;
		private boolean wifiFault;
		private boolean signalFault;
		private int filter1FaultType1;
		private boolean filter1FaultType2;
		private boolean filter1FaultType3;
		private boolean filter2FaultType1;
		private boolean filter2FaultType2;
		private boolean filter2FaultType3;
		private boolean hepa1Switch;
		private boolean hepa2Switch;
		private boolean orientation;
		private int configVersion;
		private int deviceType;
		private String hwVersion;
		private int modelType;
		private String swVersion;
		private boolean fmhextSwitch;
		private int fMHext;
		private boolean pmextSwitch;
		private int pm25ext;
		private boolean co2extSwitch;
		private int co2ext;
		private int enjoytemp;
		private int co;
		private int co2;
		private int ValveSwitch;
		private int APmodeSwitch;
		private int heaterSwitch;
		private boolean enjoyMode;

	}

}
