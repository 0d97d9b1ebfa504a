/*
 * Lists the devices of one linkage space, received as a serialized SpacialLinkageModel under the
 * "model" extra, and lets the user switch them all on or off, rename or delete the space, or add
 * devices to it. getData rebuilds the adapter's list from the model's three id groups and toggles
 * between the list and an empty view. The open-all and close-all buttons send one command per
 * known device, then reload the list 2000 ms later through the static handler. An observer
 * registered under key 9 swaps in a new model and reloads; onDestroy removes it. A confirmed
 * delete sends a service message and, on success, notifies key 4 and closes.
 */
package com.galbemex.client.activity.spacialLinkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.adapter.SpacePopMenuAdapter;
import com.galbemex.client.activity.fragment.adapter.SpacialLinkageDeviceAdapter;
import com.galbemex.client.activity.fragment.model.SpacialLinkageDeviceModel;
import com.galbemex.client.activity.fragment.model.SpacialLinkageModel;

import yx.com.common.manager.DeviceManager;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DensityUtils;
import yx.com.common.utils.DlgUtils;
import yx.com.common.utils.MsgDlg;
import yx.com.common.utils.globalObserver.AppObserverUtils;
import yx.com.common.utils.globalObserver.ObserverListener;
import yx.com.common.view.BaseActivity;
import yx.com.common.view.slideview.SilderListView;

public class SpacialLinkageDeviceActivity extends BaseActivity {
    /**
     * Request codes passed to startActivityForResult from the popup menu; onActivityResult acts
     * only on the rename one.
     */
    private static final int REQUEST_CODE_ADD_DEVICE = 2;
    private static final int REQUEST_CODE_RENAME_SPACE = 1;
    private SpacialLinkageDeviceAdapter mAdapter;
    private SilderListView mListView;
    private View mLvEmptyView;
    //点击分类弹出的
    private PopupWindow mMenu;
    private ListView mMenuListView;
    private SpacialLinkageModel mSpaceModel;
    private TextView mOpenAll;
    private TextView mCloseAll;
    /**
     * Public and static, so it is shared by every instance, and each onCreate replaces it.
     * refreshForDelay dereferences it, so it must be set before either all-button can be clicked.
     */
    public static Handler mHandler;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_spacial_linkage_device);
        // initView and getData both dereference mSpaceModel, so starting this screen without the
        // "model" extra fails right away.
        mSpaceModel = (SpacialLinkageModel) getIntent().getSerializableExtra("model");
        initView();
        getData();
        // Created on the main thread, so its Handler binds to the main looper and the delayed
        // reloads run on the UI thread, where touching the views is allowed.
        mHandler = new Handler();
    }

    private void initView() {
        setBackBtnName(R.string.back);
        setTitle(mSpaceModel.spaceName);
        showClassImg();
        mListView = (SilderListView) this.findViewById(R.id.lv_space);
        mAdapter = new SpacialLinkageDeviceAdapter(this, mSpaceModel);
        mLvEmptyView = findViewById(R.id.tv_empty);
        mListView.setAdapter(mAdapter);
        mOpenAll = (TextView) findViewById(R.id.tv_open_all);
        mCloseAll = (TextView) findViewById(R.id.tv_close_all);
        // The activity itself is the click listener; all clicks go to onClick, which tells them
        // apart by view id.
        this.findViewById(R.id.tv_close_all).setOnClickListener(this);
        this.findViewById(R.id.tv_open_all).setOnClickListener(this);
        initMenu();
        //注册监听
        AppObserverUtils.registerObserver(9, new ObserverListener() {
            @Override
            public void notifyChange(Bundle key, Object newValue) {
                if (newValue == null) {
                    return;
                }
                SpacialLinkageDeviceActivity.this.setModel((SpacialLinkageModel) newValue);
                SpacialLinkageDeviceActivity.this.getData();

            }
        });
    }

    /**
     * Rebuilds the rows from scratch: it clears the list, then appends powerOn, powerOff and
     * offLine ids in that order, so rows keep that grouping. An id that DeviceManager cannot
     * resolve is skipped, so the row count can be lower than the total of the three lists. A null
     * group is simply skipped.
     */
    private void getData() {
        mAdapter.mListData.clear();
        if (mSpaceModel.powerOn != null) {
            for (long deviceId : mSpaceModel.powerOn) {
                if (DeviceManager.findDevice(deviceId) == null)
                    continue;
                SpacialLinkageDeviceModel model = new SpacialLinkageDeviceModel();
                model.deviceId = deviceId;
                model.name = DeviceManager.getDeviceNickName(deviceId);
                // pm25 and the status come from the device's live attributes in DeviceManager, not
                // from the model, so a device's row can disagree with the group it is listed in.
                model.pm25 = DeviceManager.findDevice(deviceId).getAttributes().getInt("pm25");
                model.status =getStatus(deviceId);
                mAdapter.mListData.add(model);
            }
        }
        if (mSpaceModel.powerOff != null) {
            for (long deviceId : mSpaceModel.powerOff) {
                if (DeviceManager.findDevice(deviceId) == null) {
                    continue;
                }
                SpacialLinkageDeviceModel model = new SpacialLinkageDeviceModel();
                model.deviceId = deviceId;
                model.name = DeviceManager.getDeviceNickName(deviceId);
                model.pm25 = DeviceManager.findDevice(deviceId).getAttributes().getInt("pm25");
                model.status = getStatus(deviceId);
                mAdapter.mListData.add(model);
            }
        }
        if (mSpaceModel.offLine != null) {
            for (long deviceId : mSpaceModel.offLine) {
                if (DeviceManager.findDevice(deviceId) == null) continue;
                SpacialLinkageDeviceModel model = new SpacialLinkageDeviceModel();
                model.deviceId = deviceId;
                model.name = DeviceManager.getDeviceNickName(deviceId);
                model.pm25 = DeviceManager.findDevice(deviceId).getAttributes().getInt("pm25");
                model.status = "已离线";
                model.status=getStatus(deviceId);
                mAdapter.mListData.add(model);
            }
        }
        // With no rows, the list and both all-buttons are hidden and the empty view is shown
        // instead of notifying the adapter. Otherwise the adapter is told its data changed, so the
        // new rows get drawn.
        if (mAdapter.mListData.size() == 0) {
            mListView.setVisibility(View.GONE);
            mLvEmptyView.setVisibility(View.VISIBLE);
            mOpenAll.setVisibility(View.GONE);
            mCloseAll.setVisibility(View.GONE);
        } else {
            mLvEmptyView.setVisibility(View.GONE);
            mListView.setVisibility(View.VISIBLE);
            mOpenAll.setVisibility(View.VISIBLE);
            mCloseAll.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
        }
    }
    /**
     * Callers have already checked that findDevice returns a device, so it is not null-checked
     * again. A status of 0 gives "已离线". Any other status reads the boolean "powerMode" attribute:
     * true gives "已开机", false gives "已关机".
     */
    private String getStatus(long deviceId){
        if (DeviceManager.findDevice(deviceId).getStatus() == 0) {
            return "已离线";//离线
        }else{
            return DeviceManager.findDevice(deviceId).getAttributes().getBoolean("powerMode")?
                    "已开机":"已关机";
        }
    }
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_common_back) {
            finish();
        } else if (v.getId() == R.id.tv_open_all) {
            // size counts only ids whose device is found, so it matches the commands sent.
            int size = 0;
            // Open commands go to every group, including devices listed as on or offline, in the
            // order powerOff, powerOn, offLine. Example: powerOff holds two ids with one unknown,
            // powerOn holds one and offLine is empty; size ends at 2 and the toast reads
            // "总共发送2条开机命令！".
            for (int i = 0; mSpaceModel.powerOff != null && i < mSpaceModel.powerOff.size(); i++) {
                ACUserDevice device = DeviceManager.findDevice(mSpaceModel.powerOff.get(i));
                if (device != null) {
                    size++;
                    // Both callbacks are empty, so neither success nor failure changes the count
                    // or the UI; the toast reports commands sent, not commands that succeeded.
                    BaomiCmdUtils.sendOpenDevice(device, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                        }

                        @Override
                        public void error(ACException error) {
                        }
                    });
                }
            }
            for (int i = 0; mSpaceModel.powerOn != null && i < mSpaceModel.powerOn.size(); i++) {
                ACUserDevice device = DeviceManager.findDevice(mSpaceModel.powerOn.get(i));
                if (device != null) {
                    size++;
                    BaomiCmdUtils.sendOpenDevice(device, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                        }

                        @Override
                        public void error(ACException error) {
                        }
                    });
                }
            }
            for (int i = 0; mSpaceModel.offLine != null && i < mSpaceModel.offLine.size(); i++) {
                ACUserDevice device = DeviceManager.findDevice(mSpaceModel.offLine.get(i));
                if (device != null) {
                    size++;
                    BaomiCmdUtils.sendOpenDevice(device, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                        }

                        @Override
                        public void error(ACException error) {
                        }
                    });
                }
            }
            DlgUtils.showToastMessage(this, "总共发送" + size + "条开机命令！");
            // The reload reads device state from DeviceManager again after 2000 ms, so the rows
            // show whatever it holds by then rather than the state before the commands.
            refreshForDelay();
        } else if (v.getId() == R.id.tv_close_all) {
            // The same counting as for open-all: only ids with a known device are counted.
            int size = 0;
            // Close commands go out in the order powerOn, powerOff, offLine, again to every known
            // device whatever its listed state.
            for (int i = 0; mSpaceModel.powerOn != null && i < mSpaceModel.powerOn.size(); i++) {
                ACUserDevice device = DeviceManager.findDevice(mSpaceModel.powerOn.get(i));
                if (device != null) {
                    size++;
                    BaomiCmdUtils.sendCloseDevice(device, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                        }

                        @Override
                        public void error(ACException error) {
                        }
                    });
                }
            }
            for (int i = 0; mSpaceModel.powerOff != null && i < mSpaceModel.powerOff.size(); i++) {
                ACUserDevice device = DeviceManager.findDevice(mSpaceModel.powerOff.get(i));
                if (device != null) {
                    size++;
                    BaomiCmdUtils.sendCloseDevice(device, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                        }

                        @Override
                        public void error(ACException error) {
                        }
                    });
                }
            }
            for (int i = 0; mSpaceModel.offLine != null && i < mSpaceModel.offLine.size(); i++) {
                ACUserDevice device = DeviceManager.findDevice(mSpaceModel.offLine.get(i));
                if (device != null) {
                    size++;
                    BaomiCmdUtils.sendCloseDevice(device, new PayloadCallback<ACDeviceMsg>() {
                        @Override
                        public void success(ACDeviceMsg output) {
                        }

                        @Override
                        public void error(ACException error) {
                        }
                    });
                }
            }
            DlgUtils.showToastMessage(this, "总共发送" + size + "条关机命令！");
            refreshForDelay();
        } else if (v.getId()== R.id.iv_common_classify) {
            // Opens the popup under the classify icon, moved 74 dp left and 4 dp up; dip2px
            // converts the offsets to pixels for the current screen density.
            mMenu.showAsDropDown(v,-DensityUtils.dip2px(this, 74), -DensityUtils.dip2px(this, 4));

        }

    }

    /**
     * Each call queues its own reload, so repeated clicks within two seconds reload more than
     * once. Because getData clears before it fills, the extra reloads leave the same result.
     */
    public void refreshForDelay() {
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                SpacialLinkageDeviceActivity.this.getData();
            }
        }, 2000);
    }

    /**
     * The popup is built once and reused by every classify click.
     */
    private void initMenu() {
        // 获取自定义布局文件menu_popup的视图
        View customView = ((LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.menu_popup, null);
        // 创建PopupWindow实例,宽度和高度均为自适应
        mMenu = new PopupWindow(customView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT);
        mMenu.setBackgroundDrawable(this.getResources().getDrawable(
                R.drawable.mune_bg));
        // 这里点击其他区域，可以隐藏窗口
        mMenu.setOutsideTouchable(true);
        // 设置可获取焦点
        mMenu.setFocusable(true);
        // Focusable plus outside-touchable lets a tap outside the popup close it.
        mMenu.setTouchable(true);
        mMenuListView = (ListView) customView.findViewById(R.id.lvMenu);
        mMenuListView.setAdapter(new SpacePopMenuAdapter(this));
        mMenuListView.setDivider(null);
        mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?
                    > adapterView, View view, int position, long id) {
                // Position 0 opens AddDevice2SpaceActivity with opt_type 2 under the rename
                // request code. Position 1 asks to confirm a delete. Position 2 opens the same
                // activity with opt_type 1 under the add-device code. Each call passes the current
                // model.
                switch (position) {
                    case 0:

                        Intent i = new Intent(SpacialLinkageDeviceActivity.this,
                                AddDevice2SpaceActivity.class);
                        i.putExtra("opt_type", 2);
                        i.putExtra("model", mSpaceModel);
                        startActivityForResult(i, REQUEST_CODE_RENAME_SPACE);
                        break;
                    case 1:
                        // deleteSpace runs only from the dialog's confirm listener; the dialog
                        // text says the devices in the space are kept.
                        new MsgDlg().showYesNoDlg(SpacialLinkageDeviceActivity.this, mListView,
                                "提示", "确认删除此空间?\n(此空间内的设备仍将保留)",
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        deleteSpace();
                                    }
                                });
                        break;
                    case 2:
                        Intent intent = new Intent(SpacialLinkageDeviceActivity.this,
                                AddDevice2SpaceActivity.class);
                        intent.putExtra("opt_type", 1);
                        intent.putExtra("model", mSpaceModel);
                        startActivityForResult(intent, REQUEST_CODE_ADD_DEVICE);
                        break;
                }
                // Runs after every item, including positions the switch doesn't match, so any tap
                // closes the menu.
                mMenu.dismiss();

            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a rename that returns RESULT_OK is applied: the new name is copied into the model
        // and the title. An add-device result changes nothing here, so the list is not reloaded by
        // it.
        if (requestCode == REQUEST_CODE_RENAME_SPACE && resultCode == RESULT_OK) {
            mSpaceModel.spaceName = data.getStringExtra("space_name");
            setTitle(mSpaceModel.spaceName);
        }
    }



    /**
     * Sends a message named "userSpaceDelete" carrying spaceId to the "baomiservice" service,
     * version 1.
     */
    private void deleteSpace() {
        ACMsg msg = new ACMsg();
        msg.setName("userSpaceDelete");
        msg.put("spaceId", mSpaceModel.spaceId);
        AC.sendToService("", "baomiservice", 1, msg, new PayloadCallback<ACMsg>() {
            @Override
            public void success(ACMsg acMsg) {
                // On success, observers of key 4 get the deleted model as the new value before the
                // screen closes.
                AppObserverUtils.notifyDataChange(4, null,
                        mSpaceModel);
                finish();
            }

            @Override
            public void error(ACException e) {
                // On failure a service-offline toast is shown and the screen stays open with the
                // space unchanged.
                DlgUtils.showToast(SpacialLinkageDeviceActivity.this, R.string.err_service_offline);
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the key-9 observer registered in initView. The call passes only the key, not the
        // listener instance.
        AppObserverUtils.unRegisterObserver(9);
    }

    /**
     * Only swaps the reference; nothing is redrawn until getData is called, which the key-9
     * observer does right after.
     */
    public void setModel(SpacialLinkageModel newValue) {
        mSpaceModel = newValue;
    }
}
