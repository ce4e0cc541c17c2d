// Stand-in for com.androidkun:XTabLayout (not served on Maven Central): the tab strip is the
// design library's TabLayout, which does the work (setupWithViewPager included).
package com.androidkun.xtablayout;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

public class XTabLayout extends TabLayout {
    public XTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
