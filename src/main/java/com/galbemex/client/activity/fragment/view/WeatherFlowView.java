/*
 * Wraps a weather pager in a LinearLayout: it inflates view_flow_weather into itself, fetches the
 * flow and its circle indicator by id, and hands the indicator to the flow. Callers supply pages
 * through setWeatherAdapter, which passes the adapter straight to the flow.
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

import com.galbemex.client.R;
import com.galbemex.client.activity.fragment.view.utils.CommonUtils;

public class WeatherFlowView extends LinearLayout {

	private Context mContext;
	private View mRootView;
	private ViewFlow vf_weathers;

	/**
	 * There is only a Context constructor, so this view is created in code rather than inflated
	 * from XML.
	 */
	public WeatherFlowView(Context context) {
		super(context);
		mContext = context;
		initUI();
	}

	private void initUI() {
		mRootView = LayoutInflater.from(mContext).inflate(
				R.layout.view_flow_weather,this, true);
		vf_weathers = CommonUtils.getView(mRootView, R.id.cvp_devices);
		final CircleFlowIndicator viewflowindic = CommonUtils.getView(mRootView,
				R.id.cvpb_devices);
		vf_weathers.setFlowIndicator(viewflowindic);
	}
	public void setWeatherAdapter(ListAdapter mAdapter){
		vf_weathers.setAdapter(mAdapter);
	}

}
