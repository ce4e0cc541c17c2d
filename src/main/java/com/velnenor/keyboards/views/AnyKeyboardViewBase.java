/*
 * XML-inflated view that reads the enabled theme's styled attributes and keeps the keyboard
 * background, panel background, panel content colours and seek-bar resources. It sets the keyboard
 * background as its own. It also records, in a static flag shared by all instances, whether the
 * name of the first enabled keyboard contains "English". The getters hand the theme values to the
 * in-keyboard panels.
 */
package com.velnenor.keyboards.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.menny.android.velnenor.AnyApplication;
import com.menny.android.velnenor.R;
import com.velnenor.keyboards.KeyboardAddOnAndBuilder;
import com.velnenor.keyboards.KeyboardFactory;
import com.velnenor.theme.KeyboardTheme;

/**
 * The keyboard view: draws the enabled theme's keyboard background and hands the theme's
 * panel colours to the in-keyboard panels.
 */
public class AnyKeyboardViewBase extends View {

    /**
     * Static, so the last view built sets it. It stays true if no keyboard is enabled.
     */
    private static boolean sEnKeyboard = true;

    private Drawable mBoardBackground;
    private Drawable mSettingBackground;
    private int mSettingContentNormalColor;
    private int mSettingContentCheckColor;
    private Drawable mSeekbarNormalIcon;
    private int mSeekbarProgressFinishColor;
    private int mSeekbarProgressUnfinishColor;

    public AnyKeyboardViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        KeyboardTheme theme = AnyApplication.getKeyboardThemeFactory(context).getEnabledAddOn();
        // Attributes are read from the theme's package context. The local styleable array is
        // mapped to that package's attribute ids, so the indexes below resolve in the theme's
        // resources.
        TypedArray a = theme.getPackageContext().obtainStyledAttributes(theme.getThemeResId(),
                theme.getResourceMapping().getRemoteStyleableArrayFromLocal(R.styleable.AnyKeyboardViewTheme));
        mBoardBackground = a.getDrawable(R.styleable.AnyKeyboardViewTheme_keyboardBackground);
        mSettingBackground = a.getDrawable(R.styleable.AnyKeyboardViewTheme_settingBackground);
        // A missing colour gives 0, which is transparent.
        mSettingContentNormalColor = a.getColor(R.styleable.AnyKeyboardViewTheme_settingContentNormalColor, 0);
        mSettingContentCheckColor = a.getColor(R.styleable.AnyKeyboardViewTheme_settingContentCheckColor, 0);
        mSeekbarNormalIcon = a.getDrawable(R.styleable.AnyKeyboardViewTheme_seekbarNormalIcon);
        mSeekbarProgressFinishColor = a.getColor(R.styleable.AnyKeyboardViewTheme_seekbarProgressFinishColor, 0);
        mSeekbarProgressUnfinishColor = a.getColor(R.styleable.AnyKeyboardViewTheme_seekbarProgressUnfinishColor, 0);
        // The TypedArray must not be read after recycle, so every value is copied out first.
        a.recycle();
        // A null background leaves the view with none.
        setBackground(mBoardBackground);

        // the current keyboard is the first enabled one
        KeyboardFactory keyboards = AnyApplication.getKeyboardFactory(context);
        for (KeyboardAddOnAndBuilder keyboard : keyboards.getAllAddOns()) {
            if (keyboards.isAddOnEnabled(keyboard.getId())) {
                // String.valueOf turns a null name into "null". A name such as "English (US)"
                // gives true.
                sEnKeyboard = String.valueOf(keyboard.getName()).contains("English");
                // Only the first enabled keyboard counts, so declaration order decides.
                break;
            }
        }
    }

    public static boolean isEnKeyboard() {
        return sEnKeyboard;
    }

    public Drawable getBoardBackground() {
        return mBoardBackground;
    }

    public Drawable getSettingBackground() {
        return mSettingBackground;
    }

    public int getSettingContentNormalColor() {
        return mSettingContentNormalColor;
    }

    public int getSettingContentCheckColor() {
        return mSettingContentCheckColor;
    }

    public Drawable getSeekbarNormalIcon() {
        return mSeekbarNormalIcon;
    }

    public int getSeekbarProgressFinishColor() {
        return mSeekbarProgressFinishColor;
    }

    public int getSeekbarProgressUnfinishColor() {
        return mSeekbarProgressUnfinishColor;
    }
}
