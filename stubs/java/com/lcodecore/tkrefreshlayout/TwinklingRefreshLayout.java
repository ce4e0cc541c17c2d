// Stand-in for com.lcodecore:tkrefreshlayout (not served on Maven Central): a pull-down refresh
// handed on to the support library's SwipeRefreshLayout; load-more and over-scroll are not
// shown (the callers keep load-more off).
package com.lcodecore.tkrefreshlayout;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;

import com.lcodecore.tkrefreshlayout.header.progresslayout.ProgressLayout;

public class TwinklingRefreshLayout extends SwipeRefreshLayout {
    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** A ProgressLayout header gives the spinner its colours. */
    public void setHeaderView(View header) {
        if (header instanceof ProgressLayout && ((ProgressLayout) header).getColorResIds() != null) {
            setColorSchemeResources(((ProgressLayout) header).getColorResIds());
        }
    }

    public void setOverScrollRefreshShow(boolean show) {
    }

    public void setEnableRefresh(boolean enable) {
        setEnabled(enable);
    }

    public void setEnableLoadmore(boolean enable) {
    }

    public void setEnableOverScroll(boolean enable) {
    }

    public void setOnRefreshListener(final RefreshListenerAdapter listener) {
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                listener.onRefresh(TwinklingRefreshLayout.this);
            }
        });
    }

    public void finishRefreshing() {
        setRefreshing(false);
    }
}
