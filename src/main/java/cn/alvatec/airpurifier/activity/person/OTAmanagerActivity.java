/*
 * Drives the over-the-air firmware update screens for the user's devices inside one container. The
 * activity either starts with a device list that can update every device at once, or goes straight
 * to an update screen or a finished screen, chosen by intent extras. From the update screen, a
 * confirmed request leads to an updating screen and a refused one leads to an error screen that
 * can retry; each swap goes through changeFragment. While an update runs, a single static Timer
 * polls the cloud every ten seconds through checkOTAupdateFinish, which compares each device's
 * reported version with its target. Each new poll replaces the previous timer, and destroying the
 * activity cancels it.
 */
package cn.alvatec.airpurifier.activity.person;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.main.FilterChangeActivity;
import cn.alvatec.airpurifier.activity.person.adapter.OTAdapter;
import cn.alvatec.airpurifier.activity.person.model.OTAmodel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.cloudservice.VoidCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACOTACheckInfo;
import com.accloud.service.ACOTAMgr;
import com.accloud.service.ACOTAUpgradeInfo;
import com.accloud.service.ACUserDevice;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.view.BaseActivity;

public class OTAmanagerActivity extends BaseActivity {
    /**
     * Shared by the list and updating screens so that at most one poll runs at a time; each start
     * cancels the previous timer before replacing it.
     */
    static Timer timer = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colatorium_change);
        init();
    }

    private void init() {
        setTitle(R.string.title_device_ota);
        setBackBtnName(R.string.back);
        Bundle mBundleData = getIntent().getExtras();
        // With the list extra set, the list screen gets all extras as its arguments; otherwise
        // is_update picks the update screen or the finished screen.
        if (getIntent().getBooleanExtra("list", false)) {
            OTAmgrFragment fragment = new OTAmgrFragment();
            fragment.setArguments(mBundleData);
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragment.getClass().getName()).commit();
        } else {
            BaseFragment fragment;
            boolean is_update = getIntent().getBooleanExtra("is_update", false);
            if (is_update) {
                fragment = new UpdateFragment();
                Bundle bundle = getIntent().getExtras();
                fragment.setArguments(bundle);
            } else {
                fragment = new FinishFragment();
                Bundle bundle = getIntent().getExtras();
                // The finished branch also copies now_version into a version key of the same
                // extras bundle before handing it over.
                bundle.putString("version", getIntent().getStringExtra("now_version"));
                fragment.setArguments(bundle);
            }
            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment, fragment.getClass().getName()).commit();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops any polling still scheduled, so no timer task runs after the screens are gone.
        if (timer != null)
            timer.cancel();
    }

    /**
     * Subclasses supply a layout id and fill the layout in initView. Clicks arrive as view ids
     * through onClick(int), and screens are swapped with changeFragment.
     */
    private static abstract class BaseFragment extends Fragment implements View.OnClickListener {
        protected View mRootView;

        @Nullable
        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            // initView runs before the view is returned, so subclasses can wire listeners at that
            // point; mRootView stays available for later lookups.
            mRootView = inflater.inflate(getRootViewLayoutId(), container, false);
            initView(mRootView);
            return mRootView;
        }

        protected abstract int getRootViewLayoutId();

        protected abstract void initView(View rootView);

        /**
         * Does nothing here; it is a hook that subclasses may override to react to key presses.
         */
        public void onKeyDown(int keyCode, KeyEvent ke) {

        }

        /**
         * onBack goes through the activity's back handling, so a back-stack entry added by
         * changeFragment is popped first; onBackActivity closes the activity outright.
         */
        public void onBack() {
            getActivity().onBackPressed();
        }

        public void onBackActivity() {
            getActivity().finish();
        }


        protected void onClick(int rId) {
        }

        /**
         * Final, so every click on a view that has this fragment as its listener is forwarded by
         * view id to onClick(int).
         */
        @Override
        public final void onClick(View v) {
            onClick(v.getId());
        }

        /**
         * Passes this fragment's arguments on to the next one unless it already has its own, and
         * adds the swap to the back stack, so Back returns to the previous OTA screen.
         */
        final protected void changeFragment(Fragment fragment, int page_source, int page) {
            if (fragment.getArguments() == null)
                fragment.setArguments(getArguments());
            FragmentTransaction transaction = getFragmentManager().beginTransaction();
            transaction.replace(R.id.container, fragment, fragment.getClass().getName());
            transaction.addToBackStack(null);
            transaction.commit();
        }

        protected FilterChangeActivity getFilterChangeActivity() {
            return (FilterChangeActivity) getActivity();
        }
    }

    /**
     * Starts one asynchronous version check for each device in map, which is keyed by device id
     * and holds the target version as its value. A device whose reported current version equals
     * its target gets finishEvent.onFinish, if one is given, and is removed from map, so the map
     * shrinks over repeated calls. The return value reads the map size when the loop ends, so
     * removals from replies that arrive later only show up on the next call. A failed check leaves
     * the device in place to be polled again.
     */
    private static boolean checkOTAupdateFinish(final Map<Long, String> map, final UpdateFinish finishEvent) {
        int type = 1;
        String version = "aircleaner";
        ACOTAMgr mOTAMgr = AC.otaMgr();
        for (final Long key : map.keySet()) {
            mOTAMgr.checkUpdate(version, new ACOTACheckInfo(key, type),
                    new PayloadCallback<ACOTAUpgradeInfo>() {
                        @Override
                        public void success(ACOTAUpgradeInfo info) {
                            // compareTo returns 0 only when the two version strings are identical.
                            // For example, a current "1.2" against a target "1.2" finishes, while
                            // "1.2" against "1.3" keeps waiting.
                            if (info.getCurrentVersion().compareTo(map.get(key)) == 0) {
                                if (finishEvent != null)
                                    finishEvent.onFinish(key);
                                map.remove(key);
                            }
                        }

                        @Override
                        public void error(ACException error) {

                        }
                    });
        }
        return map.size() == 0;
    }

    public static class OTAmgrFragment extends BaseFragment {
        private ListView mListView;
        private OTAdapter mAdapter;

        public OTAmgrFragment() {
        }

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_device_list;
        }

        @Override
        protected void initView(final View rootView) {
            mListView = (ListView) rootView.findViewById(R.id.lsv_common);
            // When the adapter reports that its check is done with no devices, the list and the
            // update-all button are hidden and the empty message is shown instead.
            mAdapter = new OTAdapter(getActivity(), new OTAdapter.OTAcheck() {
                @Override
                public void checkFinish(List<OTAmodel> data) {
                    if (data.size() == 0) {
                        mListView.setVisibility(View.GONE);
                        mRootView.findViewById(R.id.tv_update_all).setVisibility(View.GONE);
                        mRootView.findViewById(R.id.tv_empty).setVisibility(View.VISIBLE);
                    }
                }
            });
            mListView.setAdapter(mAdapter);
            mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    BaseFragment fragment;
                    // isUpdate chooses between the update screen and the finished screen. Both
                    // receive this fragment's arguments with the tapped row's device id and
                    // target version.
                    OTAmodel model = mAdapter.mListData.get(position);
                    Bundle bundle = new Bundle(getArguments());
                    bundle.putLong("device_id", model.deviceId);
                    bundle.putString("target_version", model.targetVersion);
                    if (model.isUpdate) {
                        fragment = new UpdateFragment();
                        fragment.setArguments(bundle);
                    } else {
                        fragment = new FinishFragment();
                        fragment.setArguments(bundle);
                    }
                    changeFragment(fragment, 0, 0);
                }
            });
            // Starts the bulk update, then switches the adapter into update mode and redraws the
            // rows.
            rootView.findViewById(R.id.tv_update_all).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onUpdateAllClick(rootView);
                    mAdapter.setUpdate(true);
                    mAdapter.notifyDataSetChanged();
                }
            });
        }

        /**
         * Sends one update confirmation for each listed device, then polls every ten seconds,
         * starting after ten, until each device reports its target version. The button is
         * relabelled and disabled first, so a second tap cannot start another round. Devices
         * missing from DeviceManager get no confirmation but are still polled.
         */
        private void onUpdateAllClick(View rootView) {
            ((TextView) rootView.findViewById(R.id.tv_update_all)).setText("正在升级");
            rootView.findViewById(R.id.tv_update_all).setEnabled(false);
            final Map<Long, String> map = new HashMap<>();
            for (int i = 0; i < mAdapter.getCount(); i++) {
                final Long deviceId = mAdapter.mListData.get(i).deviceId;
                ACUserDevice device = DeviceManager.findDevice(mAdapter.mListData.get(i).deviceId);
                if (device == null)
                    continue;
                // Type 1 is the same upgrade type that the update and retry screens use. A failed
                // confirmation drops the device from the poll map and shows the offline toast
                // while the fragment still has a context.
                AC.otaMgr().confirmUpdate(device.getSubDomain(), mAdapter.mListData.get(i).deviceId,
                        mAdapter.mListData.get(i).targetVersion, 1, new VoidCallback() {
                            @Override
                            public void success() {

                            }

                            @Override
                            public void error(ACException error) {
                                map.remove(deviceId);
                                if (getContext() != null)
                                    DlgUtils.showToast(getContext(), R.string.err_service_offline);
                            }
                        });
            }


            // The map is filled with every row's device id and target version after the requests
            // are sent; the same map is shared with the error callbacks and the timer task.
            for (int i = 0; i < mAdapter.getCount(); i++) {
                OTAmodel model = mAdapter.mListData.get(i);
                map.put(model.deviceId, model.targetVersion);
            }

            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Each finished device's row is removed from the adapter by its id. When the
                    // last row goes, the timer is cancelled, and return stops the scan after the
                    // first match.
                    checkOTAupdateFinish(map, new UpdateFinish() {
                        @Override
                        public void onFinish(long deviceId) {
                            for (int i = 0; i < mAdapter.getCount(); i++) {
                                OTAmodel model = mAdapter.mListData.get(i);
                                if (model.deviceId == deviceId) {
                                    mAdapter.mListData.remove(i);
                                    mAdapter.notifyDataSetChanged();
                                    if (mAdapter.getCount() == 0)
                                        timer.cancel();
                                    return;
                                }
                            }
                        }
                    });
                }
            }, 10 * 1000, 10 * 1000);
        }
    }


    public static class FinishFragment extends BaseFragment {
        public FinishFragment() {
        }

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_finish;
        }

        @Override
        protected void initView(View rootView) {
            // Labels the current version with the now_version argument.
            TextView tvVersion = (TextView) rootView.findViewById(R.id.tv_version);
            tvVersion.setText("当前版本：" + getArguments().getString("now_version"));
        }
    }

    /**
     * 更新fragment中的更新按钮的点击事件"tv_update"
     */
    public static class UpdateFragment extends BaseFragment {
        public UpdateFragment() {
        }

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_update;
        }

        /**
         * Fills in the current version, target version and update log from the arguments, then
         * wires the update button. A tap checks that DeviceManager still knows the device, then
         * asks the cloud to confirm the update to target_version. On success it moves to the
         * updating screen and on failure to the error screen; both reuse this fragment's
         * arguments.
         */
        @Override
        protected void initView(View rootView) {
            Bundle bundle = getArguments();
            ((TextView) rootView.findViewById(R.id.tv_version)).setText("当前版本：" + bundle.getString("now_version"));
            ((TextView) rootView.findViewById(R.id.tv_new_version)).setText("最新版本：" + bundle.getString("target_version"));
            ((TextView) rootView.findViewById(R.id.tv_update_info)).setText(bundle.getString("update_log"));

            final long deviceId = bundle.getLong("device_id");
            final String new_version = bundle.getString("target_version");
            rootView.findViewById(R.id.tv_update).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ACUserDevice device = DeviceManager.findDevice(deviceId);
                    // A device that is no longer found, for example after unbinding, only gets a
                    // toast and no request is sent.
                    if (device == null) {
                        DlgUtils.showToastMessage(getContext(), "设备是否已经解绑了，请检查！");
                    } else {
                        AC.otaMgr().confirmUpdate(DeviceManager.findDevice(deviceId).getSubDomain(), deviceId, new_version, 1, new VoidCallback() {
                            @Override
                            public void success() {
                                BaseFragment fragment = new UpdatingFragment();
                                Bundle bundle = getArguments();
                                fragment.setArguments(bundle);
                                changeFragment(fragment, 0, 0);
                            }

                            @Override
                            public void error(ACException error) {
                                BaseFragment fragment = new UpdateErrorFragment();
                                Bundle bundle = getArguments();
                                fragment.setArguments(bundle);
                                changeFragment(fragment, 0, 0);
                            }
                        });
                    }
                }
            });
        }
    }

    /**
     * Called by checkOTAupdateFinish with the id of each device that has reached its target
     * version, before that device leaves the poll map.
     */
    public interface UpdateFinish {
        void onFinish(long deviceId);
    }


    public static class UpdatingFragment extends BaseFragment {
        public UpdatingFragment() {

        }

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_updating;
        }

        /**
         * Polls for the single device named in the arguments, every ten seconds after a ten-second
         * delay. A device id of 0, which getLong returns when device_id is absent, leaves the map
         * empty, so the first run cancels the timer.
         */
        @Override
        protected void initView(View rootView) {
            final long deviceId = getArguments().getLong("device_id");
            String new_version = getArguments().getString("target_version");
            final Map<Long, String> map = new HashMap<>();
            if (deviceId != 0)
                map.put(deviceId, new_version);

            if (timer != null)
                timer.cancel();
            timer = new Timer();
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    checkOTAupdateFinish(map, null);
                    // Cancels once a matching reply has removed the device, which ends the poll;
                    // the screen itself is left as it is.
                    if (map.size() == 0) {
                        timer.cancel();
                    }
                }
            }, 10 * 1000, 10 * 1000);
        }

        private void updateOTA(final Map<Long, Boolean> map) {
            int type = 1;
            String version = "aircleaner";
            ACOTAMgr mOTAMgr = AC.otaMgr();
            for (final Long key : map.keySet()) {
                if (!map.get(key)) {
                    mOTAMgr.checkUpdate(version, new ACOTACheckInfo(key, type),
                            new PayloadCallback<ACOTAUpgradeInfo>() {
                                @Override
                                public void success(ACOTAUpgradeInfo info) {
                                    if (!info.isUpdate()) {
                                        map.put(key, true);
                                    }
                                }

                                @Override
                                public void error(ACException error) {

                                }
                            });
                }
            }

            boolean finish = true;
            for (Long key : map.keySet()) {
                if (!map.get(key)) {
                    finish = false;
                    break;
                }
            }
            if (finish) {
                BaseFragment fragment = new FinishFragment();
                Bundle bundle = getArguments();
                fragment.setArguments(bundle);
                changeFragment(fragment, 0, 0);
            }
        }
    }

    public static class UpdateErrorFragment extends BaseFragment {
        public UpdateErrorFragment() {

        }

        @Override
        protected int getRootViewLayoutId() {
            return R.layout.fragment_ota_update_err;
        }

        /**
         * On this retry screen the ok button repeats the confirmation for the same device and
         * target version. It moves to the updating screen on success and shows the offline toast
         * on failure; a device that is no longer found only gets a toast.
         */
        @Override
        protected void initView(View rootView) {
            Bundle bundle = getArguments();
            final long deviceId = bundle.getLong("device_id");
            final String new_version = bundle.getString("target_version");
            rootView.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ACUserDevice device = DeviceManager.findDevice(deviceId);
                    if (device == null) {
                        DlgUtils.showToastMessage(getContext(), "更新的设备是否已经解绑了，请你检查！");
                    } else {
                        AC.otaMgr().confirmUpdate(device.getSubDomain(), deviceId, new_version, 1, new VoidCallback() {
                            @Override
                            public void success() {
                                BaseFragment fragment = new UpdatingFragment();
                                Bundle bundle = getArguments();
                                fragment.setArguments(bundle);
                                changeFragment(fragment, 0, 0);
                            }

                            @Override
                            public void error(ACException error) {
                                DlgUtils.showToast(getContext(), R.string.err_service_offline);
                            }
                        });
                    }
                }
            });
        }
    }
}
