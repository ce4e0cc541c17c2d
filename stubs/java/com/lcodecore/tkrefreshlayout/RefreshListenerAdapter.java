// Stand-in for com.lcodecore:tkrefreshlayout's refresh listener (see TwinklingRefreshLayout).
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {
    public void onRefresh(TwinklingRefreshLayout refreshLayout) {
    }
}
