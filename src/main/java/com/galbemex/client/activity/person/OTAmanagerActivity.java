/*
 * Runs a firmware-update flow for bound cloud devices, choosing its first page from intent extras:
 * a device list, an update page or a finished page. Pages are fragments swapped inside
 * R.id.container by changeFragment, which hands each new page the current page's argument Bundle.
 * So device id, versions, update log and otaType travel as keys in one shared Bundle. After an
 * update is confirmed, a TimerTask on the static timer polls the cloud every 10 seconds through
 * checkOTAupdateFinish until devices report no pending update. Starting a new poll cancels the old
 * one, and the activity and the updating page cancel it when destroyed.
 */
package com.galbemex.client.activity.person;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAMgr;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.main.FilterChangeActivity;
import com.galbemex.client.activity.person.adapter.OTAdapter;
import com.galbemex.client.activity.person.model.OTAmodel;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class OTAmanagerActivity extends BaseActivity{

    /**
     * Shared by the activity and all pages. Each page that starts polling cancels the old timer
     * first, so a new poll replaces the old one rather than running beside it.
     */
    static Timer timer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colatorium_change);
        init();
    }

    private void init() {
        setTitle(R.string.title_device_ota);
        setBackBtnName(R.string.back);

        Bundle data = getIntent().getExtras();
        // The boolean extra "list" selects the device list. Otherwise "is_update" chooses between
        // the update page and the finished page. Each choice gets the intent extras as its
        // arguments.
        if (getIntent().getBooleanExtra("list", false)) {
            OTAmgrFragment fragment = new OTAmgrFragment();
            fragment.setArguments(data);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment,
                fragment.getClass().getName()).commit();
        } else {
            Fragment fragment;
            if (getIntent().getBooleanExtra("is_update", false)) {
                fragment = new UpdateFragment();
                fragment.setArguments(getIntent().getExtras());
            } else {
                fragment = new FinishFragment();
                // For the finished page, now_version is also copied under the key "version" in the
                // same extras Bundle before it is handed over.
                Bundle want = getIntent().getExtras();
                want.putString("version", getIntent().getStringExtra("now_version"));
                fragment.setArguments(want);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment,
                fragment.getClass().getName()).commit();

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The timer is static, so without this cancel its thread would keep polling the cloud
        // after the activity is gone.
        if (timer != null) {
            timer.cancel();
        }
    }

    /**
     * 检查升级是否全部结束
     */
    private static boolean checkOTAupdateFinish(final Map<Long, OTAmodel> map, final UpdateFinish finishEvent) {
        // Asks the cloud about each device in the map. A device is removed only when the server
        // reports it has no pending update. Errors leave it in the map, so the next poll asks
        // again. A device that is no longer bound is skipped.
        ACOTAMgr otaMgr = AC.otaMgr();
        for (final Long key : map.keySet()) {
            ACUserDevice device = DeviceManager.findDevice(key);
            if (device == null) {
                continue;
            }
            otaMgr.checkUpdate(device.getSubDomain(),
                new ACOTACheckInfo(key, map.get(key).otaType),
                new PayloadCallback<ACOTAUpgradeInfo>() {
                    @Override
                    public void success(ACOTAUpgradeInfo info) {
                        if (!info.isUpdate()) {
                            if (finishEvent != null) {
                                finishEvent.onFinish(key);
                            }
                            map.remove(key);
                        }
                    }

                    @Override
                    public void error(ACException e) {

                    }
                });
        }


        // True only when the map is empty at return time, which counts removals from callbacks
        // already delivered. Both callers ignore this value, and one of them reads map.size()
        // itself.
        return map.size() == 0;
    }

    /**
     * Called with a device's id once the cloud reports that device has no pending update, just
     * before the device leaves the polling map.
     */
    public interface UpdateFinish {
        void onFinish(long deviceId);
    }

    /**
     * Shows the current version, the target version and the update log from the arguments. On tap
     * it asks the cloud to start the update: success moves to UpdatingFragment and failure moves
     * to UpdateErrorFragment.
     */
    public static class UpdateFragment extends BaseFragment{

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_update;
        }

        @Override
        protected void initView(View rootView) {
            Bundle data = getArguments();
            ((TextView) rootView.findViewById(R.id.tv_version)).setText("当前版本：" + data.getString(
                "now_version"));
            ((TextView) rootView.findViewById(R.id.tv_new_version)).setText("最新版本：" + data.getString(
                "target_version"));
            ((TextView) rootView.findViewById(R.id.tv_update_info)).setText(data.getString(
                "update_log"));

            long deviceId = data.getLong("device_id");
            String new_version = data.getString("target_version");
            int otaType = data.getInt("otaType");

            rootView.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The device is looked up again at tap time, since it may have been unbound
                    // after the page opened. A missing device stops here with a toast.
                    if (DeviceManager.findDevice(deviceId) == null) {
                        DlgUtils.showToastMessage(getContext(), "设备是否已经解绑了，请检查！");
                        return;
                    }

                    AC.otaMgr().confirmUpdate(DeviceManager.findDevice(deviceId).getSubDomain(),
                        deviceId, new_version,otaType,
                        new VoidCallback() {
                            @Override
                            public void success() {
                                // Success leads to the polling page, which reads the same device
                                // and target version from the Bundle.
                                BaseFragment fragment = new UpdatingFragment();
                                fragment.setArguments(getArguments());
                                changeFragment(fragment, 0, 0);
                            }

                            @Override
                            public void error(ACException e) {
                                BaseFragment fragment = new UpdateErrorFragment();
                                fragment.setArguments(getArguments());
                                changeFragment(fragment, 0, 0);
                            }
                        });
                }
            });
        }
    }

    /**
     * Retry page after a failed confirm. Tapping OK sends the same confirmUpdate again: success
     * moves to UpdatingFragment, while another failure only shows a toast and leaves this page
     * open.
     */
    public static class UpdateErrorFragment extends BaseFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_update_err;
        }

        @Override
        protected void initView(View rootView) {
            Bundle data = getArguments();
            // Read once when the view is built; every retry tap reuses these values.
            final long deviceId = data.getLong("device_id");
            final String new_version = data.getString("target_version");
            final int otaType = data.getInt("otaType");
            rootView.findViewById(R.id.tv_ok)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ACUserDevice device = DeviceManager.findDevice(deviceId);
                        if (device == null) {
                            DlgUtils.showToastMessage(getContext(), "更新的设备是否已经解绑了，请你检查！");
                            return;
                        }

                        AC.otaMgr().confirmUpdate(device.getSubDomain(), deviceId,
                            new_version,otaType,
                            new VoidCallback() {
                                @Override
                                public void success() {
                                    BaseFragment fragment = new UpdatingFragment();
                                    fragment.setArguments(getArguments());
                                    changeFragment(fragment, 0, 0);
                                }

                                @Override
                                public void error(ACException e) {
                                    DlgUtils.showToast(getContext(), R.string.err_service_offline);
                                }
                            });
                    }
                });
        }
    }

    /**
     * Polling page for a single device. Every 10 seconds, starting 10 seconds after the view is
     * built, it asks whether the device still has an update pending, and it moves to
     * FinishFragment once it does not.
     */
    public static class UpdatingFragment extends BaseFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_updating;
        }

        @Override
        protected void initView(View rootView) {
            long deviceId = getArguments().getLong("device_id");
            String newVersion = getArguments().getString("target_version");
            final int otaType = getArguments().getInt("otaType");
            final OTAmodel model = new OTAmodel(deviceId, "");
            model.otaType = otaType;
            model.targetVersion = newVersion;
            final Map<Long, OTAmodel> map = new HashMap<>();
            // getLong returns 0 when device_id is absent. The map then stays empty, nothing is
            // checked, and the first tick cancels the timer.
            if (deviceId != 0) {
                map.put(deviceId, model);
            }
            // Replaces any poll started earlier, such as the device list's update-all poll.
            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // When the device reports no update, the callback passes a one-entry map whose
                    // value is already true. updateOTA therefore skips its cloud check and goes
                    // straight to the finished page.
                    checkOTAupdateFinish(map, id -> updateOTA(Collections.singletonMap(id, true)));
                    // Stops polling once checkOTAupdateFinish has removed the device. If its
                    // callback arrives after this check, the stop happens on the following tick.
                    if (map.size() == 0) {
                        timer.cancel();
                    }
                }
            }, 10000, 10000);
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
            // Leaving the page by back ends its polling.
            if (timer != null) {
                timer.cancel();
            }
        }

        /**
         * Checks each device whose value is false, using the fixed subdomain "aircleaner" and
         * otaType 1, and marks it true when no update is pending. When all values are true, which
         * includes an empty map, it copies target_version into now_version and shows
         * FinishFragment. Example: the map {42: true} skips the check and switches page at once.
         */
        private void updateOTA(final Map<Long, Boolean> map) {
            ACOTAMgr otaMgr = AC.otaMgr();
            for (final Long key : map.keySet()) {
                if (map.get(key)) {
                    continue;
                }
                otaMgr.checkUpdate("aircleaner", new ACOTACheckInfo(key, 1),
                    new PayloadCallback<ACOTAUpgradeInfo>() {
                        @Override
                        public void success(ACOTAUpgradeInfo info) {
                            if (!info.isUpdate()) {
                                map.put(key, true);
                            }
                        }

                        @Override
                        public void error(ACException e) {
                        }
                    });
            }

            // Computed right after the checks are sent, so it reflects only values set before this
            // point.
            boolean finish = true;
            for (Long key : map.keySet()) {
                if (!map.get(key)) {
                    finish = false;
                    break;
                }
            }

            if (finish) {
                // Written into the shared argument Bundle so that FinishFragment, which reads
                // now_version, shows the new version.
                getArguments().putString("now_version", getArguments().getString("target_version"));
                BaseFragment fragment = new FinishFragment();
                fragment.setArguments(getArguments());
                changeFragment(fragment, 0, 0);
            }
        }
    }

    /**
     * Shows the now_version argument as the current version.
     */
    public static class FinishFragment extends BaseFragment {
        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_finish;
        }

        @Override
        protected void initView(View rootView) {
            ((TextView) rootView.findViewById(R.id.tv_version)).setText("当前版本：" + getArguments().getString("now_version"));
        }
    }

    /**
     * Lists devices through OTAdapter. A row tap opens the update or finished page for that
     * device. The update-all button confirms every row at once and polls until the list is empty.
     */
    public static class OTAmgrFragment extends BaseFragment {

        private OTAdapter mAdapter;
        private ListView mListView;

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_device_list;
        }

        @Override
        protected void initView(final View rootView) {
            mListView = (ListView) rootView.findViewById(R.id.lsv_common);
            // The adapter reports its finished check with the resulting list. An empty list hides
            // the list and the update-all button and shows the empty text; otherwise the reverse.
            mAdapter = new OTAdapter(getActivity(), new OTAdapter.OTAcheck() {
                @Override
                public void checkFinish(List<OTAmodel> list) {
                    if (list.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRootView.findViewById(R.id.tv_update_all).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                    } else {
                        mListView.setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.tv_update_all).setVisibility(View.VISIBLE);
                        mRootView.findViewById(R.id.tv_empty).setVisibility(View.GONE);
                    }
                }
            });
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    BaseFragment fragment;
                    // The next page reads the row's device and versions from the arguments that
                    // changeFragment hands on.
                    OTAmodel row = OTAmgrFragment.this.mAdapter.mListData.get(i);
                    Bundle data = OTAmgrFragment.this.getArguments();
                    data.putLong("device_id", row.deviceId);
                    data.putString("now_version", row.currentVersion);
                    data.putString("target_version", row.targetVersion);
                    data.putString("update_log", row.updateLog);
                    data.putInt("otaType", row.otaType);
                    // row.isUpdate picks the page: a pending update opens UpdateFragment,
                    // otherwise FinishFragment shows now_version.
                    if (row.isUpdate) {
                        fragment = new UpdateFragment();
                        fragment.setArguments(OTAmgrFragment.this.getArguments());
                    } else {
                        fragment = new FinishFragment();
                        fragment.setArguments(OTAmgrFragment.this.getArguments());
                    }
                    changeFragment(fragment, 0, 0);
                }
            });
            rootView.findViewById(R.id.tv_update_all)
                .setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onUpdateAllClick(rootView);
                        // Besides starting the batch, the click switches the adapter into its
                        // update state and redraws the rows.
                        mAdapter.setUpdate(true);
                        mAdapter.notifyDataSetChanged();
                    }
                });
        }

        /**
         * Relabels and disables the button, so repeated taps cannot start a second batch. It then
         * sends confirmUpdate for each row whose device is still bound. Rows with an unbound
         * device get no confirm but still enter the polling map, where checkOTAupdateFinish skips
         * them on every tick.
         */
        private void onUpdateAllClick(final View rootView) {
            ((TextView) rootView.findViewById(R.id.tv_update_all)).setText("正在升级");
            rootView.findViewById(R.id.tv_update_all).setEnabled(false);
            final Map<Long, OTAmodel> map = new HashMap<>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                // Captured per row so the error callback can drop that device from the polling
                // map.
                final Long deviceId = mAdapter.mListData.get(i).deviceId;
                ACUserDevice device = DeviceManager.findDevice(mAdapter.mListData.get(i).deviceId);
                if (device == null) {
                    continue;
                }
                AC.otaMgr()
                    .confirmUpdate(device.getSubDomain(), mAdapter.mListData.get(i).deviceId,
                        mAdapter.mListData.get(i).targetVersion,mAdapter.mListData.get(i).otaType,
                        new VoidCallback() {
                            @Override
                            public void success() {
                            }

                            @Override
                            public void error(ACException e) {
                                map.remove(deviceId);
                                if (getContext() != null)
                                    DlgUtils.showToast(getContext(), R.string.err_service_offline);
                            }
                        });
            }
            // Keyed by deviceId, so rows with the same device collapse into one entry. Failed
            // confirms are removed when their error arrives.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                OTAmodel model = mAdapter.mListData.get(i);
                map.put(model.deviceId, model);
            }

            if (timer != null) {
                timer.cancel();
            }
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkOTAupdateFinish(map, new UpdateFinish() {
                        @Override
                        public void onFinish(long deviceId) {
                            // Each device reported done removes the first row with its id. When
                            // the adapter is empty, the timer stops and the button shows its
                            // completed text.
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                if (mAdapter.mListData.get(i).deviceId == deviceId) {
                                    mAdapter.mListData.remove(i);
                                    mAdapter.notifyDataSetChanged();
                                    if (mAdapter.getCount() == 0) {
                                        timer.cancel();
                                        ((TextView) rootView.findViewById(R.id.tv_update_all))
                                            .setText("升级完成");
                                    }
                                    break;
                                }
                            }
                        }
                    });
                }
            }, 10000, 10000);
        }

    }

     /**
      * Base for every page here: it inflates getRootViewLayoutId into mRootView, calls initView on
      * it, and routes View clicks to onClick(int) by view id.
      */
     private static abstract class BaseFragment extends Fragment implements View.OnClickListener{

        protected View mRootView;


        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // mRootView is set before initView runs, so callbacks built during initView, such as
            // the list adapter's, can use it.
            mRootView = inflater.inflate(getRootViewLayoutId(), container, false);
            initView(mRootView);
            return mRootView;
        }

        protected abstract int getRootViewLayoutId();

        protected abstract void initView(View rootView);

        /**
         * Delegates to the host activity's back handling, which pops the previous page from the
         * back stack when there is one.
         */
        public void onBack() {
            getActivity().onBackPressed();
        }

        public void onBackActivity() {
            getActivity().finish();
        }

        public void onKeyDown(int keyCode, KeyEvent event) {

        }

        /**
         * Final, so subclasses handle clicks by overriding onClick(int) with the view id. The
         * default does nothing.
         */
        @Override
        public final void onClick(View v) {
            onClick(v.getId());
        }

        protected void onClick(int viewId) {

        }


        /**
         * Always passes this page's own argument Bundle to the next page, overriding any arguments
         * the caller set. Every page in a chain thus shares one Bundle, and keys written by one
         * page are seen by the next. The swap is added to the back stack, so back returns to the
         * previous page.
         */
        protected final void changeFragment(Fragment fragment, int openAnim, int exitAnim) {
            fragment.setArguments(getArguments());
            FragmentTransaction ft = getFragmentManager().beginTransaction();
            ft.replace(R.id.container, fragment, fragment.getClass().getName());
            ft.addToBackStack(null);
            ft.commit();
        }

        protected FilterChangeActivity getFilterChangeActivity() {
            return ((FilterChangeActivity) this.getActivity());
        }
    }
}
