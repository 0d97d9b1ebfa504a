/*
 * Shows the devices of one linkage space, which arrives as the "model" intent extra, and lets the
 * user power them all on or off, add devices, rename the space or delete it. The space model
 * drives everything: getData turns its three id lists into adapter rows, and both bulk commands
 * walk the same lists before refreshForDelay rebuilds the rows two seconds later through the
 * static handler. A global observer on channel 9 swaps in a new model and reloads the rows, and
 * onDestroy unregisters it. Deleting calls a cloud service and, on success, notifies channel 4 and
 * closes the screen.
 */
package cn.alvatec.airpurifier.activity.spacialLinkage;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.adapter.SpacePopMenuAdapter;
import cn.alvatec.airpurifier.activity.fragment.adapter.SpacialLinkageDeviceAdapter;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageDeviceModel;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageModel;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACMsg;
import com.accloud.service.ACUserDevice;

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

	private SilderListView mListView;
	/**
	 * Source of every row and command target; holds three id lists (powerOn, powerOff, offLine),
	 * any of which may be null.
	 */
	private SpacialLinkageModel mSpaceModel;
	private SpacialLinkageDeviceAdapter mAdapter;

	private View mLvEmptyView;
	private PopupWindow mMenu;
	private ListView mMenuListView;

	private static final int REQUEST_CODE_RENAME_SPACE = 1;
	private static final int REQUEST_CODE_ADD_DEVICE = 2;

	/**
	 * Static, and assigned only at the end of onCreate, so refreshForDelay must not run before
	 * onCreate has finished.
	 */
	public static Handler mHandler;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_spacial_linkage_device);
		// 获取父页面传递来的本空间信息
		mSpaceModel = (SpacialLinkageModel) getIntent().getSerializableExtra("model");

		// initView must come before getData, because getData fills the adapter and toggles the
		// list and empty views that initView looks up.
		initView();
		getData();
		mHandler = new Handler();
	}

	private void initView() {
		setBackBtnName(R.string.back);
		// 设置title为空间名称
		setTitle(mSpaceModel.spaceName);
		showClassImg();

		mListView = (SilderListView) findViewById(R.id.lv_space);

		mAdapter = new SpacialLinkageDeviceAdapter(this, mSpaceModel);

		mLvEmptyView = findViewById(R.id.tv_empty);

		mListView.setAdapter(mAdapter);

		findViewById(R.id.tv_close_all).setOnClickListener(this);
		findViewById(R.id.tv_open_all).setOnClickListener(this);

		// 初始化功能按钮
		initMenu();

		// Channel 9 delivers a replacement space model; a null object is ignored, so the current
		// rows stay as they are.
		AppObserverUtils.registerObserver(9, new ObserverListener() {
			@Override
			public void notifyChange(Bundle data, Object obj) {
				if (obj != null) {
					setModel((SpacialLinkageModel) obj);
					// 有空间变化，重新获取列表
					getData();
				}
			}
		});
	}

	/**
	 * 获取本空间适配器的数据<br>
	 * 从本空间实体类的信息转换过来
	 */
	private void getData() {
		// Clearing first lets getData be called again and again, as the observer and delayed
		// refresh do, without duplicating rows.
		mAdapter.mListData.clear();

		// Rows are appended in the order powered on, powered off, offline, and an id with no
		// device in DeviceManager is skipped; e.g. powerOn [5, 7] with 7 unknown yields one row.
		if (mSpaceModel.powerOn != null) {
			for (long id : mSpaceModel.powerOn) {
				if (DeviceManager.findDevice(id) != null) {
					SpacialLinkageDeviceModel infoModel = new SpacialLinkageDeviceModel();
					infoModel.deviceId = id;
					infoModel.name = DeviceManager.getDeviceNickName(id);
					infoModel.pm25 = DeviceManager.findDevice(id).getAttributes().getInt("pm25");
					// Status comes from the device's live state through getStatus, not from the
					// list the id sits in, so an id listed as powered on can still show as
					// offline.
					infoModel.status = getStatus(id);
					mAdapter.mListData.add(infoModel);
				}
			}
		}

		if (mSpaceModel.powerOff != null) {
			for (long id : mSpaceModel.powerOff) {
				if (DeviceManager.findDevice(id) != null) {
					SpacialLinkageDeviceModel infoModel = new SpacialLinkageDeviceModel();
					infoModel.deviceId = id;
					infoModel.name = DeviceManager.getDeviceNickName(id);
					infoModel.pm25 = DeviceManager.findDevice(id).getAttributes().getInt("pm25");
					infoModel.status = getStatus(id);
					mAdapter.mListData.add(infoModel);
				}
			}
		}

		if (mSpaceModel.offLine != null) {
			for (long id : mSpaceModel.offLine) {
				if (DeviceManager.findDevice(id) != null) {
					SpacialLinkageDeviceModel infoModel = new SpacialLinkageDeviceModel();
					infoModel.deviceId = id;
					infoModel.name = DeviceManager.getDeviceNickName(id);
					infoModel.pm25 = DeviceManager.findDevice(id).getAttributes().getInt("pm25");
					infoModel.status = "已离线";
					infoModel.status = getStatus(id);
					mAdapter.mListData.add(infoModel);
				}
			}
		}

		// With no rows the list is hidden and the empty view shown; notifyDataSetChanged is only
		// needed when the list is visible.
		if (mAdapter.mListData.size() == 0) {
			mListView.setVisibility(View.GONE);
			mLvEmptyView.setVisibility(View.VISIBLE);
		} else {
			mLvEmptyView.setVisibility(View.GONE);
			mListView.setVisibility(View.VISIBLE);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取本设备的状态
	 * @param id
	 * @return 返回的字符串内容:已离线 已开机 已关机
	 */
	private String getStatus(long id) {
		// Offline check comes first: a status of 0 yields "已离线" whatever powerMode says; otherwise
		// the powerMode attribute picks on or off.
		return DeviceManager.findDevice(id).getStatus() == 0
				? "已离线"
				: DeviceManager.findDevice(id).getAttributes().getBoolean("powerMode")
				? "已开机"
				: "已关机"
				;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.iv_common_back) {
			finish();
		} else if (v.getId() == R.id.tv_open_all) {

			// num counts only ids whose device is found, so it matches the commands sent.
			int num = 0;
			// The null check in the loop condition lets a missing list be skipped without a
			// separate guard; open commands go to all three lists, whatever the listed state.
			for (int i = 0; mSpaceModel.powerOff != null && i < mSpaceModel.powerOff.size(); i++) {
				ACUserDevice userDevice = DeviceManager.findDevice(mSpaceModel.powerOff.get(i));
				if (userDevice != null) {
					num++;
					// Both callbacks are empty, so per-device success or failure is not reported;
					// the delayed refresh is what shows the outcome.
					BaomiCmdUtils.sendOpenDevice(userDevice, new PayloadCallback<ACDeviceMsg>() {
						@Override
						public void success(ACDeviceMsg acDeviceMsg) {
						}

						@Override
						public void error(ACException e) {
						}
					});
				}
			}
			for (int i = 0; mSpaceModel.powerOn != null && i < mSpaceModel.powerOn.size(); i++) {
				ACUserDevice userDevice = DeviceManager.findDevice(mSpaceModel.powerOn.get(i));
				if (userDevice != null) {
					num++;
					BaomiCmdUtils.sendOpenDevice(userDevice, new PayloadCallback<ACDeviceMsg>() {
						@Override
						public void success(ACDeviceMsg acDeviceMsg) {
						}

						@Override
						public void error(ACException e) {
						}
					});
				}
			}
			for (int i = 0; mSpaceModel.offLine != null && i < mSpaceModel.offLine.size(); i++) {
				ACUserDevice userDevice = DeviceManager.findDevice(mSpaceModel.offLine.get(i));
				if (userDevice != null) {
					num++;
					BaomiCmdUtils.sendOpenDevice(userDevice, new PayloadCallback<ACDeviceMsg>() {
						@Override
						public void success(ACDeviceMsg acDeviceMsg) {
						}

						@Override
						public void error(ACException e) {
						}
					});
				}
			}
			// The toast reports commands sent, not confirmed; e.g. two powered-off ids, one
			// powered-on id and one unknown id give 3.
			DlgUtils.showToastMessage(this, "总共发送"+num+"条开机命令！");
			// 发送一键开机命令2秒后刷新列表
			refreshForDelay();
		} else if (v.getId() == R.id.tv_close_all) {
			// As with open-all, num counts only ids whose device is found.
			int num = 0;
			// Close commands walk the lists in the order on, off, offline; the count works as for
			// open.
			for (int i = 0; mSpaceModel.powerOn != null && i < mSpaceModel.powerOn.size(); i++) {
				ACUserDevice userDevice = DeviceManager.findDevice(mSpaceModel.powerOn.get(i));
				if (userDevice != null) {
					num++;
					BaomiCmdUtils.sendCloseDevice(userDevice, new PayloadCallback<ACDeviceMsg>() {
						@Override
						public void success(ACDeviceMsg acDeviceMsg) {
						}

						@Override
						public void error(ACException e) {
						}
					});
				}
			}
			for (int i = 0; mSpaceModel.powerOff != null && i < mSpaceModel.powerOff.size(); i++) {
				ACUserDevice userDevice = DeviceManager.findDevice(mSpaceModel.powerOff.get(i));
				if (userDevice != null) {
					num++;
					BaomiCmdUtils.sendCloseDevice(userDevice, new PayloadCallback<ACDeviceMsg>() {
						@Override
						public void success(ACDeviceMsg acDeviceMsg) {
						}

						@Override
						public void error(ACException e) {
						}
					});
				}
			}
			for (int i = 0; mSpaceModel.offLine != null && i < mSpaceModel.offLine.size(); i++) {
				ACUserDevice userDevice = DeviceManager.findDevice(mSpaceModel.offLine.get(i));
				if (userDevice != null) {
					num++;
					BaomiCmdUtils.sendCloseDevice(userDevice, new PayloadCallback<ACDeviceMsg>() {
						@Override
						public void success(ACDeviceMsg acDeviceMsg) {
						}

						@Override
						public void error(ACException e) {
						}
					});
				}
			}
			DlgUtils.showToastMessage(this, "总共发送"+num+"条关机命令！");
			// 发送一键关机命令2秒后刷新列表
			refreshForDelay();
		} else if (v.getId() == R.id.iv_common_classify) {
			// The menu drops below the title button, shifted 74 dp left and 4 dp up, with dp
			// turned into pixels for this screen.
			mMenu.showAsDropDown(v, -DensityUtils.dip2px(this, 74), -DensityUtils.dip2px(this, 4));
		}
	}

	public void refreshForDelay() {
		// 2000 ms gives the devices time to apply the commands before the rows are rebuilt from
		// DeviceManager.
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				getData();
			}
		},2000);
	}

	/**
	 * 初始化顶部功能按钮
	 */
	private void initMenu() {
		View view = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
				R.layout.menu_popup, null);
		// Focusable plus outside-touchable lets a tap outside the popup dismiss it.
		mMenu = new PopupWindow(view, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mMenu.setBackgroundDrawable(getResources().getDrawable(R.drawable.mune_bg));
		mMenu.setOutsideTouchable(true);
		mMenu.setFocusable(true);
		mMenu.setTouchable(true);
		mMenuListView = (ListView) view.findViewById(R.id.lvMenu);
		mMenuListView.setAdapter(new SpacePopMenuAdapter(this));
		mMenuListView.setDivider(null);
		mMenuListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				// Position 0 opens AddDevice2SpaceActivity with opt_type 2, position 1 asks before
				// deleting, position 2 opens the same screen with opt_type 1; each passes the
				// current model.
				switch (position) {
					case 0:
						Intent intent = new Intent(SpacialLinkageDeviceActivity.this, AddDevice2SpaceActivity.class);
						intent.putExtra("opt_type", REQUEST_CODE_ADD_DEVICE);
						intent.putExtra("model", mSpaceModel);
						startActivityForResult(intent, REQUEST_CODE_RENAME_SPACE);
						break;
					case 1:
						// 删除空间
						MsgDlg dlg = new MsgDlg();
						// Deletion only runs from the dialog's confirm button, so cancelling
						// leaves the space untouched.
						dlg.showYesNoDlg(SpacialLinkageDeviceActivity.this, mListView, "提示", "确认删除此空间?\n(此空间内的设备仍将保留)", new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								deleteSpace();
							}
						});
						break;
					case 2:
						Intent intentEdit = new Intent(SpacialLinkageDeviceActivity.this, AddDevice2SpaceActivity.class);
						intentEdit.putExtra("opt_type", REQUEST_CODE_RENAME_SPACE);
						intentEdit.putExtra("model", mSpaceModel);
						startActivityForResult(intentEdit, REQUEST_CODE_ADD_DEVICE);
						break;
				}
				// Runs after every item, including an unmatched position, so the popup always
				// closes on a tap.
				mMenu.dismiss();
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// -1 is Activity.RESULT_OK; only then is the new name read from the "space_name" extra and
		// shown as the title.
		if (requestCode == REQUEST_CODE_RENAME_SPACE && resultCode == -1) {
			mSpaceModel.spaceName = data.getStringExtra("space_name");
			setTitle(mSpaceModel.spaceName);
		}
	}

	/**
	 * 删除此空间
	 */
	private void deleteSpace() {
		ACMsg acMsg = new ACMsg();
		acMsg.setName("userSpaceDelete");
		// The server identifies the space by spaceId alone.
		acMsg.put("spaceId", mSpaceModel.spaceId);

		AC.sendToService("", "baomiservice", 1, acMsg, new PayloadCallback<ACMsg>() {
			@Override
			public void error(ACException e) {
				// On failure the screen stays open and the space is kept.
				DlgUtils.showToast(SpacialLinkageDeviceActivity.this, R.string.err_service_offline);
			}

			@Override
			public void success(ACMsg acMsg) {
				// 删除成功后发出通知,并关闭本页面
				AppObserverUtils.notifyDataChange(4, null, mSpaceModel);
				SpacialLinkageDeviceActivity.this.finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering here stops channel 9 calls from reaching a destroyed activity.
		AppObserverUtils.unRegisterObserver(9);
	}

	/**
	 * Replaces only the field; the caller must run getData to rebuild rows, and the adapter still
	 * holds the model it was constructed with.
	 */
	public void setModel(SpacialLinkageModel model) {
		mSpaceModel = model;
	}
}
