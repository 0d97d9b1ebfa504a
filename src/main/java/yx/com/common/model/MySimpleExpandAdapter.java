/*
 * Expandable list adapter that inflates one layout for group rows and one for child rows, and
 * hands each recorded view in a row to an abstract setter. The first time a group view and a child
 * view is built, it walks that layout once and records the ids of its leaf, ScrollView and
 * HorizontalScrollView views in traversal order; each id array is then reused for every later row.
 * Binding looks up each recorded id in the row and calls setViewValue or setChildViewValue with
 * the view, the row's model and the id's index, so subclasses switch on that index. Rows come from
 * mListData, which callers fill directly.
 */
package yx.com.common.model;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.HorizontalScrollView;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class MySimpleExpandAdapter<M extends ParentModelBase<T>, T extends ModelBase> extends
        BaseExpandableListAdapter {
    public List<M> mListData;

    public int mGroupRes;

    public int mChildRes;

    public int[] mGroupIDs;//获取parent中view的ID

    public int[] mChildIDs;//获取child中view的ID

    private LayoutInflater mInflater;

    public Context mContext;

    public MySimpleExpandAdapter(Context context, int groupRes, int childRes) {
        mListData = new ArrayList<>();
        mContext = context;
        mGroupRes = groupRes;
        mChildRes = childRes;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Called once for each recorded id found in a group row; index is the id's position in
     * mGroupIDs, so it follows the layout's traversal order, and the return value is ignored.
     */
    public abstract boolean setViewValue(View view, M model, int index);

    public abstract boolean setChildViewValue(View view, T childModel, int index);

    @Override
    public int getGroupCount() {
        return mListData.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Positions past the end of the list and groups whose child list is null report zero
        // children instead of throwing.
        if (mListData.size() > groupPosition) {
            if (mListData.get(groupPosition).childs != null) {
                return mListData.get(groupPosition).childs.size();
            } else {
                return 0;
            }
        } else {
            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {
        if (mListData.size() > groupPosition) {
            return mListData.get(groupPosition);
        } else {
            return null;
        }
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // A group position or child position past the end of its list returns null.
        if (mListData.size() > groupPosition) {
            if (mListData.get(groupPosition).childs.size() > childPosition) {
                return mListData.get(groupPosition).childs.get(childPosition);
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Combines group and child position, for example group 3 and child 7 give 30007; ids stay
        // distinct only while each group has fewer than 10000 children.
        return getGroupId(groupPosition) * 10000 + childPosition;
    }

    @Override
    public boolean hasStableIds() {
        // Ids are plain positions, so they change whenever rows are inserted or removed.
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mGroupRes, parent, false);
        }

        // Ids come only from the first group view ever inflated and stay cached for the adapter's
        // lifetime, so every group row must share the same layout structure.
        if (mGroupIDs == null) {
            List<View> allViews = getAllChildViews(convertView);

            mGroupIDs = new int[allViews.size()];
            // 循环添加将所有的view id 获取出来
            for (int i = 0; i < allViews.size(); i++) {
               mGroupIDs[i] = allViews.get(i).getId();
            }
        }

        bindView(groupPosition, convertView);
        return convertView;
    }

    private boolean bindView(int groupPosition, View itemView) {
        M item = mListData.get(groupPosition);
        // A null entry in mListData skips binding; the result is false on every path and the
        // caller ignores it.
        if (item == null) {
            return false;
        }

        for (int i = 0; i < mGroupIDs.length; i++) {
            // Views recorded without an id hold View.NO_ID, which findViewById never matches, so
            // their index is skipped.
            View viewSet = itemView.findViewById(mGroupIDs[i]);
            if (viewSet != null) {
                setViewValue(viewSet, item, i);
            }
        }
        return false;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(mChildRes, parent, false);
        }

        // Same one-time id capture as for groups, taken from the first child row, so all child
        // rows must share one layout structure.
        if (mChildIDs == null) {
            List<View> allViews = getAllChildViews(convertView);

            mChildIDs = new int[allViews.size()];
            // 循环添加将所有的view id 获取出来
            for (int i = 0; i < allViews.size(); i++) {
                mChildIDs[i] = allViews.get(i).getId();
            }
        }

        bindView(groupPosition, childPosition, convertView);
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }

    private boolean bindView(int groupPosition, int childPosition, View itemView) {
        M group = mListData.get(groupPosition);
        if (group == null) {
            return false;
        }
        // A null child element skips binding, as a null group does above.
        T child = mListData.get(groupPosition).childs.get(childPosition);
        if (child == null) {
            return false;
        }

        for (int i = 0; i < mChildIDs.length; i++) {
            View viewSet = itemView.findViewById(mChildIDs[i]);
            if (viewSet != null) {
                setChildViewValue(viewSet, child, i);
            }
        }
        return false;
    }

    /**
     * 遍历ViewGroup中的所有View
     */
    private List<View> getAllChildViews(View view) {
        // Collects views depth first: every non-ViewGroup leaf, plus each ScrollView or
        // HorizontalScrollView, whose own descendants are collected too; plain layouts are walked
        // but not recorded. A scroll view met as a child is added by this loop and again by the
        // recursive call on it, so its id takes two consecutive indices. For example, a
        // LinearLayout holding a TextView and an ImageView yields [TextView, ImageView], indices 0
        // and 1.
        List<View> allChildren = new ArrayList<>();

        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            // 横向滑动控件要特殊处理
            if (viewGroup instanceof HorizontalScrollView) {
                allChildren.add(viewGroup);
            } else if (viewGroup instanceof ScrollView) {
                allChildren.add(viewGroup);
            }

            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                View child = viewGroup.getChildAt(i);

                // 横向滑动控件要特殊处理
                if (child instanceof HorizontalScrollView) {
                    allChildren.add(child);
                } else if (child instanceof ScrollView) {
                    allChildren.add(child);
                } else if (!(child instanceof ViewGroup)) {
                    allChildren.add(child);// 遍历到底层
                }
                // 用递归，添加所有子控件
                allChildren.addAll(getAllChildViews(child));
            }
        }

        return allChildren;
    }
}
