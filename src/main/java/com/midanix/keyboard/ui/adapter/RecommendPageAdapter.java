/*
 * Pages through a caller-supplied list of ImageViews showing recommended themes, reusing those
 * same view objects instead of creating new ones.
 */
package com.midanix.keyboard.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Class 描述：ViewPager中显示推荐的主题
 */

public class RecommendPageAdapter extends PagerAdapter {
    private List<ImageView> imageViews;

    public RecommendPageAdapter(List<ImageView> imageViews) {
        this.imageViews = imageViews;
    }

    @Override
    public int getCount() {
        return imageViews.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // A view can have only one parent, so it is added here on demand and must be removed in
        // destroyItem before the pager can show it again.
        container.addView(imageViews.get(position));
        return imageViews.get(position);
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView(imageViews.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // Defers to the base behaviour, which treats pages as unchanged on notifyDataSetChanged.
        return super.getItemPosition(object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
