/*
 * Shows a row of tabs, each with a fragment class, an icon and an optional label, inside a
 * MyTabHost from the common_tab layout. A subclass passes three parallel arrays to setFragments,
 * and must do so before onCreate reaches setupTabView, which reads their lengths. setupTabView
 * builds one indicator view per index, uses the resolved title string as the tab tag, and keeps
 * the view in mTabs under that tag. The tab-change listener looks the views up by the same strings
 * to recolor the labels.
 */
package yx.com.common.view.MainPager;

import android.os.Bundle;
import android.os.PersistableBundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import yx.com.common.R;
import yx.com.common.utils.LanguageSwitcher;

public class MyTabActivity extends FragmentActivity{
	protected MyTabHost mTabHost;
	private Class<?>[] mFragmentArray = null;
	private Integer[] mTitleArray = null;
	private int[] mIconArray = null;

	/**
	 * Indicator views are keyed by resolved title text, so tabs with equal titles share one key
	 * and the later view replaces the earlier one.
	 */
	private Map<String, View> mTabs = new HashMap<String, View>();

	public boolean setFragments(List<Class<?>> mfragmentArray, List<Integer> iconArray, List<Integer> titleArray){
		if(mfragmentArray == null) return false;
		if(iconArray == null) return false;
		if(titleArray == null) return false;
		mFragmentArray = new Class<?>[mfragmentArray.size()];
		mfragmentArray.toArray(mFragmentArray);

		mTitleArray = new Integer[titleArray.size()];
		titleArray.toArray(mTitleArray);

		mIconArray = new int[iconArray.size()];
		for(int i = 0;i < iconArray.size();++i){
			mIconArray[i] = iconArray.get(i);
		}

		// The arrays are stored before this check, so a false result for mismatched sizes still
		// leaves them in the fields.
		if(mFragmentArray.length != mTitleArray.length || mTitleArray.length != mIconArray.length) return false;

		return true;
	}

	public boolean setFragments(Class<?>[] fragmentArray, int[] iconArray, Integer[] titleArray) {
		if(fragmentArray == null) return false;
		if(iconArray == null) return false;
		if(titleArray == null) return false;

		mFragmentArray = fragmentArray;
		mTitleArray = titleArray;
		mIconArray = iconArray;

		if(mFragmentArray.length != mTitleArray.length || mTitleArray.length != mIconArray.length) return false;

		return true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LanguageSwitcher.switchLanguage(this);

		setContentView(R.layout.common_tab);
		mTabHost = (MyTabHost)findViewById(R.id.tabhost);
		mTabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabTitle) {
				for(int i = 0; i < mTitleArray.length; ++i) {
					View tabView = mTabs.get(getString(mTitleArray[i]));
					if(tabView != null) {
						TextView textView = (TextView)tabView.findViewById(R.id.tv_icon);
						if(textView != null) {
							// The id passed in is the tag given to newTabSpec, which is this same
							// resolved title, so only the matching label gets the selected color.
							if(getString(mTitleArray[i]).compareTo(tabTitle) == 0) {
								textView.setTextColor(0xFFDD2727);
							} else {
								textView.setTextColor(0xFFA0A5B5);
							}
						}
					}
				}
			}
		});

		setupTabView();
	}

	private void setupTabView() {
		mTabHost.setup(this, getSupportFragmentManager(), R.id.realtabcontent);
		mTabHost.getTabWidget().setDividerDrawable(null);

		int count = mFragmentArray.length;
		for (int i = 0; i < count; i++) {
			View tabIconView = getTabItemView(i);
			TabHost.TabSpec tabSpec = mTabHost.newTabSpec(getString(mTitleArray[i]))
				.setIndicator(tabIconView);
			mTabs.put(getString(mTitleArray[i]), tabIconView);
			mTabHost.addTab(tabSpec, mFragmentArray[i], null);
			final int idx = i;
			// A click on the i-th widget child switches tabs only when the fragment class at that
			// index is not null; idx holds a final copy of i for the listener.
			mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mFragmentArray[idx] != null) {
						mTabHost.setCurrentTab(idx);
					}
				}
			});
		}
	}

	private View getTabItemView(int index) {
		LayoutInflater layoutInflater = LayoutInflater.from(this);

		View view;
		// A title whose string is empty picks the icon-only layout common_tab_nav2, and no text is
		// set on it.
		if(mTitleArray[index] != null && getString(mTitleArray[index]).length() != 0) {
			view = layoutInflater.inflate(R.layout.common_tab_nav, null);
			ImageView image = (ImageView)view.findViewById(R.id.iv_icon);
			image.setImageResource(mIconArray[index]);
			TextView textView = (TextView)view.findViewById(R.id.tv_icon);
			textView.setText(mTitleArray[index]);
		}else {
			view = layoutInflater.inflate(R.layout.common_tab_nav2, null);
			ImageView image = (ImageView)view.findViewById(R.id.iv_icon);
			image.setImageResource(mIconArray[index]);
		}
		return view;
	}

	/**
	 * The index is passed straight to the tab host and follows the order of the arrays given to
	 * setFragments.
	 */
	public void setTab(int index) {
		mTabHost.setCurrentTab(index);
	}

	@Override
	public void onSaveInstanceState(Bundle outState, PersistableBundle outPersistentState) {

	}
}
