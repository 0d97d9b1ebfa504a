/*
 * Shows a list of timed tasks and turns the user's actions on each row into calls to the cloud
 * timer service. The constructor sets up two shared listeners. Each reads the row position from
 * the clicked view's tag. The delete listener asks the device's timer manager to delete the task.
 * The tap listener opens AddNewTaskActivity for a result, passing the task. setViewValue fills
 * each child view by its id and attaches a switch listener. That listener calls changeTaskStatus,
 * which opens or closes the task remotely. On failure it rebinds the list, so the switch falls
 * back to the stored task_status.
 */
package yx.com.common.activity.timedtask.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceTimerMgr;
import com.accloud.service.ACException;

import yx.com.common.R;
import yx.com.common.activity.timedtask.AddNewTaskActivity;
import yx.com.common.activity.timedtask.model.TimedTask;
import yx.com.common.model.MySlideSimpleAdaper;
import yx.com.common.utils.DlgUtils;

public class TimedTaskAdapter extends MySlideSimpleAdaper<TimedTask> {
    private static final String TAG = "TimedTaskAdapter";
    Activity mActivity;
    public TimedTaskAdapter(Context context) {
        super(context, R.layout.item_timedtask);
        // The context must be an Activity, or this cast throws. mActivity is needed for
        // startActivityForResult and for the toasts.
        mActivity = (Activity)context;
        setmDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object o = view.getTag();
                if (null == o) {
                    return;
                }

                // The tag is parsed as a decimal index into mListData. A tag that is not a number
                // throws NumberFormatException.
                int position = Integer.parseInt(o.toString());
                // The row is not removed here. deleteTimedTask removes it only after the server
                // confirms the delete.
                deleteTimedTask(mListData.get(position));
            }
        });

        setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Object o = view.getTag();
                if (null == o) {
                    return;
                }

                int position = Integer.parseInt(o.toString());
                TimedTask timedTask = mListData.get(position);
                Intent intent = new Intent(mContext, AddNewTaskActivity.class);
                intent.putExtra("title", mContext.getString(R.string.title_verify_task));
                intent.putExtra("device_id", timedTask.deviceId);
                intent.putExtra("task", timedTask);
                // Uses request code 2, so the host activity's onActivityResult must check for 2 to
                // receive the edited task.
                mActivity.startActivityForResult(intent, 2);
            }
        });
    }

    /**
     * Uses the timer manager for the task's own device. On error it only logs, so the row stays in
     * the list.
     */
    private void deleteTimedTask(final TimedTask timedTask) {
        ACDeviceTimerMgr acDeviceTimerMgr = AC.deviceTimerMgr(timedTask.deviceId);
        acDeviceTimerMgr.deleteTask(timedTask.id, new VoidCallback() {
            @Override
            public void error(ACException e) {
                Log.e(TAG, "Error:" + e.toString());
            }

            @Override
            public void success() {
                mListData.remove(timedTask);
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public boolean setViewValue(View viewHolder, final TimedTask dataSet, int position) {
        if (viewHolder.getId() == R.id.tv_task_time) {
            TextView tv = (TextView) viewHolder;
            // Takes characters 11 to 15. For a "yyyy-MM-dd HH:mm:ss" string that is the HH:mm
            // part. A time_point shorter than 16 characters throws.
            tv.setText(dataSet.time_point.substring(11, 16));
        } else if (viewHolder.getId() == R.id.tv_power_status) {
            // The payload length decides where the on/off byte is: index 0 for 1 byte, 4 for 6
            // bytes, 12 for 16 bytes. A value of 1 shows open and anything else shows close. Any
            // other length leaves the text unset.
            if (dataSet.content.length == 1) {
                TextView tv = (TextView) viewHolder;
                tv.setText(dataSet.content[0] == 1 ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
            else if(dataSet.content.length == 6){
                TextView tv = (TextView) viewHolder;
                tv.setText(dataSet.content[4] == 1 ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
            else if(dataSet.content.length == 16){
                TextView tv = (TextView) viewHolder;
                tv.setText(dataSet.content[12] == 1 ? mContext.getString(R.string.open) : mContext.getString(R.string.close));
            }
        } else if (viewHolder.getId()  == R.id.tv_weeken) {
            TextView tv = (TextView) viewHolder;
            tv.setText(dataSet.getShowWeekens());
        } else if (viewHolder.getId() == R.id.sh_task_status) {
            Switch sh = (Switch) viewHolder;
            // The checked state comes from the stored task_status. Because of this, a rebind after
            // a failed toggle undoes the switch's visual change.
            sh.setChecked(dataSet.task_status == 1);
            // The listener is replaced on every bind, so it always captures the task now bound to
            // this view.
            viewHolder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Switch sh = (Switch) view;
                    changeTaskStatus(dataSet, sh);
                }
            });
        }
        else if(viewHolder.getId() == R.id.rlt_holder){

        }
        return true;
    }

    private void changeTaskStatus(final TimedTask timedTask, final Switch sh) {
        final ACDeviceTimerMgr mgr = AC.deviceTimerMgr(timedTask.deviceId);
        // By the time onClick runs, the Switch has already toggled itself, so isChecked holds the
        // requested new state.
        if (sh.isChecked()) {
            mgr.openTask(timedTask.id, new VoidCallback() {
                @Override
                public void success() {
                    // Saving the new status keeps the switch in its toggled position when
                    // setViewValue rebinds the row later.
                    timedTask.task_status = 1;
                    DlgUtils.showToast(mActivity, R.string.msg_task_status_change_suc);
                }

                @Override
                public void error(ACException e) {
                    // task_status is unchanged here, so this rebind puts the switch back to its
                    // earlier position.
                    notifyDataSetChanged();
                    DlgUtils.showToast(mActivity, R.string.msg_task_status_change_err);
                    Log.i(TAG, "error: " + e.getDescription());
                }
            });
        } else {
            mgr.closeTask(timedTask.id, new VoidCallback() {
                @Override
                public void error(ACException e) {
                    notifyDataSetChanged();
                    DlgUtils.showToast(mActivity,R.string.msg_task_status_change_err);
                    Log.i(TAG, "error: " + e.getDescription());
                }

                @Override
                public void success() {
                    timedTask.task_status = 0;
                    DlgUtils.showToast(mActivity, R.string.msg_task_status_change_suc);
                }
            });
        }
    }
}
