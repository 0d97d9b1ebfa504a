/*
 * Shows centred PopupWindow dialogs over an Activity: an input box, a one-button info message and
 * yes/no prompts. The first show call on an instance inflates a layout, wires its buttons through
 * a setInfo overload and builds mPopupWindow. Any later call on the same instance skips all of
 * that and shows the existing popup again, so the title, message, listeners or layout it passes
 * are ignored. While a popup is up, the whole Activity window's alpha is 0.6; the dismiss listener
 * attached when the popup is created sets it back to 1. A different dialog needs a new MsgDlg.
 */
package yx.com.common.utils;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import yx.com.common.R;

public class MsgDlg {

    /**
     * Created by the first show call and never set back to null, so it decides the content of
     * every later show on this instance.
     */
    private PopupWindow mPopupWindow;

    /**
     * OK 可控，取消自动关闭 弹框
     * @param context
     * @param v
     * @param title
     * @param msg
     * @param onClickListener
     */
    public void showInputDlg(final Activity context, View v, String title, String msg, View.OnClickListener onClickListener){
        // Only this first call builds the popup; the title, msg and onClickListener passed on
        // later calls are dropped.
        if (mPopupWindow ==  null) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_dlg_input, null);
            setInfo(view, title, msg, onClickListener);
            mPopupWindow = new PopupWindow(view,  ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景颜色
            ColorDrawable dw = new ColorDrawable(0x40000000);
            mPopupWindow.setBackgroundDrawable(dw);
            // Focusable lets the EditText take typing; with outside touches allowed and a
            // background set, tapping outside can also dismiss the popup, which fires the
            // alpha-restoring listener.
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            if (mPopupWindow !=  null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                backgroundAlpha(context, 0.6f);
                // Attached once at creation and kept on the popup, so every later dismiss, however
                // triggered, restores full opacity.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // 在dismiss中恢复透明度
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);
                    }
                });
            }
        }
        else {
            // The reshow path dims the window first and then shows the popup built earlier, with
            // its original content and listeners.
            backgroundAlpha(context, 0.6f);
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * OK does not close the popup: okListener receives the EditText so it can read the text and
     * dismiss when it chooses. Cancel only dismisses. msg pre-fills the EditText, and an empty
     * title keeps the layout's own title text.
     */
    private void setInfo(final View view, String title, String msg, final View.OnClickListener okListener) {
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (okListener != null) {
                    okListener.onClick(view.findViewById(R.id.et_msg));
                }
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        ((EditText)view.findViewById(R.id.et_msg)).setText(msg);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        }
    }

    /**
     * OK 可控，取消回调后自动关闭 弹框
     * @param context
     * @param v
     * @param title
     * @param msg
     * @param okListener
     * @param cancelListener
     */
    public void showInputDlg(final Activity context, View v, String title, String msg, final View.OnClickListener okListener, final View.OnClickListener cancelListener){
        // Same flow as the one-listener showInputDlg; the difference lies in the setInfo overload
        // used, which also calls cancelListener.
        if (mPopupWindow ==  null) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_dlg_input, null);
            setInfo(view, title, msg, okListener, cancelListener);
            mPopupWindow = new PopupWindow(view,  ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景颜色
            ColorDrawable dw = new ColorDrawable(0x40000000);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            if (mPopupWindow !=  null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                backgroundAlpha(context, 0.6f);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // 在dismiss中恢复透明度
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);
                    }
                });
            }
        }
        else {
            backgroundAlpha(context, 0.6f);
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * Cancel passes the cancel button to cancelListener and only then dismisses, so the listener
     * runs while the popup is still showing. OK again leaves dismissal to okListener.
     */
    private void setInfo(final View view, String title, String msg, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (okListener != null) {
                    okListener.onClick(view.findViewById(R.id.et_msg));
                }
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (cancelListener != null) {
                    cancelListener.onClick(view.findViewById(R.id.tv_cancel));
                }
                mPopupWindow.dismiss();
            }
        });
        ((EditText)view.findViewById(R.id.et_msg)).setText(msg);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        }
    }

    /**
     * Uses the common tip title and OK label from resources.
     */
    public void showInfoDlg(Activity context, View v, String msg){
        showInfoDlg(context, v, context.getString(R.string.Label_Common_Tip), msg, context.getString(R.string.Label_Common_Ok));
    }

    public void showInfoDlg(Activity context, View v, String title, String msg){
        showInfoDlg(context, v, title, msg, context.getString(R.string.Label_Common_Ok));
    }

    /**
     * One-button info popup with its own layout. Only tv_ok is wired, and it always just
     * dismisses.
     */
    public void showInfoDlg(final Activity context, View v, String title, String msg, String ok){
        if (mPopupWindow ==  null) {
            View view = LayoutInflater.from(context).inflate(R.layout.common_dlg_info, null);
            setInfo(view, title, msg, ok);
            mPopupWindow = new PopupWindow(view,  ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景颜色
            ColorDrawable dw = new ColorDrawable(0x30000000);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            if (mPopupWindow !=  null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                backgroundAlpha(context, 0.6f);
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // 在dismiss中恢复透明度
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);
                    }
                });
            }
        }
        else {
            backgroundAlpha(context, 0.6f);
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * An empty ok keeps the layout's own button text, as an empty title keeps its title.
     */
    private void setInfo(View view, String title, String msg, String ok) {
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mPopupWindow.dismiss();
            }
        });
        ((TextView)view.findViewById(R.id.tv_msg)).setText(msg);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        }
        if (!TextUtils.isEmpty(ok)) {
            ((TextView) view.findViewById(R.id.tv_ok)).setText(ok);
        }
    }

    /**
     * Uses the resource OK and Cancel labels, then the seven-argument form, which picks
     * common_dlg_msg and passes no cancel or dismiss listener.
     */
    public void showYesNoDlg(final Activity context, View v, String title, String msg, View.OnClickListener okListener) {
        showYesNoDlg(context, v, title, msg, context.getString(R.string.Label_Common_Ok), context.getString(R.string.Label_Common_Cancel), okListener);
    }

    public void showYesNoDlg(final Activity context, View v, String title, String msg, String ok, String cancel, View.OnClickListener okListener) {
        showYesNoDlg(context, v, title, msg, ok, cancel, okListener, null, null, R.layout.common_dlg_msg);
    }

    public void showYesNoDlg(final Activity context, View v, String title, String msg, String ok, String cancel, View.OnClickListener okListener, PopupWindow.OnDismissListener onDismissListener) {
        showYesNoDlg(context, v, title, msg, ok, cancel, okListener, null, onDismissListener, R.layout.common_dlg_msg);
    }


    /**
     * Same as the seven-argument showYesNoDlg except that it inflates common_dlg_msg2.
     */
    public void showYesNoDlg2(final Activity context, View v, String title, String msg, String ok, String cancel, View.OnClickListener okListener) {
        showYesNoDlg(context, v, title, msg, ok, cancel, okListener, null,null, R.layout.common_dlg_msg2);
    }

    /**
     * 提示框，ok后默认dismiss对话框
     * @param context
     * @param v
     * @param title
     * @param msg
     * @param ok
     * @param cancel
     * @param okListener
     * @param cancelListener
     */
    public void showYesNoDlg(final Activity context, View v, String title, String msg, String ok, String cancel, final View.OnClickListener okListener, final View.OnClickListener cancelListener, PopupWindow.OnDismissListener onDismissListener) {
        // This overload inflates common_dlg_msg2, unlike the shorter overloads, which use
        // common_dlg_msg.
        showYesNoDlg(context, v, title, msg, ok, cancel, okListener, cancelListener, onDismissListener, R.layout.common_dlg_msg2);
    }

    /**
     *
     * @param context
     * @param v
     * @param title
     * @param msg
     * @param ok    ok后自动dismiss对话框
     * @param cancel
     * @param okListener
     * @param cancelListener
     * @param onDismissListener 关闭对话框回调
     * @param layoutId
     */
    public void showYesNoDlg(final Activity context, View v, String title, String msg, String ok, String cancel, final View.OnClickListener okListener, final View.OnClickListener cancelListener, final PopupWindow.OnDismissListener onDismissListener, int layoutId) {
        // layoutId must contain tv_ok, tv_cancel, tv_msg and tv_title, which setInfo looks up; it
        // only has effect on the first call on this instance.
        if (mPopupWindow ==  null) {
            View view = LayoutInflater.from(context).inflate(layoutId, null);
            setInfo(view, title, msg, ok, cancel, okListener, cancelListener);
            mPopupWindow = new PopupWindow(view,  ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            // 设置背景颜色
            ColorDrawable dw = new ColorDrawable(0x30000000);
            mPopupWindow.setBackgroundDrawable(dw);
            mPopupWindow.setFocusable(true);
            mPopupWindow.setOutsideTouchable(true);
            if (mPopupWindow !=  null && !mPopupWindow.isShowing()) {
                mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
                backgroundAlpha(context, 0.6f);
                // After the alpha is restored, onDismissListener runs on every dismiss, whether
                // from OK, Cancel or a touch outside. The listener stays the one from the first
                // call.
                mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    // 在dismiss中恢复透明度
                    public void onDismiss() {
                        backgroundAlpha(context, 1f);
                        if (onDismissListener != null) {
                            onDismissListener.onDismiss();
                        }
                    }
                });
            }
        }
        else {
            backgroundAlpha(context, 0.6f);
            mPopupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        }
    }

    /**
     * OK calls okListener and then dismisses. Cancel dismisses first and then calls
     * cancelListener, so the dismiss listener has already run when cancelListener runs.
     */
    private void setInfo(final View view, String title, String msg, String ok, String cancel, final View.OnClickListener okListener, final View.OnClickListener cancelListener) {
        view.findViewById(R.id.tv_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View clicked) {
                if (okListener != null) {
                    okListener.onClick(view.findViewById(R.id.tv_ok));
                }
                mPopupWindow.dismiss();
            }
        });
        view.findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Here view is the clicked cancel button, the click parameter, not the inflated
                // layout, and that button is what cancelListener receives.
                mPopupWindow.dismiss();
                if (cancelListener != null) {
                    cancelListener.onClick(view);
                }
            }
        });
        ((TextView)view.findViewById(R.id.tv_msg)).setText(msg);
        if (!TextUtils.isEmpty(title)) {
            ((TextView) view.findViewById(R.id.tv_title)).setText(title);
        }
        if (!TextUtils.isEmpty(ok)) {
            ((TextView) view.findViewById(R.id.tv_ok)).setText(ok);
        }
        if (!TextUtils.isEmpty(cancel)) {
            ((TextView) view.findViewById(R.id.tv_cancel)).setText(cancel);
        }
    }

    /**
     * 设置添加屏幕的背景透明度
     *
     * @param bgAlpha
     */
    public void backgroundAlpha(Activity context, float bgAlpha) {
        // Changes the alpha of the whole Activity window rather than adding a dim layer; passing
        // 1f restores it.
        WindowManager.LayoutParams lp = context.getWindow().getAttributes();
        lp.alpha = bgAlpha;
        context.getWindow().setAttributes(lp);
    }
}
