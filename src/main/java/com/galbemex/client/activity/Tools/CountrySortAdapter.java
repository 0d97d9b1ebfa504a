/*
 * Backs a list view of CountrySortModel rows, showing each name and number plus a catalog header
 * on the first row of each letter group. A row's section is the first character of its
 * sortLetters. getView shows the header only when the row is the first one found for that section,
 * so the list must already be ordered with equal letters next to each other. updateListView swaps
 * in a new list and refreshes.
 */
package com.galbemex.client.activity.Tools;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.galbemex.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class CountrySortAdapter extends BaseAdapter implements SectionIndexer {
	/**
	 * Never null: both the constructor and updateListView replace null with an empty list;
	 * otherwise the caller's list is held as passed.
	 */
	private List<CountrySortModel> mList = null;
	private Context mContext;
	LayoutInflater mInflater;

	public CountrySortAdapter(Context mContext, List<CountrySortModel> mList) {
		super();
		this.mContext = mContext;
		if(mList==null) {
			this.mList = new ArrayList<CountrySortModel>();
		} else {
			this.mList = mList;
		}

	}

	public static class ViewHolder {
		public TextView country_sortName;
		public TextView country_name;
		public TextView country_number;
	}

	public int getCount() {
		return this.mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHodler = null;

		final CountrySortModel mModel = mList.get(position);
		if (convertView == null) {
			viewHodler = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.coogame_country_item, null);
			viewHodler.country_sortName = (TextView) convertView.findViewById(R.id.country_catalog);
			viewHodler.country_name = (TextView) convertView.findViewById(R.id.country_name);
			viewHodler.country_number = (TextView) convertView.findViewById(R.id.country_number);
			convertView.setTag(viewHodler);
		} else {
			viewHodler = (ViewHolder) convertView.getTag();
		}

		// E.g. with letters A, A, B: row 1 has section 'A', whose first row is 0, so its header is
		// hidden; row 2 finds itself and shows 'B'.
		int section = getSectionForPosition(position);

		if (position == getPositionForSection(section)) {
			viewHodler.country_sortName.setVisibility(View.VISIBLE);
			viewHodler.country_sortName.setText(mModel.sortLetters);
		} else {
			viewHodler.country_sortName.setVisibility(View.GONE);
		}
		viewHodler.country_name.setText(this.mList.get(position).countryName);
		viewHodler.country_number.setText(this.mList.get(position).countryNumber);
		return convertView;
	}

	public int getSectionForPosition(int position) {
		// Returns the character code, so sortLetters must be non-empty.
		return mList.get(position).sortLetters.charAt(0);
	}

	public int getPositionForSection(int section) {
		// '*' always maps to row 0. Other sections scan from the top, take the first match, and
		// give -1 when nothing matches.
		if(section == '*') {
			return 0;
		} else {
			for (int i = 0; i < getCount(); i++) {
				String sortStr = mList.get(i).sortLetters;
				char firstChar = sortStr.toUpperCase(Locale.CHINESE).charAt(0);
				if (firstChar == section) {
					return i;
				}
			}

			return -1;
		}
	}

	public Object[] getSections() {
		return null;
	}

	public void updateListView(List<CountrySortModel> list) {
		if(list==null) {
			this.mList = new ArrayList<CountrySortModel>();
		} else {
			this.mList = list;
		}
		notifyDataSetChanged();
	}

}
