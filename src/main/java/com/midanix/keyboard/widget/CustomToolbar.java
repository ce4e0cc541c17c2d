/*
 * Toolbar subclass that adds no behaviour; its three constructors pass straight through so it can
 * be built in code or inflated from XML, with or without a default style attribute.
 */
package com.midanix.keyboard.widget;

import android.content.Context;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;

/**
 * The app's toolbar; MyBaseActivity styles its title view.
 */
public class CustomToolbar extends Toolbar {

    public CustomToolbar(Context context) {
        super(context);
    }

    public CustomToolbar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomToolbar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
