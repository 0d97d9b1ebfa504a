/*
 * Builds simple message dialogs. The Builder stores a title, a message and up to two button texts
 * with their listeners. create inflates common_dlg_msg into a new titleless MyDialog and fills
 * tv_title, tv_msg, tv_ok and tv_cancel from the stored values. The setters return nothing, so
 * each is called in its own statement before create. Each create makes a fresh dialog, so one
 * Builder can be reused.
 */
package yx.com.common.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import yx.com.common.R;

/**
 * Alert-style dialog: title, message and up to two buttons. A button only calls its listener;
 * the listener dismisses the dialog when it wants to.
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        super(context);
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mPositiveText;
        private String mNegativeText;
        private DialogInterface.OnClickListener mPositiveListener;
        private DialogInterface.OnClickListener mNegativeListener;

        public Builder(Context context) {
            mContext = context;
        }

        /**
         * Resolves the string resource at once, through the builder's context.
         */
        public void setTitle(int titleId) {
            mTitle = mContext.getString(titleId);
        }

        public void setTitle(String title) {
            mTitle = title;
        }

        public void setMessage(int messageId) {
            mMessage = mContext.getString(messageId);
        }

        public void setMessage(String message) {
            mMessage = message;
        }

        /**
         * Looks up the text, then stores it as the String overload does.
         */
        public void setPositiveButton(int textId, DialogInterface.OnClickListener listener) {
            setPositiveButton(mContext.getString(textId), listener);
        }

        public void setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            mPositiveText = text;
            mPositiveListener = listener;
        }

        public void setNegativeButton(int textId, DialogInterface.OnClickListener listener) {
            setNegativeButton(mContext.getString(textId), listener);
        }

        public void setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            mNegativeText = text;
            mNegativeListener = listener;
        }

        public MyDialog create() {
            MyDialog dialog = new MyDialog(mContext);
            // Must come before setContentView, since Android rejects window feature requests once
            // content has been added.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.common_dlg_msg);
            ((TextView) dialog.findViewById(R.id.tv_title)).setText(mTitle);
            ((TextView) dialog.findViewById(R.id.tv_msg)).setText(mMessage);
            // Positive goes to tv_ok and negative to tv_cancel, each reporting its DialogInterface
            // button constant to the listener.
            setButton(dialog, R.id.tv_ok, mPositiveText, mPositiveListener, DialogInterface.BUTTON_POSITIVE);
            setButton(dialog, R.id.tv_cancel, mNegativeText, mNegativeListener, DialogInterface.BUTTON_NEGATIVE);
            return dialog;
        }

        private void setButton(final MyDialog dialog, int id, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            TextView button = (TextView) dialog.findViewById(id);
            // A button whose text was never set is hidden with GONE, so it takes no space. A
            // listener given with null text is dropped.
            if (text == null) {
                button.setVisibility(View.GONE);
                return;
            }
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a null listener the click does nothing and the dialog stays shown.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
        }
    }
}
