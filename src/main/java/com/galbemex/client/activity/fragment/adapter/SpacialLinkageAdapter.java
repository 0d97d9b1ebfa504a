/*
 * Binds one row per space. Each row shows the space name, the total device count, separate on, off
 * and offline counts, and two bulk buttons that send a close or an open command to the space's
 * devices. setViewValue is called once per view id in the row; for the bulk buttons and the detail
 * views it installs click listeners that capture that row's model. Device ids from the model's
 * three lists are resolved through DeviceManager.findDevice and sent through BaomiCmdUtils. The
 * owning fragment is then asked to refresh after a delay, and a toast reports how many ids were
 * processed.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;
import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.SpacialLinkageFragment;
import com.galbemex.client.activity.fragment.model.SpacialLinkageModel;
import com.galbemex.client.activity.spacialLinkage.SpacialLinkageDeviceActivity;

import yx.com.common.manager.DeviceManager;
import yx.com.common.model.MySimpleAdaper;
import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DlgUtils;

public class SpacialLinkageAdapter extends MySimpleAdaper<SpacialLinkageModel> {
    /**
     * Taken from the fragment at construction and used only to look up the label strings for the
     * count views.
     */
    private Activity mActivity;
    private Handler mHandler;

    /**
     * Owning fragment; refreshForDelay is called on it after each bulk send.
     */
    private SpacialLinkageFragment mFragment;

    public SpacialLinkageAdapter(SpacialLinkageFragment fragment) {
        // getContext() and getActivity() are read once here, so the adapter must be built while
        // the fragment is attached, or both may be null.
        super(fragment.getContext(), R.layout.item_spacial_linkage);
        mActivity = fragment.getActivity();
        mFragment = fragment;
    }

    @Override
    public boolean setViewValue(View view, final SpacialLinkageModel dataSet, int position) {
        if (view.getId() == R.id.tv_title)
            ((TextView)view).setText(dataSet.spaceName);
        else if (view.getId() == R.id.tv_sum_device){
            // The total is the size of the three lists added together, with a null list counting
            // as zero; for example, 2 on, 1 off and a null offline list give "3".
            int sum = 0;
            if(dataSet.offLine != null)
                sum += dataSet.offLine.size();
            if(dataSet.powerOff != null)
                sum += dataSet.powerOff.size();
            if(dataSet.powerOn != null)
                sum += dataSet.powerOn.size();

            ((TextView)view).setText(String.format("共%d台设备", sum));
        } else if (view.getId() == R.id.tv_open_device){
            // A null list is shown as 0, so the label always carries a number. The format string
            // is built by joining the open string, "%d" and the R.string.tai string.
            if(dataSet.powerOn == null){
                ((TextView)view).setText(String.format(mActivity.getString(R.string.open)+"%d"+ mActivity.getString(R.string.tai), 0));
            } else {
                ((TextView)view).setText(String.format(mActivity.getString(R.string.open)+"%d"+ mActivity.getString(R.string.tai), dataSet.powerOn.size()));
            }
        } else if (view.getId() == R.id.tv_close_device){
            if(dataSet.powerOff == null){
                ((TextView)view).setText(String.format(mActivity.getString(R.string.close)+"%d"+ mActivity.getString(R.string.tai), 0));
            } else {
                ((TextView)view).setText(String.format(mActivity.getString(R.string.close)+"%d"+ mActivity.getString(R.string.tai), dataSet.powerOff.size()));
            }
        } else if (view.getId() == R.id.tv_offline_device){
            if(dataSet.offLine == null){
                ((TextView)view).setText(String.format(mActivity.getString(R.string.offline)+"%d"+ mActivity.getString(R.string.tai), 0));
            } else {
                ((TextView)view).setText(String.format(mActivity.getString(R.string.offline)+"%d"+ mActivity.getString(R.string.tai), dataSet.offLine.size()));
            }
        } else if(view.getId() == R.id.tv_close_all){
            // Uses the same three-list total as the device-count label; a space with no devices
            // hides the close-all button, so an empty batch can't be sent.
            int sum = 0;
            if(dataSet.offLine != null)
                sum += dataSet.offLine.size();
            if(dataSet.powerOff != null)
                sum += dataSet.powerOff.size();
            if(dataSet.powerOn != null)
                sum += dataSet.powerOn.size();
            if(sum == 0){
                view.setVisibility(View.GONE);
            } else{
                view.setVisibility(View.VISIBLE);
                // Each bind replaces the previous listener, so a recycled row always acts on the
                // dataSet it currently shows.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Every id visited is counted, including ids that findDevice does not
                        // resolve, so the toast reports ids attempted rather than commands
                        // actually sent.
                        int iDevSum = 0;
                        // The null check is in the loop condition, so a null list runs zero times.
                        // Close is sent to the devices in all three lists, including those already
                        // off or offline.
                        for(int i=0; dataSet.powerOn!= null && i<dataSet.powerOn.size(); ++i){
                            ACUserDevice device = DeviceManager.findDevice(dataSet.powerOn.get(i));
                            ++iDevSum;
                            if(device != null){
                                // Both callbacks are empty, so the result of each send is never
                                // reported; the refresh and toast below run straight away, before
                                // any reply arrives.
                                BaomiCmdUtils.sendCloseDevice(device, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }

                                    @Override
                                    public void error(ACException e) {
                                    }
                                });
                            }

                        }
                        for(int i=0; dataSet.powerOff!= null && i<dataSet.powerOff.size(); ++i){
                            ACUserDevice device = DeviceManager.findDevice(dataSet.powerOff.get(i));
                            ++iDevSum;
                            if(device != null){
                                BaomiCmdUtils.sendCloseDevice(device, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }

                                    @Override
                                    public void error(ACException e) {
                                    }
                                });
                            }
                        }
                        for(int i=0; dataSet.offLine!= null && i<dataSet.offLine.size(); ++i){
                            ACUserDevice device = DeviceManager.findDevice(dataSet.offLine.get(i));
                            ++iDevSum;
                            if(device != null){
                                BaomiCmdUtils.sendCloseDevice(device, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }
                                    @Override
                                    public void error(ACException e) {
                                    }
                                });
                            }
                        }

                        // The refresh is requested as soon as the commands are issued, not when
                        // they complete.
                        mFragment.refreshForDelay();
                        // For example, 2 on, 1 off and 0 offline give a message counting 3
                        // commands.
                        DlgUtils.showToastMessage(mContext, "总共发送" + iDevSum + "条关机命令！");
                    }
                });
            }
        } else if(view.getId() == R.id.tv_open_all){
            // Same total as above; an empty space hides the open-all button.
            int sum = 0;
            if(dataSet.offLine != null)
                sum += dataSet.offLine.size();
            if(dataSet.powerOff != null)
                sum += dataSet.powerOff.size();
            if(dataSet.powerOn != null)
                sum += dataSet.powerOn.size();
            if(sum == 0){
                view.setVisibility(View.GONE);
            } else{
                view.setVisibility(View.VISIBLE);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int iDevSum = 0;
                        // Open is sent to off devices first, then on devices, then offline ones.
                        // Every list is covered, so devices that are already on also get an open
                        // command.
                        for(int i=0; dataSet.powerOff!= null && i<dataSet.powerOff.size(); ++i){
                            ACUserDevice device = DeviceManager.findDevice(dataSet.powerOff.get(i));
                            ++iDevSum;
                            if(device != null){
                                BaomiCmdUtils.sendOpenDevice(device, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }

                                    @Override
                                    public void error(ACException e) {
                                    }
                                });
                            }
                        }
                        for(int i=0; dataSet.powerOn!= null && i<dataSet.powerOn.size(); ++i){
                            ACUserDevice device = DeviceManager.findDevice(dataSet.powerOn.get(i));
                            ++iDevSum;
                            if(device != null){
                                BaomiCmdUtils.sendOpenDevice(device, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }

                                    @Override
                                    public void error(ACException e) {
                                    }
                                });
                            }

                        }

                        for(int i=0; dataSet.offLine!= null && i<dataSet.offLine.size(); ++i){
                            ACUserDevice device = DeviceManager.findDevice(dataSet.offLine.get(i));
                            ++iDevSum;
                            if(device != null){
                                BaomiCmdUtils.sendOpenDevice(device, new PayloadCallback<ACDeviceMsg>() {
                                    @Override
                                    public void success(ACDeviceMsg acDeviceMsg) {
                                    }
                                    @Override
                                    public void error(ACException e) {
                                    }
                                });
                            }
                        }

                        // As with close-all, the refresh and toast follow immediately, and the
                        // toast count includes ids that findDevice did not resolve.
                        mFragment.refreshForDelay();
                        DlgUtils.showToastMessage(mContext, "总共发送" + iDevSum + "条开机命令！");
                    }
                });
            }
        } else if (view.getId() == R.id.iv_detail) {
            // The detail icon and the detail area both open the same screen with this row's model
            // as the "model" extra. putExtra accepts it only because SpacialLinkageModel is
            // Serializable or Parcelable.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SpacialLinkageDeviceActivity.class);
                    intent.putExtra("model", dataSet);
                    mContext.startActivity(intent);
                }
            });
        } else if(view.getId() == R.id.lin_detail){
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, SpacialLinkageDeviceActivity.class);
                    intent.putExtra("model", dataSet);
                    mContext.startActivity(intent);
                }
            });
        }

        return false;
    }

}
