/*
 * Binds each space's summary row: its name, the total device count, and the powered-on,
 * powered-off and offline counts, all taken from the sizes of the model's three device-id lists,
 * where a null list counts as zero. When a row has at least one device, the close-all and open-all
 * views send a close or open command through BaomiCmdUtils to every listed id that DeviceManager
 * resolves. They then ask the owning fragment for a delayed refresh and show a toast with the
 * number of ids processed. Both detail views open SpacialLinkageDeviceActivity with the row's
 * model attached.
 */
package cn.alvatec.airpurifier.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.SpacialLinkageFragment;
import cn.alvatec.airpurifier.activity.fragment.model.SpacialLinkageModel;
import cn.alvatec.airpurifier.activity.spacialLinkage.SpacialLinkageDeviceActivity;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DlgUtils;

public class SpacialLinkageAdapter extends MySimpleAdaper<SpacialLinkageModel> {

    private Activity mActivity;
    private Handler mHandler;
    private SpacialLinkageFragment mFragment;
    /**
     * Takes the fragment rather than a plain context so that the close-all and open-all handlers
     * can call its refreshForDelay after sending commands. It passes item_spacial_linkage to the
     * base adapter as the row layout.
     */
    public SpacialLinkageAdapter(SpacialLinkageFragment context) {
        super(context.getContext(), R.layout.item_spacial_linkage);
        mActivity = context.getActivity();
        mFragment = context;
    }


    /**
     * Called with one view of a row at a time. The view's id picks which field of the row's model
     * it shows, and views with any other id are left untouched.
     */
    @Override
    public boolean setViewValue(View v, SpacialLinkageModel dataSet, int position) {
        if(v.getId() == R.id.tv_title){
            ((TextView)v).setText(dataSet.spaceName);
        }else if(v.getId() == R.id.tv_sum_device){
            // The total is the sum of the three list sizes, skipping null lists; for example, 2
            // on, 1 off and a null offline list gives 3 devices.
            int count = 0;
            if(dataSet.offLine != null)
                count += dataSet.offLine.size();
            if(dataSet.powerOff != null)
                count += dataSet.powerOff.size();
            if(dataSet.powerOn != null)
                count += dataSet.powerOn.size();
            ((TextView)v).setText(String.format("共%d台设备",count));
        }else if(v.getId() == R.id.tv_open_device){
            // A null list shows 0 instead of throwing, and the powered-off and offline labels
            // below follow the same rule.
            if(dataSet.powerOn == null) {
                ((TextView) v).setText(String.format("开机%d台", 0));
            }else{
                ((TextView) v).setText(String.format("开机%d台", dataSet.powerOn.size()));
            }
        }else if(v.getId() == R.id.tv_close_device){
            if(dataSet.powerOff == null) {
                ((TextView) v).setText(String.format("关机%d台", 0));
            }else{
                ((TextView) v).setText(String.format("关机%d台", dataSet.powerOff.size()));
            }
        }else if(v.getId() == R.id.tv_offline_device){
            if(dataSet.offLine == null) {
                ((TextView) v).setText(String.format("离线%d台", 0));
            }else{
                ((TextView) v).setText(String.format("离线%d台", dataSet.offLine.size()));
            }
        }else if(v.getId() == R.id.tv_close_all){
            int count = 0;
            if(dataSet.offLine != null)
                count += dataSet.offLine.size();
            if(dataSet.powerOff != null)
                count += dataSet.powerOff.size();
            if(dataSet.powerOn != null)
                count += dataSet.powerOn.size();
            // The button is hidden when the space has no devices, so a close command is never
            // offered for an empty space.
            if(count == 0){
                v.setVisibility(View.GONE);
            }else {
                v.setVisibility(View.VISIBLE);
                // The listener captures this row's dataSet and reads its lists when clicked, so it
                // acts on their contents at click time, not at bind time.
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // count goes up for every listed id, whether or not a device is found for
                        // it.
                        int count = 0;
                        // Close is sent to powered-on devices first, then to powered-off and
                        // offline ones. The callbacks are empty, so neither success nor failure of
                        // any command is reported.
                        for(int i = 0;dataSet.powerOn != null && i < dataSet.powerOn.size();++i){
                            ACUserDevice device =  DeviceManager.findDevice(dataSet.powerOn.get(i));
                            count ++;
                            // An id with no matching device gets no command.
                            if(device != null){
                                BaomiCmdUtils.sendCloseDevice(device,new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }
                                    @Override
                                    public void error(ACException e){
                                    }
                                });
                            }
                        }
                        for(int i = 0;dataSet.powerOff != null && i < dataSet.powerOff.size();++i){
                            ACUserDevice device =  DeviceManager.findDevice(dataSet.powerOff.get(i));
                            count ++;
                            if (device != null){
                                BaomiCmdUtils.sendCloseDevice(device,new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }
                                    @Override
                                    public void error(ACException e){
                                    }
                                });
                            }
                        }
                        for(int i = 0;dataSet.offLine != null && i < dataSet.offLine.size();++i){
                            ACUserDevice device =  DeviceManager.findDevice(dataSet.offLine.get(i));
                            count ++;
                            if (device != null){
                                BaomiCmdUtils.sendCloseDevice(device,new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }
                                    @Override
                                    public void error(ACException e){
                                    }
                                });
                            }
                        }
                        // The refresh is requested as soon as the sends have been started, without
                        // waiting for any callback, so the new states come from the fragment's
                        // later reload.
                        mFragment.refreshForDelay();
                        DlgUtils.showToastMessage(mContext,"总共发送" + count+"条关机命令！");
                    }
                });
            }
        }else if(v.getId() == R.id.tv_open_all){
            int count = 0;
            if(dataSet.offLine != null)
                count += dataSet.offLine.size();
            if(dataSet.powerOff != null)
                count += dataSet.powerOff.size();
            if(dataSet.powerOn != null)
                count += dataSet.powerOn.size();
            // The button is hidden for an empty space, like close-all above.
            if(count == 0){
                v.setVisibility(View.GONE);
            }else {
                v.setVisibility(View.VISIBLE);
                v.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int count = 0;
                        // Works like close-all but sends open commands, visiting powered-off
                        // devices first, then powered-on and offline ones. The count again covers
                        // every listed id.
                        for(int i = 0;dataSet.powerOff != null && i < dataSet.powerOff.size();++i){
                            ACUserDevice device =  DeviceManager.findDevice(dataSet.powerOff.get(i));
                            count ++;
                            if (device != null){
                                BaomiCmdUtils.sendOpenDevice(device,new PayloadCallback<ACDeviceMsg>() {
                                @Override
                                public void success(ACDeviceMsg acDeviceMsg) {
                                }
                                @Override
                                public void error(ACException e){
                                }
                            });
                            }
                        }
                        for(int i = 0;dataSet.powerOn != null && i < dataSet.powerOn.size();++i){
                            ACUserDevice device =  DeviceManager.findDevice(dataSet.powerOn.get(i));
                            count ++;
                            if (device != null){
                                BaomiCmdUtils.sendOpenDevice(device,new PayloadCallback<ACDeviceMsg>() {
                                @Override
                                public void success(ACDeviceMsg acDeviceMsg) {
                                }
                                @Override
                                public void error(ACException e){
                                }
                            });
                            }
                        }
                        for(int i = 0;dataSet.offLine != null && i < dataSet.offLine.size();++i){
                            ACUserDevice device =  DeviceManager.findDevice(dataSet.offLine.get(i));
                            count ++;
                            if (device != null){
                                BaomiCmdUtils.sendOpenDevice(device,new PayloadCallback<ACDeviceMsg>() {
                                @Override
                                public void success(ACDeviceMsg acDeviceMsg) {
                                }
                                @Override
                                public void error(ACException e){
                                }
                            });
                            }
                        }
                        mFragment.refreshForDelay();
                        DlgUtils.showToastMessage(mContext,"总共发送" + count+"条开机命令！");
                    }
                });
            }
        }else if(v.getId() == R.id.iv_detail ){
            // The detail icon and the detail row open the same device-list screen for this space.
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到某空间下的设备列表
                    Intent intent = new Intent(mContext, SpacialLinkageDeviceActivity.class);
                    // Passes the whole space model as the extra "model". This putExtra overload
                    // needs SpacialLinkageModel to be Serializable or Parcelable.
                    intent.putExtra("model",dataSet);
                    mContext.startActivity(intent);
                }
            });
        }else if(v.getId() == R.id.lin_detail){
            v.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 跳转到某空间下的设备列表
                    Intent intent = new Intent(mContext, SpacialLinkageDeviceActivity.class);
                    intent.putExtra("model",dataSet);
                    mContext.startActivity(intent);
                }
            });
        }
        return false;
    }
}
