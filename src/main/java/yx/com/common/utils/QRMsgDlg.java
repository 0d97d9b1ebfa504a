/*
 * Shows a centered popup with a QR code drawn from a given address, dimming the activity window
 * while it is open and restoring it on dismiss. The share variant also arms a one-shot 20-minute
 * Timer. When the timer fires, MyTimerTask posts message 1 to mHandler, which reveals a refresh
 * control. Tapping that control asks the cloud bind manager for a new share code, redraws the QR,
 * and arms a fresh task and timer. mPopupWindow, mTimeTask and mTimer are shared by both show
 * methods. Whichever method runs first builds the popup, and later calls only reshow it.
 */
package yx.com.common.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.PopupWindow;

import com.accloud.cloudservice.AC;
import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACException;
import com.google.zxing.WriterException;

import java.util.Timer;
import java.util.TimerTask;

import yx.com.common.R;

/**
 * 二维码弹出对话框
 */
public class QRMsgDlg {
    //二维码有效时长（毫秒）
    private final int TIME_DELAY = 1000 * 20 * 60;
    //弹出窗口
    private PopupWindow mPopupWindow;
    /**
     * Both dialogs share this task, and the dismiss listeners cancel it. A TimerTask that has run
     * or been cancelled cannot be scheduled again, so the refresh path swaps in a new instance
     * before rescheduling.
     */
    private MyTimerTask mTimeTask = new MyTimerTask();
    //当前倒计时所用的定时器
    private Timer mTimer;

    /**
     * 下载app安卓登录二维码
     */
    public void showDownLoadAppQRDlg(Activity context, View view, int resourceId, String address) {
        // The content and QR are built only on the first call, so later calls keep the address and
        // layout from that first call.
        if (mPopupWindow == null) {
            //加载导入大的窗口布局
            View contentView = LayoutInflater.from(context).inflate(resourceId, null);
            //获取布局中的控件
            ImageView imgShare = (ImageView) contentView.findViewById(R.id.iv_device_qr);
            //设置二维码
            try {
                // The bitmap side is 275 dp converted to pixels. On WriterException the inflated
                // image is left as it is and the popup is still shown.
                Bitmap bitmap = QRutils.createQRCode(address, DensityUtils.dip2px(context, 275));
                imgShare.setImageBitmap(bitmap);
            }
            catch (WriterException e) {
                e.printStackTrace();
            }
            // The download QR does not expire, so the refresh control stays hidden and no timer is
            // armed.
            contentView.findViewById(R.id.lin_refresh).setVisibility(View.GONE);
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //window弹出对话框的背景色:黑色，透明度：0x30
            ColorDrawable cd = new ColorDrawable(0x30000000);
            //设置背景
            mPopupWindow.setBackgroundDrawable(cd);
            //获取焦点
            mPopupWindow.setFocusable(true);
            //设置获取焦点后点击空白或返回的可取消
            mPopupWindow.setOutsideTouchable(true);
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                //在指定位置显示对话框，后面两个参数是xy方位的偏移量
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                //设置背景色
                backgroundAlpha(context, 0.6f);
                //点击后弹出窗口消失回调的函数
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Dismissing by an outside tap or back undoes the 0.6 dimming applied at
                        // show time.
                        backgroundAlpha(context, 1f);
                        mTimeTask.cancel();
                    }
                });
            }
        }
        else {
            // The dismiss listener reset the alpha to 1, so the window is dimmed again before
            // reshowing.
            backgroundAlpha(context, 0.6f);
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * 设备共享决定对话框
     */
    public void showShareDeviceQRDlg(Activity context, View view, int resourceId, String address, long deviceId) {
        if (mPopupWindow == null) {
            //加载导入大的窗口布局
            View contentView = LayoutInflater.from(context).inflate(resourceId, null);
            //获取布局中的控件
            ImageView imgShare = (ImageView) contentView.findViewById(R.id.iv_device_qr);
            //设置二维码
            try {
                Bitmap bitmap = QRutils.createQRCode(address, DensityUtils.dip2px(context, 275));
                imgShare.setImageBitmap(bitmap);
            }
            catch (WriterException e) {
                e.printStackTrace();
            }
            contentView.findViewById(R.id.lin_refresh).setVisibility(View.GONE);
            // The handler reads the view, context and device from mTimeTask, so they must be set
            // before the timer can fire.
            mTimeTask.setInfo(context, contentView, deviceId);
            scheduleTimeout();
            mPopupWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            //window弹出对话框的背景色:黑色，透明度：0x30
            ColorDrawable cd = new ColorDrawable(0x30000000);
            //设置背景
            mPopupWindow.setBackgroundDrawable(cd);
            //获取焦点
            mPopupWindow.setFocusable(true);
            //设置获取焦点后点击空白或返回的可取消
            mPopupWindow.setOutsideTouchable(true);
            if (mPopupWindow != null && !mPopupWindow.isShowing()) {
                //在指定位置显示对话框，后面两个参数是xy方位的偏移量
                mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
                //设置背景色
                backgroundAlpha(context, 0.6f);
                //点击后弹出窗口消失回调的函数
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);
                        // Cancelling the task and the timer keeps the refresh control from
                        // appearing after the popup closes. Reopening through the else branch arms
                        // no new timer.
                        mTimeTask.cancel();
                        if (mTimer != null) {
                            mTimer.cancel();
                            mTimer = null;
                        }
                    }
                });
            }
        }
        else {
            backgroundAlpha(context, 0.6f);
            mPopupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Schedules mTimeTask on a new timer, cancelling the earlier one. The task fires once, after
     * TIME_DELAY: 1000 * 20 * 60 = 1,200,000 ms, or 20 minutes.
     */
    private void scheduleTimeout() {
        // Cancelling the old timer discards its pending task and ends its thread before a
        // replacement is created.
        if (mTimer != null) {
            mTimer.cancel();
        }
        mTimer = new Timer();
        mTimer.schedule(mTimeTask, TIME_DELAY);
    }

    /**
     * Sets the activity window's opacity: 0.6 while a popup shows, 1 after dismissal. The
     * attributes must be written back with setAttributes to take effect.
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }

    //定时器
    private class MyTimerTask extends TimerTask {
        /**
         * Captured by setInfo so the handler can update this view and request a new code for the
         * same device after the timeout.
         */
        View mView;
        Context mContext;
        long mDeviceId;

        public void setInfo(Context context, View view, long deviceId) {
            mView = view;
            mContext = context;
            mDeviceId = deviceId;
        }

        @Override
        public void run() {
            // This runs on the Timer's own thread, so it only posts message 1. The view changes
            // happen in mHandler on the looper thread.
            mHandler.sendEmptyMessage(1);
        }
    }

    //hanlder定时接收信息
    Handler mHandler = new Handler() {
        // A Handler built without a Looper argument uses the looper of the thread that constructs
        // QRMsgDlg, so construction must happen on the UI thread for these view updates to be
        // legal.
        @Override
        public void handleMessage(Message message) {
            if (1 == message.what) {
                //共享超过二十分钟 显示刷新按钮
                mTimeTask.mView.findViewById(R.id.lin_refresh).setVisibility(View.VISIBLE);
                mTimeTask.mView.findViewById(R.id.lin_refresh).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Requests a new share code for the stored device under the fixed
                        // "aircleaner" name. On success the returned string is what gets encoded.
                        AC.bindMgr().getShareCode("aircleaner", mTimeTask.mDeviceId, new PayloadCallback<String>() {
                            @Override
                            public void success(String result) {
                                try {
                                    Bitmap bitmap = QRutils.createQRCode(result, DensityUtils.dip2px(mTimeTask.mContext, 275));
                                    ((ImageView) mTimeTask.mView.findViewById(R.id.iv_device_qr)).setImageBitmap(bitmap);
                                    mTimeTask.mView.findViewById(R.id.lin_refresh).setVisibility(View.GONE);
                                    // The old task has already run and cannot be reused, so a copy
                                    // with the same context, view and device is armed on a new
                                    // timer. This hides the control for another 20 minutes.
                                    MyTimerTask origineTask = mTimeTask;
                                    mTimeTask = new MyTimerTask();
                                    mTimeTask.setInfo(origineTask.mContext, origineTask.mView, origineTask.mDeviceId);
                                    scheduleTimeout();
                                }
                                catch (WriterException e) {
                                    e.printStackTrace();
                                }
                            }

                            @Override
                            public void error(ACException e) {
                                // On failure the refresh control stays visible, so the user can
                                // tap again.
                                DlgUtils.showToast(mTimeTask.mContext, R.string.err_service_offline);
                            }
                        });
                    }
                });
            }
        }
    };
}
