/*
 * Keeps one cloud timer manager for each bound device and one merged cache of all devices' timed
 * tasks. It follows DeviceManager: each change to the device list rebuilds the manager map and
 * asks every device for its tasks. Each device's reply replaces that device's tasks in the cache
 * and notifies task observers. addTask, openTask, closeTask and deleteTask pass through to the
 * device's timer manager without touching the cache. The cache catches up on the next queryTasks.
 */
package yx.com.common.manager;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACDeviceTask;
import com.accloud.service.ACDeviceTimerMgr;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.com.common.model.DeviceTask;

public class TaskManager {

    private static final String TAG = "TaskManager";
    /**
     * Created when the class is first used. From then on, the constructor's registration means
     * device-list changes are seen. Changes made before first use are missed.
     */
    private static final TaskManager sInstance = new TaskManager();

    private Map<Long, ACDeviceTimerMgr> mTimerMgrMap = new HashMap<>();
    private Map<Long, DeviceTask> mDeviceTaskMap = new HashMap<>();
    private DataSetObservable mTaskSetObservable = new DataSetObservable();

    private DataSetObserver mDeviceSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            updateTimerMap();
            queryTasks();
        }
    };

    public static TaskManager get() {
        return sInstance;
    }

    private TaskManager() {
        DeviceManager.get().registerDataSetObserver(mDeviceSetObserver);
        updateTimerMap();
    }

    /**
     * Builds a new map. Managers for devices still bound are reused, new devices get new managers,
     * and devices no longer bound are dropped.
     */
    private void updateTimerMap() {

        List<ACUserDevice> devices = DeviceManager.get().getDevices();
        Map<Long, ACDeviceTimerMgr> timerMap = new HashMap<>();
        long deviceId;
        for (ACUserDevice device : devices) {
            deviceId = device.deviceId;

            if (mTimerMgrMap.containsKey(deviceId)) {
                timerMap.put(deviceId, mTimerMgrMap.get(deviceId));
            } else {
                timerMap.put(deviceId, AC.deviceTimerMgr(deviceId));
            }
        }
        mTimerMgrMap = timerMap;
    }


    public void registerDataSetObserver(DataSetObserver observer) {
        mTaskSetObservable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        mTaskSetObservable.unregisterObserver(observer);
    }

    public List<DeviceTask> getTasks() {
        // Returns a copy, so callers cannot change the cache. The order follows the HashMap and is
        // not defined.
        return new ArrayList<DeviceTask>(mDeviceTaskMap.values());
    }

    public void queryTasks() {

        for (Map.Entry<Long, ACDeviceTimerMgr> entry : mTimerMgrMap.entrySet()) {
            // Sends one async request per device. The callback carries the device id for matching
            // the reply to its device.
            entry.getValue().listTasks(new QueryTaskCallback(entry.getKey()));
        }
    }


    public void addTask(long deviceId,
                        ACDeviceTask task, PayloadCallback<ACDeviceTask> callback) {
        // deviceId must be in the current device list, or get returns null and the call throws.
        // The same holds for the three methods below.
        mTimerMgrMap.get(deviceId).addTask(task, callback);
    }


    public void openTask(DeviceTask task, VoidCallback callback) {
        mTimerMgrMap.get(task.deviceId).openTask(task.getTaskId(), callback);
    }

    public void closeTask(DeviceTask task, VoidCallback callback) {
        mTimerMgrMap.get(task.deviceId).closeTask(task.getTaskId(), callback);
    }

    public void deleteTask(DeviceTask task, VoidCallback callback) {
        mTimerMgrMap.get(task.deviceId).deleteTask(task.getTaskId(), callback);
    }

    /**
     * A static class, so it reaches the manager's state through get() rather than an outer
     * instance.
     */
    private static class QueryTaskCallback extends PayloadCallback<List<ACDeviceTask>> {

        private long deviceId;

        public QueryTaskCallback(long id) {
            deviceId = id;
        }

        @Override
        public void success(List<ACDeviceTask> payload) {
            // The reply replaces this device's tasks, keyed by task id. Observers are notified
            // once for each device's reply, not once per queryTasks call.
            Map<Long, DeviceTask> taskMap = get().mDeviceTaskMap;
            taskMap.values().removeIf(task -> task.deviceId == deviceId);
            for (ACDeviceTask task : payload) {
                taskMap.put(task.getTaskId(), new DeviceTask(deviceId, task));
            }
            get().mTaskSetObservable.notifyChanged();
        }

        /**
         * On failure the device's earlier tasks stay in the cache and no observer is notified.
         */
        @Override
        public void error(ACException error) {
        }
    }


}
