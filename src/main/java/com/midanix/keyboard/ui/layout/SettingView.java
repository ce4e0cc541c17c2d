/*
 * A LinearLayout that meets InputViewActionsProvider with a listener setter that ignores its
 * argument, so it can be used as an action provider while receiving no keyboard actions. All four
 * constructors only forward to LinearLayout; the four-argument one needs API 21.
 */
package com.midanix.keyboard.ui.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.velnenor.ime.InputViewActionsProvider;
import com.velnenor.keyboards.views.OnKeyboardActionListener;

public class SettingView extends LinearLayout implements InputViewActionsProvider {

    public SettingView(Context context) {
        super(context);
    }

    public SettingView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public SettingView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    public void setOnKeyboardActionListener(OnKeyboardActionListener onKeyboardActionListener) {

    }
}
