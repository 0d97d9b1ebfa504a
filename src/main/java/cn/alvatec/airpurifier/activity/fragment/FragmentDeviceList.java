/*
 * Shows the user's bound devices as swipeable pages, with a title bar that shows the city for the
 * current page, a popup menu for adding or scanning devices, and live device updates. onCreate
 * builds the cloud listeners first. onCreateView then inflates the layout once, fills the pager
 * adapter from DeviceManager and subscribes every listed device with those listeners; onResume
 * subscribes again and onDestroy unsubscribes and removes the global observers. Online-status and
 * property pushes are matched to list entries by device id, applied to the ACUserDevice and posted
 * again as a MessageEvent on EventBus. Page scrolling updates mCurrentPage and DeviceManager's
 * current device and picks the city text, starting a one-shot location lookup when the city is
 * unknown. A QR scan either looks for an already listed device or binds a shared one, after which
 * observer 7 reloads the device list.
 */
package cn.alvatec.airpurifier.activity.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

import cn.alvatec.airpurifier.Location.CityCodeManager;
import cn.alvatec.airpurifier.Location.LocationService;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.adapter.CityListAdapter;
import cn.alvatec.airpurifier.activity.fragment.adapter.DevFragmentStatePagerAdapter;
import cn.alvatec.airpurifier.activity.fragment.adapter.PopMenuAdapter;
import cn.alvatec.airpurifier.activity.fragment.event.MessageEvent;
import cn.alvatec.airpurifier.activity.fragment.view.CustomViewPager;
import cn.alvatec.airpurifier.activity.fragment.view.CustomViewPagerBar;
import cn.alvatec.airpurifier.activity.fragment.view.HeaderViewListAdapter;
import cn.alvatec.airpurifier.activity.fragment.view.ViewFlow;
import cn.alvatec.airpurifier.activity.fragment.view.WeatherFlowView;
import cn.alvatec.airpurifier.activity.fragment.view.utils.CommonUtils;
import cn.alvatec.airpurifier.activity.main.ActivityCaption;
import cn.alvatec.airpurifier.activity.main.ActivityCityManager;
import cn.alvatec.airpurifier.activity.main.AddDeviceActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceDataMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACObject;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.google.zxing.integration.android.IntentIntegrator;
import com.google.zxing.integration.android.IntentResult;

import de.greenrobot.event.EventBus;

import java.util.List;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;

public class FragmentDeviceList extends Fragment
        implements View.OnClickListener, AbsListView.OnScrollListener, CustomViewPager.OnPageChangeListener {
    private static final String TAG = "FragmentDeviceList";
    private static final boolean DEG = true;
    /**
     * Request code checked in onActivityResult only when no ZXing result was parsed; a match shows
     * the guide hint on tv_pop_sleep.
     */
    private static final int INTENT_FROM_MAIN = 901;

    /**
     * Built once in initMenu and dropped below the menu button by showPopupSetupNew; every item
     * click dismisses it.
     */
    private PopupWindow menu;
    private ListView menuListView;

    /**
     * Cached root view: onCreateView inflates and wires it only while this is null, so initView
     * and initMenu run once per fragment instance even if the view is requested again.
     */
    private View mRootView;
    private Handler mHandler;

    // 用于切换所有的设备
    private CustomViewPager cvp_devices;

    // 适配器
    private DevFragmentStatePagerAdapter mDevListAdapter;

    // 辅助变量
    private int mCurrentPage = -1;
    /**
     * Mirrors the last state from onPageScrollStateChanged; onPageScrolled reads it together with
     * mCurrentPage, whose start value of -1 matches no page, so the first callback always counts
     * as a change.
     */
    private int mPageScrollState = 0;

    /**
     * Tag placed on tv_pop_sleep when it shows the guide hint after the INTENT_FROM_MAIN result.
     */
    private static final int TYPE_POP_GUIDE = 911;
    private static final int TYPE_POP_PROMPT = 912;
    /**
     * Hint bubble that onActivityResult shows for 3 seconds; any page scroll hides it at once.
     */
    private TextView tv_pop_sleep;
    /**
     * Title bar whose background alpha onScroll drives from the first list item's offset.
     */
    private ViewGroup rlt_title;
    private TextView tv_my_device;

    /**
     * 设备的在线状态和数据接收回调
     */
    private ACDeviceDataMgr.OnlineStatusListener mOnLineStatusListener;
    /**
     * Created in setReceive from onCreate, before initView subscribes with them; onDestroy must
     * pass these same instances to unsubscribe.
     */
    private ACDeviceDataMgr.PropertyReceiver mPropertyReceiver;
    private ACDeviceDataMgr.WarningReceiver mWarnReceiver;

    /**
     * 定位城市的定位服务
     */
    private LocationService mLocationServer;

    /**
     * Registered with DeviceManager at most once, on the first reload notification from observer
     * 7; it stays null until then.
     */
    private DataSetObserver mDataSetObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setReceive runs here rather than in onCreateView so the listeners exist before initView
        // subscribes devices with them.
        mHandler = new Handler();
        setReceive();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (null == mRootView) {
            mHandler = new Handler();
            // Inflated without a parent, so the container's layout params are not applied to the
            // root and the view can be returned again on later calls.
            mRootView = inflater.inflate(R.layout.fragment_air_device_main, null);
            initView(mRootView);
            initMenu();
        }
        return mRootView;
    }

    /**
     * Builds the three cloud callbacks. Each one looks up devices in mDevListAdapter's current
     * list, so the adapter from initView must exist before a push arrives.
     */
    private void setReceive() {
        mOnLineStatusListener = new ACDeviceDataMgr.OnlineStatusListener() {
            @Override
            public void onStatusChanged(String s, long l, boolean b) {
                // Every list entry whose deviceId equals the pushed id is updated and announced;
                // an unknown id changes nothing and posts no event.
                List<ACUserDevice> datas = mDevListAdapter.getDeviceList();
                for (int i = 0; i < datas.size(); i++) {
                    ACUserDevice dev = datas.get(i);
                    if (dev.deviceId == l) {
                        // true becomes status 1 and false becomes 0; the event carries this same
                        // object, so subscribers see the new status on it.
                        dev.setStatus(b ? 1 : 0);
                        EventBus.getDefault().post(new MessageEvent(dev));
                    }
                }

            }
        };

        mPropertyReceiver = new ACDeviceDataMgr.PropertyReceiver() {
            @Override
            public void onPropertyReceive(String s, long l, String s1) {
                Log.e("。。。。。。onPropertyReceive", "s1:" + s1);
                List<ACUserDevice> datas = mDevListAdapter.getDeviceList();
                for (int i = 0; i < datas.size(); i++) {
                    ACUserDevice dev = datas.get(i);
                    if (dev.deviceId == l) {
                        // The pager item at the same index is cast to DeviceFragment and given the
                        // updated device, so that page works on the same object the event carries.
                        DeviceFragment deviceFragment = (DeviceFragment) mDevListAdapter.getItem(i);

                        try {
                            Gson gson = new Gson();
                            // Gson fills Attributes by field name from the JSON payload: keys with
                            // no matching field are ignored, and absent keys leave false, 0 or
                            // null. The result replaces the device's attributes as a whole.
                            Attributes attributes = gson.fromJson(s1, Attributes.class);
                            dev.setAttributes(setACUserDeviceAttributes(attributes));
                        } catch (Exception e) {
                            Log.e(".....", e.getLocalizedMessage());
                        }
                        deviceFragment.mDevice = dev;
                        EventBus.getDefault().post(new MessageEvent(dev));
                    }
                }
            }
        };
        // Warnings are received but not acted on.
        mWarnReceiver = new ACDeviceDataMgr.WarningReceiver() {
            @Override
            public void onWarningReceive(String s, long l, String s1) {

            }
        };
    }


    private LayoutInflater inflater;

    /**
     * Builds the popup menu from R.layout.menu_popup, sized to its content, with a list whose
     * clicks start the add or scan flows.
     */
    private void initMenu() {
        inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.menu_popup, null);
        menu = new PopupWindow(layout, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        Drawable d = getResources().getDrawable(R.drawable.mune_bg);
        menu.setBackgroundDrawable(d);
        // Outside touches are allowed and the popup takes focus, so a tap outside closes it; the
        // background drawable is set before these flags.
        menu.setOutsideTouchable(true);
        menu.setFocusable(true);
        menu.setTouchable(true);

        menuListView = (ListView) layout.findViewById(R.id.lvMenu);

        menuListView.setAdapter(new PopMenuAdapter(getContext()));
        menuListView.setDivider(null);
        menuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 opens the add-device screen. Position 1 starts a ZXing scan for QR
                // codes only, with ActivityCaption as the capture screen and the orientation
                // unlocked, bound to this fragment so the result comes back to its
                // onActivityResult. Any other position only closes the menu.
                switch (position) {
                    case 0:
                        startActivity(new Intent(getContext(), AddDeviceActivity.class));
                        break;
                    case 1:
                        IntentIntegrator.forSupportFragment(FragmentDeviceList.this)
                                .setOrientationLocked(false)
                                .setCaptureActivity(ActivityCaption.class)
                                .initiateScan(IntentIntegrator.QR_CODE_TYPES);
                        break;
                }
                menu.dismiss();
            }
        });

    }


    /**
     * Wires the title views and the device pager, loads DeviceManager's devices into the adapter,
     * subscribes each one, and registers observers 3 and 7; the numbered steps must stay in order
     * because subscribing reads the list that step 3 fills.
     */
    private void initView(View view) {
        tv_pop_sleep = (TextView) CommonUtils.getView(view, R.id.tv_pop_sleep);
        tv_pop_sleep.setOnClickListener(this);

        rlt_title = (ViewGroup) view.findViewById(R.id.rlt_title);

        tv_my_device = (TextView) view.findViewById(R.id.tv_my_device);

        view.findViewById(R.id.btn_menu).setOnClickListener(this);
        view.findViewById(R.id.lyt_location).setOnClickListener(this);
        tv_city_location = (TextView) CommonUtils.getView(view, R.id.tv_city_location);

        // The pager keeps up to three pages on each side of the current one alive, so neighbouring
        // device pages are not rebuilt on every swipe.
        cvp_devices = (CustomViewPager) CommonUtils.getView(view, R.id.cvp_devices);
        // 预加载两侧的设备页
        cvp_devices.setOffscreenPageLimit(3);

        // CVPB
        CustomViewPagerBar cvpb_devices;
        cvpb_devices = (CustomViewPagerBar) CommonUtils.getView(view, R.id.cvpb_devices);
        cvp_devices.setCustomViewPagerBar(cvpb_devices);
        // 1.每个设备对应一个Fragment
        mDevListAdapter = new DevFragmentStatePagerAdapter(getFragmentManager());
        // 2.绑定适配器和翻页监听
        cvp_devices.setAdapter(mDevListAdapter);
        // Page tracking runs through onPageScrolled on this listener; onPageSelected is left
        // empty.
        cvp_devices.setOnPageChangeListener(this);

        // 3.把DM中的数据刷新到FragmentPage的数据源中去
        mDevListAdapter.updateBindDevices(DeviceManager.get().getDevices());

        // 4.订阅
        List<ACUserDevice> datas = mDevListAdapter.getDeviceList();
        // Subscribes by position over the list just loaded from DeviceManager, using the listeners
        // created in onCreate.
        for (int i = 0; i < datas.size(); i++) {
            DeviceManager.subscribe(mDevListAdapter.getDeviceByPosition(i), mOnLineStatusListener, mPropertyReceiver, mWarnReceiver);
        }

        // 5.城市变化的通知
        AppObserverUtils.registerObserver(3, new ObserverListener() {
            @Override
            public void notifyChange(Bundle data, Object target) {
                // On the last page the notified object's text is shown directly. On any other page
                // the text comes from DeviceManager's current city name, and the notified value is
                // only passed to CityCodeManager.get.
                if ((mCurrentPage + 1) == mDevListAdapter.getCount()) {
                    tv_city_location.setText(target.toString());
                } else {
                    CityCodeManager cityCodeManager = CityCodeManager.getInstance(getContext());
                    String city = target.toString();
                    cityCodeManager.get(city);
                    tv_city_location.setText(DeviceManager.getCurCityName());
                }
            }
        });

        // 6.收到了重新加载Data的通知
        AppObserverUtils.registerObserver(7, new ObserverListener() {
            @Override
            public void notifyChange(Bundle bundle, Object object) {
                // Starts a new device query; the refreshed list reaches the adapter through the
                // DataSetObserver below, which the null check registers only once so repeated
                // notifications do not stack observers.
                DeviceManager.get().queryDevices();
                if (mDataSetObserver == null) {
                    mDataSetObserver = new DataSetObserver() {
                        @Override
                        public void onChanged() {
                            // Replaces the adapter's list with DeviceManager's, then tells the
                            // pager to rebuild its pages.
                            mDevListAdapter.updateBindDevices(DeviceManager.get().getDevices());
                            mDevListAdapter.notifyDataSetChanged();
                        }
                    };
                    DeviceManager.get().registerDataSetObserver(mDataSetObserver);
                }
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Subscribes every listed device again each time the fragment resumes, with the same
        // listener instances.
        List<ACUserDevice> datas = mDevListAdapter.getDeviceList();
        for (int i = 0; i < datas.size(); i++)
            DeviceManager.subscribe(mDevListAdapter.getDeviceByPosition(i), mOnLineStatusListener, mPropertyReceiver, mWarnReceiver);

    }

    @Override
    public void onPause() {
        Log.w(TAG, "onPause");
        super.onPause();
    }

    @Override
    public void onStop() {
        Log.w(TAG, "onStop");
        super.onStop();
    }

    @Override
    public void onDestroy() {
        Log.w(TAG, "onDestroy");
        // Unsubscribes each device by id with the listener objects used to subscribe, removes
        // observers 3 and 7 by the same ids used in initView, and stops any running location
        // lookup.
        List<ACUserDevice> datas = mDevListAdapter.getDeviceList();
        for (int i = 0; i < datas.size(); i++)
            DeviceManager.unsubscribe(mDevListAdapter.getDeviceByPosition(i).getDeviceId(), mOnLineStatusListener, mPropertyReceiver, mWarnReceiver);
        AppObserverUtils.unRegisterObserver(3);
        AppObserverUtils.unRegisterObserver(7);
        if (mLocationServer != null) {
            mLocationServer.stop();
        }
        super.onDestroy();
    }

    private void showPopupSetupNew(View parent) {
        // Drops the menu below the anchor, shifted left by 74dp and up by 4dp, which DensityUtils
        // converts to pixels for the screen.
        menu.showAsDropDown(parent, -DensityUtils.dip2px(getContext(), 74), -DensityUtils.dip2px(getContext(), 4));
    }

    // 点击事件监听
    @Override
    public void onClick(View v) {
        // The location area opens the city manager for the current page; the menu button shows the
        // popup.
        switch (v.getId()) {
            case R.id.lyt_location:
                startActivityCityManager();
                break;
            case R.id.btn_menu:
                showPopupSetupNew(v);
                break;
        }
    }

    private TextView tv_city_location;
    /**
     * Result of the last successful location fix, built in processLoc.
     */
    private CityListAdapter.CityNode mLocationNode;

    private ACUserDevice getCurrentDeviceFromFlow(ViewFlow vf_devices) {
        ACUserDevice ret = null;
        int position = vf_devices.getSelectedItemPosition();
        ListAdapter cvpAdapter = vf_devices.getAdapter();
        getCurrentDeviceFromPosition(cvpAdapter, position);
        return ret;
    }

    /**
     * Maps a list position to a device while skipping header and footer rows. For example, with 1
     * header, 1 footer and a count of 5, positions 1 to 3 are devices and position 2 reads wrapped
     * item 1. A header or footer position returns null.
     */
    private ACUserDevice getCurrentDeviceFromPosition(ListAdapter cvpAdapter, int position) {
        ACUserDevice ret = null;
        if (cvpAdapter instanceof HeaderViewListAdapter) {
            HeaderViewListAdapter hAdapter = (HeaderViewListAdapter) cvpAdapter;

            if (position >= hAdapter.getHeadersCount() && position < hAdapter.getCount() - hAdapter.getFootersCount()) {
                int wposinon = position - hAdapter.getHeadersCount();
                ret = (ACUserDevice) hAdapter.getWrappedAdapter().getItem(wposinon);
            }
        } else {
            ret = (ACUserDevice) cvpAdapter.getItem(position);
        }
        return ret;
    }


    /**
     * Opens the city manager with the city name and a page type for the current page.
     */
    private void startActivityCityManager() {
        Intent i = new Intent(getContext(), ActivityCityManager.class);
        // 1.判断是不是最后一页
        if (mCurrentPage == mDevListAdapter.getCount() - 1) {
            String city = PreferencesUtils.getString(getContext(), "user_location");
            if (TextUtils.isEmpty(city))
                i.putExtra("city_name", "未知地址");
            else
                i.putExtra("city_name", city);
        } else {
            i.putExtra("city_name", DeviceManager.getCurCityName());
        }
        // 2.最后一页为2，其他页为1
        i.putExtra("type", (mCurrentPage + 1) == mDevListAdapter.getCount() ? 2 : 1);
        // type 2 marks the last page and 1 any other; for example, with 3 pages, mCurrentPage 2
        // gives 2 + 1 == 3, so type is 2.
        startActivity(i);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /*********************************
     * ViewPager的滑动事件监听
     ***********************************/

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Any scroll hides the hint bubble.
        if (tv_pop_sleep.getVisibility() == View.VISIBLE) {
            tv_pop_sleep.setVisibility(View.INVISIBLE);
        }

        // 1.当前是否需要更新 (0:空闲 1:拖动 2:惯性滑动)
        int tmp_position = position + Math.round(positionOffset);
        // Rounds to the page that covers most of the screen; for example, position 2 with offset
        // 0.6 gives 3. When idle, every callback applies; while dragging or settling, only a
        // change of that page does, so repeated mid-swipe callbacks don't redo the work below.
        if (mPageScrollState == 0 ||
                (1 == mPageScrollState && mCurrentPage != tmp_position) ||
                (2 == mPageScrollState && mCurrentPage != tmp_position)) {
            // 2.更新当前的Page
            mCurrentPage = tmp_position;
            Log.d(TAG, "page changed (mCurrentPage=" + mCurrentPage + ")");
            mDevListAdapter.getDeviceByPosition(mCurrentPage);

            // 3.记录DeviceManager中的当前设备
            DeviceManager.setCurrentDevice(mCurrentPage);

            // 4.绑定城市信息
            // 如果是最后一个，判断是否有值
            if ((mCurrentPage + 1) == mDevListAdapter.getCount()) {
                // 查看配置信息
                String city = PreferencesUtils.getString(getContext(), "user_location");
                // Only the exact placeholder triggers a location lookup; any other saved value,
                // including an empty one, is shown as it is.
                if ("未知地址".equals(city)) {
                    getLocation();
                } else {
                    tv_city_location.setText(city);
                }
            } else {
                // Same rule for other pages, using DeviceManager's current city name instead of
                // the preference.
                if ("未知地址".equals(DeviceManager.getCurCityName())) {
                    getLocation();
                } else {
                    tv_city_location.setText(DeviceManager.getCurCityName());
                }
            }

        }
    }

    /**
     * Stops any previous location service before creating a new one, so at most one lookup is held
     * in mLocationServer at a time.
     */
    private void getLocation() {
        if (mLocationServer != null) {
            mLocationServer.stop();
        }
        mLocationServer = new LocationService(getActivity());
        mLocationServer.registerListener(new AMapLocationListener() {
            @Override
            public void onLocationChanged(AMapLocation aMapLocation) {
                processLoc(aMapLocation);
            }
        });
        mLocationServer.start();
    }

    private void processLoc(AMapLocation bdLocation) {
        // An empty province is the failure test, even though the stored code and name come from
        // the city code and district fields.
        String curLocationCityCode = bdLocation.getProvince();
        if (TextUtils.isEmpty(curLocationCityCode)) {
            tv_city_location.setText("定位失败");
        } else {
            mLocationNode = new CityListAdapter.CityNode();
            mLocationNode.isLeaf = true;
            mLocationNode.mCityCode = bdLocation.getCityCode();
            // 名称使用区县
            mLocationNode.mName = bdLocation.getDistrict();
            tv_city_location.setText(mLocationNode.mName);
            mLocationNode.mLat = bdLocation.getLatitude();
            mLocationNode.mLon = bdLocation.getLongitude();
            tv_city_location.setText(mLocationNode.mName);
            //设置本地属性值和新地址
            DeviceManager.setDeviceAddInfo(DeviceManager.getCurDevice().deviceId, mLocationNode.mName, DeviceManager.getCurDevice().getName(), mLocationNode.mLat, mLocationNode.mLon, 2);
            DeviceManager.setDeviceAddInfo(DeviceManager.getCurDevice().deviceId, mLocationNode.mName, mLocationNode.mLat, mLocationNode.mLon, 2);
        }
        // Stopped after the first callback whatever its outcome, so each getLocation call yields
        // at most one update.
        mLocationServer.stop();
    }

    @Override
    public void onPageSelected(int position) { }

    @Override
    public void onPageScrollStateChanged(int state) {
        // Updated before the scroll callbacks of the new state, and read by onPageScrolled.
        mPageScrollState = state;
    }

    //点击了二维码的返回
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // zxing确定二维码
        IntentResult result = IntentIntegrator.parseActivityResult(requestCode, resultCode, data);
        if (result != null) {
            String contents = result.getContents();
            if (contents != null) {
                //本地先查询看有没有，有就直接跳
                if (contents.indexOf("-") > 0 && contents.length() - contents.indexOf("-") == 12) {
                    // A code of that form without "-1" is dropped with no binding attempt.
                    if (contents.indexOf("-" + "1") < 0) {
                        return;
                    }
                    for (int i = 0; i < mDevListAdapter.getCount(); i++) {
                        ACUserDevice device = mDevListAdapter.getDeviceByPosition(i);
                        // The compared id starts at "-1" and includes the dash; in the example it
                        // is "-12345678901".
                        String macAddress = contents.substring(contents.indexOf("-" + "1"), contents.length());
                        if (device.getPhysicalDeviceId().equals(macAddress)) {
                            // Hands the first matching page to the adapter's setPrimaryItem and
                            // stops; if no device matches, the code is dropped without binding.
                            mDevListAdapter.setPrimaryItem(null, i, mDevListAdapter.getItem(i));
                            return;
                        }
                    }
                    return;
                }
                // Any other text is sent as a share code. On success, observer 7 is notified,
                // which queries DeviceManager and refreshes the pager through the DataSetObserver.
                AC.bindMgr().bindDeviceWithShareCode(contents, new PayloadCallback<ACUserDevice>() {
                    @Override
                    public void success(ACUserDevice o) {
                        AppObserverUtils.notifyDataChange(7, null, null);
                        DlgUtils.showToastMessage(getActivity(), "分享设备成功！");
                    }

                    @Override
                    public void error(ACException e) {
                        DlgUtils.showToastMessage(getActivity(), "分享失败：" + e.getMessage());
                    }
                });

                // Shows the raw scanned text at once, before either callback reports.
                DlgUtils.showToastMessage(getActivity(), contents);
            }
        } else {
            // Non-scan results only act on INTENT_FROM_MAIN; every other request code is ignored.
            if (INTENT_FROM_MAIN == requestCode) {
                Log.i(TAG, "onActivityResult with INTENT_FROM_MAIN");
                // 提示下次去看
                tv_pop_sleep.setText("以后点这里查看");
                tv_pop_sleep.setTag(FragmentDeviceList.TYPE_POP_GUIDE);
                tv_pop_sleep.setVisibility(View.VISIBLE);

                // 3s后消失
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (tv_pop_sleep != null)
                            tv_pop_sleep.setVisibility(View.INVISIBLE);
                    }
                }, 3000);
            }
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Fades the title bar in as the first item, when it is a WeatherFlowView, scrolls up
        // through its last title-bar height of travel. For example, a title of 60px and an item of
        // 300px give a start of 240; a top of 270 gives (270 - 240) / 60 = 0.5, so alpha 127.
        if (view.getChildCount() > 0) {
            if (view.getChildAt(0) instanceof WeatherFlowView) {
                int lytH;//上层标题高度
                lytH = rlt_title.getHeight();

                float percentage;//顶部Item发生偏移的百分比
                int lengh;//偏移距离
                int end;//偏移终点
                int start;//偏移起点
                //计算偏移过程
                int top = Math.abs(view.getChildAt(0).getTop());//当ListView向上被拉时，此值增大
                lengh = lytH;//偏移距离等于标题栏的高度
                end = Math.abs(view.getChildAt(0).getHeight());//全部向上滚，因此取高度
                start = end - lengh;
                // Above the start point the bar stays fully transparent.
                if (top >= 0 && top < start) {//尚未到达起点
                    percentage = 0;
                } else if (top >= start) {//开始向上推top大于start
                    percentage = (top - start) * 1.0f / lengh;
                } else {
                    percentage = 1f;
                }
                // Alpha rises from 0 to 255 with the percentage, over a fixed color of RGB 61,
                // 139, 255.
                int resetRed = (int) (0 + 255 * percentage);
                int color = Color.argb(resetRed, 61, 139, 255);
                rlt_title.setBackgroundColor(color);
            }
        }
        // Runs after the fade, so once the first item has left the top the bar is forced fully
        // opaque and the device caption shown; at item 0 the caption is hidden.
        if (firstVisibleItem != 0) {
            rlt_title.setBackgroundColor(Color.argb(255, 61, 139, 255));
            tv_my_device.setVisibility(View.VISIBLE);
        } else {
            tv_my_device.setVisibility(View.GONE);
        }

    }


    /**
     * Copies every parsed field into a new ACObject under a key spelled like its field, so a field
     * added to Attributes needs a matching put here to reach the device.
     */
    private ACObject setACUserDeviceAttributes(Attributes attribute) {

        ACObject attributes = new ACObject();

        attributes.put("powerMode", attribute.powerMode);
        attributes.put("autoMode", attribute.autoMode);
        attributes.put("manualMode", attribute.manualMode);
        attributes.put("silentMode", attribute.silentMode);
        attributes.put("strongWindMode", attribute.strongWindMode);
        attributes.put("sleepModeSwitch", attribute.sleepModeSwitch);
        attributes.put("sleepMode", attribute.sleepMode);
        attributes.put("childrenGuard", attribute.childrenGuard);
        attributes.put("ioncSwitch", attribute.ioncSwitch);
        attributes.put("ledSwitch", attribute.ledSwitch);
        attributes.put("ledPanelSwitch", attribute.ledPanelSwitch);
        attributes.put("soundSwitch", attribute.soundSwitch);
        attributes.put("detectSwitch", attribute.detectSwitch);
        attributes.put("polutionSwitch", attribute.polutionSwitch);
        attributes.put("filterReset", attribute.filterReset);
        attributes.put("tempMode", attribute.tempMode);
        attributes.put("motoTime", attribute.motoTime);
        attributes.put("runTime", attribute.runTime);
        attributes.put("windSpeed", attribute.windSpeed);
        attributes.put("totalPM25", attribute.totalPM25);
        attributes.put("totalFMH", attribute.totalFMH);
        attributes.put("filter1PM", attribute.filter1PM);
        attributes.put("filter1Percent", attribute.filter1Percent);
        attributes.put("filter1Fmh", attribute.filter1Fmh);
        attributes.put("filter1FmhPercent", attribute.filter1FmhPercent);
        attributes.put("filter2PM", attribute.filter2PM);
        attributes.put("filter2Percent", attribute.filter2Percent);
        attributes.put("filter2Fmh", attribute.filter2Fmh);
        attributes.put("filter2FmhPercent", attribute.filter2FmhPercent);
        attributes.put("displayStatus", attribute.displayStatus);
        attributes.put("filter1Type", attribute.filter1Type);
        attributes.put("filter2Type", attribute.filter2Type);
        attributes.put("filter1ResetCount", attribute.filter1ResetCount);
        attributes.put("filter2ResetCount", attribute.filter2ResetCount);
        attributes.put("pm10", attribute.pm10);
        attributes.put("pm100", attribute.pm100);
        attributes.put("pm25", attribute.pm25);
        attributes.put("formaldehyde", attribute.formaldehyde);
        attributes.put("tvoc", attribute.tvoc);
        attributes.put("temperature1", attribute.temperature1);
        attributes.put("humidity1", attribute.humidity1);
        attributes.put("light", attribute.light);
        attributes.put("dAirPresure", attribute.dAirPresure);
        attributes.put("filter1Expired", attribute.filter1Expired);
        attributes.put("filter2Expired", attribute.filter2Expired);
        attributes.put("anionFault", attribute.anionFault);
        attributes.put("detectorSlight", attribute.detectorSlight);
        attributes.put("sensorPM25", attribute.sensorPM25);
        attributes.put("sensorTemperature1", attribute.sensorTemperature1);
        attributes.put("sensorTVOC", attribute.sensorTVOC);
        attributes.put("wifiFault", attribute.wifiFault);
        attributes.put("signalFault", attribute.signalFault);
        attributes.put("filter1FaultType1", attribute.filter1FaultType1);
        attributes.put("filter1FaultType2", attribute.filter1FaultType2);
        attributes.put("filter1FaultType3", attribute.filter1FaultType3);
        attributes.put("filter2FaultType1", attribute.filter2FaultType1);
        attributes.put("filter2FaultType2", attribute.filter2FaultType2);
        attributes.put("filter2FaultType3", attribute.filter2FaultType3);
        attributes.put("hepa1Switch", attribute.hepa1Switch);
        attributes.put("hepa2Switch", attribute.hepa2Switch);
        attributes.put("orientation", attribute.orientation);
        attributes.put("configVersion", attribute.configVersion);
        attributes.put("deviceType", attribute.deviceType);
        attributes.put("hwVersion", attribute.hwVersion);
        attributes.put("modelType", attribute.modelType);
        attributes.put("swVersion", attribute.swVersion);
        attributes.put("fmhextSwitch", attribute.fmhextSwitch);
        attributes.put("fMHext", attribute.fMHext);
        attributes.put("pmextSwitch", attribute.pmextSwitch);
        attributes.put("pm25ext", attribute.pm25ext);
        attributes.put("co2extSwitch", attribute.co2extSwitch);
        attributes.put("co2ext", attribute.co2ext);
        attributes.put("enjoytemp", attribute.enjoytemp);
        attributes.put("co", attribute.co);
        attributes.put("co2", attribute.co2);
        attributes.put("ValveSwitch", attribute.ValveSwitch);
        attributes.put("APmodeSwitch", attribute.APmodeSwitch);
        attributes.put("heaterSwitch", attribute.heaterSwitch);
        attributes.put("enjoyMode", attribute.enjoyMode);

        return attributes;
    }

    /**
     * Target type for Gson parsing of property pushes: field names must match the payload's keys
     * exactly, and a key absent from the payload keeps the default of false, 0 or null.
     */
    private class Attributes {
        /*
         * 模式控制 开关机
         * */
        private boolean powerMode;
        /**  自动模式  */
        private boolean autoMode;
        /**  手动模式  */
        private boolean manualMode;
        /**  静音模式  */
        private boolean silentMode;
        /**  强劲模式  */
        private boolean strongWindMode;
        /*
         * 睡眠开关 模式 童锁
         * */
        private boolean sleepModeSwitch;
        private boolean sleepMode;
        private boolean childrenGuard;
        /*
         * 负离子开关 指示灯 美雕灯
         * */
        private boolean ioncSwitch;
        private boolean ledSwitch;
        private boolean ledPanelSwitch;

        private boolean soundSwitch;
        /**  探测灯  */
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

        /**  0:输出温湿度，1:输出室内外PM2.5  */
        private int displayStatus;

        private int filter1Type;
        private int filter2Type;
        private int filter1ResetCount;
        private int filter2ResetCount;
        /*
         * 悬浮颗粒浓度
         * */
        private int pm10;
        private int pm100;
        private int pm25;
        /*
         * 甲醛  TVOC
         * */
        private int formaldehyde;
        private int tvoc;

        private int temperature1;
        private int humidity1;

        private int light;
        // 大气压
        private int dAirPresure;

        private boolean filter1Expired;

        private boolean filter2Expired;

        private boolean anionFault;
        /**  探测器灯光故障  */
        private boolean detectorSlight;

        private boolean sensorPM25;

        private boolean sensorTemperature1;

        private boolean sensorTVOC;

        private boolean wifiFault;

        private boolean signalFault;

        private boolean filter1FaultType1;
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
        /**  机型  */
        private int modelType;
        private String swVersion;
        /*
         * 外置探头 打开  浓度
         * */
        private boolean fmhextSwitch;
        private int fMHext;

        private boolean pmextSwitch;
        private int pm25ext;

        private boolean co2extSwitch;
        private int co2ext;

        private int enjoytemp;
        private int co;
        private int co2;
        /**  是否省电模式开关  */
        private boolean ValveSwitch;
        /**  启用APMode标志  */
        private boolean APmodeSwitch;
        /**  快速加热开关  */
        private boolean heaterSwitch;
        /**  正负离子开关  */
        private boolean enjoyMode;
    }
}
