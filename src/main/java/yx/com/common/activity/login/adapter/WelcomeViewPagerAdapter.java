/*
 * Serves a fixed list of views as ViewPager pages. Each page's key object is the view itself, so
 * isViewFromObject is an identity check. instantiateItem adds the list's view for that position to
 * the container, destroyItem removes it, and the page count is the list's size.
 */
package yx.com.common.activity.login.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

import java.util.List;

/**
 * One page per given view.
 */
public class WelcomeViewPagerAdapter extends PagerAdapter {
    private final List<View> mViews;

    public WelcomeViewPagerAdapter(List<View> views, Context context) {
        mViews = views;
    }

    @Override
    public int getCount() {
        return mViews.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        container.addView(mViews.get(position));
        return mViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
