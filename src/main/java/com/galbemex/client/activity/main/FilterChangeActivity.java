/*
 * Guides the user through a device filter change or reset as a series of pages shown one at a time
 * in a single container view. onCreate saves the current device into static fields, adds values to
 * the launching intent's extras bundle and adds the first page. Each later page swaps in the next
 * one with changeFragment, which passes on the same arguments bundle and pushes the change onto
 * the back stack, so back navigation walks backward through the steps. The step fragments are
 * instance fields of the activity, reached through getFilterChangeActivity. The device, a
 * timestamp and the chosen filter code live in static fields that the static nested fragments read
 * directly. On the type-choosing page, a confirmed Next sends a reset command for the chosen type
 * and finishes the activity once it succeeds.
 */
package com.galbemex.client.activity.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.CircleProgressViewFilterWithAnimation;
import com.galbemex.client.activity.fragment.view.FilterChangeCompleteDialog;
import com.galbemex.client.activity.fragment.view.ShowStepsViewGroup;
import com.galbemex.client.activity.fragment.view.utils.CommonUtils;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.ColatoriumType;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MyDialog;
import yx.com.common.view.BaseActivity;

/**
 * Forwards key events to the visible step, and registers a receiver for system-dialog close
 * broadcasts only while the activity is resumed.
 */
public class FilterChangeActivity extends BaseActivity {

  /**
   * Key under which onCreate stores the device's physical id in the shared bundle; StepOne through
   * StepFour read it back from their arguments.
   */
  public static final String PARAM_DEVICE_DID = "did";
  public static final String ENTRANCE_TYPE = "entrance_type";
  /**
   * Passed as toId by every changeFragment call made from a Next button.
   */
  private static final int NEXT_CLICK = 2;


  /**
   * The launching intent's extras. They become the first fragment's arguments and, through
   * changeFragment, the arguments of every later step, so a value written here or by any step is
   * seen by the steps after it.
   */
  private Bundle mBundleData;

  /**
   * Each step is created once with the activity and then reused, so returning to a step that was
   * already shown uses the same fragment object and keeps its fields.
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
   * Static so the static nested fragments can read them without an activity reference. They keep
   * their values across activity instances until the next onCreate with no saved state overwrites
   * them.
   */
  private static ACUserDevice mDevice;
  private static int mSettingId;
  private static String mFilterPercent;

  /**
   * Values that each step's initPageId assigns to mPageId, one per fragment class, plus
   * PAGEID_DIALOG.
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
   * Passed as the fromId argument of changeFragment to label the page that a step was reached
   * from.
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

  private static final String TAG = "FilterChangeActivity";
  /**
   * Filter type code sent with the reset command. It is reset to 0 on each create and set to 1..4
   * by ChooseFilterTypeFragment.refreshSelectionBox; being static, it is shared by every instance.
   */
  private static int mFilterTypeChosen = 0;
  public static final int FROM_DEVICE_DETAIL = 1;
  private static int mRunCount;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_colatorium_change);

    // Cleared first, so a code left from an earlier run of the activity is not sent when no type
    // gets selected.
    mFilterTypeChosen = 0;

    // Runs only on a fresh start. After recreation the fragment manager restores the fragments
    // itself, and adding again here would stack a second copy in the container.
    if (savedInstanceState == null) {
      // Seconds since the epoch, truncated by the long division; for example, 1_700_000_000_999 ms
      // gives 1_700_000_000 before the cast to int.
      mSettingId = (int) (System.currentTimeMillis() / 1000);
      // Requires a current device, because its id and attributes are dereferenced immediately.
      mDevice = DeviceManager.getCurDevice();
      String did = mDevice.getPhysicalDeviceId();
      mFilterPercent = String.valueOf(mDevice.getAttributes().getInt("filter1Percent"));

      // Requires the intent to carry extras, because the bundle is written to on the next lines.
      mBundleData = getIntent().getExtras();
      // With curType fixed to FORMALDEHYDE, the WASHABLE test below is false and the choose-type
      // page is shown first.
      ColatoriumType curType = ColatoriumType.FORMALDEHYDE;
      mBundleData.putInt("filterType", 0);
      mBundleData.putString(PARAM_DEVICE_DID, did);
      if (ColatoriumType.WASHABLE.equals(curType)) {
        go2EachStep(washFilterRemainFragment);
      } else {
        go2EachStep(fragmentChooseFilterType);
      }
    }
    setTitle(R.string.title_change_colatorium);
  }

  /**
   * Uses add with no back stack entry, so pressing back on the first page leaves the activity. The
   * tag is the fragment's class name.
   */
  private void go2EachStep(Fragment targetFragment) {
    targetFragment.setArguments(mBundleData);
    getSupportFragmentManager().beginTransaction().add(R.id.container, targetFragment, targetFragment.getClass().getName()).commit();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // The container holds one step at a time (added for the first page, replaced after that), so
    // this is the visible step. The cast holds because every step fragment here extends
    // BaseFilterChangeFragment.
    BaseFilterChangeFragment currentFragment = (BaseFilterChangeFragment) getSupportFragmentManager().findFragmentById(R.id.container);
    if (currentFragment != null) {
      currentFragment.onKeyDown(keyCode, event);
    }
    // The fragment is only notified; the event still gets default handling, including back
    // navigation through the fragment back stack.
    return super.onKeyDown(keyCode, event);
  }

  /**
   * Reads the reason extra of the system-dialog close broadcast; none of the branches takes an
   * action for any reason value.
   */
  private BroadcastReceiver mReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {

      String action = intent.getAction();
      if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
        String reason = intent.getStringExtra("reason");
        if (reason != null) {
          if (!reason.equals("homekey")) {
            if (reason.equals("recentapps")) {
            }
          }
        }
      }
    }
  };

  @Override
  protected void onResume() {
    // Registered here and unregistered in onPause, so the two calls stay paired across every
    // resume and pause cycle; unregistering a receiver that is not registered throws.
    registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
    super.onResume();
  }

  @Override
  protected void onPause() {
    unregisterReceiver(mReceiver);
    super.onPause();
  }


  /**
   * Opens the add-device screen with extras flagging the device as unauthorized and asking for a
   * password to be set.
   */
  private void showWrongDevicePasswordDialog() {
    Intent intent = new Intent(FilterChangeActivity.this, AddDeviceActivity.class);
    intent.putExtra("AddDeviceUnAuth", true);
    intent.putExtra("setPasswd", true);
    startActivity(intent);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  /**
   * Common base for every step: it inflates the layout, wires views through the subclass hooks and
   * routes clicks by view id.
   */
  private abstract static class BaseFilterChangeFragment extends Fragment implements View.OnClickListener {
    protected String did;
    protected View mRootView;
    protected int mPageId;

    /**
     * The default ignores keys; the activity calls this before its own key handling.
     */
    public void onKeyDown(int keyCode, KeyEvent event) {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
      // attachToRoot is false because the fragment manager adds the returned view to the container
      // itself.
      mRootView = inflater.inflate(getRootViewLayoutId(), container, false);
      initView(mRootView);
      initPageId();
      // Set after initView, so this value replaces any did a subclass read from its arguments
      // there.
      did = DeviceManager.getCurDevice().getPhysicalDeviceId();
      return mRootView;
    }

    @Override
    public void onResume() {
      super.onResume();
    }

    /**
     * Hook for subclasses. The final onClick(View) below passes in the clicked view's id, so
     * subclasses switch on ids.
     */
    protected void onClick(int viewId) {

    }

    /**
     * Pops the previous step off the fragment back stack, or finishes the activity when the stack
     * is empty.
     */
    public void onBack() {
      getActivity().onBackPressed();
    }

    public void onBackActivity() {
      getActivity().finish();
    }

    @Override
    public final void onClick(View view) {
      onClick(view.getId());
    }

    /**
     * Hands the current arguments Bundle to the next step, so flags set earlier, such as fromWash,
     * stay visible. replace takes this step out of the container, and addToBackStack lets back
     * restore it. Callers pass a PAGESOURCE value as fromId and NEXT_CLICK as toId.
     */
    protected final void changeFragment(Fragment fragment, int fromId, int toId) {
      fragment.setArguments(getArguments());
      FragmentTransaction transaction = getFragmentManager().beginTransaction();
      transaction.replace(R.id.container, fragment, fragment.getClass().getName());
      transaction.addToBackStack(null);
      transaction.commit();
    }

    /**
     * Valid only while the fragment is attached to a FilterChangeActivity; used to reach the
     * activity's shared step instances.
     */
    protected FilterChangeActivity getFilterChangeActivity() {
      return (FilterChangeActivity) getActivity();
    }

    protected abstract void initView(View rootView);

    protected abstract void initPageId();

    protected abstract int getRootViewLayoutId();
  }

  /**
   * First page when the flow does not start from the washable notice. It lets the user pick one of
   * four filter types and then reset that filter's life on the device.
   */
  public static class ChooseFilterTypeFragment extends BaseFilterChangeFragment {

    private ImageView hazeSelectionBox;
    private ImageView formaldehydeSelectionBox;
    private ImageView waterSelectionBox;
    private ImageView motherBabySelectionBox;

    private ImageView hazeSelectionChosen;
    private ImageView formaldehydeSelectionChosen;
    private ImageView waterSelectionChosen;
    private ImageView motherBabySelectionChosen;

    /**
     * Copy of the fromWash flag, read from the arguments on every resume.
     */
    private boolean washSource;

    /**
     * Type matching the last selection applied by refreshSelectionBox.
     */
    private ColatoriumType type;

    @Override
    protected void initView(View rootView) {
      // Each whole filter row is clickable, not just its selection box image.
      CommonUtils.getView(rootView, R.id.haze_filter_lyt).setOnClickListener(this);
      CommonUtils.getView(rootView, R.id.formaldehyde_filter_lyt).setOnClickListener(this);
      CommonUtils.getView(rootView, R.id.water_filter_lyt).setOnClickListener(this);
      CommonUtils.getView(rootView, R.id.mother_baby_filter_lyt).setOnClickListener(this);
      ((Button) CommonUtils.getView(rootView, R.id.next_step)).setOnClickListener(this);

      hazeSelectionBox = (ImageView) CommonUtils.getView(rootView, R.id.haze_filter_selection_box);
      formaldehydeSelectionBox = (ImageView) CommonUtils.getView(rootView, R.id.formaldehyde_filter_selection_box);
      waterSelectionBox = (ImageView) CommonUtils.getView(rootView, R.id.water_filter_selection_box);
      motherBabySelectionBox = (ImageView) CommonUtils.getView(rootView, R.id.mother_baby_filter_selection_box);

      hazeSelectionChosen = (ImageView) CommonUtils.getView(rootView, R.id.haze_filter_filter_chosen);
      formaldehydeSelectionChosen = (ImageView) CommonUtils.getView(rootView, R.id.formaldehyde_filter_chosen);
      waterSelectionChosen = (ImageView) CommonUtils.getView(rootView, R.id.water_filter_chosen);
      motherBabySelectionChosen = (ImageView) CommonUtils.getView(rootView, R.id.mother_baby_chosen);

    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_CHOOSE;
    }

    @Override
    public void onResume() {
      super.onResume();
      // Starts with the device's current filter type selected, so an earlier tap is overwritten
      // each time the page resumes.
      refreshSelectionBox(DeviceManager.getCurColatoriumType().intValue());
      // getBoolean returns false for a missing key, so this is true only after
      // WashFilterRemainFragment has stored true in the shared arguments.
      washSource = getArguments().getBoolean("fromWash");
    }

    /**
     * Marks exactly one of the four rows as selected and records its code in mFilterTypeChosen. A
     * value that matches none of the four types changes nothing, leaving the previous selection
     * and code in place.
     */
    private void refreshSelectionBox(int currentType) {

      // NORMAL is shown on the formaldehyde row and maps to code 1; FORMALDEHYDE is shown on the
      // haze row and maps to 2. For example, tapping formaldehyde_filter_lyt passes NORMAL, so
      // code 1 is sent on reset.
      if (currentType == ColatoriumType.NORMAL.intValue()) {
        setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, true);
        setChange(hazeSelectionBox, hazeSelectionChosen, false);
        setChange(waterSelectionBox, waterSelectionChosen, false);
        setChange(motherBabySelectionBox, motherBabySelectionChosen, false);
        type = ColatoriumType.NORMAL;
        mFilterTypeChosen = 1;
      } else if (currentType == ColatoriumType.FORMALDEHYDE.intValue()) {
        setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, false);
        setChange(hazeSelectionBox, hazeSelectionChosen, true);
        setChange(waterSelectionBox, waterSelectionChosen, false);
        setChange(motherBabySelectionBox, motherBabySelectionChosen, false);
        type = ColatoriumType.FORMALDEHYDE;
        mFilterTypeChosen = 2;
      } else if (currentType == ColatoriumType.WASHABLE.intValue()) {
        setChange(hazeSelectionBox, hazeSelectionChosen, false);
        setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, false);
        setChange(waterSelectionBox, waterSelectionChosen, true);
        setChange(motherBabySelectionBox, motherBabySelectionChosen, false);
        type = ColatoriumType.WASHABLE;
        mFilterTypeChosen = 3;
      } else if (currentType == ColatoriumType.MOTHER_AND_BABY.intValue()) {
        setChange(hazeSelectionBox, hazeSelectionChosen, false);
        setChange(formaldehydeSelectionBox, formaldehydeSelectionChosen, false);
        setChange(waterSelectionBox, waterSelectionChosen, false);
        setChange(motherBabySelectionBox, motherBabySelectionChosen, true);
        type = ColatoriumType.MOTHER_AND_BABY;
        mFilterTypeChosen = 4;
      }
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.iv_common_back:
          onBackActivity();
          break;
        // The row-to-type mapping matches refreshSelectionBox: the formaldehyde row selects NORMAL
        // and the haze row selects FORMALDEHYDE.
        case R.id.formaldehyde_filter_lyt:
          refreshSelectionBox(ColatoriumType.NORMAL.intValue());
          break;
        case R.id.haze_filter_lyt:
          refreshSelectionBox(ColatoriumType.FORMALDEHYDE.intValue());
          break;
        case R.id.water_filter_lyt:
          refreshSelectionBox(ColatoriumType.WASHABLE.intValue());
          break;
        case R.id.mother_baby_filter_lyt:
          refreshSelectionBox(ColatoriumType.MOTHER_AND_BABY.intValue());
          break;
        // Next does not move to another step here; it asks for confirmation, and the reset command
        // ends the flow.
        case R.id.next_step:
          MyDialog.Builder dialog = new MyDialog.Builder(getActivity());
          dialog.setTitle("提示");
          dialog.setMessage("是否重置滤网寿命");
          // Cancelling closes the dialog and leaves the whole activity, not just this page.
          dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
              dialog.dismiss();
              getActivity().finish();
            }
          });
          dialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            public void onClick(final DialogInterface dialog, int which) {
              dialog.dismiss();
              // Falls back to the current device when the static field is null. It sends whatever
              // code mFilterTypeChosen holds at that moment, which is 0 if no row was ever
              // matched.
              BaomiCmdUtils.sendResetFilter(mDevice != null ? mDevice : DeviceManager.getCurDevice(), mFilterTypeChosen, new PayloadCallback<ACDeviceMsg>() {
                @Override
                public void success(ACDeviceMsg acDeviceMsg) {
                  dialog.dismiss();
                  // The reply can arrive after the fragment has been detached, when getActivity
                  // returns null; in that case nothing is shown or finished.
                  if (getActivity() == null)
                    return;
                  DlgUtils.showToastMessage(getActivity(), "重置滤网成功");
                  // Skips finishing when the activity is already finishing.
                  if (!getActivity().isFinishing()) {
                    getActivity().finish();
                  }
                }

                @Override
                public void error(ACException e) {
                  // On failure the activity stays open, so the user can confirm again.
                  if (getActivity() != null)
                    DlgUtils.showToastMessage(getActivity(), "重置滤网失败，请重试或联系供应商！");
                }
              }, new PayloadCallback<ACMsg>() {
                // The results of the second callback are ignored.
                @Override
                public void error(ACException e) {
                }

                @Override
                public void success(ACMsg msg) {
                }
              });
            }
          });
          dialog.create().show();
          break;
      }
    }

    /**
     * The selected row gets filter_type_sel and shows its chosen mark. Other rows get
     * filter_type_unsel and hide the mark with GONE, which also removes it from the layout.
     */
    private void setChange(ImageView selectionBox, ImageView selectionChosen, boolean chosen) {
      if (chosen) {
        selectionBox.setImageResource(R.drawable.filter_type_sel);
        selectionChosen.setVisibility(View.VISIBLE);
      } else {
        selectionBox.setImageResource(R.drawable.filter_type_unsel);
        selectionChosen.setVisibility(View.GONE);
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_filter_choose_filter_type;
    }
  }

  /**
   * Notice page for washable filters. It leads either into the five-step wash path or to the type
   * chooser.
   */
  public static class WashFilterRemainFragment extends BaseFilterChangeFragment {
    CircleProgressViewFilterWithAnimation circleView;
    @Override
    protected void initView(View view) {
      DeviceManager.getCurDevice();

      circleView = (CircleProgressViewFilterWithAnimation) CommonUtils.getView(view, R.id.circle_view);
      // Progress is measured against 16, the same count that WashFilterWarningFragment displays.
      circleView.setMaxProgress(16);
      circleView.setBackgroundImage();
      TextView textView = (TextView) CommonUtils.getView(view, R.id.wash_filter_times);
      TextView hintView = (TextView) CommonUtils.getView(view, R.id.wash_filter_remain_times);

      ((TextView) CommonUtils.getView(view, R.id.change_other_filter)).setOnClickListener(this);
      ((Button) view.findViewById(R.id.next_step)).setOnClickListener(this);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_WASH_REMAIN;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          // Written into the shared arguments before the switch, so StepOne and every later step
          // read fromWash as true and show the five-step indicator.
          getArguments().putBoolean("fromWash", true);
          changeFragment(getFilterChangeActivity().changeFilterStepOne, 1, NEXT_CLICK);
          break;
        case R.id.change_other_filter:
          // Goes to the chooser without setting fromWash, leaving whatever value the bundle
          // already holds.
          changeFragment(getFilterChangeActivity().fragmentChooseFilterType, 1, NEXT_CLICK);
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_wash_filter_notic;
    }
  }


  /**
   * Warning page that shows a fixed count of 16 and offers the type chooser as its next page; the
   * buy link has no action.
   */
  public static class WashFilterWarningFragment extends BaseFilterChangeFragment {

    @Override
    protected void initView(View rootView) {
      TextView textView = (TextView) CommonUtils.getView(rootView, R.id.wash_filter_times);
      textView.setText("16");
      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);
      ((TextView) rootView.findViewById(R.id.buy_colatorium)).setOnClickListener(this);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_WASH_WARNING;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          changeFragment(getFilterChangeActivity().fragmentChooseFilterType, 1, NEXT_CLICK);
          break;
        case R.id.buy_colatorium:
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_wash_filter_warning;
    }
  }

  /**
   * First instruction step; the length of the step indicator depends on whether the flow came from
   * the wash notice.
   */
  public static class StepOneFragment extends BaseFilterChangeFragment {

    private TextView title;
    private ImageView mImageView;
    private boolean fromWash;

    @Override
    protected void initView(View rootView) {
      // Replaced by onCreateView as soon as initView returns.
      did = getArguments().getString(PARAM_DEVICE_DID);
      int filterType = getArguments().getInt("filterType");
      ShowStepsViewGroup showSteps = (ShowStepsViewGroup) CommonUtils.getView(rootView, R.id.step_pic_lyt);
      fromWash = getArguments().getBoolean("fromWash");

      // The wash path has five steps and the normal path four; with fromWash true, for example,
      // the indicator shows step 1 of 5.
      if (fromWash)
        showSteps.setMax(5);
      else
        showSteps.setMax(4);

      showSteps.changeStep(1);
      ((TextView) rootView.findViewById(R.id.buy_colatorium)).setOnClickListener(this);
      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);

      title = (TextView) CommonUtils.getView(rootView, R.id.step_one_content);
      mImageView = (ImageView) CommonUtils.getView(rootView, R.id.step_one_show);
      setTitleAndImage(filterType);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_ONE;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          // Only the source label differs; both branches go to StepTwoFragment.
          if (fromWash) {
            changeFragment(getFilterChangeActivity().changeFilterStepTwo, PAGESOURCE_WASH_REMAIN, NEXT_CLICK);
          } else {
            changeFragment(getFilterChangeActivity().changeFilterStepTwo, PAGESOURCE_STEP_CHOOSE, NEXT_CLICK);
          }
          break;
        case R.id.buy_colatorium:
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
      }
    }

    /**
     * Only the washable and mother-baby types change the text. Any other type, including the 0
     * that onCreate stores, keeps the layout's default text and image.
     */
    private void setTitleAndImage(int type) {
      if (type == ColatoriumType.WASHABLE.intValue()) {
        title.setText(R.string.change_filter_step_one_content_washable);
      } else if (type == ColatoriumType.MOTHER_AND_BABY.intValue()) {
        title.setText(R.string.change_filter_step_one_content_mother_baby);
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_filter_step_one;
    }
  }

  /**
   * Second step; on the wash path it leads to StepWashThreeFragment before the normal third step.
   */
  public static class StepTwoFragment extends BaseFilterChangeFragment {

    private TextView title;
    private ImageView image;
    private ACUserDevice mDevice;

    @Override
    protected void initView(View rootView) {
      int filterType = getArguments().getInt("filterType");
      did = getArguments().getString(PARAM_DEVICE_DID);
      // Looks the device up by the id stored in the arguments, not by the current device.
      mDevice = DeviceManager.findDevice(did);
      ShowStepsViewGroup showSteps = (ShowStepsViewGroup) CommonUtils.getView(rootView, R.id.step_pic_lyt);
      if (getArguments().getBoolean("fromWash")) {
        showSteps.setMax(5);
      } else {
        showSteps.setMax(4);
      }
      // Step 2 on both paths, out of 5 or 4.
      showSteps.changeStep(2);

      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);
      ((Button) CommonUtils.getView(rootView, R.id.back_off)).setOnClickListener(this);
      title = (TextView) CommonUtils.getView(rootView, R.id.step_one_content);
      image = (ImageView) CommonUtils.getView(rootView, R.id.step_one_show);
      setTitleAndImage(filterType);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_TWO;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          // The wash path inserts an extra step here (Two → WashThree → Three → Four → Complete);
          // otherwise the order is Two → Three.
          if (getArguments().getBoolean("fromWash")) {
            changeFragment(getFilterChangeActivity().stepWashThreeFragment, PAGESOURCE_STEP_ONE, NEXT_CLICK);
          } else {
            changeFragment(getFilterChangeActivity().changeFilterStepThree, PAGESOURCE_STEP_ONE, NEXT_CLICK);
          }
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
        case R.id.back_off:
          onBack();
          break;
      }
    }

    /**
     * FORMALDEHYDE changes only the image, washable changes both text and image, and mother-baby
     * changes only the text; other types keep the layout defaults.
     */
    private void setTitleAndImage(int type) {
      if (type == ColatoriumType.FORMALDEHYDE.intValue()) {
        image.setImageResource(R.drawable.ch4_step2);
      } else if (type == ColatoriumType.WASHABLE.intValue()) {
        title.setText(R.string.change_filter_step_two_content_washable);
        image.setImageResource(R.drawable.washable_step2);
      } else if (type == ColatoriumType.MOTHER_AND_BABY.intValue()) {
        title.setText(R.string.change_filter_step_two_content_mother_baby);
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_filter_step_two;
    }
  }

  /**
   * Third step of the normal path, and the fourth of the wash path, where StepWashThreeFragment
   * comes before it.
   */
  public static class StepThreeFragment extends BaseFilterChangeFragment {

    private TextView title;
    private ImageView image;
    private ACUserDevice mDevice;
    private boolean fromWash;

    @Override
    protected void initView(View rootView) {
      int filterType = getArguments().getInt("filterType");
      ShowStepsViewGroup showSteps = (ShowStepsViewGroup) CommonUtils.getView(rootView, R.id.step_pic_lyt);
      fromWash = getArguments().getBoolean("fromWash");
      // On the wash path this is step 4 of 5, because StepWashThreeFragment comes before it.
      if (fromWash) {
        showSteps.setMax(5);
        showSteps.changeStep(4);
      } else {
        showSteps.setMax(4);
        showSteps.changeStep(3);
      }
      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);
      ((Button) CommonUtils.getView(rootView, R.id.back_off)).setOnClickListener(this);

      did = getArguments().getString(PARAM_DEVICE_DID);
      mDevice = DeviceManager.findDevice(did);


      title = (TextView) CommonUtils.getView(rootView, R.id.step_one_content);
      image = (ImageView) CommonUtils.getView(rootView, R.id.step_one_show);
      setTitleAndImage(filterType);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_THREE;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          // Both branches go to StepFourFragment; only the source label differs.
          if (fromWash) {
            changeFragment(getFilterChangeActivity().changeFilterStepFour, PAGESOURCE_STEP_WASH_THREE, NEXT_CLICK);
          } else {
            changeFragment(getFilterChangeActivity().changeFilterStepFour, PAGESOURCE_STEP_TWO, NEXT_CLICK);
          }
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
        case R.id.back_off:
          onBack();
          break;
      }
    }

    /**
     * Same type rules as StepTwo's, except that mother-baby also gets its own image.
     */
    private void setTitleAndImage(int type) {
      if (type == ColatoriumType.FORMALDEHYDE.intValue()) {
        image.setImageResource(R.drawable.ch4_step3);
      } else if (type == ColatoriumType.WASHABLE.intValue()) {
        title.setText(R.string.change_filter_step_three_content_washable);
        image.setImageResource(R.drawable.washable_step3);
      } else if (type == ColatoriumType.MOTHER_AND_BABY.intValue()) {
        title.setText(R.string.change_filter_step_three_content_mother_baby);
        image.setImageResource(R.drawable.mother_baby_step3);
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_filter_step_three;
    }
  }

  /**
   * Final instruction step; the text and image shown are the same for every filter type.
   */
  public static class StepFourFragment extends BaseFilterChangeFragment {
    private TextView mTextView;
    private ImageView mImageView;
    private ACUserDevice mDevice;
    @Override
    protected void initView(View rootView) {
      ShowStepsViewGroup showSteps = (ShowStepsViewGroup) CommonUtils.getView(rootView, R.id.step_pic_lyt);
      int filterType = getArguments().getInt("filterType");
      boolean fromWash = getArguments().getBoolean("fromWash");
      did = getArguments().getString(PARAM_DEVICE_DID);
      mDevice = DeviceManager.findDevice(did);
      // Last position of the indicator on either path: 5 of 5 or 4 of 4.
      if (fromWash) {
        showSteps.setMax(5);
        showSteps.changeStep(5);
      } else {
        showSteps.setMax(4);
        showSteps.changeStep(4);
      }
      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);
      ((Button) CommonUtils.getView(rootView, R.id.back_off)).setOnClickListener(this);

      mTextView = (TextView) CommonUtils.getView(rootView, R.id.step_one_content);
      mImageView = (ImageView) CommonUtils.getView(rootView, R.id.step_one_show);
      setTitleAndImage(filterType);
    }

    /**
     * type does not affect the result; both views always receive the same resources.
     */
    private void setTitleAndImage(int type) {
      mImageView.setImageResource(R.drawable.filter_replace_b2_setp4);
      mTextView.setText(R.string.change_filter_step_four_content_b2);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_FOUR;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          changeFragment(getFilterChangeActivity().changeFilterStepComplete, PAGESOURCE_STEP_THREE, NEXT_CLICK);
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
        case R.id.back_off:
          onBack();
          break;
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_filter_step_four;
    }
  }

  /**
   * Extra step that appears only on the wash path, between StepTwo and StepThree.
   */
  public static class StepWashThreeFragment extends BaseFilterChangeFragment {

    @Override
    protected void initView(View rootView) {
      int filterType = getArguments().getInt("filterType");
      ShowStepsViewGroup showSteps = (ShowStepsViewGroup) CommonUtils.getView(rootView, R.id.step_pic_lyt);
      // Both branches set step 4 of 4, so filterType does not change the indicator.
      if (filterType != 0) {
        showSteps.setMax(4);
        showSteps.changeStep(4);
      } else {
        showSteps.setMax(4);
        showSteps.changeStep(4);
      }
      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);

      ((Button) CommonUtils.getView(rootView, R.id.back_off)).setOnClickListener(this);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_WASH_THREE;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          // Continues to the normal third step, which reads fromWash itself to show step 4 of 5.
          changeFragment(getFilterChangeActivity().changeFilterStepThree, PAGESOURCE_STEP_TWO, NEXT_CLICK);
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
        case R.id.back_off:
          onBack();
          break;
      }
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_wash_filter_step_three;
    }
  }

  /**
   * Closing page; its button opens a completion dialog, and confirming that dialog shows a
   * progress prompt over the page.
   */
  public static class StepCompleteFragment extends BaseFilterChangeFragment {

    private ACUserDevice mDevice;
    private FilterChangeCompleteDialog mFilterChangeCompleteDialog;

    @Override
    protected void initView(View rootView) {
      mDevice = DeviceManager.getCurDevice();
      TextView titleTextView = (TextView) rootView.findViewById(R.id.tv_common_titles);
      ((Button) rootView.findViewById(R.id.next_step)).setOnClickListener(this);
      View pback = rootView.findViewById(R.id.prompt_layout);
      // Stays hidden until the dialog is confirmed and showPromptLayout runs.
      pback.setVisibility(View.GONE);
      ImageView imageView = ((ImageView) rootView.findViewById(R.id.filter_change_icon_view));
      imageView.setImageResource(R.drawable.device_step2_type1);
    }

    @Override
    protected void initPageId() {
      mPageId = PAGEID_STEP_COMPLETE;
    }

    @Override
    public void onClick(int viewId) {
      switch (viewId) {
        case R.id.next_step:
          showFilterDialog();
          break;
        case R.id.iv_common_back:
          onBackActivity();
          break;
      }
    }

    @Override
    public void onResume() {
      super.onResume();
      // Dropping the reference on resume means that, once the fragment resumes again, onKeyDown
      // treats the dialog as gone.
      mFilterChangeCompleteDialog = null;
    }

    @Override
    public void onKeyDown(int keyCode, KeyEvent event) {
      // While a dialog created since the last resume is referenced, key events are not passed on
      // from this fragment; the activity still applies its own default handling afterward.
      if (mFilterChangeCompleteDialog == null) {
        super.onKeyDown(keyCode, event);
      }
    }

    private void showFilterDialog() {
      // Each click creates a new dialog object; this reference is what onKeyDown checks.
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

    /**
     * Uses mRootView because it runs from the dialog callback, after initView. It shows the
     * spinner and the resetting text in the prompt that initView hid.
     */
    private void showPromptLayout() {
      View pback = mRootView.findViewById(R.id.prompt_layout);
      View pprogressbar = mRootView.findViewById(R.id.progress);
      TextView ptext = (TextView) mRootView.findViewById(R.id.txt_state);
      pprogressbar.setVisibility(View.VISIBLE);
      ptext.setText(R.string.colatorium_reseting);
      pback.setVisibility(View.VISIBLE);
    }

    @Override
    protected int getRootViewLayoutId() {
      return R.layout.fragment_change_filter_complete;
    }

    /**
     * Starts the same add-device screen, with the same extras, as the activity's method of this
     * name, but from the fragment.
     */
    private void showWrongDevicePasswordDialog() {
      Intent intent = new Intent(getActivity(), AddDeviceActivity.class);
      intent.putExtra("AddDeviceUnAuth", true);
      intent.putExtra("setPasswd", true);
      startActivity(intent);
    }
  }
}
