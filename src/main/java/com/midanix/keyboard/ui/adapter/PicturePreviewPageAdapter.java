/*
 * Feeds a ViewPager with full-size previews of image paths, building a new ImageView for each page
 * and loading it with Glide. The view returned from instantiateItem is the page key:
 * isViewFromObject matches it by identity and destroyItem removes it.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class PicturePreviewPageAdapter extends PagerAdapter {
    private ArrayList<String> imgPaths;
    private Context context;

    public PicturePreviewPageAdapter(Context context, ArrayList<String> imgPaths) {
        this.context = context;
        this.imgPaths = imgPaths;
    }

    @Override
    public int getCount() {
        return imgPaths.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ImageView imageView = new ImageView(context);
        Glide.with(context).load(imgPaths.get(position)).into(imageView);
        container.addView(imageView, 0);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE marks every page as gone on notifyDataSetChanged, so the pager rebuilds
        // all pages from the current path list.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }
}
