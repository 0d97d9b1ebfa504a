/*
 * Runs an auto-advancing image banner: each ad gets a full-size ImageView page and a small dot in
 * a LinearLayout, and a background thread moves the ViewPager forward every two seconds. The
 * thread only changes mCurrentPage and posts it to a Handler, which sets the pager item on the
 * looper thread, while the page-change listener writes mCurrentPage back and redraws the dots. A
 * constructor finds the views, then initViewPager wires everything up and can be called again with
 * new data. OnItemClick is an empty hook for subclasses, reached only when zoom clicks are on.
 */
package yx.com.common.view.slideview.ADview;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import yx.com.common.R;
import yx.com.common.view.slideview.ADview.adapter.ADViewPagerAdapter;
import yx.com.common.view.slideview.ADview.bean.ADbarInfo;

public class ADViewPagerUtil
{
	private Handler mHandler;
	
	private Activity mActivity;
	private List<ImageView> mViews;
	private List<ImageView> mPages;
	private int mCurrentPage = 0;
	private Thread mThread;
	
	private ViewPager mViewPager;
	private LinearLayout mLinearLayout;
	private PagerAdapter mPagerAdapter;

	/**
	 * Set only through the two-argument initViewPager; the one-argument form reuses whatever value
	 * was stored last.
	 */
	private boolean mZoompic = false;
	
	public ADViewPagerUtil(Activity activity, int viewPagerId, int linearLayoutId)
	{
		mActivity = activity;
		if(mActivity != null)
		{
			mViewPager = (ViewPager)mActivity.findViewById(viewPagerId);
			mLinearLayout = (LinearLayout)mActivity.findViewById(linearLayoutId);
		}
	}
	
	public ADViewPagerUtil(Activity activity, int viewPagerId, int linearLayoutId, PagerAdapter adapter)
	{
		mActivity = activity;
		mPagerAdapter = adapter;
		if(mActivity != null)
		{
			mViewPager = (ViewPager)mActivity.findViewById(viewPagerId);
			mLinearLayout = (LinearLayout)mActivity.findViewById(linearLayoutId);
		}
	}
	
	/**
	 * Views are looked up inside the given view, but only when activity is non-null, because the
	 * activity is still needed to create the ImageViews.
	 */
	public ADViewPagerUtil(Activity activity, View view, int viewPagerId, int linearLayoutId)
	{
		mActivity = activity;
		if(mActivity != null)
		{
			mViewPager = (ViewPager)view.findViewById(viewPagerId);
			mLinearLayout = (LinearLayout) view.findViewById(linearLayoutId);
		}
	}
	
	public void initViewPager(List<ADbarInfo> ADinfos, boolean zoompic)
	{
		mZoompic = zoompic;
		initViewPager(ADinfos);
	}
	
	private List<ADbarInfo> mADinfos;
	public void initViewPager(List<ADbarInfo> ADinfos)
	{
		// If the constructor got a null activity or an id that was not found, this call does
		// nothing.
		if(mActivity != null && mViewPager != null && mLinearLayout != null)
		{
			mADinfos = ADinfos;
			// Each call replaces the previous set of dots and the previous polling
			// thread.
			AddImgView(ADinfos.size(), mZoompic);
			
			mViewPager.setOnPageChangeListener(new ADOnPageChangeListener());
			
			// A Handler built without a Looper binds to the calling thread, so this method must
			// run on the main thread for setCurrentItem to touch the pager.
			mHandler = new Handler()
			{
				@Override
				public void handleMessage(Message msg)
				{
					// 设置选中的页面
					mViewPager.setCurrentItem(msg.what);
					super.handleMessage(msg);
				}
			};

			// 开启轮询
			if(mThread != null)
			{
				mThread.interrupt();
			}
			mThread = new Thread(new MyRunnable());
			mThread.start();
			
			// A supplied adapter is used as it is and is not given mViews or ADinfos.
			if(mPagerAdapter == null)
			{
				mViewPager.setAdapter(new ADViewPagerAdapter(mViews, ADinfos));
			}
			else
			{
				mViewPager.setAdapter(mPagerAdapter);
			}			
		}
	}
	
	private void AddImgView(int count, boolean zoompic)
	{
		mViews = new ArrayList<ImageView>();
		if(mPages != null)
		{
			for(ImageView old : mPages)
			{
				mLinearLayout.removeView(old);
			}
		}
		mPages = new ArrayList<ImageView>();
		
		for(int i = 0;i < count; i++)
		{
			// 添加view
			ImageView image = new ImageView(mActivity);
			LinearLayout.LayoutParams fl = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
			image.setScaleType(ImageView.ScaleType.FIT_XY);
			image.setLayoutParams(fl);
			mViews.add(image);

			ImageView page = new ImageView(mActivity);
			// Dots are 16 by 16 pixels with a 10 px left and 5 px right margin; they get a
			// drawable only when onPageSelected runs.
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(16, 16);
			lp.setMargins(10, 0, 5, 0);
			page.setLayoutParams(lp);
			mLinearLayout.addView(page);
			mPages.add(page);

			if(zoompic)
			{
				final int idx = i;
				image.setOnClickListener(new View.OnClickListener(){
					@Override
					public void onClick(View v) {
						// mADinfos is read at click time, so after a later initViewPager call the
						// index points into the new list.
						OnItemClick(idx, mADinfos.get(idx).pic, v);
					}
				});
			}
		}		
	}
	
	// 图片点击事件处理
	public void OnItemClick(int position, String pic, View view){}

	/**
	 * 当ViewPager中页面的状态发生改变时调用
	 * 
	 */
	public class ADOnPageChangeListener implements ViewPager.OnPageChangeListener
	{

		@Override
		public void onPageScrollStateChanged(int state)
		{

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
		{

		}

		@Override
		public void onPageSelected(int position)
		{
			mCurrentPage = position;
			for(int i=0;i<mPages.size();i++)
			{
				if(position == i)
				{
					mPages.get(i).setImageResource(R.drawable.ic_page_now);
				}
				else
				{
					mPages.get(i).setImageResource(R.drawable.ic_page);
				}
			}
		}

	}
	
	public class MyRunnable implements Runnable
	{

		@Override
		public void run()
		{
			// The loop also stops once the activity is finishing, which is checked after each
			// two-second sleep.
			while (!Thread.currentThread().isInterrupted() && !mActivity.isFinishing())
			{
				try
				{
					// 休眠2秒
					Thread.sleep(2000);
					// Runs off the main thread and hands the page index to the handler. With 3
					// images, pages go 1, 2, 0, 1 at 2-second steps.
					mCurrentPage++;
					
					// With an empty list, page 0 is still posted, because 1 is not below a size of
					// 0.
					if(mCurrentPage >= mViews.size())
					{
						mCurrentPage = 0;
					}					
					mHandler.sendEmptyMessage(mCurrentPage);
				}
				catch (InterruptedException e)
				{
					// An interrupt is logged and ends the polling.
					e.printStackTrace();
					return;
				}
			}
		}
	}
}
