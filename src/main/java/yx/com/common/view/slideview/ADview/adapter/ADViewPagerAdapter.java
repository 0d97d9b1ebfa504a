/*
 * Serves banner pages by pairing each image view with the ADbarInfo at the same index. The page
 * count comes from the views, and instantiateItem reads mInfos at the same position, so mInfos
 * needs at least as many entries as mViews. Each time a page is created its picture is loaded
 * again through Glide; destroyItem only removes the view.
 */
package yx.com.common.view.slideview.ADview.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;

import com.bumptech.glide.Glide;

import java.util.List;

import yx.com.common.utils.MyUrlUtils;
import yx.com.common.view.slideview.ADview.bean.ADbarInfo;

/**
 * One banner page per image view, showing the picture of the matching ADbarInfo.
 */
public class ADViewPagerAdapter extends PagerAdapter {
    private final List<ImageView> mViews;
    private final List<ADbarInfo> mInfos;

    public ADViewPagerAdapter(List<ImageView> views, List<ADbarInfo> infos) {
        mViews = views;
        mInfos = infos;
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
        ImageView view = mViews.get(position);
        // The pic value is made into a full address by MyUrlUtils.getFullURL before loading.
        Glide.with(view).load(MyUrlUtils.getFullURL(mInfos.get(position).pic)).into(view);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
