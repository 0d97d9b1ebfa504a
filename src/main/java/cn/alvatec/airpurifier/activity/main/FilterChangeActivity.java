/*
 * Runs a filter-replacement wizard inside one activity, showing one page fragment at a time in the
 * container. onCreate picks the first page and adds it, and each page moves forward through
 * changeFragment, which passes the shared argument Bundle on and puts the change on the back stack
 * so the back button returns to the previous page. The page fragments are static nested classes:
 * they share state through the activity's static fields, such as the device and the chosen filter
 * code, and reach their sibling page instances through getFilterChangeActivity. The type-selection
 * page sends the reset command to the device. The numbered step pages show instructions whose text
 * and picture depend on the "filterType" and "fromWash" arguments.
 */
package cn.alvatec.airpurifier.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.view.CircleProgressViewFilterWithAnimation;
import cn.alvatec.airpurifier.activity.fragment.view.FilterChangeCompleteDialog;
import cn.alvatec.airpurifier.activity.fragment.view.ShowStepsViewGroup;
import cn.alvatec.airpurifier.activity.fragment.view.utils.CommonUtils;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.ColatoriumType;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MyDialog;
import yx.com.common.view.BaseActivity;

/**
 *   activity for change filter
 */

public class FilterChangeActivity extends BaseActivity {
    public static final  int FROM_DEVICE_DETAIL = 1;
    public static final  String ENTRANCE_TYPE = "entrance_type";
    /**
     * Key under which onCreate stores the physical device id in the shared Bundle; the step pages
     * read it back with getString.
     */
    public static final  String PARAM_DEVICE_DID = "did";
    /**
     * Passed as the operation argument on every forward move made through changeFragment.
     */
    private static final int NEXT_CLICK = 2;
    private static final String TAG = FilterChangeActivity.class.getSimpleName();
    private static int mRunCount;
    /**
     * Whole seconds since the epoch, taken in onCreate on a fresh start only.
     */
    private static int mSettingId;
    /**
     * The device's "filter1Percent" attribute converted to text, for example 37 becomes "37".
     */
    private static String mFilterPercent;
    /**
     * Filter code that is sent with the reset command. onCreate sets it to 0, and
     * refreshSelectionBox sets it to 1 to 4. It is static so that the static nested fragments can
     * read it without holding an activity reference.
     */
    private static int mFilterTypeChosen;
    /**
     * Extras of the launching Intent. They become the first page's arguments, and changeFragment
     * hands them on to each later page, so keys written on one page, such as "fromWash", are seen
     * by the pages after it.
     */
    private Bundle mBundleData;

    /**
     * Each page is created once per activity instance and reused whenever the wizard returns to
     * it, so changeFragment sets fresh arguments on an existing object instead of building a new
     * page.
     */
    private Fragment fragmentChooseFilterType = new ChooseFilterTypeFragment();
    private Fragment changeFilterStepOne = new StepOneFragment();
    private Fragment changeFilterStepTwo = new StepTwoFragment();
    private Fragment changeFilterStepThree = new StepThreeFragment();
    private Fragment changeFilterStepFour = new StepFourFragment();
    private Fragment changeFilterStepComplete = new StepCompleteFragment();
    private Fragment washFilterRemainFragment = new WashFilterRemainFragment();
    private Fragment washFilterWarningFragment = new WashFilterWarningFragment();
    private Fragment stepWashThreeFragment = new StepWashThreeFragment();

    /**
     * This is assigned only on a fresh start in onCreate. After a restore it keeps whatever an
     * earlier instance in the same process stored. When it is null, the reset sends to the
     * current device.
     */
    private static ACUserDevice mDevice;
    /**
     * 切换页面时传入的来源页面标识
     */
    private static int PAGESOURCE_STEP_CHOOSE = 11;
    private static int PAGESOURCE_WASH_REMAIN = 12;
    private static int PAGESOURCE_WASH_WARNING = 13;
    private static int PAGESOURCE_STEP_ONE = 14;
    private static int PAGESOURCE_STEP_TWO = 15;
    private static int PAGESOURCE_STEP_THREE = 16;
    private static int PAGESOURCE_STEP_FOUR = 17;
    private static int PAGESOURCE_STEP_COMPLETE = 18;
    private static int PAGESOURCE_STEP_WASH_THREE = 19;
    /**
     * 各页面的 id
     */
    private static int PAGEID_STEP_CHOOSE = 8;
    private static int PAGEID_WASH_REMAIN = 9;
    private static int PAGEID_WASH_WARNING = 10;
    private static int PAGEID_STEP_ONE = 11;
    private static int PAGEID_STEP_TWO = 12;
    private static int PAGEID_STEP_THREE = 13;
    private static int PAGEID_STEP_FOUR = 14;
    private static int PAGEID_STEP_COMPLETE = 15;
    private static int PAGEID_DIALOG = 16;
    private static int PAGEID_STEP_WASH_THREE = 17;
    /**
     * Active only between onResume and onPause. It reacts to the system broadcast sent when system
     * dialogs close.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                // The "reason" extra carries the system's cause for closing dialogs; the checks
                // below tell the home key apart from the recent-apps button.
                String reason = intent.getStringExtra("reason");
                if (reason != null) {
                    if (!reason.equals("homekey")) {
                        // 点击最近使用
                        if (reason.equals("recentapps")) {

                        }
                    }
                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before go2EachStep, because the transaction adds the page into
        // R.id.container from this layout.
        setContentView(R.layout.activity_colatorium_change);
        // Reset on every creation, restores included, because the static field can still hold a
        // choice from an earlier run in the same process.
        mFilterTypeChosen = 0;
        // After a restore the FragmentManager brings back the page that was showing, so adding a
        // start page again would put a second page in the container.
        if (savedInstanceState == null) {
            // Integer division drops the milliseconds, for example 5250 ms gives 5.
            mSettingId = (int) (System.currentTimeMillis() / 1000L);
            // The lines below dereference this result, so a current device must be set in
            // DeviceManager before this activity starts.
            mDevice = DeviceManager.getCurDevice();
            String did = mDevice.getPhysicalDeviceId();
            mFilterPercent = String.valueOf(mDevice.getAttributes().getInt("filter1Percent"));
            // getExtras returns null when the Intent carries no extras, and the putInt below needs
            // a Bundle, so the launching Intent must carry at least one extra.
            mBundleData = getIntent().getExtras();
            // The type is fixed here, so the WASHABLE test below is false and the chooser page is
            // added as the first page.
            ColatoriumType filterType = ColatoriumType.FORMALDEHYDE;

            // The step pages read this key to pick their texts and pictures. The chooser's
            // selection is written to mFilterTypeChosen, not to this key.
            mBundleData.putInt("filterType", 0);
            mBundleData.putString(PARAM_DEVICE_DID, did);
            if (ColatoriumType.WASHABLE.equals(filterType)) {
                go2EachStep(washFilterRemainFragment);
            } else {
                go2EachStep(fragmentChooseFilterType);
            }
        }
        // Runs on both fresh and restored creation, unlike the setup above.
        setTitle(R.string.title_change_colatorium);
    }

    /**
     * Uses add without a back stack entry, so pressing back on the first page leaves the activity
     * instead of showing an empty container.
     */
    private void go2EachStep(Fragment fragment) {
        fragment.setArguments(mBundleData);
        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragment.getClass().getName()).commit();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every page in the container extends BaseFilterChangeFragment, so this cast holds for any
        // page the wizard shows; the lookup returns null before the first transaction has run.
        BaseFilterChangeFragment currentFragment = (BaseFilterChangeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
        if (currentFragment != null) {
            currentFragment.onKeyDown(keyCode, event);
        }
        // The fragment cannot consume the key: super always runs afterwards and decides the return
        // value.
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume() {
        // Registered here and unregistered in onPause so the calls stay paired and the receiver
        // only listens while the activity is in the foreground.
        registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
        super.onResume();
    }

    @Override
    protected void onPause() {
        unregisterReceiver(mReceiver);
        super.onPause();
    }

    /**
     * Opens AddDeviceActivity with the "AddDeviceUnAuth" and "setPasswd" flags set.
     */
    private void showWrongDevicePasswordDialog() {

        Intent i = new Intent(this, AddDeviceActivity.class);
        i.putExtra("AddDeviceUnAuth", true);
        i.putExtra("setPasswd", true);
        startActivity(i);
    }

    @Override
    protected void onDestroy() {

        super.onDestroy();

    }

    /**
     * Lets the user choose one of four filter kinds. Each kind has a box image and a chosen mark,
     * and exactly one kind is shown as selected after a match in refreshSelectionBox. Next asks
     * for confirmation and then sends the reset with mFilterTypeChosen.
     */
    public static class ChooseFilterTypeFragment extends BaseFilterChangeFragment {
        private ImageView formaldehydeSelectionBox;
        private ImageView formaldehydeSelectionChosen;
        private ImageView hazeSelectionBox;
        private ImageView hazeSelectionChosen;
        private ImageView waterSelectionBox;
        private ImageView waterSelectionChosen;
        private ImageView motherBabySelectionBox;
        private ImageView motherBabySelectionChosen;
        private boolean washSource;
        /**
         * The enum value matching the row currently shown as selected.
         */
        private ColatoriumType type;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_filter_choose_filter_type;
        }

        @Override
        protected void initView(View view) {
            View hazeFilterLyt = CommonUtils.getView(view, R.id.haze_filter_lyt);
            hazeFilterLyt.setOnClickListener(this);
            View formaldehydeFilterLyt = CommonUtils.getView(view, R.id.formaldehyde_filter_lyt);
            formaldehydeFilterLyt.setOnClickListener(this);
            View waterFilterLyt = CommonUtils.getView(view, R.id.water_filter_lyt);
            waterFilterLyt.setOnClickListener(this);
            View motherBabyFilterLyt = CommonUtils.getView(view, R.id.mother_baby_filter_lyt);
            motherBabyFilterLyt.setOnClickListener(this);
            Button btnNext = (Button) CommonUtils.getView(view, R.id.next_step);
            btnNext.setOnClickListener(this);
            hazeSelectionBox = (ImageView) CommonUtils.getView(view, R.id.haze_filter_selection_box);
            formaldehydeSelectionBox = (ImageView) CommonUtils.getView(view, R.id.formaldehyde_filter_selection_box);
            waterSelectionBox = (ImageView) CommonUtils.getView(view, R.id.water_filter_selection_box);
            motherBabySelectionBox = (ImageView) CommonUtils.getView(view, R.id.mother_baby_filter_selection_box);
            hazeSelectionChosen = (ImageView) CommonUtils.getView(view, R.id.haze_filter_filter_chosen);
            formaldehydeSelectionChosen = (ImageView) CommonUtils.getView(view, R.id.formaldehyde_filter_chosen);
            waterSelectionChosen = (ImageView) CommonUtils.getView(view, R.id.water_filter_chosen);
            motherBabySelectionChosen = (ImageView) CommonUtils.getView(view, R.id.mother_baby_chosen);
        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_CHOOSE;
        }

        @Override
        public void onResume() {
            super.onResume();

            // Every return to this page selects the device's current type again, replacing any row
            // the user tapped before leaving. getCurColatoriumType must not return null here.
            ColatoriumType colatoriumType = DeviceManager.getCurColatoriumType();
            refreshSelectionBox(colatoriumType.intValue());
            // Read from the shared arguments, where WashFilterRemainFragment puts it before moving
            // on.
            washSource = getArguments().getBoolean("fromWash");
        }

        /**
         * Maps a type value to one selected row and a filter code: NORMAL selects the formaldehyde
         * row with code 1, FORMALDEHYDE selects the haze row with code 2, WASHABLE selects the
         * water row with code 3, and MOTHER_AND_BABY selects the mother-baby row with code 4. A
         * value that matches none leaves the views, type and code as they were.
         */
        private void refreshSelectionBox(int filterType) {
            if (filterType == ColatoriumType.NORMAL.intValue()) {
                setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, true);
                setChange(hazeSelectionBox, hazeSelectionChosen, false);
                setChange(waterSelectionBox, waterSelectionChosen, false);
                setChange(motherBabySelectionBox, motherBabySelectionChosen, false);
                type = ColatoriumType.NORMAL;
                // These codes 1 to 4 are what sendResetFilter receives as the filter type.
                mFilterTypeChosen = 1;
            } else if (filterType == ColatoriumType.FORMALDEHYDE.intValue()) {
                setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, false);
                setChange(hazeSelectionBox, hazeSelectionChosen, true);
                setChange(waterSelectionBox, waterSelectionChosen, false);
                setChange(motherBabySelectionBox, motherBabySelectionChosen, false);
                type = ColatoriumType.FORMALDEHYDE;
                mFilterTypeChosen = 2;
            } else if (filterType == ColatoriumType.WASHABLE.intValue()) {
                setChange(hazeSelectionBox, hazeSelectionChosen, false);
                setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, false);
                setChange(waterSelectionBox, waterSelectionChosen, true);
                setChange(motherBabySelectionBox, motherBabySelectionChosen, false);
                type = ColatoriumType.WASHABLE;
                mFilterTypeChosen = 3;
            } else if (filterType == ColatoriumType.MOTHER_AND_BABY.intValue()) {
                setChange(hazeSelectionBox, hazeSelectionChosen, false);
                setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, false);
                setChange(waterSelectionBox, waterSelectionChosen, false);
                setChange(motherBabySelectionBox, motherBabySelectionChosen, true);
                type = ColatoriumType.MOTHER_AND_BABY;
                mFilterTypeChosen =4;
            }
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.haze_filter_lyt:
                    // Rows and types are paired here the same way refreshSelectionBox pairs them,
                    // so the haze row stands for FORMALDEHYDE and the formaldehyde row for NORMAL;
                    // change both places together.
                    refreshSelectionBox(ColatoriumType.FORMALDEHYDE.intValue());
                    break;
                case R.id.formaldehyde_filter_lyt:
                    refreshSelectionBox(ColatoriumType.NORMAL.intValue());
                    break;
                case R.id.water_filter_lyt:
                    refreshSelectionBox(ColatoriumType.WASHABLE.intValue());
                    break;
                case R.id.mother_baby_filter_lyt:
                    refreshSelectionBox(ColatoriumType.MOTHER_AND_BABY.intValue());
                    break;
                case R.id.next_step:
                    // The confirmation dialog is the only way the reset is sent. Cancel closes the
                    // whole wizard without sending anything.
                    MyDialog.Builder builder = new MyDialog.Builder(getActivity());
                    builder.setTitle("提示");
                    builder.setMessage("是否重置滤网寿命");
                    builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            getActivity().finish();
                        }
                    });

                    builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Falls back to the current device when the static mDevice is null,
                            // for example when a restore happened in a new process. The code sent
                            // is whatever mFilterTypeChosen holds when the user confirms.
                            BaomiCmdUtils.sendResetFilter(mDevice != null ? mDevice : DeviceManager.getCurDevice(), mFilterTypeChosen, new PayloadCallback<ACDeviceMsg>() {
                                @Override
                                public void success(ACDeviceMsg acDeviceMsg) {
                                    // The reply can arrive after the fragment has been detached;
                                    // getActivity is then null and the toast or finish would fail.
                                    if (getActivity() == null)
                                        return;
                                    DlgUtils.showToastMessage(getActivity(), "重置滤网成功");
                                    // Stops the dialog from being dismissed and the activity
                                    // finished a second time when it is already closing.
                                    if (getActivity().isFinishing()) {
                                        return;
                                    }
                                    dialog.dismiss();
                                    getActivity().finish();
                                }

                                @Override
                                public void error(ACException e) {
                                    // On failure the dialog stays open, so the user can confirm
                                    // again to retry.
                                    if (getActivity() != null)
                                        DlgUtils.showToastMessage(getActivity(), "重置滤网失败，请重试或联系供应商！");
                                }
                            }, new PayloadCallback<ACMsg>() {
                                @Override
                                public void success(ACMsg acMsg) {
                                }

                                @Override
                                public void error(ACException e) {

                                }
                            });
                        }
                    });
                    builder.create().show();
                    break;
            }
        }

        /**
         * true shows the selected box image and makes the mark visible. false shows the unselected
         * image and removes the mark from layout with GONE.
         */
        private void setChange(ImageView view, ImageView chosen, boolean status) {
            if (status) {
                view.setImageResource(R.drawable.filter_type_sel);
                chosen.setVisibility(View.VISIBLE);
            } else {
                view.setImageResource(R.drawable.filter_type_unsel);
                chosen.setVisibility(View.GONE);
            }
        }
    }

    /**
     * First instruction page. The step indicator has 5 steps on the washable path, when "fromWash"
     * is true, and 4 steps otherwise.
     */
    public static class StepOneFragment extends BaseFilterChangeFragment {

        private boolean fromWash;
        private TextView title;
        private ImageView mImageView;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_filter_step_one;
        }

        @Override
        protected void initView(View view) {
            // The base onCreateView calls initView first and then sets did from the current
            // device, so the value read here is replaced right after this method returns.
            did = getArguments().getString(PARAM_DEVICE_DID);
            int filterType = getArguments().getInt("filterType");
            ShowStepsViewGroup steps = (ShowStepsViewGroup) CommonUtils.getView(view, R.id.step_pic_lyt);
            fromWash = getArguments().getBoolean("fromWash");
            if (fromWash) {
                steps.setMax(5);
            } else {
                steps.setMax(4);
            }
            steps.changeStep(1);
            TextView btnBuy = (TextView) view.findViewById(R.id.buy_colatorium);
            btnBuy.setOnClickListener(this);
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            title = (TextView) CommonUtils.getView(view, R.id.step_one_content);
            mImageView = (ImageView) CommonUtils.getView(view, R.id.step_one_show);
            setTitleAndImage(filterType);
        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_ONE;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    // Both branches open step two; they differ only in the source tag passed
                    // along.
                    if (fromWash) {
                        changeFragment(getFilterChangeActivity().changeFilterStepTwo, PAGESOURCE_WASH_REMAIN, NEXT_CLICK);
                    } else {
                        changeFragment(getFilterChangeActivity().changeFilterStepTwo, PAGESOURCE_STEP_CHOOSE, NEXT_CLICK);
                    }
                    break;
            }
        }

        /**
         * Only WASHABLE and MOTHER_AND_BABY change the text; any other value keeps the layout's
         * default text. The image is never changed here.
         */
        private void setTitleAndImage(int filterType) {
            if (filterType == ColatoriumType.WASHABLE.intValue()) {
                title.setText(R.string.change_filter_step_one_content_washable);
            } else if (filterType == ColatoriumType.MOTHER_AND_BABY.intValue()) {
                title.setText(R.string.change_filter_step_one_content_mother_baby);
            }
        }
    }

    public static class StepTwoFragment extends BaseFilterChangeFragment {

        private ImageView image;
        private TextView title;
        /**
         * Shadows the activity's static mDevice inside this class. Here it holds the device looked
         * up by did.
         */
        private ACUserDevice mDevice;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_filter_step_two;
        }

        @Override
        protected void initView(View view) {
            int filterType = getArguments().getInt("filterType");
            did = getArguments().getString(PARAM_DEVICE_DID);
            mDevice = DeviceManager.findDevice(did);
            ShowStepsViewGroup steps = (ShowStepsViewGroup) CommonUtils.getView(view, R.id.step_pic_lyt);
            boolean fromWash = getArguments().getBoolean("fromWash");
            if (fromWash) {
                steps.setMax(5);
            } else {
                steps.setMax(4);
            }
            steps.changeStep(2);
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            Button btnBackOff = (Button) CommonUtils.getView(view, R.id.back_off);
            btnBackOff.setOnClickListener(this);
            title = (TextView) CommonUtils.getView(view, R.id.step_one_content);
            image = (ImageView) CommonUtils.getView(view, R.id.step_one_show);
            setTitleAndImage(filterType);
        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_TWO;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.back_off:
                    onBack();
                    break;
                case R.id.next_step:
                    // Read again at click time from the shared arguments instead of being kept
                    // from initView.
                    boolean fromWash = getArguments().getBoolean("fromWash");
                    if (fromWash) {
                        // On the washable path the wizard inserts the washing page between steps
                        // two and three.
                        changeFragment(getFilterChangeActivity().stepWashThreeFragment, PAGESOURCE_STEP_ONE, NEXT_CLICK);
                    } else {
                        changeFragment(getFilterChangeActivity().changeFilterStepThree, PAGESOURCE_STEP_ONE, NEXT_CLICK);
                    }
                    break;
            }
        }

        /**
         * FORMALDEHYDE changes only the picture, WASHABLE changes both text and picture, and
         * MOTHER_AND_BABY changes only the text. Other values keep the layout defaults.
         */
        private void setTitleAndImage(int filterType) {
            if (filterType == ColatoriumType.FORMALDEHYDE.intValue()) {
                image.setImageResource(R.drawable.ch4_step2);
            } else if (filterType == ColatoriumType.WASHABLE.intValue()) {
                title.setText(R.string.change_filter_step_two_content_washable);
                image.setImageResource(R.drawable.washable_step2);
            } else if (filterType == ColatoriumType.MOTHER_AND_BABY.intValue()) {
                title.setText(R.string.change_filter_step_two_content_mother_baby);
            }
        }
    }

    /**
     * On the washable path this page follows the washing page, so it shows step 4 of 5; otherwise
     * it follows step two and shows step 3 of 4.
     */
    public static class StepThreeFragment extends BaseFilterChangeFragment {

        private ImageView image;
        private boolean fromWash;
        private TextView title;
        private ACUserDevice mDevice;
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_filter_step_three;
        }

        @Override
        protected void initView(View view) {
            ShowStepsViewGroup steps = (ShowStepsViewGroup) CommonUtils.getView(view, R.id.step_pic_lyt);
            int filterType = getArguments().getInt("filterType");
            fromWash = getArguments().getBoolean("fromWash");
            if (fromWash) {
                steps.setMax(5);
                steps.changeStep(4);
            } else {
                steps.setMax(4);
                steps.changeStep(3);
            }
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            Button btnBackOff = (Button) CommonUtils.getView(view, R.id.back_off);
            btnBackOff.setOnClickListener(this);
            did = getArguments().getString(PARAM_DEVICE_DID);
            mDevice = DeviceManager.findDevice(did);
            title = (TextView) CommonUtils.getView(view, R.id.step_one_content);
            image = (ImageView) CommonUtils.getView(view, R.id.step_one_show);
            setTitleAndImage(filterType);
        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_THREE;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    if (fromWash) {
                        changeFragment(getFilterChangeActivity().changeFilterStepFour, PAGESOURCE_STEP_WASH_THREE, NEXT_CLICK);
                    } else {
                        changeFragment(getFilterChangeActivity().changeFilterStepFour, PAGESOURCE_STEP_TWO, NEXT_CLICK);
                    }
                    break;
                case R.id.back_off:
                    onBack();
                    break;
            }
        }

        /**
         * WASHABLE and MOTHER_AND_BABY set both text and picture, and FORMALDEHYDE sets only the
         * picture.
         */
        private void setTitleAndImage(int filterType) {
            if (filterType == ColatoriumType.FORMALDEHYDE.intValue()) {
                image.setImageResource(R.drawable.ch4_step3);
            } else if (filterType == ColatoriumType.WASHABLE.intValue()) {
                title.setText(R.string.change_filter_step_three_content_washable);
                image.setImageResource(R.drawable.washable_step3);
            } else if (filterType == ColatoriumType.MOTHER_AND_BABY.intValue()) {
                title.setText(R.string.change_filter_step_three_content_mother_baby);
                image.setImageResource(R.drawable.mother_baby_step3);
            }
        }
    }

    /**
     * Last instruction page. It shows step 5 of 5 on the washable path and 4 of 4 otherwise, and
     * Next leads to the completion page.
     */
    public static class StepFourFragment extends BaseFilterChangeFragment {


        private TextView mTextView;

        private ImageView mImageView;

        private ACUserDevice mDevice;


        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_filter_step_four;
        }

        @Override
        protected void initView(View view) {
            ShowStepsViewGroup steps = (ShowStepsViewGroup) CommonUtils.getView(view, R.id.step_pic_lyt);
            int filterType = getArguments().getInt("filterType");
            boolean fromWash = getArguments().getBoolean("fromWash");
            did = getArguments().getString(PARAM_DEVICE_DID);
            mDevice = DeviceManager.findDevice(did);
            if (fromWash) {
                steps.setMax(5);
                steps.changeStep(5);
            } else {
                steps.setMax(4);
                steps.changeStep(4);
            }
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            Button btnBackOff = (Button) CommonUtils.getView(view, R.id.back_off);
            btnBackOff.setOnClickListener(this);
            mTextView = (TextView) CommonUtils.getView(view, R.id.step_one_content);
            mImageView = (ImageView) CommonUtils.getView(view, R.id.step_one_show);
            setTitleAndImage(filterType);
        }

        /**
         * The filterType argument is not consulted, so every filter kind gets the same picture and
         * text here.
         */
        private void setTitleAndImage(int filterType) {
            mImageView.setImageResource(R.drawable.filter_replace_b2_setp4);
            mTextView.setText(R.string.change_filter_step_four_content_b2);
        }


        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_FOUR;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    changeFragment(getFilterChangeActivity().changeFilterStepComplete, PAGESOURCE_STEP_THREE, NEXT_CLICK);
                    break;
                case R.id.back_off:
                    onBack();
                    break;
            }
        }


    }

    /**
     * Completion page. Next opens FilterChangeCompleteDialog, and confirming it reveals the
     * progress prompt with the resetting text. A non-null dialog field means the dialog was opened
     * after the last onResume.
     */
    public static class StepCompleteFragment extends BaseFilterChangeFragment {
        private FilterChangeCompleteDialog mFilterChangeCompleteDialog;
        private ACUserDevice mDevice;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_filter_complete;
        }

        @Override
        protected void initView(View view) {
            // Takes the current device instead of looking one up by did as the step pages do.
            mDevice = DeviceManager.getCurDevice();
            TextView tvTitle = (TextView) view.findViewById(R.id.tv_common_titles);
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            // Kept hidden until the user confirms in the completion dialog, when showPromptLayout
            // makes it visible.
            view.findViewById(R.id.prompt_layout).setVisibility(View.GONE);
            ImageView img = (ImageView) view.findViewById(R.id.filter_change_icon_view);
            img.setImageResource(R.drawable.device_step2_type1);
        }

        /**
         * Looks views up through mRootView, so it may only run after onCreateView has inflated the
         * page.
         */
        private void showPromptLayout() {
            View promptLayout = mRootView.findViewById(R.id.prompt_layout);
            View progress = mRootView.findViewById(R.id.progress);
            TextView txtState = (TextView) mRootView.findViewById(R.id.txt_state);


            progress.setVisibility(View.VISIBLE);
            txtState.setText(R.string.colatorium_reseting);

            promptLayout.setVisibility(View.VISIBLE);

        }

        private void showWrongDevicePasswordDialog() {

            Intent i = new Intent(getActivity(), AddDeviceActivity.class);
            i.putExtra("AddDeviceUnAuth", true);
            i.putExtra("setPasswd", true);
            startActivity(i);
        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_COMPLETE;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    showFilterDialog();

                    break;

            }
        }

        @Override
        public void onResume() {
            super.onResume();
            // Cleared on each resume so that keys reach the base handler again once the page is
            // back in front.
            mFilterChangeCompleteDialog = null;
        }

        @Override
        public void onKeyDown(int keyCode, KeyEvent event) {
            // Keys are passed on only while no completion dialog has been opened since the last
            // resume.
            if (mFilterChangeCompleteDialog == null) {
                super.onKeyDown(keyCode, event);
            }

        }

        private void showFilterDialog() {
            mFilterChangeCompleteDialog = new FilterChangeCompleteDialog(getActivity(), 100);
            mFilterChangeCompleteDialog.show();
            mFilterChangeCompleteDialog.setOnClickBtnListener(new FilterChangeCompleteDialog.IDialogListener() {
                @Override
                public void onPos() {
                    showPromptLayout();


                }

                @Override
                public void onNev() {


                }
            });
        }


    }

    /**
     * Washable-filter notice shown as the start page when the filter is WASHABLE. Next starts the
     * washing path, and the other link goes to the type chooser.
     */
    public static class WashFilterRemainFragment extends BaseFilterChangeFragment {
        CircleProgressViewFilterWithAnimation circleView;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_wash_filter_notic;
        }

        @Override
        protected void initView(View view) {
            DeviceManager.getCurDevice();
            circleView = (CircleProgressViewFilterWithAnimation) CommonUtils.getView(view, R.id.circle_view);

            // The circle is scaled to a maximum of 16, the same number the warning page writes
            // into its text.
            circleView.setMaxProgress(16);
            circleView.setBackgroundImage();
            TextView view1 = (TextView) CommonUtils.getView(view, R.id.wash_filter_times);
            TextView view2 = (TextView) CommonUtils.getView(view, R.id.wash_filter_remain_times);
            TextView changeOtherFilter = (TextView) CommonUtils.getView(view, R.id.change_other_filter);
            changeOtherFilter.setOnClickListener(this);
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);

        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_WASH_REMAIN;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.change_other_filter:
                    // Goes to the chooser without setting "fromWash", so the later pages use the
                    // non-washable step counts.
                    changeFragment(getFilterChangeActivity().fragmentChooseFilterType, 1, NEXT_CLICK);
                    break;
                case R.id.next_step:
                    // Written into the shared arguments before the move; changeFragment passes the
                    // same Bundle on, so every later page sees "fromWash" as true.
                    getArguments().putBoolean("fromWash", true);
                    changeFragment(getFilterChangeActivity().changeFilterStepOne, 1, NEXT_CLICK);
                    break;
            }
        }
    }

    /**
     * Washing-limit warning page. It shows the fixed count "16" and sends the user to the type
     * chooser.
     */
    public static class WashFilterWarningFragment extends BaseFilterChangeFragment {

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_wash_filter_warning;
        }

        @Override
        protected void initView(View view) {
            TextView view1 = (TextView) CommonUtils.getView(view, R.id.wash_filter_times);
            view1.setText("16");
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            TextView btnBuy = (TextView) view.findViewById(R.id.buy_colatorium);
            btnBuy.setOnClickListener(this);

        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_WASH_WARNING;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    changeFragment(getFilterChangeActivity().fragmentChooseFilterType, 1, NEXT_CLICK);
                    break;
            }
        }
    }

    /**
     * Extra washing step shown only on the washable path, between step two and step three. Both
     * branches below set the indicator to step 4 of 4.
     */
    public static class StepWashThreeFragment extends BaseFilterChangeFragment {

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_change_wash_filter_step_three;
        }

        @Override
        protected void initView(View view) {
            int filterType = getArguments().getInt("filterType");
            ShowStepsViewGroup steps = (ShowStepsViewGroup) CommonUtils.getView(view, R.id.step_pic_lyt);
            if (filterType != 0) {
                steps.setMax(4);
                steps.changeStep(4);
            } else {
                steps.setMax(4);
                steps.changeStep(4);
            }
            Button btnNext = (Button) view.findViewById(R.id.next_step);
            btnNext.setOnClickListener(this);
            Button btnBackOff = (Button) CommonUtils.getView(view, R.id.back_off);
            btnBackOff.setOnClickListener(this);
        }

        @Override
        protected void initPageId() {
            mPageId = PAGEID_STEP_WASH_THREE;
        }

        @Override
        public void onClick(int id) {
            switch (id) {
                case R.id.iv_common_back:
                    onBackActivity();
                    break;
                case R.id.next_step:
                    // Returns to the normal step three page, which sees "fromWash" true and so
                    // shows step 4 of 5.
                    changeFragment(getFilterChangeActivity().changeFilterStepThree, PAGESOURCE_STEP_TWO, NEXT_CLICK);
                    break;
                case R.id.back_off:
                    onBack();
                    break;
            }
        }
    }

    /**
     * Common base for every wizard page. onCreateView inflates the layout named by the subclass
     * and then calls initView and initPageId in that order. Clicks go through the final
     * onClick(View) to onClick(int) with the view id, so subclasses only switch on ids.
     */
    private static abstract class BaseFilterChangeFragment extends Fragment implements View.OnClickListener {
        protected String did;
        protected View mRootView;
        protected int mPageId;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // Kept in mRootView so that later methods, such as showPromptLayout, can find views
            // after creation.
            mRootView = inflater.inflate(getRootViewLayoutId(), container, false);
            initView(mRootView);
            initPageId();
            // Runs after initView and overwrites any did a subclass read there. It requires a
            // current device, or the call fails.
            did = DeviceManager.getCurDevice().getPhysicalDeviceId();
            return mRootView;
        }

        protected abstract int getRootViewLayoutId();

        protected abstract void initView(View view);

        protected abstract void initPageId();

        /**
         * Does nothing by default; the activity forwards every key here and subclasses override it
         * as needed.
         */
        public void onKeyDown(int keyCode, KeyEvent event) {

        }

        @Override
        public void onResume() {
            super.onResume();

        }

        /**
         * onBackPressed pops the entry changeFragment pushed, showing the previous page again. On
         * the first page, which was added without a back stack entry, it finishes the activity.
         */
        public void onBack() {
            getActivity().onBackPressed();
        }

        /**
         * Leaves the whole wizard at once, whatever is on the back stack.
         */
        public void onBackActivity() {
            getActivity().finish();
        }

        protected void onClick(int id) {

        }

        /**
         * Final so that every subclass receives clicks only through onClick(int).
         */
        @Override
        public final void onClick(View v) {
            onClick(v.getId());
        }

        /**
         * 用给定的 fragment 替换容器内容，沿用当前的参数并加入返回栈
         */
        protected final void changeFragment(Fragment fragment, int pageSource, int operation) {
        	// The next page gets this page's Bundle, so a single argument set travels through the
        	// whole wizard.
        	fragment.setArguments(getArguments());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            // Without this entry the back button would leave the activity instead of returning to
            // this page.
            transaction.addToBackStack(null);
            transaction.commit();

        }

        /**
         * The cast holds only while the fragment is attached to FilterChangeActivity; when
         * detached, getActivity returns null and so does this.
         */
        protected FilterChangeActivity getFilterChangeActivity() {
            return (FilterChangeActivity) getActivity();
        }
    }
}
