/*
 * Lists a device's timer tasks, fetched from the cloud, in a slide list that shows an empty view
 * when there are no tasks. getServerData fetches every task, converts each one to a TimedTask,
 * replaces the adapter's list and attaches the adapter again. The add icon opens the task screen
 * in add mode. When that screen, or any screen started with request code 2, returns RESULT_OK, the
 * list is fetched again.
 */
package yx.com.common.activity.timedtask;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACDeviceTask;
import com.accloud.service.ACException;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.R;
import yx.com.common.activity.timedtask.adapter.TimedTaskAdapter;
import yx.com.common.activity.timedtask.model.TimedTask;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.view.BaseActivity;
import yx.com.common.view.slideview.SilderListView;

public class TimedTaskListActivity extends BaseActivity {
    private final static int REQUEST_CODE_ADD_TASK = 1;
    private final static int REQUEST_CODE_VERIFY_TASK = 2;
    private long mDeviceId;
    public SilderListView mPtrListView;
    public MySimpleAdaper<TimedTask> mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_slide_list);
        init();
    }

    public void init() {
        if (getIntent() != null) {
            // Defaults to 2 when no device id is passed, the same default the task screen uses.
            mDeviceId = getIntent().getLongExtra("device_id", 2L);
        }
        setTitle(R.string.title_timed_task_list);
        setClassImg(R.drawable.task_add_bg);
        mPtrListView = (SilderListView) findViewById(R.id.lsv_common);
        View emptyView = findViewById(R.id.tv_empty);
        mPtrListView.setEmptyView(emptyView);
        // The adapter is only attached after the first successful fetch; until then the list shows
        // its empty view.
        mAdapter = new TimedTaskAdapter(TimedTaskListActivity.this);
        getServerData();
    }

    public void getServerData() {
        // A fresh list on every call, so a reload replaces the tasks rather than appending
        // duplicates.
        final List<TimedTask> tasks = new ArrayList<>();
        AC.deviceTimerMgr(mDeviceId).listTasks(new PayloadCallback<List<ACDeviceTask>>() {
            @Override
            public void success(List<ACDeviceTask> acDeviceTasks) {
                for (ACDeviceTask acTask : acDeviceTasks) {
                    TimedTask timedTask = new TimedTask();
                    timedTask.deviceId = mDeviceId;
                    timedTask.task_status = acTask.getStatus();
                    timedTask.setWeekens(acTask.getTimeCycle());
                    timedTask.time_point = acTask.getTimePoint();
                    timedTask.id = acTask.getTaskId();

                    // The command code and content bytes are kept so the edit screen can read the
                    // power byte at its position for that length.
                    ACDeviceMsg deviceMsg = acTask.getDeviceMsg();
                    timedTask.function_code = deviceMsg.getCode();
                    timedTask.content = deviceMsg.getContent();
                    tasks.add(timedTask);
                }
                // The list is swapped in directly, and the adapter is set on the view again on
                // every reload.
                mAdapter.mListData = tasks;
                mPtrListView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(ACException e) {
                // On failure, the list keeps whatever it showed before and the error text is shown
                // in a toast.
                Log.e("TimedTaskListActivity", "listTasks failed", e);
                Toast.makeText(TimedTaskListActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads only on RESULT_OK; leaving the child screen without saving keeps the current
        // list.
        if (requestCode == REQUEST_CODE_ADD_TASK && resultCode == RESULT_OK) {
            getServerData();
        } else if (requestCode == REQUEST_CODE_VERIFY_TASK && resultCode == RESULT_OK) {
            getServerData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_common_classify) {
            Intent intent = new Intent(TimedTaskListActivity.this, AddNewTaskActivity.class);
            // The add-task title is what the task screen checks to choose add mode.
            intent.putExtra("title", getString(R.string.title_add_new_task));
            intent.putExtra("device_id", mDeviceId);
            startActivityForResult(intent, REQUEST_CODE_ADD_TASK);
        } else {
            super.onClick(v);
        }
    }
}
