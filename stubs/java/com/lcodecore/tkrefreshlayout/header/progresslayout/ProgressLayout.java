// Stand-in for com.lcodecore:tkrefreshlayout's spinner header: it only carries the colours that
// TwinklingRefreshLayout.setHeaderView hands to SwipeRefreshLayout's own spinner.
package com.lcodecore.tkrefreshlayout.header.progresslayout;

import android.content.Context;
import android.view.View;

public class ProgressLayout extends View {
    private int[] mColorResIds;

    public ProgressLayout(Context context) {
        super(context);
    }

    public void setColorSchemeResources(int... colorResIds) {
        mColorResIds = colorResIds;
    }

    public int[] getColorResIds() {
        return mColorResIds;
    }
}
