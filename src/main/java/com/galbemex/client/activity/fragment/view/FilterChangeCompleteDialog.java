/*
 * Wraps an AlertDialog built from the dialog_filter_complete layout. The constructor inflates the
 * view, starts the ring animating to 100, wires both buttons and creates a non-cancelable dialog;
 * callers then set listeners and call show. A click on either button forwards to the optional
 * IDialogListener, onNev for the first button and onPos for the second, and then cancels the
 * dialog.
 */
package com.galbemex.client.activity.fragment.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.utils.CommonUtils;

/**
 * Description:滤芯更换成功弹出的自定义dialog
 */
public class FilterChangeCompleteDialog implements View.OnClickListener {

    private Context mContext;
    private CircleProgressViewFilterWithAnimation mCircleProgressViewFilterWithAnimation;
    private AlertDialog mAlertDialog;

    private Button btn_dialog1;
    private Button btn_dialog2;
    private IDialogListener mDialogListener;

    public FilterChangeCompleteDialog(Context context, int filterPercent) {
        this.mContext = context;
        build(filterPercent);
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener l) {
        mAlertDialog.setOnDismissListener(l);
    }

    public void setOnClickBtnListener(IDialogListener l) {
        mDialogListener = l;
    }

    public void dismiss() {
        mAlertDialog.dismiss();
    }

    private void build(int filterPercent) {
        /**
         * 拿到布局好的视图对象
         */
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View view = inflater.inflate(R.layout.dialog_filter_complete, null);//获得自定义view对象
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setView(view);

        mCircleProgressViewFilterWithAnimation = (CircleProgressViewFilterWithAnimation) CommonUtils.getView(view,
                R.id.circle_view);
        /**
         * 获取视图中得界面组件
         */
        mCircleProgressViewFilterWithAnimation.setProgress(100);

        btn_dialog1 = (Button) CommonUtils.getView(view, R.id.btn_dialog1);
        btn_dialog2 = (Button) CommonUtils.getView(view, R.id.btn_dialog2);

        btn_dialog1.setOnClickListener(this);
        btn_dialog2.setOnClickListener(this);

        mAlertDialog = builder.create();
        // Back presses and outside touches do not close the dialog, so it closes only through a
        // button or dismiss.
        mAlertDialog.setCancelable(false);
    }

    public void show() {
        mAlertDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dialog1:
                if (mDialogListener != null) {
                    mDialogListener.onNev();
                }
                break;
            case R.id.btn_dialog2:
                if (mDialogListener != null) {
                    mDialogListener.onPos();
                }
                break;
        }
        // This runs after either button even when no listener is set. cancel also triggers any
        // listener passed to setOnDismissListener.
        mAlertDialog.cancel();
    }

    public interface IDialogListener {
        /**
         * Called for btn_dialog1; onPos is called for btn_dialog2.
         */
        void onNev();

        void onPos();
    }
}
