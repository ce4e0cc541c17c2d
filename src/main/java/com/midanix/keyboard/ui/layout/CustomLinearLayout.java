/*
 * A LinearLayout whose measured size is not held up by a minimum from its background or its
 * minWidth/minHeight, and which logs its laid-out size on every measure pass.
 */
package com.midanix.keyboard.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velnenor.utils.Logger;

public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // getWidth and getHeight give the size from the last layout pass, so before the first
        // layout this logs 0 * 0.
        Logger.d("MARLOWE", "--->" + getWidth() + " * " + getHeight());

    }

    /**
     * Returning 0 here and below removes the floor that LinearLayout measuring takes from the
     * background drawable and minHeight/minWidth, so the size can shrink to fit the children.
     */
    @Override
    public int getSuggestedMinimumHeight() {
        return 0;
    }

    @Override
    public int getSuggestedMinimumWidth() {
        return 0;
    }
}
