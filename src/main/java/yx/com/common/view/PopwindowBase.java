/*
 * Subclasses lay out their content in onInit, which runs once during construction with the freshly
 * inflated root. Showing the popup through any of the three overridden show methods lowers the
 * host window alpha to 0.6. The internal dismiss listener sets it back to 1.0, then passes the
 * dismiss on to the listener given at construction. backgroundAlpha takes the host from mFragment
 * first, then from mActivity.
 */
package yx.com.common.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.fragment.app.Fragment;

/**
 * Base popup inflated from a layout id, hosted by either an Activity or a Fragment. It dims the
 * host window while it is shown.
 */
public abstract class PopwindowBase extends PopupWindow implements View.OnClickListener {
    protected Activity mActivity;
    private int mLayoutId;
    protected PopupWindow.OnDismissListener mDismissListener = null;
    protected Fragment mFragment = null;
    protected View mRootView = null;
    protected View mParentView = null;

    public abstract void onInit(View view);

    public PopwindowBase(Activity activity, int layout_id, PopupWindow.OnDismissListener listener) {
        this.mActivity = activity;
        this.mLayoutId = layout_id;
        this.mDismissListener = listener;
        init();
    }

    /**
     * Leaves mActivity null, so the inflater and window come from fragment.getActivity(). The
     * fragment must be attached when this runs.
     */
    public PopwindowBase(Fragment fragment, int layout_id, PopupWindow.OnDismissListener listener) {
        this.mDismissListener = listener;
        this.mFragment = fragment;
        this.mLayoutId = layout_id;
        init();
    }

    private void init() {
        LayoutInflater inflater = this.mActivity != null ? LayoutInflater.from(this.mActivity) : LayoutInflater.from(this.mFragment.getActivity());
        // Inflated with no parent, so the root's own layout size is ignored; full width and
        // wrap-content height are set next.
        this.mRootView = inflater.inflate(this.mLayoutId, null);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        // Called from the superclass constructor before any subclass field initializers have run,
        // so onInit must not rely on them.
        onInit(this.mRootView);
        setBackgroundDrawable(new ColorDrawable(805306368));
        // With focus and outside touch enabled, a tap outside the popup dismisses it.
        setFocusable(true);
        // The host is dimmed when shown, not at construction. It returns to 1.0 on dismiss.
        setOutsideTouchable(true);
        // PopupWindow holds a single dismiss listener. Calling setOnDismissListener later would
        // replace this one, and the host would then stay dimmed after dismiss.
        setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                PopwindowBase.this.backgroundAlpha(1.0f);
                if (PopwindowBase.this.mDismissListener != null) {
                    PopwindowBase.this.mDismissListener.onDismiss();
                }
            }
        });
        setContentView(this.mRootView);
    }

    /**
     * Writes the alpha into the attributes of the whole host window. If neither host is set,
     * nothing changes.
     */
    public void backgroundAlpha(float bgAlpha) {
        if (this.mFragment != null) {
            WindowManager.LayoutParams lp = this.mFragment.getActivity().getWindow().getAttributes();
            lp.alpha = bgAlpha;
            this.mFragment.getActivity().getWindow().setAttributes(lp);
        } else if (this.mActivity != null) {
            WindowManager.LayoutParams lp2 = this.mActivity.getWindow().getAttributes();
            lp2.alpha = bgAlpha;
            this.mActivity.getWindow().setAttributes(lp2);
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        super.showAtLocation(parent, gravity, x, y);
        backgroundAlpha(0.6f);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff) {
        super.showAsDropDown(anchor, xoff, yoff);
        backgroundAlpha(0.6f);
    }

    @Override
    public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
        super.showAsDropDown(anchor, xoff, yoff, gravity);
        backgroundAlpha(0.6f);
    }

    /**
     * Empty default for subclasses that register this popup as a click listener.
     */
    @Override
    public void onClick(View v) {
    }
}
