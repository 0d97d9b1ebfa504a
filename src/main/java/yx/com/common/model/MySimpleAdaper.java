/*
 * Lists mListData with one layout per row and leaves binding to the subclass. getView reuses or
 * inflates a row, and on its first call records the id of every view in that row into mTo.
 * bindView then finds each recorded id in the row and calls setViewValue for it with the row's
 * item and position. mTo is shared by all later rows.
 */
package yx.com.common.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Single-layout adapter: every view with an id in a row (the row root and containers included) is
 * passed to setViewValue with the row position.
 */
public abstract class MySimpleAdaper<T extends ModelBase> extends BaseAdapter {
    public List<T> mListData = new ArrayList<>();
    protected Context mContext;
    protected int mResource;
    protected LayoutInflater mInflater;
    protected int[] mTo;

    public MySimpleAdaper(Context context, int resource) {
        mContext = context;
        mResource = resource;
        mInflater = LayoutInflater.from(context);
    }

    public abstract boolean setViewValue(View view, T item, int position);

    @Override
    public int getCount() {
        return mListData.size();
    }

    @Override
    public Object getItem(int position) {
        return mListData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mResource, parent, false);
        }
        // Ids are gathered only once, from the first row, so every row must come from the same
        // layout.
        if (mTo == null) {
            List<View> allViews = getAllChildViews(convertView);
            mTo = new int[allViews.size()];
            for (int i = 0; i < allViews.size(); i++) {
                mTo[i] = allViews.get(i).getId();
            }
        }
        bindView(position, convertView);
        return convertView;
    }

    protected boolean bindView(int position, View itemView) {
        // setViewValue's result is ignored and this always returns true. Ids not found in the row
        // are skipped.
        for (int id : mTo) {
            View v = itemView.findViewById(id);
            if (v != null) {
                setViewValue(v, mListData.get(position), position);
            }
        }
        return true;
    }

    /**
     * The view itself and all its descendants, depth first.
     */
    protected List<View> getAllChildViews(View view) {
        List<View> all = new ArrayList<>();
        all.add(view);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                // Each child's subtree is appended right after the child. A root holding a
                // TextView and a FrameLayout with an ImageView gives root, text, frame, image.
                all.addAll(getAllChildViews(group.getChildAt(i)));
            }
        }
        return all;
    }
}
