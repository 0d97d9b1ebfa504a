/*
 * Builds the scrolling list of control cards for one cloud-connected purifier and keeps the cards
 * in step with that device's attribute bundle. The constructor inflates every possible card once
 * and seeds it from the ACUserDevice attributes. refreshDeviceStatus then decides which cards sit
 * in mViewCache, in what order, and repaints their widgets. getView only hands back each card's
 * prebuilt root view. Cards read shared adapter state (mDevice, mContext, mCurrentWeatherPm25,
 * mModel), send commands through BaomiCmdUtils or AC service calls, and open other activities.
 * setHistoryWeatherPm25 only stores data, so outdoor values and the graph change on the next
 * refreshDeviceStatus.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import cn.alvatec.MainApplication;
import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.DeviceFragment;
import cn.alvatec.airpurifier.activity.fragment.view.BubbleSeekBar;
import cn.alvatec.airpurifier.activity.fragment.view.RippleBackground;
import cn.alvatec.airpurifier.activity.fragment.view.RoundProgressBar;
import cn.alvatec.airpurifier.activity.fragment.view.ShaderGraphView;
import cn.alvatec.airpurifier.activity.main.ActivityRebootSetting;
import cn.alvatec.airpurifier.activity.main.FilterChangeActivity;
import cn.alvatec.airpurifier.activity.main.ModifyNickNameActivity;
import cn.alvatec.airpurifier.activity.person.DeviceInfoActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.activity.sharedevice.ShareDevcieMenListActivity;
import yx.com.common.activity.timedtask.TimedTaskListActivity;
import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.MyDialog;
import yx.com.common.utils.PreferenceUtil;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.MainPager.WebviewActivity;
import yx.com.common.view.NoScrollGridView;

/**
 * Device cards
 */
public class DeviceCardAdapter extends BaseAdapter {
    /**
     * Card type codes. Each card gets one code as mCardType, and click and toggle handlers branch
     * on it. The numbers are not the display order, which refreshDeviceStatus decides; a code is
     * also the card's initial mOrderid.
     */
    public static final int HOME_CARD_PM25_GRAPH = 0;
    public static final int HOME_CARD_WIND_MODE = 1;
    public static final int HOME_CARD_FILTER = 2;
    public static final int HOME_CARD_AIR_TODAY = 3;
    public static final int HOME_CARD_ANION = 4;
    public static final int HOME_CARD_CHILD_LOACK = 5;
    public static final int HOME_CARD_SLEEP_SMART = 6;
    public static final int HOME_CARD_DEVICE_LIGHT = 7;
    public static final int HOME_CARD_SOUND_SWITCH = 8;
    public static final int HOME_CARD_CUSTOMIZE_SCREEN = 9;
    public static final int HOME_CARD_TIMED_TASK = 10;
    public static final int HOME_CARD_ROBOOT_DEVICE = 11;
    public static final int HOME_CARD_CHECK_MODE = 12;
    public static final int HOME_CARD_SCREEN_SWITCH = 13;
    public static final int HOME_CARD_SHARE_DEVICE = 14;
    public static final int HOME_CARD_MODIFY_NICK_NAME = 15;
    public static final int HOME_CARD_DEVICE_INFO = 16;
    public static final int HOME_CARD_UNBIND_DEVICE = 17;
    public static final int HOME_CARD_ENJOY_QUIET = 18;
    public static final int HOME_CARD_DEVICE_SCREEN = 19;
    private static final String TAG = "DeviceCardAdapter";
    /**
     * Gates the debug log written by notifyDataSetChanged.
     */
    private static final boolean DEG = true;
    /**
     * Written by onScrollStateChanged: false only while the list is flinging, true for idle and
     * touch scrolling.
     */
    private boolean isScrollIdle = true;
    private Activity mContext;
    /**
     * Snapshot of the indoor PM2.5 value parsed from the "pm25" attribute string on each
     * refreshDeviceStatus, 0 when the string is not a number.
     */
    private int indoorpm25;
    /**
     * Copy of mCurrentWeatherPm25 taken at the same time as indoorpm25.
     */
    private int outdoorpm25;
    private Pm25ViewCache mPmViewCache;
    private WindModeViewCache mWindModeViewCache;
    private AirToadyViewCache mAirToadyViewCache;
    private FilterStatusViewCache mFilterViewCache;
    private SwitchViewCache mCheckMode;
    private SwitchViewCache mAnionViewCache;
    private SwitchViewCache mChildLock;
    private SwitchViewCache mSleepSmart;
    private SwitchViewCache mDeviceLight;
    private SwitchViewCache mSoundSwitch; // whether the device makes sound
    private MoreViewCache mCustomizeScreen;
    private MoreViewCache mTimedTask;
    private MoreViewCache mReboot;
    private MoreViewCache mShareDevice;
    private MoreViewCache mModifyNickName;
    private MoreViewCache mDeviceInfo;
    private TextViewCache mUnbindDevice;
    /**
     * Ordered list of the cards currently shown, which is the adapter's data. refreshDeviceStatus
     * fills it, and its order is the on-screen order.
     */
    private List<BaseViewCache> mViewCache;
    private SwitchScreen mSwitchScreen;
    private long mUserId;
    private ACUserDevice mDevice;
    /**
     * Outdoor PM2.5 from the last setHistoryWeatherPm25 call; 0 until that call. The air-today
     * card reads it through getOutAqi.
     */
    private int mCurrentWeatherPm25;
    /**
     * Handler bound to the looper of the thread that builds the adapter. WindModeViewCache
     * declares its own handler of the same name, which hides this one inside that class.
     */
    private Handler mHandler;
    private SwitchViewCache mEnjoyQuietMode;
    /**
     * PM2.5 history pushed into the graph card on each powered-on refresh; null until
     * setHistoryWeatherPm25 is called.
     */
    private DeviceFragment.PM25HistoryModel mModel;
    private boolean mPageInWindow;

    /**
     * The context is cast to Activity, so passing any other Context fails here with
     * ClassCastException. mContext must be set before any card is built, because BaseViewCache
     * inflates its layout with it. mDevice must be set before the cards too, since their
     * constructors read device attributes.
     */
    public DeviceCardAdapter(Context context, ACUserDevice device) {
        this.mContext = (Activity) context;
        // User id read from shared preferences under the SDK's private key; the call supplies a
        // default when the key is absent.
        mUserId = PreferencesUtils.getLong(mContext, "ablecloud_private_userId");
        mHandler = new Handler();
        mDevice = device;
        mPmViewCache = new Pm25ViewCache(HOME_CARD_PM25_GRAPH);
        mWindModeViewCache = new WindModeViewCache(HOME_CARD_WIND_MODE);
        mFilterViewCache = new FilterStatusViewCache(HOME_CARD_FILTER);
        mAirToadyViewCache = new AirToadyViewCache(HOME_CARD_AIR_TODAY);
        // Each switch card is seeded with its current on/off state from one boolean attribute. The
        // listener is attached after this initial setChecked, so building the card sends no
        // command.
        mCheckMode = new SwitchViewCache(HOME_CARD_CHECK_MODE, R.string.main_check_mode_title,
                R.string.main_check_mode_content, mDevice.getAttributes().getBoolean("detectSwitch"));
        mAnionViewCache = new SwitchViewCache(HOME_CARD_ANION, R.string.setting_device_anion,
                R.string.setting_device_anion_title, mDevice.getAttributes().getBoolean("ioncSwitch"));
        mEnjoyQuietMode = new SwitchViewCache(HOME_CARD_ENJOY_QUIET, R.string.setting_device_enjoy_quiet,
                R.string.setting_device_enjoy_quiet_title, mDevice.getAttributes().getBoolean("enjoyMode"));

        mChildLock = new SwitchViewCache(HOME_CARD_CHILD_LOACK, R.string.main_child_lock_title,
                R.string.main_child_lock_content, mDevice.getAttributes().getBoolean("childrenGuard"));
        mSleepSmart = new SwitchViewCache(HOME_CARD_SLEEP_SMART, R.string.main_sleep_smart_title,
                R.string.main_sleep_smart_content, mDevice.getAttributes().getBoolean("sleepModeSwitch"));
        mDeviceLight = new SwitchViewCache(HOME_CARD_DEVICE_LIGHT, R.string.main_device_light_title,
                R.string.main_device_light_content, mDevice.getAttributes().getBoolean("ledSwitch"));
        mSoundSwitch = new SwitchViewCache(HOME_CARD_SOUND_SWITCH, R.string.main_sound_switch_title,
                R.string.main_sound_switch_content, mDevice.getAttributes().getBoolean("soundSwitch"));
        // Screen-switch card. It has no state of its own: each tap sends the same command.
        mSwitchScreen = new SwitchScreen(HOME_CARD_SCREEN_SWITCH, R.string.device_card_switch_screen_title,
                R.string.device_card_switch_screen_content);
        //Screen display
        int idx = mDevice.getAttributes().getInt("displayStatus");
        String[] vals;
        // Picks the screen-option labels by hardware version or model. The same chain is repeated
        // in MoreViewCache.showScreenDlg and MoreViewCache.refreshView. All three must stay in
        // step, because the device reports only a position in this array. The fallback is a single
        // "PM2.5" entry.
        if (getHWVersion("10a")) {
            vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300b_c_d);
        } else if (getHWVersion("10b")){
            vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300e);
        }else if (getBAOMI3()) {
            vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_3);
        }else if (getXINFENG()){
            vals = mContext.getResources().getStringArray(R.array.array_screen_show_fresh_air);
        }else{
            vals = new String[]{"PM2.5"};
        }
        String showContent = "";
        // The current option is named only while the LED panel attribute is on; otherwise the
        // card's right-hand text starts empty.
        if(mDevice.getAttributes().getBoolean("ledPanelSwitch")){
            // The bounds check keeps idx-1 inside the array. With 3 labels, idx 3 gives vals[2],
            // while idx 4 or idx 0 leaves showContent empty.
            if( (vals != null) && (vals.length >= idx) && (idx > 0)){
                showContent = vals[idx-1];
            }
        }
        mCustomizeScreen = new MoreViewCache(HOME_CARD_CUSTOMIZE_SCREEN, R.string.main_customize_screen_title,
                R.string.main_customize_sreen_content, showContent);
        mTimedTask = new MoreViewCache(HOME_CARD_TIMED_TASK, R.string.main_timed_task_title,
                R.string.main_timed_task_content, "");
        mReboot = new MoreViewCache(HOME_CARD_ROBOOT_DEVICE, R.string.main_roboot_device_title,
                R.string.main_roboot_device_content, "");
        mShareDevice = new MoreViewCache(HOME_CARD_SHARE_DEVICE, R.string.main_share_device_title,
                R.string.main_share_device_content, "");
        mModifyNickName = new MoreViewCache(HOME_CARD_MODIFY_NICK_NAME, R.string.main_modify_device_nickname_title,
                R.string.main_modify_nickname_content, "");
        mDeviceInfo = new MoreViewCache(HOME_CARD_DEVICE_INFO, R.string.main_device_info_title,
                R.string.main_device_info_content, "");
        // The unbind card is the only plain-text card. It is also the only card kept in the list
        // while the device is off.
        mUnbindDevice = new TextViewCache(HOME_CARD_UNBIND_DEVICE, R.string.main_device_unbind_title);
        // The list must exist before refreshDeviceStatus runs, because that method adds cards to
        // it.
        mViewCache = new ArrayList<BaseViewCache>();
        refreshDeviceStatus(true);
    }

    /**
     * Unchecked cast to whatever type the caller assigns, so a wrong target type only fails as
     * ClassCastException at the assignment. It looks only inside the card's own root view and
     * yields null for an id that layout lacks.
     */
    private static <T> T findView(BaseViewCache viewcache, int id) {
        return (T) viewcache.mRootView.findViewById(id);
    }

    @Override
    public int getCount() {
        // Null-safe count, so the ListView sees 0 if it asks before the list exists.
        return mViewCache == null ? 0 : mViewCache.size();
    }

    @Override
    public BaseViewCache getItem(int position) {
        return mViewCache.get(position);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int pos, View convertView, ViewGroup viewGroup) {
        // convertView is ignored, because each card owns exactly one inflated view. The same View
        // instance comes back for a card every time, so no view recycling happens.
        final BaseViewCache viewcache = mViewCache.get(pos);
        return viewcache.mRootView;
    }

    /**
     * Linear search for the first card of the given type. It returns 0 when the type is absent,
     * which callers cannot tell apart from the first card: with [PM2.5 graph, wind mode, ...] a
     * wind-mode lookup gives 1, and a lookup for a missing anion card also gives 0.
     */
    public int getCardPos(int cardType) {
        final int cnt = mViewCache.size();
        for (int i = 0; i < cnt; ++i) {
            if (cardType == mViewCache.get(i).mCardType) {
                return i;
            }
        }

        return 0;
    }

    @Override
    public int getItemViewType(int position) {
        // mCardId is set by refreshDeviceStatus to the card's index in the powered-on list. Each
        // position there therefore reports its own view type, and the ListView never offers one
        // card's view to another.
        return getItem(position).mCardId;
    }

    @Override
    public int getViewTypeCount() {
        // One view type per card. When the list is empty it returns 1, because a ListView needs at
        // least one view type.
        return mViewCache.size() == 0 ? 1 : mViewCache.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (DEG) {
            Log.d(TAG, "notifyDataSetChanged(" + (mViewCache == null ? 0 : mViewCache.size()) + ")");
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {


    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Only SCROLL_STATE_FLING clears the idle flag, so slow touch scrolling still counts as
        // idle.
        isScrollIdle = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            final int adapter_cnt = getCount();
            // Nothing to measure when there are no cards or the view is not a ListView, since
            // header counts exist only on ListView.
            if (adapter_cnt <= 0 || !(view instanceof ListView)) {
                return;
            }

            ListView listview = (ListView) view;
            final int headercnt = listview.getHeaderViewsCount();
            int firstVisibleItem = listview.getFirstVisiblePosition();
            // ListView positions include header views, so the header count is subtracted to get an
            // adapter index. With one header, visible position 3 is adapter item 2.
            firstVisibleItem = firstVisibleItem - headercnt;
            int last = listview.getLastVisiblePosition();
            // The last visible position can run past the data (footers, or positions that still
            // count headers), so it is clamped to the last adapter index.
            if (last >= adapter_cnt) {
                last = adapter_cnt - 1;
            }

        }
    }


    /**Get the device id*/
    private String getDeviceId() {
        // The physical device id serves as the key prefix for the filter-warning preference flags
        // and as the "did" extra for the filter-change screen.
        return mDevice.getPhysicalDeviceId();

    }

    /**
     * Rebuilds the card list from the current device attributes and repaints the cards. The filter
     * card is refreshed first, whether or not the device is on. When the device is off, the list
     * shrinks to the unbind card alone. When it is on, each missing card is appended in a fixed
     * order, subject to model and hardware checks. Cards already present keep their place, so a
     * card whose condition first becomes true on a later call lands after the ones already listed.
     */
    public void refreshDeviceStatus(boolean isInit) {
        String pmIndoorStr =  mDevice.getAttributes().getString("pm25");
        // The attribute arrives as a string, and a non-numeric or missing value becomes 0 instead
        // of throwing.
        final int pmIndoor = parseIntegerSafe(pmIndoorStr, 0);
        indoorpm25 = pmIndoor;
        outdoorpm25 = mCurrentWeatherPm25;

        // Runs before the power check, so filter labels, progress and one-time warning dialogs
        // update even while the device is off.
        mFilterViewCache.filterPercentDisplay();

        boolean changed = false;
        if (!isPowerOn()) {
            // Power-off view: every card is dropped and only the unbind card is shown, with an
            // unconditional notify so the ListView shrinks at once.
            if (mViewCache.size() > 0) {
                mViewCache.clear();
            }

            mViewCache.add(mUnbindDevice);
            notifyDataSetChanged();
        } else {
            // After power comes back, the list still holds only the unbind card from the power-off
            // view. Removing it empties the list, so the cards below are rebuilt in their normal
            // order with unbind last.
            if (mViewCache.size() > 0 && mViewCache.get(0).mCardType == HOME_CARD_UNBIND_DEVICE) {
                mViewCache.remove(0);
            }
            // Only the graph, wind-mode and air-today additions set changed. notifyDataSetChanged
            // at the end runs only if one of these three was newly added.
            if (!mViewCache.contains(mPmViewCache)) {
                mViewCache.add(mPmViewCache);
                changed = true;
            }
            if (!mViewCache.contains(mWindModeViewCache)) {
                mViewCache.add(mWindModeViewCache);
                changed = true;
            }
            if (!mViewCache.contains(mFilterViewCache)) {
                mViewCache.add(mFilterViewCache);
            }

            if (!mViewCache.contains(mAirToadyViewCache)) {
                mViewCache.add(mAirToadyViewCache);
                changed = true;
            }

            // The detection-mode switch appears only for modelType 49 or 50 (getBAOMI3) or
            // deviceType 2 (getXINFENG).
            if (getBAOMI3() || getXINFENG()) {
                if (!mViewCache.contains(mCheckMode)) {
                    mViewCache.add(mCheckMode);
                }
            }
            // The anion switch appears for modelType 18 or for the listed hardware versions.
            if ((mDevice.getAttributes().getInt("modelType") == 18
                    || mDevice.getAttributes().getString("hwVersion")
                    .equals("221"))
                    || mDevice.getAttributes().getString("hwVersion")
                    .equals("222")
                    || mDevice.getAttributes().getString("hwVersion")
                    .equals("121")
                    || mDevice.getAttributes().getString("hwVersion")
                    .equals("121")) {
                if (!mViewCache.contains(mAnionViewCache)) {
                    mViewCache.add(mAnionViewCache);
                }
            }
            // The enjoy-quiet switch appears only for hardware versions "220" and "120".
            if (mDevice.getAttributes().getString("hwVersion").equals("220") ||
                    mDevice.getAttributes().getString("hwVersion").equals("120")) {
                if (!mViewCache.contains(mEnjoyQuietMode)) {
                    mViewCache.add(mEnjoyQuietMode);
                }
            }
            // Child lock is added for every powered-on device.
            if (!mViewCache.contains(mChildLock)) {
                mViewCache.add(mChildLock);
            }
            // The sleep switch is left out for deviceType 2.
            if (!getXINFENG() && !mViewCache.contains(mSleepSmart)) {
                mViewCache.add(mSleepSmart);
            }
            // The LED switch appears only on hardware versions "10a" and "10b".
            if (getHWVersion("10a") ||
                    getHWVersion("10b")) {
                if (!mViewCache.contains(mDeviceLight)) {
                    mViewCache.add(mDeviceLight);
                }
            }
            // The sound switch and, further down, the customize-screen card are left out only for
            // hardware version "109".
            if (!getHWVersion("109")) {
                if (!mViewCache.contains(mSoundSwitch)) {
                    mViewCache.add(mSoundSwitch);
                }
            }
            // The screen-switch button appears only for modelType 18.
            if(mDevice.getAttributes().getInt("modelType") == 18){
                if (!mViewCache.contains(mSwitchScreen)) {
                    mViewCache.add(mSwitchScreen);
                }
            }

            if (!getHWVersion("109") ) {
                if (!mViewCache.contains(mCustomizeScreen)) {
                    mViewCache.add(mCustomizeScreen);
                }
            }
            if (!mViewCache.contains(mTimedTask)) {
                mViewCache.add(mTimedTask);
            }
            // The reboot-conditions card appears for deviceType 2 or modelType 49/50.
            if ((getXINFENG() || getBAOMI3()) ) {
                if (!mViewCache.contains(mReboot)) {
                    mViewCache.add(mReboot);
                }
            }
            // Sharing is offered only when the device's owner id equals the logged-in user id from
            // MainApplication.
            if (mDevice.getOwner() == MainApplication.getUserInfo(mContext).getUserId() ) {
                if (!mViewCache.contains(mShareDevice)) {
                    mViewCache.add(mShareDevice);
                }
            }
            if (!mViewCache.contains(mModifyNickName)) {
                mViewCache.add(mModifyNickName);
            }
            if (!mViewCache.contains(mDeviceInfo)) {
                mViewCache.add(mDeviceInfo);
            }
            if (!mViewCache.contains(mUnbindDevice)) {
                mViewCache.add(mUnbindDevice);
            }

            // Card ids are renumbered to list positions. getItemViewType returns them, so they
            // must match the current order.
            for (int i = 0; i < mViewCache.size(); ++i) {
                mViewCache.get(i).setmCardId(i);
            }

            if (changed) {
                notifyDataSetChanged();
            }

            // Once the list is settled, the cards read the latest attributes. Wind mode repaints
            // only if the device is on; air today always recomputes its bars.
            mWindModeViewCache.refreshDeviceStatus();
            mAirToadyViewCache.refresh();

            for (int i = 0; i < mViewCache.size(); ++i) {
                // Each SwitchViewCache in the list re-reads its attribute. SwitchScreen is not a
                // SwitchViewCache and is skipped.
                if (mViewCache.get(i) instanceof SwitchViewCache) {
                    ((SwitchViewCache) mViewCache.get(i)).refreshView();
                }
            }

            // Same hardware-version "109" condition that controls whether the customize-screen
            // card was added.
            if (!getHWVersion("109") ) {
                mCustomizeScreen.refreshView();
            }

            // The graph receives history only after setHistoryWeatherPm25 has supplied a model;
            // until then it keeps whatever it last had.
            if (mModel != null && mPmViewCache != null) {
                mPmViewCache.sgv_graph.setPM25HistoryData(mModel);
                mPmViewCache.sgv_graph.updateStatusHistory();
            }

        }
    }

    private boolean isPowerOn() {
        boolean result = false;
        // A device status of 0 counts as off even if the powerMode attribute still says on. With
        // any other status, powerMode alone decides. For example, status 0 with powerMode true
        // gives false.
        result = (mDevice.getStatus() == 0 ? false : mDevice.getAttributes().getBoolean("powerMode"));
        return result;
    }

    /**
     * Returns defaultValue when parsing fails. Integer.parseInt throws NumberFormatException for
     * null, empty, decimal or out-of-range text, so "37" gives 37 while "3.5", "" and null give
     * the default.
     */
    private int parseIntegerSafe(String intStr, int defaultValue) {
        int value = defaultValue;
        try {
            value = Integer.parseInt(intStr);
        } catch (final NumberFormatException e) {
            // ignore the exception
        }

        return value;
    }

    /**
     * The model is dereferenced, so it must not be null. Nothing is redrawn here; the outdoor
     * value and graph appear on the next refreshDeviceStatus.
     */
    public void setHistoryWeatherPm25(DeviceFragment.PM25HistoryModel model) {
        mModel = model;
        mCurrentWeatherPm25 = model.getNowOutPm25();
    }

    private boolean getHWVersion(String hardwareVersion) {
        // The method is called on the literal, so a missing hwVersion attribute makes equals
        // compare against null and return false rather than throw.
        return hardwareVersion.equals(mDevice.getAttributes().getString("hwVersion"));
    }

    private boolean getBAOMI2() {
        // True for the listed hardware version strings.
        return (getHWVersion("121") ||
                getHWVersion("121") ||
                getHWVersion("120") ||
                getHWVersion("221") ||
                getHWVersion("220") ||
                getHWVersion("222"));
    }

    private boolean getBAOMI3() {
        // True for modelType 49 or 50. This choice selects the screen-option array, the
        // detection-mode and reboot cards, and the filter-card layout.
        return (mDevice.getAttributes().getInt("modelType") == 49 ||
                mDevice.getAttributes().getInt("modelType") == 50);
    }

    private boolean getXINFENG() {
        // True for deviceType 2. That device type relabels the wind buttons, drops the sleep
        // switch, and resets its filter straight from the filter card.
        return mDevice.getAttributes().getInt("deviceType") == 2;
    }

    /**
     * Wind-mode card with four round buttons and a speed seek bar. The deviceType decides what the
     * buttons mean. For deviceType 1 they send auto 0, strong wind 2, silent 1 and manual 3. For
     * deviceType 2 they send auto 0, sleep 4, temperature 5 and manual 3. Clicks are debounced,
     * give a short vibration and start a ripple on the tapped button. The buttons are repainted
     * from device attributes on refresh, or from the sent mode after a command succeeds.
     */
    private class WindModeViewCache extends BaseViewCache implements View.OnClickListener {
        private static final int MSG_STOP_RIPPLE_ANIM = 1;
        /**
         * Minimum gap in milliseconds between accepted mode changes.
         */
        private static final long MIN_CHANGE_WIND_MODE_DELTA = 300;
        /**
         * How long, in milliseconds, a started ripple runs before the handler stops it.
         */
        private static final long CHANGE_WINDMODE_TIMEOUT = 3000;
        private static final int MSG_UPDATE_WIND_MODE_BTN_PLUS = 3;
        RippleBackground mActiveRipple;
        /**
         * Mode code of the button shown as active; -1 until a mode is known. Both clicks and
         * device refreshes write it. Clicks compare against it to decide whether to start a new
         * ripple, and a successful send reads it to decide seek-bar visibility.
         */
        int mLastWindMode = -1;
        private long mLastWindChangeTime;
        /**
         * Handler on the constructing thread's looper, so the delayed ripple stop runs on the UI
         * thread that owns the views.
         */
        private Handler mHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                    case MSG_STOP_RIPPLE_ANIM:
                        if (mActiveRipple != null) {
                            mActiveRipple.stopRippleAnimation();
                        }
                        break;
                    case MSG_UPDATE_WIND_MODE_BTN_PLUS:
                        fanModeButtonDisplayOfPlusReal();
                        break;
                }
            }
        };
        ;
        private Vibrator mVibrator;
        private int mBeforSeekProgress;


        /**
         * These initializers run after the BaseViewCache constructor has inflated mRootView and
         * before the constructor body, so findView already has a root to search.
         */
        TextView mSpeedModeOneTitle = (TextView) findView(this, R.id.card_speed_mode_text1_of_plus);
        TextView mSpeedModeTwoTitle = (TextView) findView(this, R.id.card_speed_mode_text2_of_plus);
        TextView mSpeedModeThreeTitle = (TextView) findView(this, R.id.card_speed_mode_text3_of_plus);
        TextView mSpeedModeFourTitle = (TextView) findView(this, R.id.card_speed_mode_text4_of_plus);

        RelativeLayout mLytSpeedMode = (RelativeLayout) findView(this, R.id.speed_mode_layout);
        RelativeLayout mCardSpeedSeekBarLyt = (RelativeLayout) findView(this, R.id.card_speed_seekbar);
        ImageView mSpeedModeOneImage = (ImageView) findView(this, R.id.card_speed_mode_image1_of_plus);

        /**
         * The remaining views are looked up in the constructor body instead; either place works,
         * because mRootView is set by then.
         */
        ImageView mSpeedModeTwoImage;
        ImageView mSpeedModeThreeImage;
        ImageView mSpeedModeFourImage; // Manual

        RippleBackground mSpeedModeOneOfPlusRipple;
        RippleBackground mSpeedModeTwoOfPlusRipple;
        RippleBackground mSpeedModeThreeOfPlusRipple;
        RippleBackground mSpeedModeFourOfPlusRipple;

        LinearLayout mLLWindModel2;
        LinearLayout mLLWindModel3;
        TextView mStartNum;
        TextView mEndNum;
        LinearLayout mLLHandModel;
        BubbleSeekBar mDeviceSeekBar;

        /**
         * Wires the four buttons to this card's onClick. It then calls init, which paints the
         * buttons from the current attributes and installs the seek-bar listener.
         */
        public WindModeViewCache(int type) {
            super(R.layout.view_device_card_windmode, type);
            mSpeedModeOneImage.setOnClickListener(this);

            mSpeedModeTwoImage = (ImageView) findView(this, R.id.card_speed_mode_image2_of_plus);
            mSpeedModeTwoImage.setOnClickListener(this);

            mSpeedModeThreeImage = (ImageView) findView(this, R.id.card_speed_mode_image3_of_plus);
            mSpeedModeThreeImage.setOnClickListener(this);

            mSpeedModeFourImage = (ImageView) findView(this, R.id.card_speed_mode_image4_of_plus);
            mSpeedModeFourImage.setOnClickListener(this);

            mSpeedModeOneOfPlusRipple = findView(this, R.id.ripple1_plus);
            mSpeedModeTwoOfPlusRipple = findView(this, R.id.ripple2_plus);
            mSpeedModeThreeOfPlusRipple = findView(this, R.id.ripple3_plus);
            mSpeedModeFourOfPlusRipple = findView(this, R.id.ripple4_plus);

            mVibrator = (Vibrator) mContext.getSystemService(mContext.VIBRATOR_SERVICE);
            mLLWindModel2 = findView(this, R.id.ll_speed_mode2);
            mLLWindModel3 = findView(this, R.id.ll_speed_mode3);
            mStartNum = findView(this, R.id.tv_start_num);
            mEndNum = findView(this, R.id.tv_end_num);
            mLLHandModel = findView(this, R.id.ll_hand_model);
            mDeviceSeekBar = findView(this, R.id.dev_seekbar);

            init();
        }

        private void setHandModelOnClick(View view) {
            // deviceType 1 shows the seek bar inline and sends manual mode 3. deviceType 2 hides
            // the seek bar, sends mode 3, and opens the manual-setting popup at the bottom of the
            // screen. Any other deviceType does nothing. The popup opens even if the debounce
            // drops the mode command.
            if (mDevice.getAttributes().getInt("deviceType") == 1) {
                if (View.GONE == mCardSpeedSeekBarLyt.getVisibility()) {
                    mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                }
                changeSpeedModeOfPlus(3);
            } else if (mDevice.getAttributes().getInt("deviceType") == 2) {
                mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                changeSpeedModeOfPlus(3);
                DlgManualModelSetting dlg = new DlgManualModelSetting(mContext, mDevice);
                dlg.showAtLocation(view, Gravity.BOTTOM, 0, 0);
            }
        }

        private void init() {
            // Paints the mode buttons before any listener exists, so the first frame matches the
            // device.
            fanModeButtonDisplayOfPlusReal();

            mDeviceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    // Only user drags move the bubble; programmatic setProgress calls from device
                    // refreshes leave it alone.
                    if (fromUser) {
                        //Movable indicator
                        mDeviceSeekBar.mBubbleIndicator.moveIndicator(mDeviceSeekBar.mThumbDrawable.getBounds(), progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    //Show indicator
                    mDeviceSeekBar.mBubbleIndicator.showIndicator(seekBar, mDeviceSeekBar.mThumbDrawable.getBounds());
                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    //hide indicator
                    mDeviceSeekBar.mBubbleIndicator.hideIndicator();
                    Log.i(TAG, "onStopTrackingTouch");

                    // Progress is 0-based and device wind speed is 1-based, so progress + 1 is
                    // sent. With max 23, progress 0..23 sends 1..24; with max 4 it sends 1..5.
                    // Both fit in a byte.
                    int progress = mDeviceSeekBar.getProgress();

                    BaomiCmdUtils.sendWindSpeed(mDevice, (byte) (progress + 1), new PayloadCallback<ACDeviceMsg>() {

                        @Override
                        public void success(ACDeviceMsg acDeviceMsg) {

                        }

                        @Override
                        public void error(ACException e) {
                            // On a failed send, the bar snaps back to the speed the device last
                            // reported, minus one for the 0-based bar, and an offline dialog is
                            // shown.
                            mDeviceSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);
                            MsgDlg dlg = new MsgDlg();
                            dlg.showInfoDlg(mContext, mRootView, "设备离线", "净化器或App没有联网，请检查！");
                        }
                    });
                }
            });
        }

        private void changeSpeedModeOfPlus(int windMode) {
            // Drops a change that comes within 300 ms of the last accepted one. Accepted at
            // t=1000, a click at t=1200 is 200 ms later and ignored, while one at t=1300 goes
            // through.
            if (System.currentTimeMillis() - mLastWindChangeTime < MIN_CHANGE_WIND_MODE_DELTA) {
                Log.i(TAG, "change speed mode too fast");
                return;
            }

            sendSpeedMsg(windMode);
            // The timestamp is taken after sendSpeedMsg, so the debounce window starts when the
            // send was issued.
            mLastWindChangeTime = System.currentTimeMillis();

            // Cancels any vibration still running so each accepted tap gives one short 20 ms
            // pulse.
            mVibrator.cancel();
            mVibrator.vibrate(20);

            // The old ripple stops whether or not the mode changed. Tapping the active button
            // again therefore only vibrates, resends and ends its ripple.
            if (mActiveRipple != null) {
                mActiveRipple.stopRippleAnimation();
            }
            //Stop old animations
            mHandler.removeMessages(MSG_STOP_RIPPLE_ANIM);
            //If the button clicked is different from the last clicked one, new play animation
            if (mLastWindMode != windMode) {
                // Modes map to buttons shared by both device types: 2 and 4 use button two, 1 and
                // 5 use button three. 0 uses button one and 3 uses button four. Any other mode
                // starts no ripple but is still recorded.
                if (windMode == 0) { // auto
                    mSpeedModeOneOfPlusRipple.startRippleAnimation();
                    mActiveRipple = mSpeedModeOneOfPlusRipple;
                } else if (windMode == 1) { // silent
                    mSpeedModeThreeOfPlusRipple.startRippleAnimation();
                    mActiveRipple = mSpeedModeThreeOfPlusRipple;
                } else if (windMode == 2) { // strong wind
                    mSpeedModeTwoOfPlusRipple.startRippleAnimation();
                    mActiveRipple = mSpeedModeTwoOfPlusRipple;
                } else if (windMode == 3) { // manual
                    mSpeedModeFourOfPlusRipple.startRippleAnimation();
                    mActiveRipple = mSpeedModeFourOfPlusRipple;
                } else if (windMode == 4) { // sleep
                    mSpeedModeTwoOfPlusRipple.startRippleAnimation();
                    mActiveRipple = mSpeedModeTwoOfPlusRipple;
                } else if (windMode == 5) { // temperature
                    mSpeedModeThreeOfPlusRipple.startRippleAnimation();
                    mActiveRipple = mSpeedModeThreeOfPlusRipple;
                }
                // Schedules the automatic ripple stop. removeMessages above keeps an earlier
                // pending stop from ending this new ripple early.
                Message msg = mHandler.obtainMessage(MSG_STOP_RIPPLE_ANIM);
                mHandler.sendMessageDelayed(msg, CHANGE_WINDMODE_TIMEOUT);

                // Recorded as soon as the command is issued, before the device confirms it.
                mLastWindMode = windMode;
            }
        }

        private void sendSpeedMsg(final int windmode) {
            // On success the buttons show the sent mode at once, without waiting for the device to
            // report back. The seek bar is shown when the device is off or the last chosen mode is
            // manual, and hidden otherwise. For modes it recognises, showSelectBtnNoUpload then
            // sets seek-bar visibility again by its own rules. A failed send leaves the buttons as
            // they were until the next refresh.
            PayloadCallback<ACDeviceMsg> payloadCallback = new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                    if (isPowerOn()) {
                        // mLastWindMode is read when the reply arrives, so a newer click made in
                        // between decides the seek bar.
                        if (mLastWindMode == 3) {
                            mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                        } else {
                            mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                        }
                    } else {
                        mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                    }
                    showSelectBtnNoUpload(windmode);
                }

                @Override
                public void error(ACException e) {
                }
            };
            //Send instructions
            BaomiCmdUtils.sendMode(mDevice, windmode, payloadCallback);
        }

        @Override
        public void onClick(View view) {
            // Buttons are told apart by view id. The second and third buttons send different mode
            // codes depending on deviceType.
            switch (view.getId()) {
                case R.id.card_speed_mode_image1_of_plus:
                    changeSpeedModeOfPlus(0);
                    break;
                case R.id.card_speed_mode_image2_of_plus:
                    if(mDevice.getAttributes().getInt("deviceType") == 2){
                        changeSpeedModeOfPlus(4);
                    }else{
                        changeSpeedModeOfPlus(2);
                    }
                    break;
                case R.id.card_speed_mode_image3_of_plus:
                    if(mDevice.getAttributes().getInt("deviceType") == 2){
                        // For deviceType 2, the third button sends temperature mode and also opens
                        // the temperature-setting popup.
                        changeSpeedModeOfPlus(5);
                        DlgTempModelSetting dlg = new DlgTempModelSetting(mContext, mDevice);
                        dlg.showAtLocation(view, Gravity.BOTTOM, 0, 0);
                    }else{
                        changeSpeedModeOfPlus(1);
                    }
                    break;
                case R.id.card_speed_mode_image4_of_plus:
                    setHandModelOnClick(view);
                    break;
            }
        }

        public void refreshDeviceStatus() {
            // Repaints only while the device is on; when it is off, the buttons keep their last
            // look.
            if (isPowerOn()) {
                fanModeButtonDisplayOfPlusReal();
            }
        }

        // Updates the mode buttons from the state reported by the device
        private void fanModeButtonDisplayOfPlusReal() {
            // deviceType 2 relabels buttons two and three as sleep and temperature. The first true
            // flag wins, in the order auto, sleep, temperature, manual, and sets the matching
            // mLastWindMode code. If no flag is set, all buttons show unselected and mLastWindMode
            // keeps its previous value.
            if (mDevice.getAttributes().getInt("deviceType") == 2) {
                mSpeedModeTwoTitle.setText("睡眠模式");
                mSpeedModeThreeTitle.setText("温度模式");
                if (mDevice.getAttributes().getBoolean("autoMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_sel);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mLastWindMode = 0;
                } else if (mDevice.getAttributes().getBoolean("sleepMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_sel);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mLastWindMode = 4;
                } else if (mDevice.getAttributes().getBoolean("tempMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_sel);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mLastWindMode = 5;
                } else if (mDevice.getAttributes().getBoolean("manualMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_sel);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mLastWindMode = 3;
                }else {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                }

            } else if (mDevice.getAttributes().getInt("deviceType") == 1) {
                mSpeedModeTwoTitle.setText("强风模式");
                mSpeedModeThreeTitle.setText("静音模式");

                // For modelType 49/50 the seek bar spans speeds 1..24, and the strong-wind and
                // silent buttons are hidden. Other models span 1..5.
                if (mDevice.getAttributes().getInt("modelType") == 49
                        || mDevice.getAttributes().getInt("modelType") == 50) {
                    mStartNum.setText("1");
                    mEndNum.setText("24");
                    mDeviceSeekBar.setMax(23);

                    mLLWindModel2.setVisibility(View.GONE);
                    mLLWindModel3.setVisibility(View.GONE);
                } else {
                    mStartNum.setText("1");
                    mEndNum.setText("5");
                    mDeviceSeekBar.setMax(4);
                }

                // Hardware version "109" hides the manual button row and the seek bar.
                if(mDevice.getAttributes().getString("hwVersion").equals("109")){
                    mLLHandModel.setVisibility(View.GONE);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                }

                if (mDevice.getAttributes().getBoolean("autoMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_sel);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mLastWindMode = 0;
                } else if (mDevice.getAttributes().getBoolean("strongWindMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_sel);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mLastWindMode = 2;
                } else if (mDevice.getAttributes().getBoolean("silentMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_sel);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mLastWindMode = 1;
                } else if (mDevice.getAttributes().getBoolean("manualMode")) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_sel);
                    // Only manual mode shows the seek bar. It is set to the reported windSpeed
                    // minus one; for example, speed 3 becomes progress 2.
                    mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                    mDeviceSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);

                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mLastWindMode = 3;
                }else {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                }
            } else {
                // Any deviceType other than 1 or 2 shows all four buttons unselected with the seek
                // bar hidden.
                mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
            }
            //Immediately after refreshing the interface, stop the animation
            if (mActiveRipple != null) {
                mActiveRipple.stopRippleAnimation();
            }
        }

        //Shows the selected mode without sending a command
        private void showSelectBtnNoUpload(int windSpeed) {

            // The parameter is a mode code, not a speed. deviceType 2 handles codes 0, 4, 5 and 3;
            // deviceType 1 handles 0, 2, 1 and 3. Any other code or device type leaves the buttons
            // as they were. mLastWindMode is not changed here.
            if (mDevice.getAttributes().getInt("deviceType") == 2) {
                if (windSpeed == 0) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_sel);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                } else if (windSpeed == 4) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_sel);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                } else if (windSpeed == 5) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_sel);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                } else if (windSpeed == 3) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_sel);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                }
            } else if (mDevice.getAttributes().getInt("deviceType") == 1) {
                if (windSpeed == 0) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_sel);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                } else if (windSpeed == 2) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_sel);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                } else if (windSpeed == 1) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_sel);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                } else if (windSpeed == 3) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_sel);
                    // Manual on deviceType 1 is the only case that shows the seek bar, synced to
                    // the speed the device last reported.
                    mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                    mDeviceSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);

                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                }
            }
        }

    }

    /** Card that sends the switch-screen command*/
    private class SwitchScreen extends BaseViewCache implements View.OnClickListener {
        /**
         * Title, description and a tappable text view; only the text view reacts to clicks.
         */
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mTvSwitch;

        public SwitchScreen(int type,int titleId, int contentdId) {
            super(R.layout.view_device_switch_screen, type);
            mTvTitle = findView(this, R.id.tv_title);
            mTvContent = findView(this, R.id.tv_content);
            mTvSwitch = findView(this,R.id.tv_switch_screen);
            mTvTitle.setText(titleId);
            mTvContent.setText(contentdId);
            mTvSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            switch (v.getId()){
                case R.id.tv_switch_screen:
                        // Always sends true, so the card keeps no on/off state. A failed send
                        // shows the offline dialog; success does nothing visible.
                        BaomiCmdUtils.switchScreen(mDevice, true, new PayloadCallback<ACDeviceMsg>() {
                            @Override
                            public void success(ACDeviceMsg acDeviceMsg) {
                            }

                            @Override
                            public void error(ACException e) {
                                MsgDlg dlg = new MsgDlg();
                                dlg.showInfoDlg(mContext, mRootView, "设备离线", "净化器或App没有联网，请检查！");
                            }
                        });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * PM2.5 graph card. refreshDeviceStatus feeds its ShaderGraphView from mModel. Its root click
     * handler does nothing, and click sound and haptic feedback are turned off on the root.
     */
    private class Pm25ViewCache extends BaseViewCache implements View.OnClickListener {
        ShaderGraphView sgv_graph;
        public Pm25ViewCache(int type) {
            super(R.layout.view_device_card_pm25_graphics, type);
            mRootView.setOnClickListener(this);
            mRootView.setSoundEffectsEnabled(false);
            mRootView.setHapticFeedbackEnabled(false);

            sgv_graph = findView(this,R.id.sgv_graph);
        }

        /**
         * Clears the graph; the null check covers a layout without the graph view.
         */
        public void reset() {
            if (sgv_graph != null) {
                sgv_graph.reset();
            }
        }

        /**
         * Delegates to the graph and gives false when the graph view is missing.
         */
        public boolean isShowAble() {
            return sgv_graph != null ? sgv_graph.isShowAble() : false;
        }

        @Override
        public void onClick(View v) {
            if (mRootView == v) {

            }

        }
    }

    /**Card with switch*/
    private class SwitchViewCache extends BaseViewCache implements View.OnClickListener {
        /**
         * Switch card shared by every boolean setting. mCardType picks which attribute it shows in
         * refreshView and which command its toggle sends.
         */
        private TextView mTvTitle;
        private TextView mTvContent;
        private Switch mSwitch;
        /**
         * Every checked change that happens while this listener is attached sends a command,
         * whether it came from the user or from code. A failed send shows the offline dialog, and
         * the switch keeps the user's position until the next refreshView rereads the attribute.
         */
        private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PayloadCallback<ACDeviceMsg> payloadCallback = new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg acDeviceMsg) {
                        Log.e(".........","" + acDeviceMsg);
                    }

                    @Override
                    public void error(ACException e) {
                        MsgDlg dlg = new MsgDlg();
                        dlg.showInfoDlg(mContext, mRootView, "设备离线", "净化器或App没有联网，请检查！");
                    }
                };

                // Card types not listed here send nothing when toggled.
                switch (mCardType) {
                    case HOME_CARD_CHECK_MODE: //Detection mode
                        BaomiCmdUtils.sendDetectionMode(mDevice, isChecked, payloadCallback);
                        break;
                    case HOME_CARD_ANION: //negative ion
                        BaomiCmdUtils.sendAnionCmd(mDevice, isChecked, payloadCallback);
                        break;
                    case HOME_CARD_ENJOY_QUIET: //Enjoyable quietness
                        BaomiCmdUtils.sendEnjoyModelCmd(mDevice, isChecked, payloadCallback);
                        break;
                    case HOME_CARD_CHILD_LOACK: // Child Lock
                        BaomiCmdUtils.sendChildGuardCmd(mDevice, isChecked, payloadCallback);
                        break;
                    case HOME_CARD_SLEEP_SMART: // Sleep mode
                        BaomiCmdUtils.sendSleepMode(mDevice, isChecked, payloadCallback);
                        break;
                    case HOME_CARD_DEVICE_LIGHT: // LED
                        BaomiCmdUtils.sendLedLight(mDevice, isChecked, payloadCallback);
                        break;
                    case HOME_CARD_SOUND_SWITCH: // Sound
                        BaomiCmdUtils.sendSound(mDevice, isChecked, payloadCallback);
                        break;
                }
            }
        };

        /**
         * All switch cards share one layout; only the title, description and initial state differ.
         */
        public SwitchViewCache(int type, int titleId, int contentdId, boolean isChecked) {
            super(R.layout.view_device_card_anion, type);
            mTvTitle = findView(this, R.id.tv_title);
            mTvContent = findView(this, R.id.tv_content);
            mSwitch = findView(this, R.id.sh_status);
            mTvTitle.setText(titleId);
            mTvContent.setText(contentdId);
            // The initial state is set before the listener is attached, so building the card does
            // not send a command to the device.
            mSwitch.setChecked(isChecked);
            mSwitch.setOnCheckedChangeListener(mListener);
        }


        public void refreshView() {
            // The listener is detached while the switch is set from device state and reattached
            // afterwards. Otherwise each refresh would echo every attribute back to the device as
            // a new command.
            mSwitch.setOnCheckedChangeListener(null);
            switch (mCardType) {
                case HOME_CARD_CHECK_MODE: //Detection mode
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("detectSwitch"));
                    break;
                case HOME_CARD_ANION: //negative ion
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("ioncSwitch"));
                    break;
                case HOME_CARD_ENJOY_QUIET: //Enjoyable quietness
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("enjoyMode"));
                    break;
                case HOME_CARD_CHILD_LOACK: // Child Lock
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("childrenGuard"));
                    break;
                case HOME_CARD_SLEEP_SMART: // Sleep mode
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("sleepModeSwitch"));
                    break;
                case HOME_CARD_DEVICE_LIGHT: // LED
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("ledSwitch"));
                    break;
                case HOME_CARD_SOUND_SWITCH: // Sound
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("soundSwitch"));
                    break;
            }
            mSwitch.setOnCheckedChangeListener(mListener);
        }

        @Override
        public void onClick(View v) {

        }
    }

    /**
     * Single-title card. Tapping it does something only for the unbind card type.
     */
    private class TextViewCache extends BaseViewCache implements View.OnClickListener {
        public TextViewCache(int type, int titleId) {
            super(R.layout.view_device_card_textview, type);
            ((TextView) mRootView.findViewById(R.id.tv_title)).setText(titleId);
            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (mCardType == HOME_CARD_UNBIND_DEVICE) {

                unbindDevice();
            }
        }

        private void unbindDevice() {
            // Owner and shared user get the same request and differ only in the warning text; the
            // owner's text also says the users they shared with are unbound. The owner test
            // compares against the account manager's user id. Confirming sends an "unbindDevice"
            // request with the device id to "baomiservice". On success it notifies app observers
            // with code 1 and DeviceManager's current device id; on failure it shows a toast.
            MsgDlg dlg = new MsgDlg();
            if (mDevice.getOwner() == AC.accountMgr().getUserId()) {//The owner unbinds
                dlg.showYesNoDlg(mContext, mRootView.findViewById(R.id.tv_title), "设备解绑",
                        "解绑设备后，您将不能再使用手机APP控制设备，而且您分享出去的相关用户也会同步解绑，您确定要解绑吗？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ACMsg req = new ACMsg();
                                req.setName("unbindDevice");
                                req.put("deviceId", mDevice.deviceId);

                                AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
                                    @Override
                                    public void success(ACMsg acMsg) {
                                        AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        DlgUtils.showToast(mContext, R.string.err_unbind_device);
                                    }
                                });
                            }
                        });
            } else {//A shared user unbinds
                dlg.showYesNoDlg(mContext, mRootView.findViewById(R.id.tv_title), "设备解绑",
                        "解绑设备后，您将不能再使用手机APP控制设备，您确定要解绑吗？",
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ACMsg req = new ACMsg();
                                req.setName("unbindDevice");
                                req.put("deviceId", mDevice.deviceId);

                                AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
                                    @Override
                                    public void success(ACMsg acMsg) {
                                        AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        DlgUtils.showToast(mContext, R.string.err_unbind_device);
                                    }
                                });
                            }
                        });
            }

        }

        private void deleteNickName() {
            // Sends a "deviceAliasDelete" request for DeviceManager's current device through the
            // unsigned service call. On success it notifies observers with code 1; on failure it
            // shows a service-offline toast.
            ACMsg req = new ACMsg();
            req.setName("deviceAliasDelete");
            req.put("deviceId", DeviceManager.getCurDevice().deviceId);

            AC.sendToServiceWithoutSign("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
                @Override
                public void success(ACMsg acMsg) {
                    AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToast(mContext, R.string.err_service_offline);
                }
            });

        }
    }

    private class MoreViewCache extends BaseViewCache implements View.OnClickListener {
        /**
         * Label on the right of the row showing the current choice; for the customize-screen card
         * this is the screen option shown on the device.
         */
        TextView tvSelectedName;
        /**
         * Label of the current screen option. The picker preselects by matching against it, and
         * refreshView updates it from displayStatus.
         */
        String mSelectedName;

        /**
         * Last displayStatus and panel state drawn by refreshView, so the text is rebuilt only
         * when either changes. They start at 0 and false, so a device reporting index 0 with the
         * panel off leaves the constructor's text on the first refresh.
         */
        private int mOldValIdx;
        private boolean mOldIsOpen = false;

        public MoreViewCache(int type, int titleId, int contentId, String selectedName) {
            super(R.layout.view_device_card_more, type);
            TextView tvTitle = findView(this, R.id.tv_title);
            tvTitle.setText(titleId);

            TextView tvContent = findView(this, R.id.tv_content);

            tvSelectedName = findView(this, R.id.tv_selected_name);
            mSelectedName = selectedName;
            tvSelectedName.setText(mSelectedName);
            // The reboot card on modelType 49/50 uses hard-coded description text instead of its
            // string resource.
            if (type == HOME_CARD_ROBOOT_DEVICE && getBAOMI3()) {
                tvContent.setText("设置自动开机条件，该功能仅在监测模式下作用");
            } else {
                tvContent.setText(contentId);
            }

            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Clicks do nothing while the device is off. When it is on, the card type picks the
            // screen to open or the dialog to show.
            if (isPowerOn()) {
                if (mCardType == HOME_CARD_TIMED_TASK) {
                    Intent intent = new Intent(mContext, TimedTaskListActivity.class);
                    intent.putExtra("device_id", mDevice.deviceId);
                    mContext.startActivity(intent);
                } else if (mCardType == HOME_CARD_CUSTOMIZE_SCREEN) {
                    showScreenDlg(mDevice);

                } else if (mCardType == HOME_CARD_SHARE_DEVICE) {
                    Intent intent = new Intent(mContext, ShareDevcieMenListActivity.class);
                    intent.putExtra("device_id", mDevice.deviceId);
                    intent.putExtra("device_name", DeviceManager.getDeviceNickName(mDevice.deviceId));
                    mContext.startActivity(intent);
                } else if (mCardType == HOME_CARD_MODIFY_NICK_NAME) {
                    Intent intent = new Intent(mContext, ModifyNickNameActivity.class);
                    intent.putExtra("nick_name", DeviceManager.getDeviceNickName(mDevice.deviceId));
                    mContext.startActivity(intent);
                } else if (mCardType == HOME_CARD_DEVICE_INFO) {
                    Intent intent = new Intent(mContext, DeviceInfoActivity.class);
                    mContext.startActivity(intent);
                } else if (mCardType == HOME_CARD_ROBOOT_DEVICE) {
                    Intent intent = new Intent(mContext, ActivityRebootSetting.class);
                    // The whole device object is passed as an extra to the reboot-settings screen.
                    intent.putExtra("device", mDevice);
                    mContext.startActivity(intent);
                }
            }
        }

        private void showScreenDlg(ACUserDevice acUserDevice) {
            // Shows a one-column picker of screen options for this device, built from the same
            // array chain as the constructor. The preselected row is the label equal to
            // mSelectedName; when none matches it is row 0, and with duplicate labels the last
            // match wins.
            OptionsPickerView<String> dlg = new OptionsPickerView<String>(mContext, acUserDevice);
            final ArrayList<String> screenShows = new ArrayList<String>();
            String [] vals ;
            if (getHWVersion("10a")) {
                vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300b_c_d);
            } else if (getHWVersion("10b")){
                vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300e);
            } else if(getBAOMI3()){
                vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_3);
            } else if(getXINFENG()) {
                vals = mContext.getResources().getStringArray(R.array.array_screen_show_fresh_air);
            }else{
                vals = new String[]{"PM2.5"};
            }

            int curIdx = 0;
            for (int i = 0; i < vals.length; ++i) {
                String val = vals[i];
                screenShows.add(val);
                if (val.compareTo(mSelectedName) == 0) {
                    curIdx = i;
                }
            }

            dlg.setPicker(screenShows);
            dlg.setSelectOptions(curIdx);
            dlg.setCyclic(false);
            dlg.setTitle("屏显设置");
            dlg.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                // When option1 is -100, no new label is read and only the on/off flag is applied.
                // Otherwise the picked label becomes mSelectedName. In both cases an unchecked
                // result blanks the text but keeps mSelectedName for the next time the dialog
                // opens.
                public void onOptionsSelect(int option1, int option2, int options3, boolean isChecked) {

                    if (option1 == -100) {
                        if (isChecked) {
                            tvSelectedName.setText(mSelectedName);
                        } else {
                            tvSelectedName.setText("");
                        }
                    } else {
                        mSelectedName = screenShows.get(option1);
                        if (isChecked) {
                            tvSelectedName.setText(mSelectedName);
                        } else {
                            tvSelectedName.setText("");
                        }
                    }

                }
            });
            dlg.show();
        }

        public void refreshView() {
            // Rebuilds the label only when displayStatus or the panel switch changed since the
            // last call. With the panel on and idx 2, vals[1] becomes both the stored and the
            // shown name. With the panel off the text clears but the stored name stays. An index
            // outside 1..length leaves the text as it was.
            int idx = mDevice.getAttributes().getInt("displayStatus");
            if (idx != mOldValIdx || mOldIsOpen != mDevice.getAttributes().getBoolean("ledPanelSwitch")) {
                mOldValIdx = idx;
                mOldIsOpen  = mDevice.getAttributes().getBoolean("ledPanelSwitch");

                String [] vals ;
                if (getHWVersion("10a")) {
                    vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300b_c_d);
                } else if (getHWVersion("10b")){
                    vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300e);
                } else if(getBAOMI3()){
                    vals = mContext.getResources().getStringArray(R.array.array_screen_baomi_3);
                } else if(getXINFENG()){
                    vals = mContext.getResources().getStringArray(R.array.array_screen_show_fresh_air);
                }else{
                    vals = new String[]{"PM2.5"};
                }
                if(mDevice.getAttributes().getBoolean("ledPanelSwitch")){
                    if( (vals.length >= idx) && (idx > 0)){
                        String showContent = vals[idx-1];
                        mSelectedName = showContent;
                        tvSelectedName.setText(mSelectedName);
                    }
                } else {
                    tvSelectedName.setText("");
                }
            }
        }
    }

    /**滤网状态显示**/
    private class FilterStatusViewCache extends BaseViewCache implements View.OnClickListener {
        /**
         * Passed to the filter-change screen as the "entrance_type" extra.
         */
        private int ENTRANCE_LYT = 1;
        private TextView mFilterUpTotal;
        private TextView mFilterDownTotal;
        private RoundProgressBar mProgressBarUp;
        private RoundProgressBar mProgressBarDown;

        private TextView mFilteUpTitle;
        private TextView mFilterDownTitle;

        private ImageView mImageUpWarn; //上层滤网更换警告
        private ImageView mImageDownWarn;//下层滤网更换警告
        private RelativeLayout mDownFilter;
        private View mEmptyView;
        private TextView mTip;//滤网提示

        /**
         * Two filter rows, each with a progress ring, warning icon, title and total. Buy and
         * change buttons sit below them.
         */
        public FilterStatusViewCache(int type) {
            super(R.layout.view_device_card_filterstatus, type);

            mRootView.findViewById(R.id.buy_filter_btn).setOnClickListener(this);
            mRootView.findViewById(R.id.change_filter_btn).setOnClickListener(this);

            // modelType 49/50 and deviceType 2 devices hide the change button and the view_filter
            // view.
            if(getBAOMI3() || getXINFENG()){
                mRootView.findViewById(R.id.change_filter_btn).setVisibility(View.GONE);
                mRootView.findViewById(R.id.view_filter).setVisibility(View.GONE);
            }
            mFilterUpTotal  = findView(this,R.id.tv_up_total);
            mFilterDownTotal = findView(this,R.id.tv_down_total);
            mProgressBarUp = findView(this,R.id.rpbar_up_filter);
            mProgressBarDown = findView(this,R.id.rpbar_down_filter);
            mFilteUpTitle = findView(this,R.id.tv_up_title);
            mFilterDownTitle = findView(this,R.id.tv_down_title);
            mImageUpWarn = findView(this,R.id.iv_up_warn);
            mImageDownWarn = findView(this,R.id.iv_down_warn);
            mDownFilter = findView(this,R.id.rlt_down_filter);
            mEmptyView = findView(this,R.id.view);
            mTip = findView(this,R.id.tv_tip);
            // Only modelType 50 shows the second (lower) filter row and its spacer.
            if(mDevice.getAttributes().getInt("modelType") == 50){
                mDownFilter.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else{
                mDownFilter.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            }
        }

        @Override
        public void onClick(View view) {
            // Buy opens the web page. Change resets the filter directly after a confirm dialog for
            // deviceType 2, and opens the filter-change screen for other devices.
            switch (view.getId()) {
                case R.id.buy_filter_btn:
                    goBuyFilter();
                    break;
                case R.id.change_filter_btn:{
                    if(getXINFENG()){//新风机直接重置滤网寿命
                        MyDialog.Builder builder = new MyDialog.Builder(mContext);
                        builder.setTitle("提示");
                        builder.setMessage("是否重置滤网寿命");
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener(){

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }});
                        builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                       // The reset sends 100. The dialog closes on success, and on
                                       // failure after a toast.
                                       BaomiCmdUtils.sendResetFilter(mDevice, 100, new PayloadCallback<ACDeviceMsg>() {
                                           @Override
                                           public void success(ACDeviceMsg acDeviceMsg) {
                                               dialog.dismiss();
                                           }

                                           @Override
                                           public void error(ACException e) {
                                               DlgUtils.showToastMessage(mContext, "重置滤网失败，请重试或联系供应商！");
                                               dialog.dismiss();
                                           }
                                       }, null);
                                    }
                                });
                        builder.create().show();
                    }else{
                        come2FilterChangeActivity(ENTRANCE_LYT);
                    }

                    break;
                }
            }
        }


        private void come2FilterChangeActivity(int entrance) {
            // The device is identified by its physical id under "did".
            Intent intent = new Intent(mContext, FilterChangeActivity.class);
            intent.putExtra("did", getDeviceId());
            intent.putExtra("entrance_type", entrance);
            mContext.startActivity(intent);
        }

        private void goBuyFilter() {
            // Opens the in-app web view with a start address and a page title as extras.
            Intent intent = new Intent(mContext, WebviewActivity.class);
            intent.putExtra("Start_URL", "https://shop.example/buy-filter");
            intent.putExtra("title", "购买滤网");
            mContext.startActivity(intent);
        }

        public void filterPercentDisplay(){
            // Runs on every refreshDeviceStatus. For filter 1 and then filter 2, it maps the type
            // code to a label, falling back to a label chosen by the device's sub-domain. It sets
            // the ring, the warning icon at 20 or below, the PM total and the tip, and may show a
            // one-time replacement dialog. Filter 2 runs last and also writes the shared tip, so
            // the tip shown follows filter 2's label.
            int filterPercent1 = mDevice.getAttributes().getInt("filter1Percent");
            String filterType = getFilterType(mDevice.getAttributes().getInt("filter1Type"));
            // getFilterType returns this label for codes it does not know. The sub-domain list
            // then supplies a label for known products, and only unmatched products stay unknown.
            if(filterType.equals("未知滤网")){
                if(mDevice.getSubDomain().equals("bmi400bg5s3162")
                        ||mDevice.getSubDomain().equals("bmi400bg53162")||mDevice.getSubDomain().equals("cmi300e")
                        ||mDevice.getSubDomain().equals("aircleanerer2nd")){
                    filterType = "除醛滤网";
                }else if(mDevice.getSubDomain().equals("bmi450a3162")||mDevice.getSubDomain().equals("bmi450a3080")){
                    filterType = "强净除霾滤网";
                }else if (mDevice.getSubDomain().equals("300a")){
                    filterType = "除霾滤网";
                }else if(mDevice.getSubDomain().equals("aircleanerer1st")||mDevice.getSubDomain().equals("cmi300b110")
                        ||mDevice.getSubDomain().equals("bmi400c3080")){
                    filterType = "母婴滤网";
                }else{
                    filterType = "未知滤网";
                }
            }

            if("未知滤网".equals(filterType)){
                mTip.setText("温馨提示：请检查是否为原装滤网并且安装妥当"); 
            }else{
                mTip.setText("温馨提示：定期清洁滤网，才能保持净化效果哦！");
            }
            // An unknown filter has its progress set to 1000 instead of the reported percent. That
            // value is above 20, so the warning icon and dialogs stay off for it.
            if(filterType.equals("未知滤网") ) {
                filterPercent1 = 1000;
            }
            mProgressBarUp.setProgress(filterPercent1);
            // The warning icon shows at 20 or below. For example, 21 hides it and 20 shows it.
            if(filterPercent1 > 20){
                mImageUpWarn.setVisibility(View.GONE);
            }else{
                mImageUpWarn.setVisibility(View.VISIBLE);
            }
            mFilterUpTotal.setText(String.format(mContext.getString(R.string.detail_filter_total), mDevice.getAttributes().getInt("filter1PM")));
            if(getXINFENG()){
                mFilteUpTitle.setText("新风滤网套装");
            }else{
                mFilteUpTitle.setText(String.format("%s",  filterType));
            }
 
            // Each dialog shows once per device: a preference flag keyed by physical id plus a
            // suffix is set right after showing. A reading of 0 with neither flag set passes both
            // checks, so the 20% and 0% dialogs both open on the same call.
            if( (filterPercent1 <= 20) && !PreferencesUtils.getBoolean(mContext, getDeviceId() + "show_warn_dlg_20", false) ) {
                MsgDlg dlg = new MsgDlg();
                dlg.showYesNoDlg(mContext, mProgressBarUp, "滤网更换提醒", "您的" + mDevice.getName() + "滤网寿命已不足20%，请注意及时更换，保持良好的净化效果。", "马上购买", "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBuyFilter();
                    }
                });

                PreferencesUtils.putBoolean(mContext, getDeviceId() + "show_warn_dlg_20", true);
            }

            if( (filterPercent1 == 0) && !PreferencesUtils.getBoolean(mContext, getDeviceId() + "show_warn_dlg_0", false) ) {
                MsgDlg dlg = new MsgDlg();
                dlg.showYesNoDlg(mContext, mProgressBarUp, "滤网更换提醒", "您的" + mDevice.getName() + "设备滤网寿命已为0%，请注意及时更换，保持良好的净化效果。", "马上购买", "知道了", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goBuyFilter();
                    }
                });

                PreferencesUtils.putBoolean(mContext, getDeviceId() + "show_warn_dlg_0", true);
            }

            // deviceType 2 hides the lower filter row on every refresh, whatever the constructor
            // decided.
            if(mDevice.getAttributes().getInt("deviceType") == 2){
                mRootView.findViewById(R.id.rlt_down_filter).setVisibility(View.GONE);
            }

            int filterPercent2 = mDevice.getAttributes().getInt("filter2Percent");
            String filterType2 = getFilterType(mDevice.getAttributes().getInt("filter2Type"));
            if(filterType2.equals("未知滤网")){
                if(mDevice.getSubDomain().equals("bmi400bg5s3162")
                        ||mDevice.getSubDomain().equals("bmi400bg53162")||mDevice.getSubDomain().equals("cmi300e")
                        ||mDevice.getSubDomain().equals("aircleanerer2nd")){
                    filterType2 = "除醛滤网";
                }else if(mDevice.getSubDomain().equals("bmi450a3162")||mDevice.getSubDomain().equals("bmi450a3080")){
                    filterType2 = "强净除霾滤网";
                }else if (mDevice.getSubDomain().equals("300a")){
                    filterType2 = "除霾滤网";
                }else if(mDevice.getSubDomain().equals("aircleanerer1st")||mDevice.getSubDomain().equals("cmi300b110")
                        ||mDevice.getSubDomain().equals("bmi400c3080")){
                    filterType2 = "母婴滤网";
                }else {
                    filterType2 = "未知滤网";
                    mTip.setText("温馨提示：请检查是否为原装滤网并且安装妥当"); 
                }
            }

            if("未知滤网".equals(filterType2)){
                mTip.setText("温馨提示：请检查是否为原装滤网并且安装妥当"); 
            }else{
                mTip.setText("温馨提示：定期清洁滤网，才能保持净化效果哦！");
            }
            if(filterType2.equals("未知滤网") ) {
                filterPercent2 = 1000;
            }
            mProgressBarDown.setProgress(filterPercent2);
            if(filterPercent2 > 20){
                mImageDownWarn.setVisibility(View.GONE);
            }else{
                mImageDownWarn.setVisibility(View.VISIBLE);
            }
            mFilterDownTotal.setText(String.format(mContext.getString(R.string.detail_filter_total), mDevice.getAttributes().getInt("filter2PM")));
            if(getXINFENG()){
                mFilteUpTitle.setText("新风滤网套装");
            }else{
                mFilterDownTitle.setText(String.format("%s",  filterType2));
            }
            // Lower-filter dialogs are only considered for modelType 50, the only model whose
            // lower row the constructor shows.
            if(mDevice.getAttributes().getInt("modelType") == 50){
                if ((filterPercent2 <= 20) && (PreferenceUtil.getBool(getDeviceId() + "down", false) == false)) {
                    MsgDlg dlg = new MsgDlg();
                    dlg.showYesNoDlg(mContext, mProgressBarDown, "滤网更换提醒", "您的" + mDevice.getName() + "滤网寿命已不足20%，请注意及时更换，保持良好的净化效果。",
                            "马上购买", "知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBuyFilter();
                                }
                            });
                    PreferencesUtils.putBoolean(mContext, getDeviceId() + "down", true);
                }

                if ((filterPercent2 == 0) && !PreferencesUtils.getBoolean(mContext, getDeviceId() + "down_0", false)) {
                    MsgDlg dlg = new MsgDlg();
                    dlg.showYesNoDlg(mContext, mProgressBarUp, "滤网更换提醒", "您的" + mDevice.getName() + "设备滤网寿命已为0%，请注意及时更换，保持良好的净化效果。",
                            "马上购买", "知道了", new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    goBuyFilter();
                                }
                            });
                    PreferencesUtils.putBoolean(mContext, getDeviceId() + "down_0", true);
                }
            }
        }
        /** Calculate the remaining days*/
        private int getSurplusDays(int filterPercent, int filterType) {
            // Remaining days from percent and type code. deviceType 2 uses percent × 180 and
            // modelType 49/50 returns a fixed 100. Other devices use a per-code factor: 1 and 5
            // give × 1180; 2, 6, 4 and 7 give × 360; 3 gives × 180; any other code returns 10. For
            // example, percent 2 with type 3 gives 360.
            int filterDays1;
            if(getXINFENG()) {
                filterDays1 = (int) Math.floor(filterPercent * 180);
            }else if(getBAOMI3()){
                filterDays1 = 100;
            }else {
                switch (filterType) {
                    case 1:
                    case 5:
                        filterDays1 = (int) Math.floor(filterPercent * 1180);
                        break;

                    case 2:
                    case 6:
                        filterDays1 = (int) Math.floor(filterPercent * 360);
                        break;

                    case 3:
                        filterDays1 = (int) Math.floor(filterPercent * 180);
                        break;

                    case 4:
                    case 7:
                        filterDays1 = (int) Math.floor(filterPercent * 360);
                        break;

                    default:
                        filterDays1 = 10;
                        break;
                }
            }

            return filterDays1;
        }

        private String getFilterType(int type) {
            // Several codes share each label: 1, 5, 101 and 104; 2, 6, 102 and 105; 3 alone; 4, 7,
            // 103 and 106; 8 and 9. Any other code gets the unknown label, which
            // filterPercentDisplay uses as the cue to try the sub-domain fallback.
            String result;
            switch (type) {
                case 1:
                case 5:
                case 101:
                case 104:
                    result = "强净除霾";
                    break;

                case 2:
                case 6:
                case 102:
                case 105:
                    result = "除醛滤网";
                    break;

                case 3:
                    result = "基础滤网";
                    break;

                case 4:
                case 7:
                case 103:
                case 106:
                    result = "母婴滤网";
                    break;

                case 8:
                case 9:
                    result = "滤网";
                    break;

                default:
                    result = "未知滤网";
            }

            return result;
        }
    }

    /**Today's Air Quality*/
    private class AirToadyViewCache extends BaseViewCache implements View.OnClickListener {
        /**
         * Bars whose heights are set from the clamped indoor and outdoor PM2.5 values.
         */
        private View mViewIndoorPm25;
        private View mViewOutdoorPm25;

        private TextView mIndoorPm25Value;
        private TextView mOutdoorPm25Value;
        private NoScrollGridView mTodayInfoGridView;
        private TodayInfoAdapter mGridViewAdapter;


        /**
         * Indoor and outdoor PM2.5 bars plus a grid of four extra readings. Both are filled by
         * refresh, not by the constructor.
         */
        public AirToadyViewCache(int type) {
            super(R.layout.view_device_card_airtoday, type);

            mRootView.setOnClickListener(this);

            mViewIndoorPm25 = findView(this, R.id.today_device_pm25_view);
            mViewOutdoorPm25 = findView(this, R.id.today_outdoor_pm25_view);
            mIndoorPm25Value = findView(this, R.id.chart_device_PM25);
            mOutdoorPm25Value = findView(this, R.id.chart_outdoor_PM25);
            mTodayInfoGridView = findView(this, R.id.gridview);
            // The grid is not focusable, so it does not take focus inside the list row.
            mTodayInfoGridView.setFocusable(false);
            mGridViewAdapter = new TodayInfoAdapter(mContext, mDevice);
        }

        @Override
        public void onClick(View v) {

        }

        public void refresh() {
            // Reads pm25 as an int attribute, unlike refreshDeviceStatus, which parses it from a
            // string. Both values are clamped to 0..500 before display.
            int inAqi = mDevice.getAttributes().getInt("pm25");
            if (inAqi > 500) {
                inAqi = 500;
            }
            if (inAqi < 0) {
                inAqi = 0;
            }
            mIndoorPm25Value.setText("" + inAqi);

            int outAqi = getOutAqi();
            if (outAqi > 500) {
                outAqi = 500;
            }
            if (outAqi < 0) {
                outAqi = 0;
            }
            mOutdoorPm25Value.setText("" + outAqi);

            // Scale factor for the bars. If either value is above 200, the factor drops from 150
            // to 80 so the taller bar stays small.
            int multiple;
            if(outAqi > 200 || inAqi > 200){
                multiple = 80;
            }else{
                multiple = 150;
            }
            // Height in dp is value × multiple / 600, converted to pixels. Indoor 120 and outdoor
            // 60 with factor 150 give 30 dp and 15 dp. A clamped 500 with factor 80 gives about
            // 66.7 dp.
            mViewIndoorPm25.getLayoutParams().height = DensityUtils.dip2px(mContext, inAqi * (multiple/600.0f));
            mViewOutdoorPm25.getLayoutParams().height = DensityUtils.dip2px(mContext, outAqi * (multiple/600.0f));
            mViewIndoorPm25.invalidate();
            mViewOutdoorPm25.invalidate();
            // The grid adapter is reattached on every refresh before new data is pushed into it.
            mTodayInfoGridView.setAdapter(mGridViewAdapter);
            // The four grid values depend on hardware version or model. The first is TVOC,
            // formaldehyde or PM2.5, followed by PM10, temperature and humidity. deviceType 2
            // devices not matched above send CO2 and CO first. Any other device leaves the grid
            // data unchanged.
            if(mDevice.getAttributes().getString("hwVersion").equals("109")
                    ||mDevice.getAttributes().getString("hwVersion").equals("10a") ){
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("tvoc"), mDevice.getAttributes().getInt("pm100"), mDevice.getAttributes().getInt("temperature1"), mDevice.getAttributes().getInt("humidity1"));
            }else if(mDevice.getAttributes().getString("hwVersion").equals("10b")
                    ||mDevice.getAttributes().getString("hwVersion").equals("121")
                    ||mDevice.getAttributes().getString("hwVersion").equals("121")
                    ||mDevice.getAttributes().getString("hwVersion").equals("221")
                    ||(mDevice.getAttributes().getInt("modelType") == 49)
                    || (mDevice.getAttributes().getInt("modelType") == 50)){
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("formaldehyde"), mDevice.getAttributes().getInt("pm100"), mDevice.getAttributes().getInt("temperature1"), mDevice.getAttributes().getInt("humidity1"));
            }else if(mDevice.getAttributes().getString("hwVersion").equals("222")){
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("tvoc"), mDevice.getAttributes().getInt("pm100"), mDevice.getAttributes().getInt("temperature1"), mDevice.getAttributes().getInt("humidity1"));
            }else if(mDevice.getAttributes().getString("hwVersion").equals("220")
                    ||mDevice.getAttributes().getString("hwVersion").equals("120")){
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("pm25"), mDevice.getAttributes().getInt("pm100"), mDevice.getAttributes().getInt("temperature1"), mDevice.getAttributes().getInt("humidity1"));
            }else{
                if(mDevice.getAttributes().getInt("deviceType") == 2){
                    mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("co2"), mDevice.getAttributes().getInt("co"), mDevice.getAttributes().getInt("temperature1"), mDevice.getAttributes().getInt("humidity1"));
                }
            }
 

        }

        /**
         * Get outdoor pm25
         */
        private int getOutAqi() {
            // Outdoor PM2.5 from the weather history, 0 until setHistoryWeatherPm25 is called.
            return mCurrentWeatherPm25;
        }
    }

    /**
     * Common part of every card: one layout inflated with no parent from the adapter's mContext, a
     * fixed type, and a position id. mCardType never changes after construction. mCardId is
     * rewritten by refreshDeviceStatus to the list index. mOrderid starts equal to the card type
     * and can be overridden through setOrderId.
     */
    private abstract class BaseViewCache {
        protected View mRootView;
        protected int mCardType;
        protected int mCardId;
        protected int mOrderid;

        public BaseViewCache(int layout, int cardType) {
            // Inflated without a parent view, so the ListView attaches this root when getView
            // hands it over.
            mRootView = View.inflate(mContext, layout, null);
            mCardType = cardType;
            mOrderid = cardType;
        }

        public void setOrderId(int orderid) {
            mOrderid = orderid;
        }

        public final int getCardOrderid() {
            return mOrderid;
        }

        public void setmCardId(int id) {
            this.mCardId = id;
        }

        public int getmCardId() {
            return mCardId;
        }
    }
}
