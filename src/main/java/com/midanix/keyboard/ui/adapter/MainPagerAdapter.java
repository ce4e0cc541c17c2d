/*
 * Supplies the four theme tabs of a ViewPager as fragments, taking both the tab titles and the
 * page count from the theme_array string resource. Positions 0 to 3 map to the new, hot, category
 * and mine fragments through the constants below.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.midanix.keyboard.ui.fragment.ThemeCategoryFragment;
import com.midanix.keyboard.ui.fragment.ThemeHotFragment;
import com.midanix.keyboard.ui.fragment.ThemeMineFragment;
import com.midanix.keyboard.ui.fragment.ThemeNewFragment;

import girly.keyboard.by.ticktock.R;

public class MainPagerAdapter extends FragmentPagerAdapter {
    private final int NEW = 0;
    private final int HOT = 1;
    private final int CATEGORY = 2;
    private final int MINE = 3;
    private Context mContext;
    private String[] mTitles;
    public MainPagerAdapter(FragmentManager fm, Context context) {
        super(fm);
        mContext = context;
        // set tablayout title
        mTitles = mContext.getResources().getStringArray(R.array.theme_array);
    }

    @Override
    public Fragment getItem(int position) {
        // Each call builds a new fragment instance for the requested tab position.
        switch (position) {
            case NEW:
                return new ThemeNewFragment();
            case HOT:
                return new ThemeHotFragment();
            case CATEGORY:
                return new ThemeCategoryFragment();
            case MINE:
                return new ThemeMineFragment();
        }
        // Positions outside 0 to 3 get no fragment.
        return null;
    }

    @Override
    public int getCount() {
        // The page count follows the length of the title array, so that resource sets how many
        // tabs appear.
        return mTitles.length;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return mTitles[position];
    }
}
