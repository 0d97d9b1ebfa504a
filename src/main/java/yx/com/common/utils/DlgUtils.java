/*
 * Static helpers for toasts, a yes/no AlertDialog, a text-input AlertDialog and two kinds of
 * progress dialog. Each toast helper builds a long toast and passes it to showMyToast with
 * Toast_Time, which keeps re-showing it on a Timer until it is cancelled. Each progress helper
 * stores the dialog it creates in a static field, so the matching dismiss call acts only on the
 * dialog shown most recently.
 */
package yx.com.common.utils;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

import yx.com.common.R;

/**
 * 提示对话框封装类
 */

public class DlgUtils {

    /**
     * Passed as cnt to showMyToast by each toast helper here; the 3000 ms repeat period inside
     * showMyToast is a separate literal.
     */
    public static final int Toast_Time = 3000;

    /**
     * 显示 toast 提示
     * @param context
     * @param id
     */
    public static void showToast(Context context, int id) {
        showMyToast(Toast.makeText(context, context.getResources().getString(id), Toast.LENGTH_LONG), Toast_Time);
    }

    public static void showToast(Context context, int id, String str) {
        // The resource text comes first and str is appended with no separator, so "Saved: " plus
        // "3 items" shows "Saved: 3 items".
        showMyToast(Toast.makeText(context, context.getResources().getString(id) + str, Toast.LENGTH_LONG), Toast_Time);
    }

    public static void showToastMessage(Context context, String msg) {
        showMyToast(Toast.makeText(context, msg, Toast.LENGTH_LONG), Toast_Time);
    }

    /**
     * Calls show() again every 3000 ms, starting at once, until a one-shot task on the same timer cancels everything
     * after cnt ms. For example, cnt 9000 shows the toast at 0, 3000 and 6000 ms, then cancels it.
     * With cnt equal to Toast_Time, the cancel and the second show() both fall at about 3000 ms.
     */
    public static void showMyToast (final Toast toast, int cnt) {
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.show();
            }
        }, 0, 3000);
        // This one-shot task also cancels the repeating timer. Without it, the toast would be
        // re-shown forever.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                toast.cancel();
                timer.cancel();
            }
        }, cnt);
    }

    /**
     * Cancel has a null listener, so it only closes the dialog; okCallback runs only on OK.
     */
    public static void showYesNoDlg(Context context, String msg, DialogInterface.OnClickListener okCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.tips);
        builder.setTitle(context.getString(R.string.Label_Common_Tip));
        builder.setMessage(msg);
        builder.setNegativeButton(context.getString(R.string.Label_Common_Cancel), null);
        builder.setPositiveButton(context.getString(R.string.Label_Common_Ok), okCallback);
        builder.create().show();
    }

    /**
     * An empty entry shows errMsg as a toast and leaves tvMsg unchanged. Any other text, even only
     * spaces, goes into tvMsg, then listener receives the EditText as its view. The AlertDialog
     * closes after OK in both cases, so a user who left the field empty must open it again.
     */
    public static void showInput(final Context context, final TextView tvMsg, String msg, final String errMsg, final View.OnClickListener listener) {
        LayoutInflater factory = LayoutInflater.from(context);
        final View view = factory.inflate(R.layout.common_input, null);
        final EditText et = (EditText) view.findViewById(R.id.et_input);
        new AlertDialog.Builder(context)
                .setTitle(msg)
                .setIcon(android.R.drawable.ic_dialog_info)
                .setView(view)
                .setPositiveButton(context.getString(R.string.Label_Common_Ok), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String s = et.getText().toString();
                        if (s.equals("")) {
                            DlgUtils.showToastMessage(context, errMsg);
                        } else {
                            tvMsg.setText(s);
                            if (listener != null) {
                                listener.onClick(et);
                            }
                        }
                    }
                })
                .setNegativeButton(context.getString(R.string.Label_Common_Cancel), null)
                .show();
    }

    /**
     * Holds only the dialog from the latest showProgressDlg call; a second call made before
     * dismissing overwrites this reference, and dismissProgressDlg can then close only the newer
     * dialog.
     */
    private static ProgressDialog mProgressDialog;

    /**
     * 进度条
     * @param context
     * @param str 进度条里显示的内容
     */
    public static void showProgressDlg(Context context, String str) {
        mProgressDialog = new ProgressDialog(context);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mProgressDialog.setMessage(str);
        mProgressDialog.setIndeterminate(true);
        // The user can cancel it with Back, which is why dismissProgressDlg checks isShowing
        // before dismissing.
        mProgressDialog.setCancelable(true);
        mProgressDialog.show();
    }
    /**
     * 撤销进度条显示
     */
    public static void dismissProgressDlg() {
        if (null != mProgressDialog && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }


    /**
     * Public and static, so other classes can read or replace the dialog that dismissMyProgressDlg
     * will close.
     */
    public static DlgMyProgress mMyProgressDlg;
    public static void showMyProgressDlg(Context context, String content) {
        // With a null context it returns before assigning, so any earlier dialog stays referenced
        // and can still be dismissed.
        if (context == null) {
            return;
        }
        mMyProgressDlg = DlgMyProgress.show(context, content, true, null);
    }

    public static void dismissMyProgressDlg() {
        if (null != mMyProgressDlg && mMyProgressDlg.isShowing()) {
            mMyProgressDlg.dismiss();
        }
    }
}
