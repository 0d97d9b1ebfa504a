/*
 * List adapter that wraps each inflated row layout in a SliderView, sets a delete handler on the
 * row's rl_holder view and a click handler on the slider, then fills the row through the inherited
 * id capture and binding.
 */
package yx.com.common.model;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.List;

import yx.com.common.R;
import yx.com.common.view.slideview.SliderView;

public abstract class MySlideSimpleAdaper <T extends ModelBase> extends MySimpleAdaper<T> {

    private View.OnClickListener mClickListener;

    private View.OnClickListener mDeleteListener;

    public MySlideSimpleAdaper(Context context, int resource) {
        super(context, resource);
    }

    public void setmDeleteListener(View.OnClickListener deleteListener) {
        this.mDeleteListener = deleteListener;
    }

    public void setClickListener(View.OnClickListener clickListener) {
        this.mClickListener = clickListener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final SliderView sliderView;
        // Recycled rows are cast back to SliderView, so convertView must be a row this method
        // built; the row layout must contain an R.id.rl_holder RelativeLayout, or the cast or the
        // listener call below fails.
        if (convertView == null) {
            View view = mInflater.inflate(this.mResource, null);
            sliderView = new SliderView(mContext);
            sliderView.setContentView(view);
        } else {
            sliderView = (SliderView) convertView;
        }
        RelativeLayout holder = (RelativeLayout) sliderView.findViewById(R.id.rl_holder);
        // Tagging the holder with the position lets the delete listener tell which row was tapped
        // from the view it receives.
        holder.setTag(position);
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Collapses the slider before forwarding, and mDeleteListener is read at click
                // time, so a listener set later still applies.
                sliderView.shrink();
                if (mDeleteListener != null) {
                    mDeleteListener.onClick(v);
                }
            }
        });

        convertView = sliderView;
        convertView.setTag(position);
        // The click listener is read here, so a row keeps whichever listener was set when it was
        // last bound.
        sliderView.setClick(mClickListener);

        // Ids are taken once from the first slider row, including the slider's own descendants,
        // and reused for all rows.
        if (mTo == null) {
            List<View> allViews = getAllChildViews(convertView);
            mTo = new int[allViews.size()];
            // 循环添加将所有的view id 获取出来
            for (int i = 0; i < allViews.size(); i++) {
                mTo[i] = allViews.get(i).getId();
            }

        }
        bindView(position, convertView);
        return convertView;
    }
}
