/*
 * A FrameLayout whose detached children are always removed without animation, whatever the caller
 * asked for.
 */
package com.common.android.ads.platform.dfp;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

public class BannerLayout extends FrameLayout {
    public BannerLayout(Context context) {
        super(context);
    }

    @Override
    protected void removeDetachedView(View child, boolean animate) {
        super.removeDetachedView(child, false);
    }

}
