// Stand-in for Facebook Audience Network (com.facebook.ads.MediaView): a plain box for the ad's media.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {

    public MediaView(Context context) {
        super(context);
    }

    public MediaView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setNativeAd(NativeAd nativeAd) {
        setBackgroundColor(nativeAd != null ? Color.GRAY : Color.TRANSPARENT);
    }

    public void destroy() {
        removeAllViews();
    }
}
