/*
 * Shows a small progress dialog built from the common_dlg_progress layout in the Custom_Progress
 * style. show creates it, hides tv_msg when no message is given, applies the cancel settings,
 * centres the window with light dimming and displays it. setMessage later updates tv_msg and
 * relies on the content view that show set.
 */
package yx.com.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import yx.com.common.R;

public class DlgMyProgress extends Dialog {

	public DlgMyProgress(Context context) {
		super(context);
	}

	public DlgMyProgress(Context context, int theme) {
		super(context, theme);
	}
	
	/**
	 * 重写函数,不调用Dialog.onWindowFocusChanged
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
	}

	/**
	 * A null or empty message leaves the text and visibility unchanged. A non-empty message also
	 * makes tv_msg visible again after show hid it.
	 */
	public void setMessage(CharSequence message) {
		if (message != null && message.length() > 0) {
			findViewById(R.id.tv_msg).setVisibility(View.VISIBLE);
			TextView textView = (TextView) findViewById(R.id.tv_msg);
			textView.setText(message);
			textView.invalidate();
		}
	}

	/**
	 * [Summary] show: 构造并显示一个进度对话框
	 * 
	 * @param context
	 *            环境设置
	 * @param message
	 *            进度消息
	 * @param cancelable
	 *            是否可以取消
	 * @param cancelListener
	 *            取消监听
	 * @return DlgMyProgress对象
	 */
	public static DlgMyProgress show(Context context, CharSequence message,
			boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
		DlgMyProgress dialog = new DlgMyProgress(context, R.style.Custom_Progress);
		dialog.setTitle("");
		dialog.setContentView(R.layout.common_dlg_progress);
		if (message == null || message.length() == 0) {
			dialog.findViewById(R.id.tv_msg).setVisibility(View.GONE);
		} else {
			TextView txt = (TextView) dialog.findViewById(R.id.tv_msg);
			txt.setText(message);
		}

		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		// Gravity is changed on the current attributes, then setAttributes pushes them back to the
		// window together with dimAmount 0.1, so both changes take effect.
		dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		lp.dimAmount = 0.1f;
		dialog.getWindow().setAttributes(lp);

		dialog.show();

		return dialog;
	}
}
