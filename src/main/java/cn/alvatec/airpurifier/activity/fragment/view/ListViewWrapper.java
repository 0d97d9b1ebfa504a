/*
 * Stacks a list of device cards beneath a DeviceHeadLayout that covers the whole wrapper; two
 * blank spacer headers at the top of the list hold the room the head occupies, so scrolling the
 * list makes the head appear to shrink. The list's scroll listener reads the bottom edge of the
 * topmost spacer and passes it to notifyHeadViewHeight, which sizes the head and fades the weather
 * text. refreshStatus follows the device's power state by animating or snapping mMarginBottom
 * between 0 and the power-on offset, removing or re-adding the second spacer to match. Touches
 * that start on the head are handed to the list once they drag past a threshold, so dragging the
 * head scrolls the list. setDevice must run before the first layout and before refreshStatus,
 * since both paths read mDevice and mAdapter.
 */
package cn.alvatec.airpurifier.activity.fragment.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.alvatec.airpurifier.R;
import cn.alvatec.airpurifier.activity.fragment.DeviceFragment;
import cn.alvatec.airpurifier.activity.fragment.adapter.DeviceCardAdapter;

import com.accloud.cloudservice.PayloadCallback;
import com.accloud.service.ACDeviceMsg;
import com.accloud.service.ACException;
import com.accloud.service.ACUserDevice;

import java.util.HashMap;
import java.util.Map;

import yx.com.common.utils.BaomiCmdUtils;
import yx.com.common.utils.DlgUtils;

public class ListViewWrapper extends FrameLayout implements DeviceHeadLayout.IDeviceHeadClickListener {
	private static final String HEADER_VIEW_ONE_TAG="header_view_one";
	private static final String HEADER_VIEW_TWO_TAG="header_view_two";
	private static final String FOOTER_VIEW_TAG="footer_view";
	/**
	 * Height in dp that the expanded head loses when the device is on; it is also the height of
	 * the second spacer header while the device is off.
	 */
	public static final int POWER_ON_HEIGHT_OFFSET_DP = 206;
	/**
	 * Extra scroll distance in dp added when jumping to the filter card.
	 */
	public static final int POWER_ON_WIND_HEIGHT = 199;
	private static final int SCROLL_DURATION = 100;

	private ListViewWithExpandableHeader mListView;
	private DeviceCardAdapter mAdapter;
	private View mHeaderOneView;
	private View mHeaderTwoView;
	/**
	 * Collapsed head height in px, the lower bound passed to notifyHeadViewHeight.
	 */
	private int mHeadViewMinHeight;
	private DeviceHeadLayout mDeviceLayout;

	/**
	 * Wrapper height captured on the first layout; 0 means layout has not happened yet.
	 */
	private int mMaxHeight;
	/**
	 * How far the fully expanded head sits above mMaxHeight: 0 when off, dip2px(206) when on, in
	 * between while an animator runs.
	 */
	private int mMarginBottom;
	/**
	 * Current head height in px; also the y boundary that decides whether a touch belongs to the
	 * head or to the list.
	 */
	private int mHoverViewHeight;
	private Context mContext;
	private ValueAnimator mPowerOnAnimator;
	private ValueAnimator mPowerOffAnimator;
	/**
	 * True only while the list is idle, so head clicks are ignored mid-scroll.
	 */
	private boolean mIsClickEnable = true;
	private OnListViewScrollListener mOutScrollListener;

	private boolean requestAddHeaderView;
	private static final boolean DEBUG = true;
	private ACUserDevice mDevice;


	private float density;
	private static final int DIVIDER = 8;
	private static final int DIVIDER_COLOR = 0xFFEFEFEF;
	private boolean isShow=false;
	private TextView homeWeatherTv;
	/**
	 * Y of the down event that started on the head, used to measure the drag distance.
	 */
	private float mInitialY;
	private boolean mIsMove;
	private static final int DRAG_THRESHOLD = 30;
	/**
	 * Set when the gesture began inside the head area.
	 */
	private boolean mActionDownOnHoverView;
	/**
	 * Set once a head drag passes the threshold, so the final up is not treated as a head click.
	 */
	private boolean mNotGiveActionUpToHoverView;
	public ListViewWrapper(Context context) {
		super(context);
		init(context);
	}
	public ListViewWrapper(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}
	public ListViewWrapper(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	private void initDensity() {
		density = mContext.getResources().getDisplayMetrics().density;
	}
	/**
	 * Truncates toward zero, e.g. 206 dp at density 3 gives 618 px and at density 1.5 gives 309
	 * px.
	 */
	private int dip2px(float dpValue) {
		return (int) (dpValue * density);
	}
	/**
	 * Applies a new device status; tempHeight is the target margin, e.g. 618 px when on at density
	 * 3 and 0 when off.
	 */
	public void refreshStatus(String outdoorPm, boolean isInit) {
		mDeviceLayout.refreshStatus(mDevice, outdoorPm, isInit);
		mAdapter.refreshDeviceStatus(isInit);
		mDeviceLayout.setPowerEnable(true);

		// A status arrived, so any pending timeout that would re-enable the power button later is
		// dropped.
		if(mOnPowerOffFailedRunnable != null) {
			removeCallbacks(mOnPowerOffFailedRunnable);
			mOnPowerOffFailedRunnable = null;
		}

		int tempHeight = 0;
		if (isPowerOn()) {
			tempHeight = dip2px(POWER_ON_HEIGHT_OFFSET_DP);
		}

		if(mMarginBottom != tempHeight) {
			// Animates only after the first load and while the head is at least the power-on
			// expanded height (mMaxHeight minus the offset); otherwise the spacer is switched at
			// once with no motion.
			if(!isInit && mHoverViewHeight >= mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP)) {
				if (isPowerOn()) {
					startPowerOnAnimator();
				} else {
					startPowerOffAnimator();
				}
			} else {
				if (isPowerOn()) {
					// Without the second spacer the list content starts offset px higher, matching
					// the shorter powered-on head.
					mListView.removeHeaderView(mHeaderTwoView);

					mMarginBottom = dip2px(POWER_ON_HEIGHT_OFFSET_DP);
					mHeaderTwoView.setMinimumHeight(0);
					requestAddHeaderView = !isInit;
				} else {
					// The parent check keeps the spacer from being added to the list a second
					// time.
					if (mHeaderTwoView.getParent() == null) {
						mListView.addHeaderView(mHeaderTwoView);
						mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP));
						requestAddHeaderView = !isInit;
					}
					mMarginBottom = 0;
				}
			}

		}
	}
	public void setHistoryWeatherPm25(DeviceFragment.PM25HistoryModel model) {
		if(model != null) {
			mDeviceLayout.setOutPM25(model.getNowOutPm25());
			mAdapter.setHistoryWeatherPm25(model);
			mAdapter.refreshDeviceStatus(false);
		}
	}
	/**
	 * Builds a fresh adapter for the device; each card is wrapped in a FrameLayout carrying the
	 * divider gap, and the wrapper is cached per card view so a card returned again by
	 * super.getView reuses its wrapper.
	 */
	public void setDevice(ACUserDevice device) {
		this.mDevice = device;
		mDeviceLayout.setDevice(device);
		mAdapter=new DeviceCardAdapter(mContext, device) {
			private Map<View, View> map=new HashMap<>();

			@Override
			public View getView(int pos, View itemView, ViewGroup parent) {
				// Passing a null parent lets the card view be added to the wrapper frame below.
				View v= super.getView(pos, itemView, null);
				// A card without a parent has not been wrapped yet; a card that already has one
				// sits inside the frame stored in the map.
				if(v.getParent()==null){
					FrameLayout frame=new FrameLayout(mContext);
					FrameLayout.LayoutParams frameLp=new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT);
					frameLp.topMargin=dip2px(DIVIDER);
					if(pos==0){
						// The first card gets 3 dp more on top, e.g. 11 dp instead of 8.
						frameLp.topMargin+=dip2px(3);
					}
					frame.addView(v, frameLp);
					itemView=frame;
					map.put(v, itemView);
				}else{
					itemView=map.get(v);
				}
				return itemView;
			}
			@Override
			public boolean isEnabled(int position) {
				// Returning false makes every row unselectable, so list clicks never fire on
				// cards.
				return false;
			}
			@Override
			public void notifyDataSetChanged() {

				super.notifyDataSetChanged();
			}
		};
		mAdapter.refreshDeviceStatus(true);
		mListView.setAdapter(mAdapter);
	}
	/**
	 * Posted so it runs after pending layout; it collapses the head to its minimum height without
	 * scrolling the list.
	 */
	public void goToFilterView() {
		post(new Runnable() {

			@Override
			public void run() {
				notifyHeadViewHeight(mHeadViewMinHeight);
			}
		});
	}
	/**
	 * The head is added after the list so it draws above it; header one's height is only set in
	 * onLayout once mMaxHeight is known.
	 */
	private void init(Context context) {

		mContext = context;
		initDensity();
		mListView=new ListViewWithExpandableHeader(context);
		mDeviceLayout=new DeviceHeadLayout(context);
		mDeviceLayout.setDeviceHeadClickListener(this);
		mDeviceLayout.setLimitHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP));
		mHeadViewMinHeight=mDeviceLayout.getMinHeightPx();
		mHeaderOneView=new View(mContext);
		mHeaderOneView.setTag(HEADER_VIEW_ONE_TAG);

		mHeaderTwoView=new View(mContext);
		mHeaderTwoView.setTag(HEADER_VIEW_TWO_TAG);
		// The second spacer reserves the extra head height shown while the device is off.
		mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP));

		View footerView=new View(mContext);
		footerView.setTag(FOOTER_VIEW_TAG);
		// The footer starts at one divider height and is resized in onScroll so the list can
		// scroll far enough to collapse the head.
		footerView.setMinimumHeight(dip2px(DIVIDER));

		mListView.addHeaderView(mHeaderOneView);
		mListView.addHeaderView(mHeaderTwoView);
		mListView.setFooterView(footerView);

		addView(mListView);
		addView(mDeviceLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mListView.setDivider(null);
		mListView.setBackgroundColor(DIVIDER_COLOR);
		int paddingLeft=dip2px(DIVIDER);
		mListView.setPadding(paddingLeft, 0, paddingLeft, 0);

		mListView.setVerticalScrollBarEnabled(false);
		mListView.setFastScrollEnabled(false);
		mListView.setSelector(new ColorDrawable(0));
		mListView.setOverScrollMode(OVER_SCROLL_NEVER);
	}
	private Drawable getBoundDrawable(int drawableId, float ratioX, float ratioY) {
		Drawable d = getResources().getDrawable(drawableId);
		if(d != null) {
			int w = d.getIntrinsicWidth();
			int h = d.getIntrinsicHeight();
			w *= ratioX;
			h *= ratioY;
			d.setBounds(0, 0, w, h);
		}
		return d;
	}
	/**
	 * Runs its sizing block only on the first pass, when mMaxHeight is still 0.
	 */
	@Override
	public void onLayout(boolean changed, int l, int t, int r, int b) {
		if(DEBUG) {
			Log.d(TAG, "onLayout");
		}
		super.onLayout(changed, l, t, r, b);
		if(mMaxHeight == 0) {
			mMaxHeight = getMeasuredHeight();

			// Header one fills the powered-on head height; e.g. with height 1800 and density 3 it
			// is 1182 px, and with header two's 618 px the content starts at 1800 while off.
			mHeaderOneView.getLayoutParams().height = mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP);
			mHeaderOneView.requestLayout();

			if(isPowerOn()) {
				// Powered on at start, the head is set to the powered-on height and relaid out
				// once the current pass finishes.
				notifyHeadViewHeight(mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP));
				post(new Runnable() {

					@Override
					public void run() {
						mDeviceLayout.requestLayout();
					}
				});
			}else{
				// Powered off, the head fills the whole wrapper.
				mHoverViewHeight=mMaxHeight;
			}
		}

		// The flag set by refreshStatus is only cleared here and has no other effect in this
		// class.
		if(requestAddHeaderView) {
			requestAddHeaderView = false;
		}
	}
	public void onStart() {
		mDeviceLayout.onStart();
	}
	public void onStop() {
		mDeviceLayout.onStop();
	}
	private void uploadShow() {
		if(!isShow){
			isShow=true;
		}
	}

	/**
	 * Animates mMarginBottom up to the offset over 200 ms; each frame shrinks header two by the
	 * same amount the head shrinks, so the card list and the head's lower edge stay aligned.
	 */
	private void startPowerOnAnimator() {
		if(DEBUG) {
			Log.d(TAG, "lgy startPowerOnAnimator On " + (mPowerOnAnimator != null && mPowerOnAnimator.isRunning()));
		}
		// A running power-off animation is cancelled first so two animators never write
		// mMarginBottom at once.
		if(mPowerOffAnimator != null && mPowerOffAnimator.isRunning()) {
			mPowerOffAnimator.cancel();
		}

		// If a power-on animation is already running it is left to finish instead of restarting
		// from a midway value.
		if(mPowerOnAnimator == null || !mPowerOnAnimator.isRunning()) {
			mPowerOnAnimator=ValueAnimator.ofInt(mMarginBottom, dip2px(POWER_ON_HEIGHT_OFFSET_DP));
			mPowerOnAnimator.setDuration(200);
			mPowerOnAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mMarginBottom = (Integer)animation.getAnimatedValue();
					mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mMarginBottom);
					if(DEBUG) {
						Log.d(TAG, "lgy onAnimationUpdate On " + (mMaxHeight - mMarginBottom) + " " + mMarginBottom + " " + animation);
					}
					notifyHeadViewHeight(mMaxHeight - mMarginBottom);
					mHeaderTwoView.requestLayout();
				}
			});
			mPowerOnAnimator.addListener(new AnimatorListenerAdapter() {

				@Override
				public void onAnimationEnd(Animator animation) {
					// ValueAnimator also calls onAnimationEnd after cancel(), so a power-on
					// animation cut short still removes header two. That is why
					// startPowerOffAnimator cancels first and only then re-adds the header if the
					// list no longer holds it.
					mListView.removeHeaderView(mHeaderTwoView);
				}
			});
			mPowerOnAnimator.start();
		}
	}
	/**
	 * Mirror of startPowerOnAnimator, animating mMarginBottom back to 0 so header two regrows to
	 * the offset and the head to mMaxHeight.
	 */
	private void startPowerOffAnimator() {
		if(DEBUG) {
			Log.d(TAG, "lgy startPowerOnAnimator Off " + (mPowerOffAnimator != null && mPowerOffAnimator.isRunning()));
		}
		if(mPowerOnAnimator != null && mPowerOnAnimator.isRunning()) {
			mPowerOnAnimator.cancel();
		}

		if(mPowerOffAnimator == null || !mPowerOffAnimator.isRunning()) {
			// Header one is never removed, so fewer than two headers means header two is missing
			// and must return before it can grow.
			if(mListView.getHeaderViewsCount() < 2) {
				mListView.addHeaderView(mHeaderTwoView);
			}
			mPowerOffAnimator=ValueAnimator.ofInt(mMarginBottom, 0);
			mPowerOffAnimator.setDuration(200);
			mPowerOffAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					mMarginBottom = (Integer)animation.getAnimatedValue();
					mHeaderTwoView.setMinimumHeight(dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mMarginBottom);
					if(DEBUG) {
						Log.d(TAG, "lgy onAnimationUpdate Off " + (mMaxHeight - mMarginBottom) + " " + mMarginBottom + " " + animation);
					}
					notifyHeadViewHeight(mMaxHeight - mMarginBottom);
					mHeaderTwoView.requestLayout();
				}
			});
			mPowerOffAnimator.start();
		}

	}

	/**
	 * Every head height change goes through here, so touch routing, scroll snapping and the
	 * weather fade all read the same mHoverViewHeight.
	 */
	private void notifyHeadViewHeight(int h) {
		mHoverViewHeight = h;
		if(mDeviceLayout != null) {
			mDeviceLayout.setHeight(h);
		}
		changeWeatherAlpha();
	}

	/**
	 * Alpha is 1 at the powered-on expanded height and 0 at the minimum; e.g. with 1182 px
	 * expanded and 400 px minimum, a head of 791 px gives 1 minus 391/782, which is 0.5.
	 */
	private void changeWeatherAlpha() {
        // A height of 0 means the head has not been sized yet, so the fade is skipped.
        if(mHoverViewHeight != 0) {
			if(mHoverViewHeight < mMaxHeight-mMarginBottom) {
				float alpha =  1-(float )(mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP) - mHoverViewHeight) / ((mMaxHeight - dip2px(POWER_ON_HEIGHT_OFFSET_DP)) - mHeadViewMinHeight);
				setHomeWeatherAlpha(alpha);
			} else {
				setHomeWeatherAlpha(1);
			}
		}
	}
	private void setHomeWeatherAlpha(float alpha) {
		if(DEBUG) {
			Log.d(TAG, "setHomeWeatherAlpha(" + alpha + ")");
		}
		// Clamped to 0..1, since heights above the powered-on expanded height give values above 1.
		alpha = alpha < 0 ? 0 : (alpha > 1 ? 1 : alpha);
		if(homeWeatherTv != null) {
			// Full visibility still draws the text at 80% opacity; at 0 it is hidden entirely.
			homeWeatherTv.setAlpha(alpha * 0.8f);
			if (alpha > 0) {
				homeWeatherTv.setVisibility(VISIBLE);
			} else {
				homeWeatherTv.setVisibility(GONE);
			}
		}
	}

	/**
	 * Routes touches between the head and the list under it so the head can be both clicked and
	 * dragged.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
			case MotionEvent.ACTION_DOWN:
				if(ev.getY() > mHoverViewHeight) {
					mActionDownOnHoverView = false;
				} else {
					mActionDownOnHoverView = true;
					mInitialY = ev.getY();
				}

				// The down goes through normal dispatch and also straight to the list, so the list
				// can scroll later even when the head took the down; returning true keeps the
				// gesture coming to this wrapper.
				super.dispatchTouchEvent(ev);
				mListView.dispatchTouchEvent(ev);
				return true;
			case MotionEvent.ACTION_UP:
				mActionDownOnHoverView = false;
				// The head's show view gets the up as a click only if no drag happened and the
				// finger lifted inside the head.
				if(!mNotGiveActionUpToHoverView && ev.getY() < mHoverViewHeight) {
					View device_head_show_view = mDeviceLayout.findViewById(R.id.device_head_show_view);
					device_head_show_view.onTouchEvent(ev);
				}
				mNotGiveActionUpToHoverView = false;

				// After a head drag the list received the moves, so it must also get the up to end
				// its scroll or fling.
				if(mIsMove) {
					mListView.dispatchTouchEvent(ev);
					mIsMove = false;
				}
				break;
			case MotionEvent.ACTION_MOVE:
				if(mActionDownOnHoverView) {
					// The threshold is 30 raw px, not dp, measured from the down point.
					if (Math.abs(mInitialY - ev.getY()) > DRAG_THRESHOLD) {
						mNotGiveActionUpToHoverView = true;
						mListView.dispatchTouchEvent(ev);

						// event is the same object as ev, so ev's action becomes CANCEL too; the
						// head's touch state is cancelled while the list keeps the drag.
						MotionEvent event = ev;
						event.setAction(MotionEvent.ACTION_CANCEL);
						mDeviceLayout.dispatchTouchEvent(event);
						mIsMove = true;
						return true;
					}
				}
				break;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public void onClick(int action) {
		if(!mIsClickEnable) {
			Log.w(TAG, "onClick mIsClickEnable false ");
			return;
		}
		Log.d(TAG, "onClick action = " + action);
		switch(action) {
			case 1:
				scrollToBottom();
				break;
			case 5:
				// scroll to the filter card
				post(new Runnable() {

					@Override
					public void run() {
						// Collapses the head (current minus minimum height) and moves 199 dp
						// further, plus the offset when the adapter reports a positive position
						// for card 1.
						int filter_height = (mHoverViewHeight - mHeadViewMinHeight) + dip2px(POWER_ON_WIND_HEIGHT);
						if(mAdapter.getCardPos(1) > 0) {
							filter_height += dip2px(POWER_ON_HEIGHT_OFFSET_DP);
						}
						// Duration works out to 100 ms per 100 dp, e.g. 600 px at density 3 takes
						// 600*100/300 = 200 ms.
						mListView.smoothScrollBy(filter_height,
								Math.abs(filter_height) * 100 / dip2px(100));
					}
				});
				break;
			case 6:
				// scroll to the wind card
				post(new Runnable() {

					@Override
					public void run() {
						// Only collapses the head, plus the offset when card 1's position is
						// positive.
						int wind_height = (mHoverViewHeight - mHeadViewMinHeight);
						if(mAdapter.getCardPos(1) > 0) {
							wind_height += dip2px(POWER_ON_HEIGHT_OFFSET_DP);
						}
						mListView.smoothScrollBy(wind_height,
								Math.abs(wind_height) * 100 / dip2px(100));
					}
				});
				break;
			case 3:
				doPowerAction(true);
				break;
			case 4:
				doPowerAction(false);
				break;
			case 7:
				doPowerAction(true);
				break;
		}
	}
	/**
	 * Delayed 100 ms, then scrolls by the collapse distance plus four card heights less 270 px
	 * when on, or only the collapse distance when off.
	 */
	private void scrollToBottom() {
		postDelayed(new Runnable() {

			@Override
			public void run() {
				if(isPowerOn()) {
					int del = (mHoverViewHeight - mHeadViewMinHeight) + dip2px(POWER_ON_WIND_HEIGHT) * 4 - 270;
					mListView.smoothScrollBy(del,
							Math.abs(del) * 100 / dip2px(100));
				} else {
					int filter_height = (mHoverViewHeight - mHeadViewMinHeight);
					mListView.smoothScrollBy(filter_height,
							Math.abs(filter_height) * 100 / dip2px(100));
				}
			}
		}, 100);
	}
	/**
	 * Only the one-argument constructor, which init uses, attaches the scroll listener that drives
	 * the head height.
	 */
	private class ListViewWithExpandableHeader extends ListView {
		private boolean isTouch;
		private long downTime;

		public ListViewWithExpandableHeader(Context context, AttributeSet attrs) {
			super(context, attrs);
		}
		public ListViewWithExpandableHeader(Context context, AttributeSet attrs, int defStyleAttr) {
			super(context, attrs, defStyleAttr);
		}
		public ListViewWithExpandableHeader(Context context) {
			super(context);

			initListViewEvent();
		}
		public void setFooterView(View footView) {
			if(footView != null) {
				addFooterView(footView);
			}
		}
		private void initListViewEvent() {
			setOnScrollListener(new OnScrollListener() {
				// isDown is true when the last spacer movement made the head taller; mTempTop
				// holds the previous spacer bottom.
				private boolean isDown;
				private int mTempTop;
				private int tempScrollState = -1;
				private long limitTime = 0;
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
					if(mOutScrollListener != null) {
						mOutScrollListener.onScrollStateChanged(view, scrollState);
					}
					if(mAdapter != null) {
						mAdapter.onScrollStateChanged(view, scrollState);
					}
					if(DEBUG) {
						Log.d(TAG, "scrollState "+scrollState);
					}
					mIsClickEnable = (scrollState == SCROLL_STATE_IDLE);
					// Snaps a half-collapsed head when a scroll settles into fling or idle, unless
					// the state changed within 5 ms of the last change and the previous state was
					// not a touch scroll.
					if((System.currentTimeMillis() - limitTime > 5 || tempScrollState == SCROLL_STATE_TOUCH_SCROLL)
							&& (scrollState == SCROLL_STATE_FLING || scrollState == SCROLL_STATE_IDLE)
							&& (mHoverViewHeight > mHeadViewMinHeight && mHoverViewHeight < mMaxHeight-mMarginBottom)) {
						view.post(new Runnable() {

							@Override
							public void run() {
								int del = 0;
								if(isDown) {
									// Expanding means a negative scroll, e.g. head 900 px and
									// expanded 1182 px scrolls by -282.
									del =  mHoverViewHeight-(mMaxHeight-mMarginBottom);

								} else {
									// Collapsing scrolls by the excess, e.g. 900 px down to a 400
									// px minimum scrolls by 500.
									del = mHoverViewHeight-mHeadViewMinHeight;
								}
								smoothScrollBy(del,
										Math.abs(del) * 100 / dip2px(100));
							}
						});
					}
					tempScrollState = scrollState;
					limitTime = System.currentTimeMillis();
				}
				@Override
				public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
					if(isTouch && (mHoverViewHeight == mHeadViewMinHeight)) {
					}
					if(mOutScrollListener != null) {
						mOutScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
					if(mAdapter != null) {
						mAdapter.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
					}
					View head=null;
					// The spacer whose bottom marks the head's edge is header two when visible,
					// otherwise header one; if header one is first but its bottom is at 0 the
					// callback stops here.
					if(getChildAt(0) != null && getChildAt(0).getTag() != null && getChildAt(0).getTag().equals(HEADER_VIEW_ONE_TAG)) {
						if(getChildAt(0).getBottom() == 0) {
							return;
						}
						head=getChildAt(0);
						if (getChildAt(1) != null && getChildAt(1).getTag() != null && getChildAt(1).getTag().equals(HEADER_VIEW_TWO_TAG)) {
							head=getChildAt(1);
						}
					}else if(getChildAt(0) != null && getChildAt(0).getTag() != null && getChildAt(0).getTag().equals(HEADER_VIEW_TWO_TAG)) {
						head=getChildAt(0);
					}
					if(head!=null){
						int headBottom=head.getBottom();
						// Once the spacers scroll above the minimum, the head stays at its
						// collapsed height.
						if(headBottom>mHeadViewMinHeight){
							notifyHeadViewHeight(headBottom);
						}else{
							notifyHeadViewHeight(mHeadViewMinHeight);
						}
						// The first sample only seeds mTempTop; equal bottoms keep the last
						// direction.
						if(mTempTop!=0){
							if(headBottom>mTempTop){
								isDown=true;
							}else if(headBottom<mTempTop){
								isDown=false;
							}
						}
						mTempTop=headBottom;
					}
					View footView=getChildAt(getChildCount()-1);
					// When the footer's bottom equals mMaxHeight the list is at its end; the
					// footer is then stretched by how far the head could still collapse so the
					// list can scroll further.
					if(footView != null && footView.getTag() != null && footView.getTag().equals(FOOTER_VIEW_TAG)
							&& footView.getBottom() == mMaxHeight) {
						if(DEBUG) {
							Log.d(TAG, "footView reSize");
						}
						if(head != null) {
							int headBottom = head.getBottom();
							if(headBottom != mHeadViewMinHeight) {
								// E.g. spacer bottom 900, footer 24 and minimum 400 give a 524 px
								// footer.
								int temp = headBottom + footView.getLayoutParams().height - mHeadViewMinHeight;
								if(temp > dip2px(DIVIDER)) {
									footView.getLayoutParams().height = temp;
								}
								footView.requestLayout();
							}
						} else {
							// With no spacer visible the head is collapsed, so the footer returns
							// to one divider height.
							if(footView.getLayoutParams().height > dip2px(DIVIDER)) {
								footView.getLayoutParams().height = dip2px(DIVIDER);
								footView.requestLayout();
							}
						}
					}
				}
			});
		}
		@Override
		public boolean dispatchTouchEvent(MotionEvent ev) {
			switch(ev.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// The wrapper can hand the same down to the list twice in a row; a second down
					// within 1 ms of the first is swallowed, and up or cancel reset downTime to 0
					// so the next gesture passes.
					boolean result = (System.currentTimeMillis() - downTime) < 1;
					if(DEBUG) {
						Log.d(TAG, "listview  MotionEvent.ACTION_DOWN "+result + " "+(System.currentTimeMillis() - downTime));
					}
					if (result) {
						return true;
					}
					downTime = System.currentTimeMillis();
					break;
				case MotionEvent.ACTION_MOVE:
					if(DEBUG) {
						Log.d(TAG, "listview  MotionEvent.ACTION_MOVE");
					}
					break;
				case MotionEvent.ACTION_UP:
					downTime = 0;
					if(DEBUG) {
						Log.d(TAG, "listview  MotionEvent.ACTION_UP");
					}
					break;
				case MotionEvent.ACTION_CANCEL:
					downTime = 0;
					if(DEBUG) {
						Log.d(TAG, "listview  MotionEvent.ACTION_CANCEL");
					}
					break;
			}
			return super.dispatchTouchEvent(ev);
		}
		@Override
		public boolean onTouchEvent(MotionEvent ev) {
			isTouch = true;
			return super.onTouchEvent(ev);
		}
	}
	private Runnable mOnPowerOffFailedRunnable;

	/**
	 * Sends the open or close command for mDevice and shows a toast on error; the screen changes
	 * only when a later refreshStatus reports the new state.
	 */
	private void doPowerAction(boolean isOn) {
		if (isOn) {
			BaomiCmdUtils.sendOpenDevice(mDevice, new PayloadCallback<ACDeviceMsg>() {
				@Override
				public void error(ACException e) {
					DlgUtils.showToastMessage(getContext(),"设备不在线");
					Log.e(",,,,,,",e+"");
				}
				@Override
				public void success(ACDeviceMsg acDeviceMsg) {
					Log.e(",,,,,,",acDeviceMsg+"");
				}
			});
		} else {
			BaomiCmdUtils.sendCloseDevice(mDevice, new PayloadCallback<ACDeviceMsg>() {
				@Override
				public void error(ACException e) {
					DlgUtils.showToastMessage(getContext(),"设备不在线");
					Log.e(",,,,,,",e+"");
				}
				@Override
				public void success(ACDeviceMsg acDeviceMsg) {
					Log.e(",,,,,,",acDeviceMsg+"");
				}
			});
		}
	}
	private void setWaitStateAndUpdateUI() {
		mDeviceLayout.setPowerEnable(false);
		if(mOnPowerOffFailedRunnable == null) {
			mOnPowerOffFailedRunnable = new Runnable() {

				@Override
				public void run() {
					mDeviceLayout.setPowerEnable(true);
					if(isPowerOn()) {
						refreshStatus(null, false);
					}
				}
			};
		}
		postDelayed(mOnPowerOffFailedRunnable, 3500);
	}
	public void setOnListViewScrollListener(OnListViewScrollListener listener) {
		mOutScrollListener = listener;
	}

	public interface OnListViewScrollListener {
		void onScrollStateChanged(AbsListView view, int scrollState);
		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}
	/**
	 * A status of 0 counts as off whatever the powerMode attribute says; mDevice must be set,
	 * which is why setDevice has to come first.
	 */
	private boolean isPowerOn() {
		if (mDevice.getStatus() == 0) {
			return false;
		} else  {
			return mDevice.getAttributes().getBoolean("powerMode");
		}

	}
	private static final String TAG = ListViewWrapper.class.getSimpleName();
}
