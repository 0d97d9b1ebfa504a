/*
 * Shows the user's space linkage list, loaded with the message "userSpaceDeviceList". It reloads
 * on view creation, on every resume, when AddDevice2SpaceActivity returns RESULT_OK, and two
 * seconds after refreshForDelay is called. Each reload replaces the adapter's mListData in full.
 * Between reloads, four global observer channels change mListData in place: 4 removes an entry by
 * spaceId, 5 replaces one, 8 merges state lists, and 6 inserts at the top. The listeners are
 * registered once per cached root view and unregistered in onDestroy.
 */
package com.galbemex.client.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.adapter.SpacialLinkageAdapter;
import com.galbemex.client.activity.fragment.model.SpacialLinkageModel;
import com.galbemex.client.activity.spacialLinkage.AddDevice2SpaceActivity;
import com.google.gson.Gson;

import java.util.List;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;

public class SpacialLinkageFragment extends Fragment implements View.OnClickListener {
    /**
     * Passed to startActivityForResult and matched in onActivityResult to trigger a reload.
     */
    public final static  int REQUEST_CODE = 1;

    private View mRootView;
    private ListView mListView;
    private SpacialLinkageAdapter mAdapter;
    private Handler mHandler;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater,
                             @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The root view is kept in a field across view recreation, so initView, observer
        // registration and the Handler run only once per fragment instance.
        if(mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_spacial_linkage, null);
            initView(mRootView);
            // refreshForDelay uses this Handler, so it may be called only after the first
            // onCreateView.
            mHandler = new Handler();
        }

        return mRootView;
    }

    private void initView(View root) {
        mListView = (ListView) root.findViewById(R.id.lv_space);
        mAdapter = new SpacialLinkageAdapter(this);

        View emptyView = root.findViewById(R.id.rl_holder);
        root.findViewById(R.id.iv_add_space).setOnClickListener(this);

        // The placeholder view is shown whenever the adapter reports no rows.
        mListView.setEmptyView(emptyView);
        mListView.setAdapter(mAdapter);

        /**
         * 注册监听，处理空间联动的删除、修改、设备状态更新和新增
         */
        AppObserverUtils.registerObserver(4, new ObserverListener() {
            @Override
            public void notifyChange(Bundle msg, Object args) {
                // Every listener here ignores a null payload and expects a SpacialLinkageModel
                // otherwise.
                if (null == args) {
                    return;
                }
                SpacialLinkageModel spacialLinkageModel = (SpacialLinkageModel)args;

                // Removes only the first entry whose spaceId matches; the break stops the loop
                // before the shifted indices are read.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SpacialLinkageModel temp = mAdapter.mListData.get(i);
                    if (temp.spaceId.compareTo(spacialLinkageModel.spaceId) == 0) {
                        mAdapter.mListData.remove(temp);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        AppObserverUtils.registerObserver(5, new ObserverListener() {
            @Override
            public void notifyChange(Bundle msg, Object args) {
                if (null == args) {
                    return;
                }
                SpacialLinkageModel spacialLinkageModel = (SpacialLinkageModel)args;

                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SpacialLinkageModel temp = mAdapter.mListData.get(i);
                    if (temp.spaceId.compareTo(spacialLinkageModel.spaceId) == 0) {
                        // Removing and then inserting at i keeps the updated model in the same
                        // row.
                        mAdapter.mListData.remove(temp);
                        mAdapter.mListData.add(i, spacialLinkageModel);
                        break;
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        AppObserverUtils.registerObserver(8, new ObserverListener() {
            @Override
            public void notifyChange(Bundle msg, Object args) {
                if (null == args) {
                    return;
                }
                SpacialLinkageModel spacialLinkageModel = (SpacialLinkageModel)args;

                // There is no break here, so every entry with a matching spaceId is merged.
                for (int i = 0; i < mAdapter.getCount(); i++) {
                    SpacialLinkageModel temp = mAdapter.mListData.get(i);
                    if (temp.spaceId.compareTo(spacialLinkageModel.spaceId) == 0) {
                        // A null list takes over the incoming list object. Otherwise incoming
                        // items not yet present are appended, so no duplicates are added.
                        if (null == temp.offLine) {
                            temp.offLine = spacialLinkageModel.offLine;
                        } else {
                            for (int j = 0; null != spacialLinkageModel.offLine &&
                                    j < spacialLinkageModel.offLine.size(); j++) {
                                if (!temp.offLine.contains(spacialLinkageModel.offLine.get(j))) {
                                    temp.offLine.add(spacialLinkageModel.offLine.get(j));
                                }
                            }
                        }
                        // Example: an existing powerOn of [a, b] merged with an incoming [b, c]
                        // yields [a, b, c].
                        if (null == temp.powerOn) {
                            temp.powerOn = spacialLinkageModel.powerOn;
                        } else {
                            for (int j = 0; null != spacialLinkageModel.powerOn &&
                                    j < spacialLinkageModel.powerOn.size(); j++) {
                                if (!temp.powerOn.contains(spacialLinkageModel.powerOn.get(j))) {
                                    temp.powerOn.add(spacialLinkageModel.powerOn.get(j));
                                }
                            }
                        }
                        if (null == temp.powerOff) {
                            temp.powerOff = spacialLinkageModel.powerOff;
                        } else {
                            for (int j = 0; null != spacialLinkageModel.powerOff &&
                                    j < spacialLinkageModel.powerOff.size(); j++) {
                                if (!temp.powerOff.contains(spacialLinkageModel.powerOff.get(j))) {
                                    temp.powerOff.add(spacialLinkageModel.powerOff.get(j));
                                }
                            }
                        }
                    }
                }
                mAdapter.notifyDataSetChanged();
            }
        });

        AppObserverUtils.registerObserver(6, new ObserverListener() {
            @Override
            public void notifyChange(Bundle msg, Object args) {
                if (null == args) {
                    return;
                }
                SpacialLinkageModel spacialLinkageModel = (SpacialLinkageModel)args;
                // A new space is placed at the top of the list.
                mAdapter.mListData.add(0,spacialLinkageModel);
                mAdapter.notifyDataSetChanged();
            }
        });

        // First load; onResume starts another load soon after.
        getData();
    }

    public void refreshForDelay() {
        // The reload runs 2000 ms after this call.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 2000);
    }

    private void getData() {
        ACMsg msg = new ACMsg();
        msg.setName("userSpaceDeviceList");

        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(final ACMsg out) {
                SpaceInfoMode spaceInfo = new Gson().fromJson(out.toString(), SpaceInfoMode.class);
                // Clears before adding, so each reply replaces the list. A reply without data
                // leaves the list empty and shows the placeholder.
                mAdapter.mListData.clear();
                if (spaceInfo.data != null) {
                    mAdapter.mListData.addAll(spaceInfo.data);
                }
                mAdapter.notifyDataSetChanged();
            }

            @Override
            public void error(final ACException e) {
                // On error only a toast is shown, and the current rows stay as they are.
                DlgUtils.showToast(getContext(), R.string.err_service_offline);
            }
        });
    }

    private class SpaceInfoMode {
        public List<SpacialLinkageModel> data;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.iv_add_space: {
                // With no devices, a yes/no dialog is shown, and its yes action posts on channel 0
                // instead of opening the add screen.
                if (DeviceManager.get().getDevices().size() == 0) {
                    new MsgDlg().showYesNoDlg(getActivity(), mRootView, getString(R.string.prompt), getString(R.string.adddevice_tip), getString(R.string.adddevice_yes), getString(R.string.adddevice_no), new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            AppObserverUtils.notifyDataChange(0, null, 0);
                        }
                    });
                } else {
                    Intent enterAddSpacialIntent = new Intent(getContext(), AddDevice2SpaceActivity.class);
                    startActivityForResult(enterAddSpacialIntent, REQUEST_CODE);
                }

                break;
            }
        }
    }

    /**
     * Unregisters the same four channels that initView registered.
     */
    @Override
    public void onDestroy() {
        AppObserverUtils.unRegisterObserver(4);
        AppObserverUtils.unRegisterObserver(6);
        AppObserverUtils.unRegisterObserver(5);
        AppObserverUtils.unRegisterObserver(8);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume, so rows changed on other screens appear on return.
        getData();
    }
}
