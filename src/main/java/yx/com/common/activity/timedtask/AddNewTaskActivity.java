/*
 * Screen for creating or editing a timer task on one device. The mode comes from comparing the
 * "title" extra with the add-task title string. Add mode hides delete and starts the wheel at the
 * current time. Edit mode fills the wheel, the weekday selectors and the power radio from the
 * "task" extra. On OK, a task is built from the wheel time, the weekday cycle and the power
 * choice, then added or modified. Delete removes the edited task. Any success sets RESULT_OK and
 * finishes; errors are only logged and the screen stays open.
 */
package yx.com.common.activity.timedtask;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceTask;
import com.accloud.service.ACDeviceTimerMgr;
import com.accloud.service.ACException;
import com.lvfq.pickerview.TimePickerView;
import com.lvfq.pickerview.view.WheelTime;

import java.util.Calendar;

import yx.com.common.R;
import yx.com.common.activity.timedtask.model.TimedTask;
import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.FormatUtils;
import yx.com.common.view.BaseActivity;
import yx.com.common.view.WeekSelectorView;

public class AddNewTaskActivity extends BaseActivity {
    private final static String TAG = "AddNewTaskActivity";
    private static final String OPEN_CMD = "Open Air";
    private static final String CLOSE_CMD = "Close Air";

    /**
     * Created by initWheelTime; buildTask reads the chosen time from it.
     */
    private WheelTime mWheelTime;
    /**
     * Also serves as the mode flag; both init and saveTask compare it with the add-task title.
     */
    private String mTitle;
    private long mDeviceID;
    /**
     * The task being edited. The delete button uses its device id and task id.
     */
    private TimedTask mTimedTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_add_new_task);
        init();
    }

    /**
     * 初始化界面显示内容
     */
    private void init() {
        setBackBtnName(R.string.back);
        findViewById(R.id.btn_ok).setOnClickListener(this);
        findViewById(R.id.tv_del_task).setOnClickListener(this);
        if (getIntent() != null) {
            // Falls back to 2 when the caller passes no device id; the list screen uses the same
            // default.
            mDeviceID = getIntent().getLongExtra("device_id", 2L);
            mTitle = getIntent().getStringExtra("title");
            setTitle(mTitle);
            mTimedTask = (TimedTask) getIntent().getSerializableExtra("task");
            // Add mode only when the title equals the add-task title exactly; any other title
            // means edit.
            if (mTitle.compareTo(getString(R.string.title_add_new_task)) == 0) {//新增

                findViewById(R.id.tv_del_task).setVisibility(View.GONE);
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(System.currentTimeMillis());
                initWheelTime(calendar);
            } else {//编辑
                initUIbyModel(mTimedTask);
            }
        }
    }

    /**
     * 通过数据模型初始化界面
     */
    private void initUIbyModel(TimedTask task) {
        if (task == null) {
            return;
        }
        // time_point must be in the form "yyyy-MM-dd HH:mm:ss" to seed the wheel.
        Calendar calendar = FormatUtils.toCalendar(task.time_point, "yyyy-MM-dd HH:mm:ss");
        initWheelTime(calendar);
        setTimeCycle(task.getWeekens());
        // The power state is read from a fixed byte that depends on the content length: length 1
        // uses byte 0, length 6 uses byte 4, length 16 uses byte 12. A value of 1 selects open and
        // anything else selects closed. Other lengths leave the radios as the layout set them.
        if(task.content.length == 1){
            if(task.content[0] == 1){
                ((RadioButton) findViewById(R.id.rbt_power_open)).setChecked(true);
                ((RadioButton) findViewById(R.id.rbt_power_close)).setChecked(false);
            }else{
                ((RadioButton) findViewById(R.id.rbt_power_open)).setChecked(false);
                ((RadioButton) findViewById(R.id.rbt_power_close)).setChecked(true);
            }

        }else if(task.content.length == 6){
            if(task.content[4] == 1){
                ((RadioButton) findViewById(R.id.rbt_power_open)).setChecked(true);
                ((RadioButton) findViewById(R.id.rbt_power_close)).setChecked(false);
            }else{
                ((RadioButton) findViewById(R.id.rbt_power_open)).setChecked(false);
                ((RadioButton) findViewById(R.id.rbt_power_close)).setChecked(true);
            }
        }else if(task.content.length == 16){
            if(task.content[12] == 1){
                ((RadioButton) findViewById(R.id.rbt_power_open)).setChecked(true);
                ((RadioButton) findViewById(R.id.rbt_power_close)).setChecked(false);
            }else{
                ((RadioButton) findViewById(R.id.rbt_power_open)).setChecked(false);
                ((RadioButton) findViewById(R.id.rbt_power_close)).setChecked(true);
            }
        }
    }

    private void initWheelTime(Calendar calendar) {
        View timepickerview = findViewById(R.id.timepicker);
        // The wheel shows only hours and minutes. Year, month and day are still passed, and the
        // month stays zero-based as Calendar returns it.
        mWheelTime = new WheelTime(timepickerview, TimePickerView.Type.HOURS_MINS);
        int iyear = calendar.get(Calendar.YEAR);
        int imonth = calendar.get(Calendar.MONTH);
        int iday = calendar.get(Calendar.DAY_OF_MONTH);
        int ihour = calendar.get(Calendar.HOUR_OF_DAY);
        int miniute = calendar.get(Calendar.MINUTE);
        mWheelTime.setPicker(iyear, imonth, iday, ihour, miniute);
    }

    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_ok) {
            saveTask();
        } else if (v.getId() == R.id.tv_del_task) {
            // Uses the edited task's own device id rather than mDeviceID. The button is hidden in
            // add mode.
            AC.deviceTimerMgr(mTimedTask.deviceId).deleteTask(mTimedTask.id, new VoidCallback() {
                @Override
                public void success() {
                    AddNewTaskActivity.this.setResult(RESULT_OK);
                    AddNewTaskActivity.this.finish();
                }

                @Override
                public void error(ACException e) {
                    Log.e(TAG, "Error:" + e.toString());
                }
            });
        } else {
            // Any other click, such as back, goes to BaseActivity.
            super.onClick(v);
        }
    }

    /**
     * 保存任务
     */
    private Boolean saveTask() {
        ACDeviceTimerMgr tmpMgr = AC.deviceTimerMgr(mDeviceID);
        System.out.println("ttttdeviceId" + mDeviceID);
        ACDeviceTask task = buildTask();
        // The same title test as init picks add or modify.
        if (mTitle.compareTo(getString(R.string.title_add_new_task)) == 0) {
            tmpMgr.addTask(task, mTaskSaveCallback);
        } else {
            // buildTask sets neither id nor status, so both are copied from the edited task;
            // otherwise the modify call would not name the existing task.
            task.setTaskId(mTimedTask.id);
            task.setStatus(mTimedTask.task_status);
            tmpMgr.modifyTask(task, mModifyTaskCallback);
        }
        // Always true; the real outcome arrives through the callbacks.
        return true;
    }

    /**
     * 创建定时命令
     */
    private ACDeviceTask buildTask() {
        ACDeviceTask task = new ACDeviceTask();
        task.setTimeCycle(getTimeCycle());
        task.setTimePoint(mWheelTime.getTime());

        // The name and description are the same whether the task turns power on or off.
        task.setName("ctrl_powe");
        task.setDescription("open Air Condition");
        // The device message is built from the locally known device and a one-byte power flag.
        task.setDeviceMsg(BaomiCmdUtils.BuildProwerCmd(DeviceManager.findDevice(mDeviceID), getPowerOpen()));
        return task;
    }

    /**
     * Appends each selected weekday index in order 0 to 6. For example, days 1, 3 and 5 give
     * "week[1,3,5]", and no days give "once".
     */
    private String getTimeCycle() {
        StringBuilder strWeek = new StringBuilder("week[");
        if (((WeekSelectorView) findViewById(R.id.tv_week0)).getIsSelected()) {
            strWeek.append("0,");
        }
        if (((WeekSelectorView) findViewById(R.id.tv_week1)).getIsSelected()) {
            strWeek.append("1,");
        }
        if (((WeekSelectorView) findViewById(R.id.tv_week2)).getIsSelected()) {
            strWeek.append("2,");
        }
        if (((WeekSelectorView) findViewById(R.id.tv_week3)).getIsSelected()) {
            strWeek.append("3,");
        }
        if (((WeekSelectorView) findViewById(R.id.tv_week4)).getIsSelected()) {
            strWeek.append("4,");
        }
        if (((WeekSelectorView) findViewById(R.id.tv_week5)).getIsSelected()) {
            strWeek.append("5,");
        }
        if (((WeekSelectorView) findViewById(R.id.tv_week6)).getIsSelected()) {
            strWeek.append("6,");
        }
        // "week[" is five characters long, so anything longer means at least one day was appended.
        if (strWeek.length() > 5) {
            //删除最后一个多余的“,”
            strWeek.setLength(strWeek.length() - 1);
            strWeek.append("]");
        } else {
            strWeek = new StringBuilder("once");
        }
        return strWeek.toString();
    }

    /**
     * Only switches selectors on, never off, and matches a digit anywhere in the string. So
     * "week[0,6]" selects days 0 and 6, and "once" selects none.
     */
    private void setTimeCycle(String cycle) {
        if (cycle.indexOf("0") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week0)).setIsSelected(true);
        }
        if (cycle.indexOf("1") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week1)).setIsSelected(true);
        }
        if (cycle.indexOf("2") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week2)).setIsSelected(true);
        }
        if (cycle.indexOf("3") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week3)).setIsSelected(true);
        }
        if (cycle.indexOf("4") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week4)).setIsSelected(true);
        }
        if (cycle.indexOf("5") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week5)).setIsSelected(true);
        }
        if (cycle.indexOf("6") > -1) {
            ((WeekSelectorView) findViewById(R.id.tv_week6)).setIsSelected(true);
        }
    }

    /**
     * 获取设备开关类型
     */
    private byte[] getPowerOpen() {
        byte[] bResult;
        // Open gives {1} and closed gives {0}, matching the "== 1" test used when a task is loaded
        // back.
        if(((RadioButton) findViewById(R.id.rbt_power_open)).isChecked()){
            bResult = new byte[]{1};
        }else{
            bResult = new byte[]{0};
        }
        return bResult;
    }

    //回调Callback 存储到服务器
    private PayloadCallback<ACDeviceTask> mTaskSaveCallback = new PayloadCallback<ACDeviceTask>() {
        @Override
        public void success(ACDeviceTask acDeviceTask) {
            Log.i(TAG, "success: ");
            AddNewTaskActivity.this.setResult(RESULT_OK);
            AddNewTaskActivity.this.finish();
        }

        @Override
        public void error(ACException e) {
            Log.e(TAG, "error: " + e.toString());
        }
    };
    //回调Callback 修改任务
    private VoidCallback mModifyTaskCallback = new VoidCallback() {

        @Override
        public void success() {
            Log.i(TAG, "success: ");
            AddNewTaskActivity.this.setResult(RESULT_OK);
            AddNewTaskActivity.this.finish();
        }

        @Override
        public void error(ACException e) {
            Log.e(TAG, "error: " + e.toString());
        }
    };
}
