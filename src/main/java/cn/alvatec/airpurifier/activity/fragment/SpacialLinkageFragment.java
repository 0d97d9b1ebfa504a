/*
 * Shows the user's spaces in a list. The list is loaded with a "userSpaceDeviceList" service
 * request at view creation, on every resume, after a successful return from the add-space screen,
 * and two seconds after refreshForDelay. Between loads, the adapter's list is edited in place by
 * global observers 4, 5, 6 and 8, which are registered in initView and unregistered in onDestroy.
 * The add button opens AddDevice2SpaceActivity only when at least one device exists; otherwise it
 * offers to add a device by notifying observer 0.
 */
package cn.alvatec.airpurifier.activity.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.adapter.SpacialLinkageAdapter;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageModel;
import cn.alvatec.airpurifier.activity.spacialLinkage.AddDevice2SpaceActivity;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.google.gson.Gson;

import java.util.List;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;

public class SpacialLinkageFragment extends Fragment implements View.OnClickListener {
    public static final int REQUEST_CODE = 1;
    /**
     * Cached across view recreation, so inflation, initView and the observer registrations run
     * only while this field is still null, once per fragment instance.
     */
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
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.fragment_spacial_linkage, null);
            initView(mRootView);
            // Created after initView, so refreshForDelay must not be called before the first
            // onCreateView.
            mHandler = new Handler();
        }
        return mRootView;
    }

    private void initView(View mRootView) {
        mListView = (ListView) mRootView.findViewById(R.id.lv_space);
        mAdapter = new SpacialLinkageAdapter(this);
        View view = mRootView.findViewById(R.id.rl_holder);
        mRootView.findViewById(R.id.iv_add_space).setOnClickListener(this);
        // The holder view replaces the list whenever the adapter reports no items.
        mListView.setEmptyView(view);
        mListView.setAdapter(mAdapter);

        //注册删除空间通知
        AppObserverUtils.registerObserver(4, new ObserverListener() {
            @Override
            public void notifyChange(Bundle data, Object arg) {
                // Removes the first entry whose spaceId matches. If none matches, the list is
                // unchanged but the adapter is still notified.
                if (arg != null) {
                    SpacialLinkageModel newModel = (SpacialLinkageModel) arg;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        SpacialLinkageModel model = mAdapter.mListData.get(i);
                        if (model.spaceId.compareTo(newModel.spaceId) == 0) {
                            mAdapter.mListData.remove(model);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        //注册空间更新通知
        AppObserverUtils.registerObserver(5, new ObserverListener() {
            @Override
            public void notifyChange(Bundle data, Object arg) {
                if (arg != null) {
                    // Replaces the matching entry at the same index, so the order of the list is
                    // kept.
                    SpacialLinkageModel newModel = (SpacialLinkageModel) arg;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        SpacialLinkageModel model = mAdapter.mListData.get(i);
                        if (model.spaceId.compareTo(newModel.spaceId) == 0) {
                            mAdapter.mListData.remove(model);
                            mAdapter.mListData.add(i, newModel);
                            break;
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        //注册空间设备状态合并通知
        AppObserverUtils.registerObserver(8, new ObserverListener() {
            @Override
            public void notifyChange(Bundle data, Object arg) {
                if (arg != null) {
                    // Merges the offLine, powerOn and powerOff lists of every matching space,
                    // skipping values already present. For example, powerOn [a,b] merged with
                    // [b,c] becomes [a,b,c]. A null list on the stored model adopts the incoming
                    // list object itself.
                    SpacialLinkageModel newModel = (SpacialLinkageModel) arg;
                    for (int i = 0; i < mAdapter.getCount(); i++) {
                        SpacialLinkageModel model = mAdapter.mListData.get(i);
                        if (model.spaceId.compareTo(newModel.spaceId) == 0) {
                            if (model.offLine == null) {
                                model.offLine = newModel.offLine;
                            } else {
                                for (int j = 0; newModel.offLine != null && j < newModel.offLine.size(); j++) {
                                    if (!model.offLine.contains(newModel.offLine.get(j)))
                                        model.offLine.add(newModel.offLine.get(j));
                                }
                            }

                            if (model.powerOn == null) {
                                model.powerOn = newModel.powerOn;
                            } else {
                                for (int j = 0; newModel.powerOn != null && j < newModel.powerOn.size(); j++) {
                                    if (!model.powerOn.contains(newModel.powerOn.get(j)))
                                        model.powerOn.add(newModel.powerOn.get(j));
                                }
                            }

                            if (model.powerOff == null) {
                                model.powerOff = newModel.powerOff;
                            } else {
                                for (int j = 0; newModel.powerOff != null && j < newModel.powerOff.size(); j++) {
                                    if (!model.powerOff.contains(newModel.powerOff.get(j)))
                                        model.powerOff.add(newModel.powerOff.get(j));
                                }
                            }
                        }
                    }
                    mAdapter.notifyDataSetChanged();
                }
            }
        });


        //注册新增空间通知
        AppObserverUtils.registerObserver(6, new ObserverListener() {
            @Override
            public void notifyChange(Bundle data, Object arg) {
                if (arg != null) {
                    // New spaces go to the top of the list.
                    mAdapter.mListData.add(0, (SpacialLinkageModel) arg);
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        // onResume also calls getData, so the first display can send two requests.
        getData();
    }

    public void refreshForDelay() {
        // The Handler was created on the main thread in onCreateView, so this reload runs there
        // after 2000 ms.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                getData();
            }
        }, 2000);
    }

    private void getData() {
        ACMsg req = new ACMsg();
        req.setName("userSpaceDeviceList");
        AC.sendToService("", "baomiservice", 1, req, new PayloadCallback<ACMsg>() {
            @Override
            public void error(ACException e) {
                // On failure a toast is shown and the current list is left as it is.
                DlgUtils.showToast(getContext(), R.string.err_service_offline);
            }

            @Override
            public void success(ACMsg acMsg) {
                Gson gson = new Gson();
                SpaceInfoMode model = gson.fromJson(acMsg.toString(), SpaceInfoMode.class);

                // A successful load replaces the whole list. A missing "data" field leaves the
                // list empty.
                mAdapter.mListData.clear();
                if (model.data != null)
                    mAdapter.mListData.addAll(model.data);
                mAdapter.notifyDataSetChanged();
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only an OK result from the add-space request reloads; cancelling leaves the list
        // unchanged.
        if (requestCode == REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            getData();
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_add_space) {
            // With no devices, the dialog's confirm button only notifies observer 0 with argument
            // 0, and nothing else is done here.
            if (DeviceManager.get().getDevices().size() == 0) {
                MsgDlg dlg = new MsgDlg();
                dlg.showYesNoDlg(getActivity(), mRootView, "提示", "你还未添加设备，是否现在去添加？", "是", "否", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //通知去添加设备
                        AppObserverUtils.notifyDataChange(0, null, 0);
                    }
                });
            } else {
                Intent intent = new Intent(getContext(), AddDevice2SpaceActivity.class);
                startActivityForResult(intent, REQUEST_CODE);
            }
        }
    }

    @Override
    public void onDestroy() {
        // Removes the four observers registered in initView, identified by id alone.
        AppObserverUtils.unRegisterObserver(4);
        AppObserverUtils.unRegisterObserver(6);
        AppObserverUtils.unRegisterObserver(5);
        AppObserverUtils.unRegisterObserver(8);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        getData();
    }

    /**
     * Gson maps the response's "data" array into SpacialLinkageModel entries by field name.
     */
    private class SpaceInfoMode {
        public List<SpacialLinkageModel> data;
    }
}
