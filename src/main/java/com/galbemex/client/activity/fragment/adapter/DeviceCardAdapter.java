/*
 * Presents one air device's controls as a vertical list of cards built from that device's cloud
 * attributes. Each card is a BaseViewCache subclass that inflates its own layout once, and the
 * adapter hands those same views to the ListView instead of recycling convertView.
 * refreshDeviceStatus decides which cards are in mViewCache from power state, hwVersion,
 * modelType, deviceType and ownership, renumbers them and notifies the list. It then asks the
 * wind-mode, air-today, toggle and screen cards to redraw from the attributes. Card taps send
 * commands through BaomiCmdUtils, with callbacks that show an offline dialog on error, or start
 * other activities; the outdoor PM2.5 and history graph come from setHistoryWeatherPm25 and take
 * effect on the next refreshDeviceStatus.
 */
package com.galbemex.client.activity.fragment.adapter;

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
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.accloud.utils.PreferencesUtils;
import com.galbemex.MainApplication;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.DeviceFragment;
import com.galbemex.client.activity.fragment.view.BubbleSeekBar;
import com.skyfishjy.library.RippleBackground;
import com.galbemex.client.activity.fragment.view.RoundProgressBar;
import com.galbemex.client.activity.fragment.view.ShaderGraphView;
import com.galbemex.client.activity.main.ActivityRebootSetting;
import com.galbemex.client.activity.main.FilterChangeActivity;
import com.galbemex.client.activity.main.ModifyNickNameActivity;
import com.galbemex.client.activity.person.DeviceInfoActivity;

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
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.view.MainPager.WebviewActivity;
import yx.com.common.view.NoScrollGridView;

/**
 * Cards are identified two ways: mCardType is the fixed HOME_CARD_* kind given at construction and
 * decides behavior, while mCardId is the card's current position, rewritten on each powered
 * refresh. The constructor casts the Context to Activity, so it must be given an Activity or it
 * throws ClassCastException.
 */
public class DeviceCardAdapter extends BaseAdapter {
    /**
     * These kinds are values for mCardType, not positions; getCardPos maps a kind to where the
     * card sits now. Both unbind rows are built with HOME_CARD_UNBIND_DEVICE, so looking up that
     * kind finds whichever of the two is earlier in the list.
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
     * With DEG true, each notifyDataSetChanged call writes a debug log line with the current card
     * count.
     */
    private static final boolean DEG = true;
    /**
     * The card objects are created once in the constructor and kept for the adapter's lifetime;
     * refreshing only adds or removes these same references in mViewCache. BaseViewCache does not
     * override equals, so the contains checks in refreshDeviceStatus compare object identity.
     */
    private Pm25ViewCache mPmViewCache;
    private WindModeViewCache mWindModeViewCache;
    private FilterStatusViewCache mFilterViewCache;
    private AirToadyViewCache mAirToadyViewCache;
    private SwitchViewCache mCheckMode;
    private SwitchViewCache mAnionViewCache;
    private SwitchViewCache mEnjoyQuietMode;
    private SwitchViewCache mChildLock;
    private SwitchViewCache mSleepSmart;
    private SwitchViewCache mDeviceLight;
    private SwitchViewCache mSoundSwitch;
    private SwitchScreen mSwitchScreen;
    private MoreViewCache mCustomizeScreen;
    private MoreViewCache mTimedTask;
    private MoreViewCache mReboot;
    private MoreViewCache mShareDevice;
    private MoreViewCache mModifyNickName;
    private MoreViewCache mDeviceInfo;
    /**
     * Two separate unbind rows, so each has its own inflated view and its own click guard:
     * mUnbindDevice is the only card shown while the device is off, and mUnbindDeviceOpen is
     * appended after the other cards while it is on.
     */
    private TextViewCache mUnbindDevice;
    private TextViewCache mUnbindDeviceOpen;
    /**
     * Ordered backing list for the adapter; an index in this list is the row position and, after a
     * powered refresh, also that card's mCardId.
     */
    private List<BaseViewCache> mViewCache;
    private Activity mContext;
    private boolean mPageInWindow;
    /**
     * Created on the constructing thread; WindModeViewCache declares its own mHandler, which hides
     * this one inside that class.
     */
    private Handler mHandler;
    private ACUserDevice mDevice;
    private DeviceFragment.PM25HistoryModel mModel;
    private long mUserId;
    /**
     * Outdoor PM2.5 taken from the last history model passed to setHistoryWeatherPm25; it stays 0
     * until then, so the air-today card shows 0 outdoors before the first call.
     */
    private int mCurrentWeatherPm25;
    /**
     * False only while the list is flinging; touch scrolling and idle both set it true.
     */
    private boolean isScrollIdle = true;
    /**
     * Copies of the outdoor and indoor values taken at the start of each refreshDeviceStatus; the
     * indoor one is parsed from the pm25 string attribute with 0 as the fallback.
     */
    private int outdoorpm25;
    private int indoorpm25;

    /**
     * Order matters here: mDevice must be set before any card is built, because card constructors
     * read its attributes (the filter card reads modelType, the toggles read their initial
     * booleans). mViewCache and every card must exist before the closing refreshDeviceStatus,
     * which calls mFilterViewCache first and then fills the list, so the adapter holds its cards
     * as soon as construction ends.
     */
    public DeviceCardAdapter(Context context, ACUserDevice curDevice) {
        mContext = (Activity) context;
        mUserId = PreferencesUtils.getLong(mContext, "ablecloud_private_userId");
        mHandler = new Handler();
        mDevice = curDevice;
        mPmViewCache = new Pm25ViewCache(HOME_CARD_PM25_GRAPH);
        mWindModeViewCache = new WindModeViewCache(HOME_CARD_WIND_MODE);
        mFilterViewCache = new FilterStatusViewCache(HOME_CARD_FILTER);
        mAirToadyViewCache = new AirToadyViewCache(HOME_CARD_AIR_TODAY);
        // Each toggle card starts checked from its boolean attribute; SwitchViewCache sets the
        // checked state before attaching its listener, so building a card sends no command to the
        // device.
        mCheckMode = new SwitchViewCache(HOME_CARD_CHECK_MODE, R.string.main_check_mode_title, R.string.main_check_mode_content, mDevice.getAttributes().getBoolean("detectSwitch"));
        mAnionViewCache = new SwitchViewCache(HOME_CARD_ANION, R.string.setting_device_anion, R.string.setting_device_anion_title, mDevice.getAttributes().getBoolean("ioncSwitch"));
        mEnjoyQuietMode = new SwitchViewCache(HOME_CARD_ENJOY_QUIET, R.string.setting_device_enjoy_quiet, R.string.setting_device_enjoy_quiet_title, mDevice.getAttributes().getBoolean("enjoyMode"));
        mChildLock = new SwitchViewCache(HOME_CARD_CHILD_LOACK, R.string.main_child_lock_title, R.string.main_child_lock_content, mDevice.getAttributes().getBoolean("childrenGuard"));
        // The sleep toggle is inverted except on modelType 0x31 or 0x32: on other models a
        // sleepModeSwitch value of true shows the switch off. SwitchViewCache.refreshView applies
        // the same rule, so the two places must change together.
        if (getBAOMI3())
            mSleepSmart = new SwitchViewCache(HOME_CARD_SLEEP_SMART, R.string.main_sleep_smart_title, R.string.main_sleep_smart_content, mDevice.getAttributes().getBoolean("sleepModeSwitch"));
        else
            mSleepSmart = new SwitchViewCache(HOME_CARD_SLEEP_SMART, R.string.main_sleep_smart_title, R.string.main_sleep_smart_content, !mDevice.getAttributes().getBoolean("sleepModeSwitch"));
        mDeviceLight = new SwitchViewCache(HOME_CARD_DEVICE_LIGHT, R.string.main_device_light_title, R.string.main_device_light_content, mDevice.getAttributes().getBoolean("ledSwitch"));
        mSoundSwitch = new SwitchViewCache(HOME_CARD_SOUND_SWITCH, R.string.main_sound_switch_title, R.string.main_sound_switch_content, mDevice.getAttributes().getBoolean("soundSwitch"));
        // The screen card is a button rather than a toggle, so it takes no initial state.
        mSwitchScreen = new SwitchScreen(HOME_CARD_SCREEN_SWITCH, R.string.device_card_switch_screen_title, R.string.device_card_switch_screen_content);
        String[] display_screen_str;
        // displayStatus is treated as a 1-based index into the display name array chosen below.
        int displayStatus = mDevice.getAttributes().getInt("displayStatus");
        // The array is chosen by the first match of hwVersion 10a, hwVersion 10b, modelType
        // 0x31/0x32, deviceType 2, else a single PM2.5 entry. MoreViewCache.showScreenDlg and
        // MoreViewCache.refreshView repeat this chain; all three copies must pick the same array,
        // or the shown name and the picker's preselected index disagree.
        if (getHWVersion("10a")) {
            display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300b_c_d);

        } else if (getHWVersion("10b")) {
            display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300e);
        } else if (getBAOMI3()) {
            display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_3);
        } else if (getXINFENG()) {
            display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_show_fresh_air);
        } else {
            display_screen_str = new String[]{"PM2.5"};
        }
        String notify_screen = "";
        // A name is shown only when the LED panel is on and 1 ≤ displayStatus ≤ array length.
        // Example: with a three-name array, displayStatus 3 reads index 2, while displayStatus 0
        // or 4 leaves the label empty, as does a panel that is off.
        if (mDevice.getAttributes().getBoolean("ledPanelSwitch") && display_screen_str.length >= displayStatus && displayStatus > 0) {
            notify_screen = display_screen_str[displayStatus - 1];
        }
        // The customize-screen card starts with this computed label; later updates come from
        // MoreViewCache.refreshView, which skips work while displayStatus and the panel flag match
        // the values it last saw.
        mCustomizeScreen = new MoreViewCache(HOME_CARD_CUSTOMIZE_SCREEN, R.string.main_customize_screen_title, R.string.main_customize_sreen_content, notify_screen);
        mTimedTask = new MoreViewCache(HOME_CARD_TIMED_TASK, R.string.main_timed_task_title, R.string.main_timed_task_content, "");
        mReboot = new MoreViewCache(HOME_CARD_ROBOOT_DEVICE, R.string.main_roboot_device_title, R.string.main_roboot_device_content, "");
        mShareDevice = new MoreViewCache(HOME_CARD_SHARE_DEVICE, R.string.main_share_device_title, R.string.main_share_device_content, "");
        mModifyNickName = new MoreViewCache(HOME_CARD_MODIFY_NICK_NAME, R.string.main_modify_device_nickname_title, R.string.main_modify_nickname_content, "");
        mDeviceInfo = new MoreViewCache(HOME_CARD_DEVICE_INFO, R.string.main_device_info_title, R.string.main_device_info_content, "");
        // Both rows carry the unbind kind; refreshDeviceStatus tells them apart by position,
        // removing only an unbind row found at index 0 when power returns.
        mUnbindDevice = new TextViewCache(HOME_CARD_UNBIND_DEVICE, R.string.main_device_unbind_title);
        mUnbindDeviceOpen = new TextViewCache(HOME_CARD_UNBIND_DEVICE, R.string.main_device_unbind_title);
        mViewCache = new ArrayList<>();
        // Fills mViewCache right away so the adapter has cards before its owner calls
        // refreshDeviceStatus again.
        refreshDeviceStatus(true);
    }

    @SuppressWarnings("unchecked")
    private static <T> T findView(BaseViewCache baseViewCache, int id) {
        View v = baseViewCache.mRootView.findViewById(id);
        return (T) v;
    }

    @Override
    public int getCount() {
        // Reports 0 rows when the list is null.
        return mViewCache == null ? 0 : mViewCache.size();
    }

    @Override
    public BaseViewCache getItem(int position) {
        return mViewCache.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // convertView is ignored and the card's own root view is returned, so a card keeps its
        // view and widget state when it moves between positions. This relies on every row having
        // its own view type (see getItemViewType), so the ListView does not hand one card's view
        // to another position.
        return mViewCache.get(position).mRootView;
    }

    /**
     * type is compared against mCardType, the fixed type given to each card at construction. When
     * nothing matches, the method returns 0, which cannot be told apart from a match at the first
     * position.
     */
    public int getCardPos(int type) {
        int size = mViewCache.size();
        for (int i = 0; i < size; i++) {
            if (type == mViewCache.get(i).mCardType) {
                return i;
            }
        }
        return 0;
    }

    /**
     * The view type is mCardId, which a powered refresh sets to the card's index, so types run
     * from 0 to size-1. The power-off unbind row is never renumbered, so its mCardId stays at the
     * int default 0, which fits the one-row list.
     */
    @Override
    public int getItemViewType(int position) {
        BaseViewCache viewCache = getItem(position);
        return viewCache.mCardId;
    }

    @Override
    public int getViewTypeCount() {
        // Returns at least 1 because the ListView needs a positive type count; with the single
        // power-off row this is 1. ListView reads this value in setAdapter, so it uses the card
        // count at that moment.
        int size = mViewCache.size();
        if (size == 0) {
            return 1;
        }
        return mViewCache.size();
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        if (DEG)
            Log.d(TAG, "notifyDataSetChanged(" + (mViewCache == null ? 0 : mViewCache.size())
                    + ")");
    }

    /**
     * isScrollIdle is updated on every state change; the rest runs only on SCROLL_STATE_IDLE with
     * a non-empty adapter. For a ListView the visible range is turned into adapter positions by
     * subtracting header views, e.g. one header and first visible position 3 gives adapter
     * position 2. The early return when the last visible list position is at or beyond the card
     * count is checked before the header offset is removed.
     */
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        isScrollIdle = scrollState != AbsListView.OnScrollListener.SCROLL_STATE_FLING;
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            int count = getCount();
            if (count <= 0) {
                return;
            }
            if (view instanceof ListView) {
                ListView listView = (ListView) view;
                int headerViewCount = listView.getHeaderViewsCount();
                int first = listView.getFirstVisiblePosition() - headerViewCount;
                int last = listView.getLastVisiblePosition();
                if (last >= count) {
                    return;
                }
                last -= headerViewCount;
            }
        }
    }

    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
    }

    private String getDeviceId() {
        return mDevice.getPhysicalDeviceId();
    }

    /**
     * Rebuilds the card list from the current device attributes.
     */
    public void refreshDeviceStatus(boolean refresh) {
        // The pm25 attribute is read as a string here and parsed with fallback 0: "35" gives 35,
        // while a non-numeric or null string gives 0.
        String pm25str = mDevice.getAttributes().getString("pm25");
        indoorpm25 = parseIntegerSafe(pm25str, 0);
        outdoorpm25 = mCurrentWeatherPm25;
        // The filter card redraws before the power check, so its low-filter reminder dialogs can
        // appear even while the device is off.
        mFilterViewCache.filterPercentDisplay();
        boolean powerOn = isPowerOn();
        if (powerOn) {
            // Coming back from power-off: the off branch leaves one unbind row at index 0, and
            // this removes it so the powered cards start from the top.
            if (mViewCache.size() > 0 && mViewCache.get(0).mCardType == HOME_CARD_UNBIND_DEVICE) {
                mViewCache.remove(0);
            }
            // Cards are appended only when absent, so repeated refreshes neither duplicate nor
            // reorder cards. Display order follows the order of first addition: a card whose
            // condition first becomes true on a later refresh lands after the unbind row. A card
            // whose condition later becomes false stays until the power-off branch clears the
            // list.
            if (!mViewCache.contains(mPmViewCache)) {
                mViewCache.add(mPmViewCache);
            }
            if (!mViewCache.contains(mWindModeViewCache)) {
                mViewCache.add(mWindModeViewCache);
            }
            if (!mViewCache.contains(mFilterViewCache)) {
                mViewCache.add(mFilterViewCache);
            }

            if (!mViewCache.contains(mAirToadyViewCache)) {
                mViewCache.add(mAirToadyViewCache);
            }
            // Check-mode card for modelType 0x31/0x32 or deviceType 2.
            if (getBAOMI3() || getXINFENG()) {
                if (!mViewCache.contains(mCheckMode))
                    mViewCache.add(mCheckMode);
            }
            // Anion card for modelType 0x12 or hwVersion 221, 222 or 121.
            if (mDevice.getAttributes().getInt("modelType") == 0x12 || mDevice.getAttributes().getString("hwVersion").equals("221") ||
                    mDevice.getAttributes().getString("hwVersion").equals("222") || mDevice.getAttributes().getString("hwVersion").equals("121")
                    || mDevice.getAttributes().getString("hwVersion").equals("121")) {
                if (!mViewCache.contains(mAnionViewCache)) {
                    mViewCache.add(mAnionViewCache);
                }
            }
            // Enjoy-quiet card only for hwVersion 220 or 120.
            if (mDevice.getAttributes().getString("hwVersion").equals("220") || mDevice.getAttributes().getString("hwVersion").equals("120")) {
                if (!mViewCache.contains(mEnjoyQuietMode)) {
                    mViewCache.add(mEnjoyQuietMode);
                }
            }
            if (!mViewCache.contains(mChildLock)) {
                mViewCache.add(mChildLock);
            }
            // Sleep card is left out for deviceType 2.
            if (!getXINFENG())//新风机不显示智能睡眠
                if (!mViewCache.contains(mSleepSmart)) {
                    mViewCache.add(mSleepSmart);
                }
            // Light card only for hwVersion 10a or 10b.
            if ((getHWVersion("10a") || getHWVersion("10b"))) {
                if (!mViewCache.contains(mDeviceLight)) {
                    mViewCache.add(mDeviceLight);
                }
            }
            // hwVersion 109 gets neither the sound card nor the customize-screen card, and the
            // customize-screen refresh further down is skipped for it too.
            if (!getHWVersion("109"))//109不显示提示音开关
                if (!mViewCache.contains(mSoundSwitch)) {
                    mViewCache.add(mSoundSwitch);
                }
            // Screen-switch button only for modelType 0x12.
            if (mDevice.getAttributes().getInt("modelType") == 0x12) {
                if (!mViewCache.contains(mSwitchScreen)) {
                    mViewCache.add(mSwitchScreen);
                }
            }
            if (!getHWVersion("109"))
                if (!mViewCache.contains(mCustomizeScreen)) {
                    mViewCache.add(mCustomizeScreen);
                }
            if (!mViewCache.contains(mTimedTask)) {
                mViewCache.add(mTimedTask);
            }
            // Reboot card for deviceType 2 or modelType 0x31/0x32.
            if ((getXINFENG() || getBAOMI3()))
                if (!mViewCache.contains(mReboot)) {
                    mViewCache.add(mReboot);
                }
            // Share card only when the device owner equals the logged-in user id from
            // MainApplication.
            if (mDevice.getOwner() == MainApplication.getUserInfo(mContext).getUserId()) {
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
            // The unbind row is appended after all other cards, so on a first powered refresh it
            // is the final row.
            if (!mViewCache.contains(mUnbindDeviceOpen)) {
                mViewCache.add(mUnbindDeviceOpen);
            }
            // Renumbering makes mCardId equal to the position, which getItemViewType returns; it
            // has to run after every addition and before notifyDataSetChanged.
            for (int i = 0; i < mViewCache.size(); i++) {
                mViewCache.get(i).setmCardId(i);
            }
            // Card contents are refreshed after the notify: the cards write straight into their
            // own views, which the list already shows, so no second notify is needed. The order
            // below is wind buttons, air-today values, toggles, screen label, then the history
            // graph.
            notifyDataSetChanged();
            //刷新风机模式
            mWindModeViewCache.refreshDeviceStatus();
            //刷新今日空气

            mAirToadyViewCache.refresh();

            //刷新开关
            for (int i = 0; i < mViewCache.size(); i++) {
                // Only SwitchViewCache instances are refreshed here; SwitchScreen extends
                // BaseViewCache directly and has no state to redraw.
                if (mViewCache.get(i) instanceof SwitchViewCache) {
                    ((SwitchViewCache) mViewCache.get(i)).refreshView();
                }
            }

            //刷新屏显数据
            if (!getHWVersion("109"))
                mCustomizeScreen.refreshView();

            // mModel is null until setHistoryWeatherPm25 runs; after that, every powered refresh
            // feeds the same model to the graph again.
            if (mModel != null && mPmViewCache != null) {
                mPmViewCache.sgv_graph.setPM25HistoryData(mModel);
                mPmViewCache.sgv_graph.updateStatusHistory();
            }


        } else {
            // Powered off or status 0: the list becomes the single unbind row, and the other cards
            // keep their views for the next powered refresh.
            if (mViewCache.size() > 0) {
                mViewCache.clear();
            }
            mViewCache.add(mUnbindDevice);
            notifyDataSetChanged();
        }
    }

    /**
     * Offline takes precedence: status 0 reports off even when powerMode is true.
     */
    private boolean isPowerOn() {
        if (mDevice.getStatus() == 0)
            return false;
        return mDevice.getAttributes().getBoolean("powerMode");
    }

    /**
     * Integer.parseInt throws NumberFormatException for null, empty or non-numeric input, so each
     * of those returns defaultValue; "-7" parses to -7.
     */
    private int parseIntegerSafe(String str, int defaultValue) {
        try {
            defaultValue = Integer.parseInt(str);
        } catch (NumberFormatException e) {
        }
        return defaultValue;
    }

    /**
     * Stores the model and its current outdoor PM2.5 without touching any view; the graph and the
     * outdoor bar change on the next refreshDeviceStatus. A null argument throws at getNowOutPm25.
     */
    public void setHistoryWeatherPm25(DeviceFragment.PM25HistoryModel historyPm25) {
        mModel = historyPm25;
        mCurrentWeatherPm25 = mModel.getNowOutPm25();
        System.out.println("获取室外pm2.5" + mCurrentWeatherPm25);
    }


    /**
     * Base for every card: the constructor inflates the card's layout once, and that view is what
     * getView returns for the card's whole life. mOrderid starts equal to the type and changes
     * only through setOrderId.
     */
    private abstract class BaseViewCache {
        protected View mRootView;
        protected int mCardType;
        protected int mCardId;
        protected int mOrderid;

        public BaseViewCache(int layoutId, int type) {
            // Inflating with a null parent leaves the root's XML layout parameters unapplied; the
            // ListView supplies its own when it adds the row.
            mRootView = View.inflate(mContext, layoutId, null);
            mCardType = type;
            mOrderid = type;
        }

        public void setOrderId(int type) {
            mOrderid = type;
        }

        public final int getCardOrderid() {
            return mOrderid;
        }

        public void setmCardId(int mCardId) {
            this.mCardId = mCardId;
        }

        public int getmCardId() {
            return mCardId;
        }
    }

    /**
     * Compares from the literal side, so a null hwVersion attribute gives false instead of
     * throwing.
     */
    private boolean getHWVersion(String hwVersionCode) {
        String ver_code = mDevice.getAttributes().getString("hwVersion");
        return hwVersionCode.equals(ver_code);
    }

    /**
     * True for hwVersion 120, 121, 220, 221 or 222.
     */
    private boolean getBAOMI2() {
        return getHWVersion("121") || getHWVersion("121") || getHWVersion("120") || getHWVersion("221") || getHWVersion("220") || getHWVersion("222");
    }

    /**
     * modelType 0x31 or 0x32, which elsewhere in this file appear in decimal as 49 and 50.
     */
    private boolean getBAOMI3() {
        return mDevice.getAttributes().getInt("modelType") == 0x31 || mDevice.getAttributes().getInt("modelType") == 0x32;
    }

    /**
     * deviceType 2; the wind and filter cards also compare deviceType with 2 inline for the same
     * branch.
     */
    private boolean getXINFENG() {
        return mDevice.getAttributes().getInt("deviceType") == 2;
    }

    /**
     * Holds the PM2.5 history graph; taps on the card only log, and click sound and haptic
     * feedback are switched off for its root. The graph is fed by refreshDeviceStatus once a
     * history model exists.
     */
    private class Pm25ViewCache extends BaseViewCache implements View.OnClickListener {
        ShaderGraphView sgv_graph;

        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
        }

        public Pm25ViewCache(int type) {
            super(R.layout.view_device_card_pm25_graphics, type);
            mRootView.setOnClickListener(this);
            mRootView.setSoundEffectsEnabled(false);
            mRootView.setHapticFeedbackEnabled(false);
            sgv_graph = findView(this, R.id.sgv_graph);
        }

        /**
         * Both helpers tolerate a layout without the graph: reset does nothing and isShowAble
         * reports false.
         */
        public void reset() {
            if (sgv_graph != null) {
                sgv_graph.reset();
            }
        }

        public boolean isShowAble() {
            return sgv_graph != null ? sgv_graph.isShowAble() : false;
        }
    }


    /**
     * Wind-mode card with four buttons, each sending a mode code: first button 0; second 4 on
     * deviceType 2, else 2; third 5 on deviceType 2, else 1; fourth 3. mLastWindMode holds the
     * code shown as active, and both the attribute redraw and a tap update it. A tap on a new mode
     * starts a ripple on that button, stopped 3 seconds later, and the manual seek bar sends a
     * wind speed when a drag ends.
     */
    private class WindModeViewCache extends BaseViewCache implements View.OnClickListener {
        private static final int MSG_STOP_RIPPLE_ANIM = 1;
        /**
         * Minimum gap between accepted mode taps, in milliseconds.
         */
        private static final long MIN_CHANGE_WIND_MODE_DELTA = 300;
        /**
         * Delay after which the active ripple is stopped, in milliseconds.
         */
        private static final long CHANGE_WINDMODE_TIMEOUT = 3000;
        private static final int MSG_UPDATE_WIND_MODE_BTN_PLUS = 3;
        RippleBackground mActiveRipple;
        TextView mSpeedModeOneTitle;
        TextView mSpeedModeTwoTitle;
        TextView mSpeedModeThreeTitle;
        TextView mSpeedModeFourTitle;
        ImageView mSpeedModeOneImage;
        ImageView mSpeedModeTwoImage;
        ImageView mSpeedModeThreeImage;
        ImageView mSpeedModeFourImage;
        RelativeLayout mLytSpeedMode;
        RelativeLayout mCardSpeedSeekBarLyt;
        RippleBackground mSpeedModeOneOfPlusRipple;
        RippleBackground mSpeedModeTwoOfPlusRipple;
        RippleBackground mSpeedModeThreeOfPlusRipple;
        RippleBackground mSpeedModeFourOfPlusRipple;
        LinearLayout mLLWindModel2;
        LinearLayout mLLWindModel3;
        LinearLayout mLLHandModel;
        TextView mStartNum;
        TextView mEndNum;
        BubbleSeekBar mDeviceSeekBar;
        /**
         * -1 until the first redraw matches a mode; changeSpeedModeOfPlus compares against it to
         * avoid restarting the ripple for the mode already active.
         */
        int mLastWindMode = -1;
        /**
         * Created without a Looper argument, so it binds to the looper of the thread building the
         * card. Message 1 stops whichever ripple is active when it is handled; message 3 redraws
         * the buttons from the attributes.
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
        /**
         * Gives a 20 ms pulse on each accepted mode tap.
         */
        private Vibrator mVibrator;
        private int mBeforSeekProgress;
        /**
         * Time of the last accepted tap; starting at 0 lets the first tap through.
         */
        private long mLastWindChangeTime;

        /**
         * Each button's image and its surrounding layout both get this listener, so tapping either
         * sends the same code.
         */
        public WindModeViewCache(int type) {
            super(R.layout.view_device_card_windmode, type);
            mVibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);


            mSpeedModeOneTitle = findView(this, R.id.card_speed_mode_text1_of_plus);
            mSpeedModeTwoTitle = findView(this, R.id.card_speed_mode_text2_of_plus);
            mSpeedModeThreeTitle = findView(this, R.id.card_speed_mode_text3_of_plus);
            mSpeedModeFourTitle = findView(this, R.id.card_speed_mode_text4_of_plus);
            mLytSpeedMode = findView(this, R.id.speed_mode_layout);
            mCardSpeedSeekBarLyt = findView(this, R.id.card_speed_seekbar);
            mSpeedModeOneImage = findView(this, R.id.card_speed_mode_image1_of_plus);
            mSpeedModeOneImage.setOnClickListener(this);
            mRootView.findViewById(R.id.ll_speed_mode1).setOnClickListener(this);
            mSpeedModeTwoImage = findView(this, R.id.card_speed_mode_image2_of_plus);
            mSpeedModeTwoImage.setOnClickListener(this);
            mRootView.findViewById(R.id.ll_speed_mode2).setOnClickListener(this);
            mSpeedModeThreeImage = findView(this, R.id.card_speed_mode_image3_of_plus);
            mSpeedModeThreeImage.setOnClickListener(this);
            mRootView.findViewById(R.id.ll_speed_mode3).setOnClickListener(this);
            mSpeedModeFourImage = findView(this, R.id.card_speed_mode_image4_of_plus);
            mSpeedModeFourImage.setOnClickListener(this);
            mRootView.findViewById(R.id.ll_speed_mode4).setOnClickListener(this);
            mSpeedModeOneOfPlusRipple = findView(this, R.id.ripple1_plus);
            mSpeedModeTwoOfPlusRipple = findView(this, R.id.ripple2_plus);
            mSpeedModeThreeOfPlusRipple = findView(this, R.id.ripple3_plus);
            mSpeedModeFourOfPlusRipple = findView(this, R.id.ripple4_plus);
            mLLWindModel2 = findView(this, R.id.ll_speed_mode2);
            mLLWindModel3 = findView(this, R.id.ll_speed_mode3);
            mLLHandModel = findView(this, R.id.ll_speed_mode4);
            mStartNum = findView(this, R.id.tv_start_num);
            mEndNum = findView(this, R.id.tv_end_num);
            mDeviceSeekBar = findView(this, R.id.dev_seekbar);//风机滑块
            // init touches the seek bar and every button view, so it has to run after all the
            // lookups above.
            init();
            Log.i("BaomiCmdUtils", "device info init finsh！！");
        }

        /**
         * The image cases and the layout cases mirror each other. On deviceType 2 the third button
         * also opens DlgTempModelSetting at the bottom of the tapped view after sending code 5,
         * and the fourth button's handling lives in setHandModelOnClick. An id not listed does
         * nothing.
         */
        @Override
        public void onClick(View v) {

            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
            switch (v.getId()) {
                case R.id.card_speed_mode_image1_of_plus:
                    changeSpeedModeOfPlus(0);
                    return;
                case R.id.card_speed_mode_image2_of_plus:
                    if (mDevice.getAttributes().getInt("deviceType") == 2) {
                        changeSpeedModeOfPlus(0x04);

                    } else {
                        changeSpeedModeOfPlus(0x02);
                    }
                    return;
                case R.id.card_speed_mode_image3_of_plus:
                    if (mDevice.getAttributes().getInt("deviceType") == 2) {
                        changeSpeedModeOfPlus(0x05);
                        DlgTempModelSetting set1 = new DlgTempModelSetting(mContext, mDevice);
                        set1.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                    } else {
                        changeSpeedModeOfPlus(0x01);
                    }
                    return;
                case R.id.card_speed_mode_image4_of_plus:
                    setHandModelOnClick(v);
                    return;
                case R.id.ll_speed_mode1:
                    changeSpeedModeOfPlus(0);
                    return;
                case R.id.ll_speed_mode2:
                    if (mDevice.getAttributes().getInt("deviceType") == 2) {
                        changeSpeedModeOfPlus(0x04);
                    } else {
                        changeSpeedModeOfPlus(0x02);
                    }
                    return;
                case R.id.ll_speed_mode3:
                    if (mDevice.getAttributes().getInt("deviceType") == 2) {

                        changeSpeedModeOfPlus(0x05);
                        DlgTempModelSetting set1 = new DlgTempModelSetting(mContext, mDevice);
                        set1.showAtLocation(v, Gravity.BOTTOM, 0, 0);

                    } else {

                        changeSpeedModeOfPlus(0x01);
                    }
                    return;
                case R.id.ll_speed_mode4:
                    setHandModelOnClick(v);
                    return;
            }
        }

        /**
         * deviceType 1 shows the seek bar before sending code 3; deviceType 2 hides it, sends code
         * 3 and opens DlgManualModelSetting at the bottom of the tapped view. Any other deviceType
         * sends nothing.
         */
        private void setHandModelOnClick(View v) {
            if (mDevice.getAttributes().getInt("deviceType") == 1) {
                if (View.GONE == mCardSpeedSeekBarLyt.getVisibility()) {
                    mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                }
                changeSpeedModeOfPlus(0x03);
            } else if (mDevice.getAttributes().getInt("deviceType") == 2) {
                mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                changeSpeedModeOfPlus(0x03);
                DlgManualModelSetting set = new DlgManualModelSetting(mContext, mDevice);
                set.showAtLocation(v, Gravity.BOTTOM, 0, 0);
            }
        }


        /**
         * Buttons are drawn from the attributes first, then the seek bar listener is attached. The
         * bubble indicator follows the thumb only for user changes (fromUser), so setProgress
         * calls from redraws leave it alone; it appears at the current progress on touch start and
         * hides when the drag ends.
         */
        private void init() {
            fanModeButtonDisplayOfPlusReal();
            mDeviceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (fromUser) {
                        mDeviceSeekBar.mBubbleIndicator.moveIndicator(mDeviceSeekBar.mThumbDrawable.getBounds(), progress);

                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {
                    mDeviceSeekBar.mBubbleIndicator.showIndicator(seekBar, mDeviceSeekBar.mThumbDrawable.getBounds());
                    mDeviceSeekBar.mBubbleIndicator.moveIndicator(mDeviceSeekBar.mThumbDrawable.getBounds(), mDeviceSeekBar.getProgress());

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {
                    mDeviceSeekBar.mBubbleIndicator.hideIndicator();
                    Log.i("DeviceCardAdapter", "onStopTrackingTouch");
                    int progress = mDeviceSeekBar.getProgress();
                    // Progress is 0-based and wind speed is 1-based. Progress 0 sends 1; max 23
                    // sends 24; max 4 sends 5. A failure puts the thumb back and shows the offline
                    // dialog.
                    BaomiCmdUtils.sendWindSpeed(mDevice, (byte) (progress + 1), new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg deviceMsg) {

                        }

                        @Override
                        public void error(ACException e) {
                            // On failure the thumb returns to windSpeed - 1, e.g. windSpeed 3 puts
                            // progress back at 2, before the offline dialog opens.
                            mDeviceSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);
                            new MsgDlg().showInfoDlg(mContext, mRootView, mContext.getString(R
                                            .string.prompt),
                                    mContext.getString(R.string.err_service_offline));
                        }
                    });

                }
            });


        }

        /**
         * Taps closer than 300 ms to the last accepted one are dropped: taps at 1000 and 1200 ms
         * send once, and a third at 1350 ms, 350 ms after the accepted one, sends again. The
         * command is sent and the time recorded before any animation work, so a tap on the mode
         * already active still resends its code.
         */
        private void changeSpeedModeOfPlus(final int mode) {
            if (System.currentTimeMillis() - mLastWindChangeTime < MIN_CHANGE_WIND_MODE_DELTA) {
                Log.i("DeviceCardAdapter", "change speed mode too fast");
                return;
            }
            Log.i("BaomiCmdUtils", "change mode is " + mode + ",step one");
            sendSpeedMsg(mode);
            mLastWindChangeTime = System.currentTimeMillis();
            mVibrator.cancel();
            mVibrator.vibrate(20L);
            // Any running ripple is stopped and its pending stop message removed. Without the
            // removal, an earlier tap's stop message would fire during a new ripple and cut it
            // short, because the handler stops whichever ripple is active at that time.
            if (null != mActiveRipple) {
                mActiveRipple.stopRippleAnimation();
            }

            mHandler.removeMessages(MSG_STOP_RIPPLE_ANIM);
            // For the mode already active, the ripple stays stopped and mLastWindMode is
            // unchanged.
            if (mLastWindMode == mode) {
                return;
            }
            // Code to button: 0 first, 2 and 4 second, 1 and 5 third, 3 fourth, matching what
            // onClick sends from each button. A code outside 0 to 5 starts no ripple but still
            // schedules the stop and is stored below.
            if (mode == 0) {
                mSpeedModeOneOfPlusRipple.startRippleAnimation();
                mActiveRipple = mSpeedModeOneOfPlusRipple;
            } else if (mode == 1) {
                mSpeedModeThreeOfPlusRipple.startRippleAnimation();
                mActiveRipple = mSpeedModeThreeOfPlusRipple;
            } else if (mode == 2) {
                mSpeedModeTwoOfPlusRipple.startRippleAnimation();
                mActiveRipple = mSpeedModeTwoOfPlusRipple;
            } else if (mode == 3) {
                mSpeedModeFourOfPlusRipple.startRippleAnimation();
                mActiveRipple = mSpeedModeFourOfPlusRipple;
            } else if (mode == 4) {
                mSpeedModeTwoOfPlusRipple.startRippleAnimation();
                mActiveRipple = mSpeedModeTwoOfPlusRipple;
            } else if (mode == 5) {
                mSpeedModeThreeOfPlusRipple.startRippleAnimation();
                mActiveRipple = mSpeedModeThreeOfPlusRipple;
            }
            Message msg = mHandler.obtainMessage(MSG_STOP_RIPPLE_ANIM);
            mHandler.sendMessageDelayed(msg, CHANGE_WINDMODE_TIMEOUT);
            mLastWindMode = mode;
        }

        /**
         * On success the seek bar layout is shown when the device is off or mLastWindMode, read
         * when the callback runs, is 3. Then showSelectBtnNoUpload redraws from the sent code, and
         * that redraw sets the bar's visibility again for codes it recognises. On error nothing
         * changes, so the buttons keep their previous look.
         */
        private void sendSpeedMsg(final int windmode) {
            PayloadCallback callback_speed = new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg deviceMsg) {
                    if (!isPowerOn() || mLastWindMode == 3) {
                        mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                    } else {
                        mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    }
                    showSelectBtnNoUpload(windmode);
                }

                @Override
                public void error(ACException e) {

                }
            };
            BaomiCmdUtils.sendMode(mDevice, windmode, callback_speed);
        }

        /**
         * Redraws the buttons only while the device is on; an off device keeps whatever the card
         * showed last.
         */
        public void refreshDeviceStatus() {
            if (isPowerOn())
                fanModeButtonDisplayOfPlusReal();
        }

        /**
         * Reads mode flags in a fixed priority, and the first true one wins: deviceType 2 checks
         * autoMode, sleepMode, tempMode, manualMode; deviceType 1 checks autoMode, strongWindMode,
         * silentMode, manualMode. The match sets mLastWindMode to the code that button sends; when
         * no flag is true every button is grey and mLastWindMode keeps its old value. Other device
         * types grey all four buttons. It ends by stopping the active ripple, so a redraw also
         * ends a tap animation.
         */
        private void fanModeButtonDisplayOfPlusReal() {
            if (mDevice.getAttributes() == null) return;
            // On deviceType 2 the second and third titles are set to the sleeping and temperature
            // strings, and the seek bar is hidden in each of the five branches.
            if ((mDevice.getAttributes().getInt("deviceType")) == 2) {
                mSpeedModeTwoTitle.setText(R.string.sleeping_mode);
                mSpeedModeThreeTitle.setText(R.string.temperature_mode);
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
                } else {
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
                mSpeedModeTwoTitle.setText(R.string.strong_wind_model);
                mSpeedModeThreeTitle.setText(R.string.silent_mode);
                // Seek bar range follows the model: modelType 0x31/0x32 shows 1 to 24 with max 23
                // and hides the second and third buttons; others show 1 to 5 with max 4. In both
                // cases progress is speed minus 1.
                if (mDevice.getAttributes().getInt("modelType") == 0x31 || mDevice.getAttributes().getInt("modelType") == 0x32) {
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
                // hwVersion 109 hides the manual button and the seek bar here; the mode branches
                // below may set the bar's visibility again.
                if (mDevice.getAttributes().getString("hwVersion").equals("109")) {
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
                    mCardSpeedSeekBarLyt.setVisibility(View.VISIBLE);
                    // Progress is windSpeed - 1: windSpeed 5 gives 4. A windSpeed of 0 gives -1,
                    // which ProgressBar clamps to 0.
                    mDeviceSeekBar.setProgress(mDevice.getAttributes().getInt("windSpeed") - 1);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mLastWindMode = 3;
                } else {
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
            if (null != mActiveRipple) {
                mActiveRipple.stopRippleAnimation();
            }
        }

        /**
         * Redraws from a mode code instead of the attributes, so a successful command is shown
         * without waiting for new attributes. deviceType 2 recognises 0, 4, 5 and 3; deviceType 1
         * recognises 0, 2, 1 and 3; any other code or device type leaves the buttons as they were.
         * Only the deviceType 1 manual case shows the seek bar and sets its progress from
         * windSpeed.
         */
        private void showSelectBtnNoUpload(int windmode) {
            if (mDevice.getAttributes().getInt("deviceType") == 2) {
                if (windmode == 0) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_sel);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));

                } else if (windmode == 0x04) {

                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_sel);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));

                } else if (windmode == 0x05) {

                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_sleep_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_humidity_btn_sel);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));

                } else if (windmode == 0x03) {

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
                if (windmode == 0) {
                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_sel);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));

                } else if (windmode == 0x02) {

                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_sel);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));

                } else if (windmode == 0x01) {

                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_sel);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_nor);
                    mCardSpeedSeekBarLyt.setVisibility(View.GONE);
                    mSpeedModeOneTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeTwoTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));
                    mSpeedModeThreeTitle.setTextColor(mContext.getResources().getColor(R.color.card_filter_normal));
                    mSpeedModeFourTitle.setTextColor(mContext.getResources().getColor(R.color.color_device_grey));


                } else if (windmode == 0x03) {

                    mSpeedModeOneImage.setImageResource(R.drawable.card_auto_btn_nor);
                    mSpeedModeTwoImage.setImageResource(R.drawable.card_gale_btn_nor);
                    mSpeedModeThreeImage.setImageResource(R.drawable.card_mute_btn_nor);
                    mSpeedModeFourImage.setImageResource(R.drawable.card_manual_sel);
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


    /**
     * Screen button: each tap sends switchScreen with true. It keeps no state, and a failure shows
     * the offline dialog.
     */
    private class SwitchScreen extends BaseViewCache implements View.OnClickListener {
        private TextView mTvTitle;
        private TextView mTvContent;
        private TextView mTvSwitch;

        public SwitchScreen(int type, int tvtTitle, int tvContent) {
            super(R.layout.view_device_switch_screen, type);
            mTvTitle = findView(this, R.id.tv_title);
            mTvContent = findView(this, R.id.tv_content);
            mTvSwitch = findView(this, R.id.tv_switch_screen);
            mTvTitle.setText(tvtTitle);
            mTvContent.setText(tvContent);
            mTvSwitch.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
            switch (v.getId()) {
                case R.id.tv_switch_screen:
                    // Success does nothing visible; the card has no state to update.
                    BaomiCmdUtils.switchScreen(mDevice, true, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg deviceMsg) {

                        }

                        @Override
                        public void error(ACException e) {
                            new MsgDlg().showInfoDlg(mContext, mRootView, mContext.getString(R
                                            .string.prompt),
                                    mContext.getString(R.string.err_service_offline));
                        }
                    });
                    break;
            }
        }
    }


    /**
     * One class serves all seven toggles, and mCardType picks the command. The listener sends the
     * new checked state to the device; on failure the offline dialog opens, but the switch keeps
     * the user's position until the next refreshView sets it from the attributes.
     */
    private class SwitchViewCache extends BaseViewCache implements View.OnClickListener {
        private Switch mSwitch;
        private TextView mTvTitle;
        private TextView mTvContent;
        private CompoundButton.OnCheckedChangeListener mListener = new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                PayloadCallback callback = new PayloadCallback<ACDeviceMsg>() {
                    @Override
                    public void success(ACDeviceMsg deviceMsg) {
                        Log.e(".........", "" + deviceMsg);
                    }

                    @Override
                    public void error(ACException e) {
                        new MsgDlg().showInfoDlg(mContext, mRootView, mContext.getString(R
                                        .string.prompt),
                                mContext.getString(R.string.err_service_offline));
                    }
                };
                // Kinds not listed send nothing, though the callback is built either way.
                switch (mCardType) {

                    case HOME_CARD_ANION:
                        BaomiCmdUtils.sendAnionCmd(mDevice, isChecked, callback);
                        break;
                    case HOME_CARD_CHILD_LOACK:
                        BaomiCmdUtils.sendChildGuardCmd(mDevice, isChecked, callback);
                        break;
                    case HOME_CARD_SLEEP_SMART:
                        BaomiCmdUtils.sendSleepMode(mDevice, isChecked, callback);
                        break;
                    case HOME_CARD_DEVICE_LIGHT:
                        BaomiCmdUtils.sendLedLight(mDevice, isChecked, callback);
                        break;
                    case HOME_CARD_SOUND_SWITCH:
                        BaomiCmdUtils.sendSound(mDevice, isChecked, callback);
                        break;
                    case HOME_CARD_CHECK_MODE:
                        BaomiCmdUtils.sendDetectionMode(mDevice, isChecked, callback);
                        break;
                    case HOME_CARD_ENJOY_QUIET:
                        BaomiCmdUtils.sendEnjoyModelCmd(mDevice, isChecked, callback);
                        break;
                }


            }
        };

        /**
         * The listener is removed before setChecked and restored after, so matching the switch to
         * the attributes does not send the same value back as a command.
         */
        public void refreshView() {
            mSwitch.setOnCheckedChangeListener(null);
            switch (mCardType) {

                case HOME_CARD_ANION:
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("ioncSwitch"));
                    break;
                case HOME_CARD_CHILD_LOACK:
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("childrenGuard"));
                    break;
                case HOME_CARD_SLEEP_SMART:
                    // Same inversion as in the adapter constructor: only modelType 0x31/0x32 shows
                    // sleepModeSwitch as is.
                    if (getBAOMI3()) {
                        mSwitch.setChecked(mDevice.getAttributes().getBoolean("sleepModeSwitch"));
                    } else {
                        mSwitch.setChecked(!mDevice.getAttributes().getBoolean("sleepModeSwitch"));
                    }
                    break;
                case HOME_CARD_DEVICE_LIGHT:
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("ledSwitch"));
                    break;
                case HOME_CARD_SOUND_SWITCH:
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("soundSwitch"));
                    break;
                case HOME_CARD_CHECK_MODE:
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("detectSwitch"));
                    break;
                case HOME_CARD_ENJOY_QUIET:
                    mSwitch.setChecked(mDevice.getAttributes().getBoolean("enjoyMode"));
                    break;


            }
            mSwitch.setOnCheckedChangeListener(mListener);
        }

        /**
         * All toggles share one layout; the checked state is set before the listener is attached,
         * so construction sends nothing.
         */
        public SwitchViewCache(int type, int titleStr, int contextStr, boolean status) {
            super(R.layout.view_device_card_anion, type);
            mSwitch = findView(this, R.id.sh_status);
            mTvTitle = findView(this, R.id.tv_title);
            mTvContent = findView(this, R.id.tv_content);
            mTvTitle.setText(titleStr);
            mTvContent.setText(contextStr);
            mSwitch.setChecked(status);
            mSwitch.setOnCheckedChangeListener(mListener);

        }

        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
        }
    }

    /**
     * Row with a title, a description and a selected-name label; a tap on the row opens the screen
     * for its kind and does nothing while the device is off. mOldValIdx and mOldIsOpen remember
     * the last displayStatus and panel flag seen by refreshView.
     */
    private class MoreViewCache extends BaseViewCache implements View.OnClickListener {
        TextView tvSelectedName;
        String mSelectedName;
        private int mOldValIdx;
        private boolean mOldIsOpen = false;

        public MoreViewCache(int type, int titleStr, int contentStr, String selectName) {
            super(R.layout.view_device_card_more, type);
            TextView tvTitle = findView(this, R.id.tv_title);
            tvTitle.setText(titleStr);
            TextView tvContent = findView(this, R.id.tv_content);
            tvSelectedName = findView(this, R.id.tv_selected_name);
            mSelectedName = selectName;
            tvSelectedName.setText(mSelectedName);
            // On modelType 0x31/0x32 the reboot row shows a different description string.
            if (type == HOME_CARD_ROBOOT_DEVICE && getBAOMI3()) {
                tvContent.setText(R.string.set_auto_mode_effect);
            } else {
                tvContent.setText(contentStr);
            }

            mRootView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());

            if (!isPowerOn()) return;
            // A kind with no branch below only logs the tap.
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
                // The whole device object goes into the extra, so ActivityRebootSetting receives a
                // marshalled copy rather than this instance.
                intent.putExtra("device", mDevice);
                mContext.startActivity(intent);
            }
        }

        /**
         * Builds the picker list with the same array chain as the adapter constructor and
         * preselects the entry equal to mSelectedName; with no match the picker starts at 0.
         * Example: names A, B, C with C selected preselects index 2. This method sends no command
         * itself; the picker is given the device, and the listener below changes only the label
         * and mSelectedName.
         */
        private void showScreenDlg(ACUserDevice device) {
            final OptionsPickerView ppv = new OptionsPickerView<String>(mContext, device);
            final ArrayList screenShows = new ArrayList<String>();
            String[] display_screen_str;
            int idx = 0;
            if (getHWVersion("10a")) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300b_c_d);
            } else if (getHWVersion("10b")) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300e);

            } else if (getBAOMI3()) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_3);
            } else if (getXINFENG()) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_show_fresh_air);
            } else {
                display_screen_str = new String[]{"PM2.5"};
            }

            for (int i = 0; i < display_screen_str.length; i++) {
                screenShows.add(display_screen_str[i]);
                if (display_screen_str[i].compareTo(mSelectedName) == 0) {
                    idx = i;
                }
            }

            ppv.setPicker(screenShows);
            ppv.setSelectOptions(idx);
            ppv.setCyclic(false);
            ppv.setTitle(mContext.getString(R.string.main_customize_screen_title));
            // options1 of -100 is handled as no new choice: mSelectedName is kept, and only its
            // visibility follows isShowAble. Any other value indexes screenShows and becomes the
            // new mSelectedName. When isShowAble is false the label is emptied but mSelectedName
            // keeps the name, so the next open still preselects it.
            ppv.setOnoptionsSelectListener(new OptionsPickerView.OnOptionsSelectListener() {
                @Override
                public void onOptionsSelect(int options1, int option2, int options3, boolean
                        isShowAble) {
                    //返回的分别是三个级别的选中位置
                    if (options1 == -100) {
                        if (isShowAble) {
                            tvSelectedName.setText(mSelectedName);
                        } else {
                            tvSelectedName.setText("");
                        }
                    } else {
                        mSelectedName = (String) screenShows.get(options1);
                        if (isShowAble) {
                            tvSelectedName.setText(mSelectedName);
                        } else {
                            tvSelectedName.setText("");
                        }
                    }
                }
            });

            ppv.show();
        }


        /**
         * Returns without change when displayStatus and ledPanelSwitch both match the previous
         * call. The first call compares against 0 and false, so a device with displayStatus 0 and
         * the panel off is skipped, keeping the constructor's label.
         */
        public void refreshView() {
            int valIdx = mDevice.getAttributes().getInt("displayStatus");
            if (valIdx == mOldValIdx &&
                    mOldIsOpen == mDevice.getAttributes().getBoolean("ledPanelSwitch")) {
                return;
            }
            mOldValIdx = valIdx;
            mOldIsOpen = mDevice.getAttributes().getBoolean("ledPanelSwitch");
            String[] display_screen_str;
            if (getHWVersion("10a")) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300b_c_d);
            } else if (getHWVersion("10b")) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_1_cmi300e);
            } else if (getBAOMI3()) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_baomi_3);
            } else if (getXINFENG()) {
                display_screen_str = mContext.getResources().getStringArray(R.array.array_screen_show_fresh_air);
            } else {
                display_screen_str = new String[]{"PM2.5"};
            }
            if (mDevice.getAttributes().getBoolean("ledPanelSwitch")) {
                // Same 1-based bounds as the adapter constructor; an out-of-range index with the
                // panel on leaves the previous label and mSelectedName untouched.
                if (display_screen_str.length >= valIdx && valIdx > 0) {
                    mSelectedName = display_screen_str[valIdx - 1];
                    tvSelectedName.setText(mSelectedName);
                }
            } else {
                tvSelectedName.setText("");
            }
        }
    }


    /**
     * Filter card with an upper gauge for filter1 and a lower gauge for filter2. The lower section
     * is visible only for modelType 50 and is hidden again on each redraw for deviceType 2.
     * filterPercentDisplay fills both gauges and may show one-time replacement reminders; the buy
     * button opens a web page, and the change button either resets the filter or opens
     * FilterChangeActivity.
     */
    private class FilterStatusViewCache extends BaseViewCache implements View.OnClickListener {
        /**
         * Sent as the entrance_type extra when the change button opens FilterChangeActivity.
         */
        private int ENTRANCE_LYT = 0x01;
        private TextView mFilterUpTotal;
        private TextView mFilterDownTotal;
        private RoundProgressBar mProgressBarUp;
        private RoundProgressBar mProgressBarDown;
        private TextView mFilteUpTitle;
        private TextView mFilterDownTitle;
        private ImageView mImageUpWarn;
        private ImageView mImageDownWarn;
        private RelativeLayout mDownFilter;
        private View mEmptyView;
        private TextView mTip;

        public FilterStatusViewCache(int type) {
            super(R.layout.view_device_card_filterstatus, type);
            mRootView.findViewById(R.id.buy_filter_btn).setOnClickListener(this);
            mRootView.findViewById(R.id.change_filter_btn).setOnClickListener(this);
            // On modelType 0x31/0x32 the change button and the view_filter view are hidden.
            if (getBAOMI3()) {
                mRootView.findViewById(R.id.change_filter_btn).setVisibility(View.GONE);
                mRootView.findViewById(R.id.view_filter).setVisibility(View.GONE);
            }

            mFilterUpTotal = findView(this, R.id.tv_up_total);
            mFilterDownTotal = findView(this, R.id.tv_down_total);
            mProgressBarUp = findView(this, R.id.rpbar_up_filter);
            mProgressBarDown = findView(this, R.id.rpbar_down_filter);
            mFilteUpTitle = findView(this, R.id.tv_up_title);
            mFilterDownTitle = findView(this, R.id.tv_down_title);
            mImageUpWarn = findView(this, R.id.iv_up_warn);
            mImageDownWarn = findView(this, R.id.iv_down_warn);
            mDownFilter = findView(this, R.id.rlt_down_filter);
            mEmptyView = findView(this, R.id.view);
            mTip = findView(this, R.id.tv_tip);
            // The lower filter section is shown only on modelType 50, the same value getBAOMI3
            // checks as 0x32.
            if (mDevice.getAttributes().getInt("modelType") == 50) {
                mDownFilter.setVisibility(View.VISIBLE);
                mEmptyView.setVisibility(View.VISIBLE);
            } else {
                mDownFilter.setVisibility(View.GONE);
                mEmptyView.setVisibility(View.GONE);
            }

        }

        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
            switch (v.getId()) {
                case R.id.buy_filter_btn:
                    goBuyFilter();
                    break;
                case R.id.change_filter_btn:
                    // deviceType 2 resets after a confirm dialog: confirm calls sendResetFilter
                    // with 100 and dismisses the dialog when the call returns either way, with a
                    // toast on failure; cancel just dismisses. Other device types open
                    // FilterChangeActivity instead.
                    if (getXINFENG()) {
                        MyDialog.Builder builder = new MyDialog.Builder(mContext);
                        builder.setTitle(R.string.prompt);
                        builder.setMessage(R.string.to_reset_the_filter_life);
                        builder.setNegativeButton(R.string.Label_Common_Cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                });
                        builder.setPositiveButton(R.string.confirm,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(final DialogInterface dialog, int which) {
                                        BaomiCmdUtils.sendResetFilter(mDevice, (byte) 100,
                                                new PayloadCallback<ACDeviceMsg>() {
                                                    @Override
                                                    public void success(ACDeviceMsg t) {
                                                        dialog.dismiss();
                                                    }

                                                    @Override
                                                    public void error(ACException e) {
                                                        DlgUtils.showToastMessage(mContext,
                                                                mContext.getString(R.string.reset_filter_failed));
                                                        dialog.dismiss();
                                                    }
                                                }, null);
                                    }
                                });
                        builder.create().show();
                    } else {
                        come2FilterChangeActivity(ENTRANCE_LYT);
                    }
                    break;
            }
        }

        /**
         * Passes the physical device id as did, plus the entrance type.
         */
        private void come2FilterChangeActivity(int entranceType) {
            Intent intent0 = new Intent(mContext, FilterChangeActivity.class);
            intent0.putExtra("did", mDevice.getPhysicalDeviceId());
            intent0.putExtra("entrance_type", entranceType);
            mContext.startActivity(intent0);
        }

        /**
         * Opens WebviewActivity on a fixed shop page, titled with the buy-filter string.
         */
        private void goBuyFilter() {
            Intent intent = new Intent(mContext, WebviewActivity.class);
            intent.putExtra("Start_URL", "https://shop.example/v2/feature/filter");
            intent.putExtra("title", mContext.getString(R.string.btn_filter_buy));
            mContext.startActivity(intent);
        }


        /**
         * Redraws both gauges from attributes. For each filter the name comes from its type code,
         * falling back to a name picked by subdomain when the code is unknown; a name still
         * unknown sets the check tip and forces the percent to 1000. The warning icon shows at 20
         * or below. Reminder dialogs open once per device, guarded by preference flags keyed by
         * the physical device id plus a suffix and set right after showing.
         */
        public void filterPercentDisplay() {
            int filterPercent = mDevice.getAttributes().getInt("filter1Percent");
            int filterType = mDevice.getAttributes().getInt("filter1Type");
            String filterName = getFilterType(filterType);//滤网名称
            // The subdomain fallback runs only when the type code maps to unknown; a known code
            // keeps its own name whatever the subdomain.
            if (filterName.equals(mContext.getString(R.string.unknown_filter))) {//未知
                if (mDevice.getSubDomain().equals("bmi400bg5s3162") ||
                        mDevice.getSubDomain().equals("bmi400bg53162") ||
                        mDevice.getSubDomain().equals("cmi300e") ||
                        mDevice.getSubDomain().equals("aircleanerer2nd")
                        ) { //强制写成雾霾
                    filterName = mContext.getString(R.string.change_filter_haze_title);
                } else if (mDevice.getSubDomain().equals("bmi450a3162") ||
                        mDevice.getSubDomain().equals("bmi450a3080")
                        ) {
                    filterName = mContext.getString(R.string.strong_net_filter);

                } else if (mDevice.getSubDomain().equals("300a")) {
                    filterName = mContext.getString(R.string.haze_removal_filter);

                } else if (mDevice.getSubDomain().equals("aircleanerer1st") ||
                        mDevice.getSubDomain().equals("cmi300b110") ||
                        mDevice.getSubDomain().equals("bmi400c3080")) {
                    filterName = mContext.getString(R.string.change_filter_mother_baby_title);

                } else {
                    filterName = mContext.getString(R.string.unknown_filter);//未知
                }
            }

            //判断
            if (mContext.getString(R.string.unknown_filter).equals(filterName)) {
                // An unknown upper filter asks the user to check the filter, and any named filter
                // asks to clean it; the lower filter may overwrite this tip below.
                mTip.setText(R.string.tips_check_filter);//如果未知提示检查滤芯
            } else {
                mTip.setText(R.string.tips_clean_filter);//默认提示清洗滤芯
            }
            // Forcing 1000 keeps unknown filters out of the warnings: 1000 is above 20, so the
            // icon hides and neither reminder opens, and the gauge receives 1000 as its progress.
            if (filterName.equals(mContext.getString(R.string.unknown_filter))) {
                filterPercent = 1000;
            }
            mProgressBarUp.setProgress(filterPercent);

            // Threshold is inclusive: 21 hides the icon, 20 shows it.
            if (filterPercent > 20) {
                mImageUpWarn.setVisibility(View.GONE);
            } else {
                mImageUpWarn.setVisibility(View.VISIBLE);
            }

            mFilterUpTotal.setText
                    (String.format(mContext.getString(R.string
                                    .detail_filter_total),
                            mDevice.getAttributes().getInt("filter1PM")));
            if (getXINFENG())
                mFilteUpTitle.setText(R.string.fresh_air_filter_set);
            else
                mFilteUpTitle.setText(String.format("%s", filterName)); // XX过滤网

            // The 20% reminder opens once per device: percent 15 shows it and stores the flag, and
            // later refreshes skip it. Its buy button opens the shop page.
            if (filterPercent <= 20 && !PreferencesUtils.getBoolean(mContext, mDevice.getPhysicalDeviceId() + "show_warn_dlg_20", false)) {
                //弹出提示框
                new MsgDlg().showYesNoDlg(mContext, mProgressBarUp, mContext.getString(R.string
                                .filter_replacement_reminder), mContext.getString(R.string.your)
                        + mDevice.getName() + mContext.getString(R.string.please_pay_attention_to_replacement), mContext.getString(R.string.buy_now),
                        mContext.getString(R.string.know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
                                goBuyFilter();
                            }
                        });
                PreferencesUtils.putBoolean(mContext, mDevice.getPhysicalDeviceId() + "show_warn_dlg_20", true);
            }
            // At 0 both reminders are due on the first refresh, since 0 also passes the 20% test,
            // so two dialogs open back to back; each has its own flag.
            if (filterPercent == 0 && !PreferencesUtils.getBoolean(mContext, mDevice.getPhysicalDeviceId() + "show_warn_dlg_0", false)) {
                //弹出提示框
                new MsgDlg().showYesNoDlg(mContext, mProgressBarUp, mContext.getString(R
                                .string.filter_replacement_reminder), mContext.getString(R.string.your)
                        + mDevice.getName() + mContext.getString(R.string.please_pay_attention_to_replacement_0), mContext.getString(R.string.buy_now),
                        mContext.getString(R.string.know), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
                                goBuyFilter();
                            }
                        });
                PreferencesUtils.putBoolean(mContext, mDevice.getPhysicalDeviceId() + "show_warn_dlg_0", true);
            }

            // deviceType 2 hides the lower section on each redraw, even for modelType 50.
            if (mDevice.getAttributes().getInt("deviceType") == 2) {
                mRootView.findViewById(R.id.rlt_down_filter).setVisibility(View.GONE);
            }
            //下面
            filterPercent = mDevice.getAttributes().getInt("filter2Percent");
            // Lower filter, same steps with the filter2 attributes; its tip is written only while
            // the lower section is visible, and the last tip written wins. Example: on modelType
            // 50, an upper named filter (clean tip) with an unknown lower filter ends with the
            // check tip.
            filterType = mDevice.getAttributes().getInt("filter2Type");
            filterName = getFilterType(filterType);//滤网名称
            if (filterName.equals(mContext.getString(R.string.unknown_filter))) {//未知
                if (mDevice.getSubDomain().equals("bmi400bg5s3162") ||
                        mDevice.getSubDomain().equals("bmi400bg53162") ||
                        mDevice.getSubDomain().equals("cmi300e") ||
                        mDevice.getSubDomain().equals("aircleanerer2nd")
                        ) { //强制写成雾霾
                    filterName = mContext.getString(R.string.change_filter_haze_title);
                } else if (mDevice.getSubDomain().equals("bmi450a3162") ||
                        mDevice.getSubDomain().equals("bmi450a3080")) {
                    filterName = mContext.getString(R.string.strong_net_filter);

                } else if (mDevice.getSubDomain().equals("300a")) {
                    filterName = mContext.getString(R.string.haze_removal_filter);

                } else if (mDevice.getSubDomain().equals("aircleanerer1st") ||
                        mDevice.getSubDomain().equals("cmi300b110") ||
                        mDevice.getSubDomain().equals("bmi400c3080")) {
                    filterName = mContext.getString(R.string.change_filter_mother_baby_title);

                } else {
                    filterName = mContext.getString(R.string.unknown_filter);//未知
                    if (mDownFilter.getVisibility() == View.VISIBLE)
                        mTip.setText(R.string.tips_check_filter);//如果未知提示检查滤芯
                }
            }
            //判断
            if (mDownFilter.getVisibility() == View.VISIBLE) {
                if (mContext.getString(R.string.unknown_filter).equals(filterName)) {
                    mTip.setText(R.string.tips_check_filter);//如果未知提示检查滤芯
                } else {
                    mTip.setText(R.string.tips_clean_filter);//默认提示清洗滤芯
                }
            }
            if (filterName.equals(mContext.getString(R.string.unknown_filter))) {
                filterPercent = 1000;
            }
            mProgressBarDown.setProgress(filterPercent);

            if (filterPercent > 20) {
                mImageDownWarn.setVisibility(View.GONE);
            } else {
                mImageDownWarn.setVisibility(View.VISIBLE);
            }

            mFilterDownTotal.setText
                    (String.format(mContext.getString(R.string
                                    .detail_filter_total),
                            mDevice.getAttributes().getInt("filter2PM")));
            if (getXINFENG())
                mFilteUpTitle.setText(mContext.getString(R.string.fresh_air_filter_set));
            else
                mFilterDownTitle.setText(String.format("%s", filterName)); // XX过滤网

            // Lower reminders only for modelType 50, with their own flags down and down_0, so they
            // are tracked apart from the upper ones.
            if (mDevice.getAttributes().getInt("modelType") == 50) {
                if (filterPercent <= 20 && !PreferencesUtils.getBoolean(mContext, mDevice.getPhysicalDeviceId() + "down", false)) {
                    //弹出提示框
                    new MsgDlg().showYesNoDlg(mContext, mProgressBarDown, mContext.getString(R
                                    .string.filter_replacement_reminder), mContext.getString(R.string.your)
                            + mDevice.getName() + mContext.getString(R.string.please_pay_attention_to_replacement), mContext.getString(R.string.buy_now),
                            mContext.getString(R.string.know), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
                                    goBuyFilter();
                                }
                            });
                    PreferencesUtils.putBoolean(mContext, mDevice.getPhysicalDeviceId() + "down", true);
                }
                if (filterPercent == 0 && !PreferencesUtils.getBoolean(mContext, mDevice.getPhysicalDeviceId() + "down_0", false)) {
                    //弹出提示框
                    new MsgDlg().showYesNoDlg(mContext, mProgressBarUp, mContext.getString(R
                                    .string.filter_replacement_reminder), mContext.getString(R.string.your)
                            + mDevice.getName() + mContext.getString(R.string.please_pay_attention_to_replacement_0), mContext.getString(R.string.buy_now),
                            mContext.getString(R.string.know), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
                                    goBuyFilter();
                                }
                            });
                    PreferencesUtils.putBoolean(mContext, mDevice.getPhysicalDeviceId() + "down_0", true);
                }
            }
        }

        /**
         * Multiplies the percent by a per-kind factor: deviceType 2 uses 180, modelType 0x31/0x32
         * returns 100 whatever the percent, and other devices go by type code (1 and 5: 1180; 2,
         * 4, 6 and 7: 360; 3: 180; any other: 10). Example: percent 50 with type 3 gives 9000.
         * Math.floor has no effect because the product is already an int.
         */
        private int getSurplusDays(int filterPercent, int filterType) {
            int filterSurplusDays = 0;
            if (getXINFENG()) {
                filterSurplusDays = (int) (Math.floor(filterPercent * 180));
            } else if (getBAOMI3()) {
                filterSurplusDays = (int) (Math.floor(100));
            } else {
                switch (filterType) {
                    case 1:
                    case 5:
                        filterSurplusDays = (int) (Math.floor(filterPercent * 1180));
                        break;
                    case 2:
                    case 6:
                        filterSurplusDays = (int) (Math.floor(filterPercent * 30 * 12));
                        break;
                    case 3:
                        filterSurplusDays = (int) (Math.floor(filterPercent * 30 * 6));
                        break;
                    case 4:
                    case 7:
                        filterSurplusDays = (int) (Math.floor(filterPercent * 30 * 12));
                        break;
                    default:
                        filterSurplusDays = 10;
                        break;
                }
            }
            return filterSurplusDays;
        }

        /**
         * Maps a filter type code to a name string; several codes share one name, and any code not
         * listed, including 0, gives unknown_filter. Callers detect unknown by comparing against
         * that same string, so the two must stay identical.
         */
        private String getFilterType(int type) {
            String filterType = "";
            switch (type) {
                case 1:
                    filterType = mContext.getString(R.string
                            .change_filter_formaldehyde_title);//甲醛滤网
                    break;
                case 2:
                    filterType = mContext.getString(R.string.change_filter_haze_title);//雾霾滤网
                    break;
                case 3:
                case 8:
                case 9:
                    filterType = mContext.getString(R.string
                            .change_filter_water_title);
                    break;
                case 4:
                case 7:
                    filterType = mContext.getString(R.string
                            .change_filter_mother_baby_title);//母婴级滤网
                    break;
                case 5:
                    filterType = mContext.getString(R.string
                            .change_filter_formaldehyde_title);//甲醛滤网
                    break;
                case 6:
                    filterType = mContext.getString(R.string.change_filter_haze_title);//雾霾滤网
                    break;
                case 101:
                    filterType = mContext.getString(R.string
                            .change_filter_formaldehyde_title);//甲醛滤网
                    break;
                case 102:
                    filterType = mContext.getString(R.string.change_filter_haze_title);//雾霾滤网
                    break;
                case 103:
                    filterType = mContext.getString(R.string
                            .change_filter_mother_baby_title);//母婴级滤网
                    break;
                case 104:
                    filterType = mContext.getString(R.string
                            .change_filter_formaldehyde_title);//甲醛滤网
                    break;
                case 105:
                    filterType = mContext.getString(R.string.change_filter_haze_title);//雾霾滤网
                    break;
                case 106:
                    filterType = mContext.getString(R.string
                            .change_filter_mother_baby_title);//母婴级滤网

                    break;
                default:
                    filterType = mContext.getString(R.string.unknown_filter);//未知类型
                    break;
            }
            return filterType;
        }
    }


    /**
     * Today's-air card: indoor and outdoor PM2.5 values with bar heights, plus a grid of four
     * readings whose sources depend on the hardware.
     */
    private class AirToadyViewCache extends BaseViewCache implements View.OnClickListener {
        private View mViewIndoorPm25;
        private View mViewOutdoorPm25;
        private TextView mIndoorPm25Value;
        private TextView mOutdoorPm25Value;
        private NoScrollGridView mTodayInfoGridView;
        private TodayInfoAdapter mGridViewAdapter;

        //空气质量指数
        public AirToadyViewCache(int type) {
            super(R.layout.view_device_card_airtoday, type);
            mRootView.setOnClickListener(this);
            mViewIndoorPm25 = findView(this, R.id.today_device_pm25_view);
            mViewOutdoorPm25 = findView(this, R.id.today_outdoor_pm25_view);
            mIndoorPm25Value = findView(this, R.id.chart_device_PM25);
            mOutdoorPm25Value = findView(this, R.id.chart_outdoor_PM25);
            mTodayInfoGridView = findView(this, R.id.gridview);
            mTodayInfoGridView.setFocusable(false);
            // The grid adapter is built once with the device and reused; refresh sets it on the
            // grid and feeds it new values.
            mGridViewAdapter = new TodayInfoAdapter(mContext, mDevice);
        }

        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
        }

        /**
         * Both values are clamped to 0..999 for display and bar height.
         */
        public void refresh() {
            int device_pm25 = mDevice.getAttributes().getInt("pm25");
            if (device_pm25 > 999) {
                device_pm25 = 999;
            }
            if (device_pm25 < 0) {
                device_pm25 = 0;
            }
            mIndoorPm25Value.setText(device_pm25 + "");


            int outdoor_pm25 = getOutAqi();
            if (outdoor_pm25 > 999) {
                outdoor_pm25 = 999;
            }
            if (outdoor_pm25 < 0) {
                outdoor_pm25 = 0;
            }
            mOutdoorPm25Value.setText(outdoor_pm25 + "");
            //动态更改大小
            //1到200
            //200到500
            //500到999
            int range = 600;
            // Bar height in dp is value × range / 600. range is 150 when both values are ≤200, 80
            // when both are ≤500 but either is above 200, and 40 otherwise. Examples: 200 at range
            // 150 gives 50 dp, 500 at range 80 gives about 66.7 dp, and 999 at range 40 gives
            // about 66.6 dp. The shrinking scale keeps the tallest bar near 50 to 67 dp, and both
            // bars share one range so they stay comparable.
            if (outdoor_pm25 <= 500 && device_pm25 <= 500) {
                if (outdoor_pm25 <= 200 && device_pm25 <= 200) {
                    //正常
                    range = 150;
                } else {
                    range = 80;
                }
            } else {
                range = 40;
            }
            // Heights are written into the views' existing LayoutParams objects.
            ViewGroup.LayoutParams layoutParams = mViewIndoorPm25.getLayoutParams();
            layoutParams.height = DensityUtils.dip2px(mContext, (float) (device_pm25
                    * ((float) range / 600)));
            layoutParams = mViewOutdoorPm25.getLayoutParams();
            layoutParams.height = DensityUtils.dip2px(mContext, (float) (outdoor_pm25 *
                    ((float) range / 600)));
            mViewIndoorPm25.invalidate();
            mViewOutdoorPm25.invalidate();

            // 设置适配器
            mTodayInfoGridView.setAdapter(mGridViewAdapter);
            // The first grid value depends on the hardware, and the first match wins: tvoc for
            // hwVersion 109, 10a or 222; formaldehyde for 10b, 121, 221 or modelType 49/50; pm25
            // for 220 or 120; co2, with co in place of pm100, for deviceType 2. Because of this
            // order, a deviceType 2 unit reporting hwVersion 10a shows tvoc. For a device matching
            // none, refreshData is not called.
            if (mDevice.getAttributes().getString("hwVersion").equals("109") ||
                    mDevice.getAttributes().getString("hwVersion").equals("10a")) {
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("tvoc"),
                        mDevice.getAttributes().getInt("pm100"),
                        mDevice.getAttributes().getInt("temperature1"),
                        mDevice.getAttributes().getInt("humidity1"));

            } else if (mDevice.getAttributes().getString("hwVersion").equals("10b")
                    || mDevice.getAttributes().getString("hwVersion").equals("121") ||
                    mDevice.getAttributes().getString("hwVersion").equals("121") ||
                    mDevice.getAttributes().getString("hwVersion").equals("221") || mDevice.getAttributes().getInt("modelType") == 49
                    || mDevice.getAttributes().getInt("modelType") == 50) {
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("formaldehyde"),
                        mDevice.getAttributes().getInt("pm100"),
                        mDevice.getAttributes().getInt("temperature1"),
                        mDevice.getAttributes().getInt("humidity1"));

            } else if (mDevice.getAttributes().getString("hwVersion").equals("222")) {
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("tvoc"),
                        mDevice.getAttributes().getInt("pm100"),
                        mDevice.getAttributes().getInt("temperature1"),
                        mDevice.getAttributes().getInt("humidity1"));


            } else if (mDevice.getAttributes().getString("hwVersion").equals("220")
                    || mDevice.getAttributes().getString("hwVersion").equals("120")) {
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("pm25"),
                        mDevice.getAttributes().getInt("pm100"),
                        mDevice.getAttributes().getInt("temperature1"),
                        mDevice.getAttributes().getInt("humidity1"));


            } else if (mDevice.getAttributes().getInt("deviceType") == 2) {//新风机
                mGridViewAdapter.refreshData(mDevice.getAttributes().getInt("co2"),
                        mDevice.getAttributes().getInt("co"),
                        mDevice.getAttributes().getInt("temperature1"),
                        mDevice.getAttributes().getInt("humidity1"));

            }

        }

        /**
         * The outdoor value comes from the adapter's weather field rather than from the device.
         */
        private int getOutAqi() {
            return mCurrentWeatherPm25;
        }
    }


    /**
     * Unbind row; clickEnable blocks repeat taps while its confirm dialog is open.
     */
    private class TextViewCache extends BaseViewCache implements View.OnClickListener {

        private boolean clickEnable = true;

        public TextViewCache(int type, int titleStr) {
            super(R.layout.view_device_card_textview, type);
            TextView tvTitle = (TextView) mRootView.findViewById(R.id.tv_title);
            tvTitle.setText(titleStr);
            mRootView.setOnClickListener(this);
            mRootView.findViewById(R.id.tv_title).setOnClickListener(this);
        }


        @Override
        public void onClick(View v) {
            Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
            // Only the unbind kind reacts, and only while clickEnable is true; the flag goes false
            // before the dialog opens.
            if (mCardType == HOME_CARD_UNBIND_DEVICE && clickEnable) {
                clickEnable = false;
                unbindDevice();
            }
        }

        /**
         * Owners and shared users get different dialog text but send the same unbindDevice message
         * with the device id. On success both notify app observers with code 1 and the id of
         * DeviceManager's current device. The owner path also treats error code 3802 like success;
         * other errors show the unbind-failed toast.
         */
        private void unbindDevice() {
            MsgDlg dlg = new MsgDlg();
            //如果是主人
            if (mDevice.getOwner() == AC.accountMgr().getUserId()) {
                dlg.showYesNoDlg(mContext, mRootView.findViewById(R.id.tv_title), mContext.getString(R.string.main_device_unbind_title),
                        mContext.getString(R.string.tips_unbundling_the_device), mContext.getString(R.string.Label_Common_Ok), mContext.getString(R.string.Label_Common_Cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
                                clickEnable = true;
                                ACMsg msg = new ACMsg();
                                msg.setName("unbindDevice");
                                msg.put("deviceId", mDevice.deviceId);
                                // The observer notification uses DeviceManager.getCurDevice, not
                                // mDevice, for the device id.
                                AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
                                    @Override
                                    public void success(ACMsg msg) {
                                        AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        if (e.getErrorCode() == 3802) {
                                            AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                                            return;
                                        }
                                        DlgUtils.showToast(mContext, R.string.err_unbind_device);
                                    }
                                });

                            }
                        }, new PopupWindow.OnDismissListener() {
                            // clickEnable is restored when the dialog is dismissed; the owner path
                            // also restores it when the user confirms.
                            @Override
                            public void onDismiss() {
                                clickEnable = true;
                            }
                        });
            } else {
                //如果不是主人
                dlg.showYesNoDlg(mContext, mRootView.findViewById(R.id.tv_title), mContext.getString(R.string.main_device_unbind_title),
                        mContext.getString(R.string.tips_unbundling_the_device_1), mContext.getString(R.string.Label_Common_Ok), mContext.getString(R.string.Label_Common_Cancel), new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Log.i("BaomiCmdUtils", "onclick view.getId()=" + v.getId());
                                ACMsg msg = new ACMsg();
                                msg.setName("unbindDevice");
                                msg.put("deviceId", mDevice.deviceId);
                                AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
                                    @Override
                                    public void success(ACMsg msg) {
                                        AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                                    }

                                    @Override
                                    public void error(ACException e) {
                                        DlgUtils.showToast(mContext, R.string.err_unbind_device);
                                    }
                                });
                            }

                        }, new PopupWindow.OnDismissListener() {
                            @Override
                            public void onDismiss() {
                                clickEnable = true;
                            }
                        });
            }

        }


        /**
         * Sends deviceAliasDelete for DeviceManager's current device rather than mDevice; success
         * notifies observers with code 1, and failure shows the offline toast.
         */
        private void deleteNickName() {
            ACMsg msg = new ACMsg();
            msg.setName("deviceAliasDelete");
            msg.put("deviceId", DeviceManager.getCurDevice().deviceId);
            AC.sendToServiceWithoutSign("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
                @Override
                public void success(ACMsg msg) {
                    AppObserverUtils.notifyDataChange(1, null, DeviceManager.getCurDevice().deviceId);
                }

                @Override
                public void error(ACException e) {
                    DlgUtils.showToast(mContext, R.string.err_service_offline);

                }
            });
        }


    }


}
