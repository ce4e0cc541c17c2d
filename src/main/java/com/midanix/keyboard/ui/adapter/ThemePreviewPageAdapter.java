/*
 * Pages through a fixed array of prebuilt views, one view per page, which the pager adds and
 * removes as they come in and out of range. instantiateItem returns the view itself as the page
 * key, so isViewFromObject only needs a reference comparison.
 */
package com.midanix.keyboard.ui.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

public class ThemePreviewPageAdapter extends PagerAdapter {
    private View[] views;

    public ThemePreviewPageAdapter(View[] views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.length;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The same view object is reused each time a page is created, so it must have been removed
        // from the container before this runs again.
        container.addView(views[position], 0);
        return views[position];
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Detaches the view but keeps it in the array so the page can be shown again later.
        container.removeView(views[position]);
    }

}
