/*
 * Adapter that lists CityNode entries, showing each name plus a forward arrow only for nodes that
 * are not leaves. getView inflates layout_city_item only when no recycled row is given, and stores
 * its two views in a ViewHolder tag so reused rows skip the lookups. CityNode counts two nodes as
 * equal when name and leaf flag match, and orders them by seq.
 */
package com.galbemex.client.activity.fragment.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galbemex.client.R;

import java.util.List;

public class CityListAdapter extends BaseAdapter {
    /**
     * Kept by reference, not copied, so changes to the caller's list are what getCount and getItem
     * read.
     */
    private List<CityNode> mList = null;
    private Context mContext = null;
    private LayoutInflater mInflater = null;

    public CityListAdapter(Context context, List<CityNode> list) {
        mContext = context;
        mList = list;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift when entries are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CityNode node = (CityNode) getItem(position);
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.layout_city_item, parent, false);
            TextView tvCityName = (TextView) convertView.findViewById(R.id.tvCity);
            ImageView imgForward = (ImageView) convertView.findViewById(R.id.imgForward);
            holder = new ViewHolder(tvCityName, imgForward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Both branches set visibility because a recycled row may still carry the arrow state of
        // an earlier node.
        if (node.isLeaf) {
            holder.imgForward.setVisibility(View.GONE);
        } else {
            holder.imgForward.setVisibility(View.VISIBLE);
        }
        holder.tvCityName.setText(node.mName);
        return convertView;
    }

    static class ViewHolder {
        public TextView tvCityName;
        public ImageView imgForward;

        public ViewHolder(TextView tvCityName, ImageView imgForward) {
            this.tvCityName = tvCityName;
            this.imgForward = imgForward;
        }
    }

    public static class CityNode implements Comparable<CityNode> {
        public double mLat;
        public double mLon;
        public String mName;
        public String mCityCode;
        public int seq;
        public boolean isLeaf;

        @Override
        public boolean equals(Object o) {
            if (o instanceof CityNode) {
                CityNode node = (CityNode) o;
                // Coordinates, city code and seq are ignored, so two nodes with the same name and
                // leaf flag count as duplicates; hashCode uses the same two fields to stay
                // consistent with this.
                return isLeaf == node.isLeaf && mName.equals(node.mName);
            }
            return false;
        }

        @Override
        public int hashCode() {
            return mName.hashCode() + ((Boolean) isLeaf).hashCode();
        }

        public String toString() {
            return String.format("{isLeaf=%s,mName=%s,mCityCode=%s}", isLeaf, mName, mCityCode);
        }

        @Override
        public int compareTo(CityNode o) {
            // Ascending by seq: a node with seq 2 sorts before one with seq 5.
            return seq - o.seq;
        }
    }
}
