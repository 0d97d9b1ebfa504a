/* Written for this build (no such class in the first commit): a ViewPager that keeps a
 * CustomViewPagerBar in step (page count and scroll position).
 */
package com.galbemex.client.activity.fragment.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Bar that mirrors this pager. The count observer dereferences it, so the observer is only
 * registered once the bar is set.
 */
public class CustomViewPager extends ViewPager {

    public interface OnPageChangeListener extends ViewPager.OnPageChangeListener {
    }

    private CustomViewPagerBar mBar;
    /**
     * The one adapter that mCountObserver is registered with, or null. It is kept so the observer
     * can be unregistered when the adapter is replaced, and so it is never registered twice.
     */
    private PagerAdapter mObservedAdapter;
    private final DataSetObserver mCountObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Pushes the adapter's current page count to the bar each time the adapter reports a
            // data change.
            mBar.setCount(getAdapter().getCount());
        }
    };

    public CustomViewPager(Context context) {
        super(context);
    }

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setCustomViewPagerBar(final CustomViewPagerBar bar) {
        mBar = bar;
        final PagerAdapter current = getAdapter();
        if (current != null) {
            // Registers only if no adapter is observed yet. An adapter set before the bar is
            // picked up here; one set after goes through setAdapter.
            if (mObservedAdapter == null) {
                current.registerDataSetObserver(mCountObserver);
                mObservedAdapter = current;
            }
            // Sends the count at once rather than waiting for the next data change.
            mCountObserver.onChanged();
        }
        // Forwards each scroll, selection and state callback to the bar, so its display follows
        // the pages.
        addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                bar.onPageScrolled(position, positionOffset, positionOffsetPixels);
            }

            @Override
            public void onPageSelected(int position) {
                bar.onPageSelected(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                bar.onPageScrollStateChanged(state);
            }
        });
    }

    @Override
    public void setAdapter(PagerAdapter adapter) {
        // Drops the observer from the old adapter before replacing it, so the old adapter can no
        // longer change the bar's count.
        if (mObservedAdapter != null) {
            mObservedAdapter.unregisterDataSetObserver(mCountObserver);
            mObservedAdapter = null;
        }
        super.setAdapter(adapter);
        // Without a bar the observer stays unregistered, because onChanged would dereference a
        // null bar; setCustomViewPagerBar registers it later.
        if (adapter != null && mBar != null) {
            adapter.registerDataSetObserver(mCountObserver);
            mObservedAdapter = adapter;
            mCountObserver.onChanged();
        }
    }
}
