/*
 * Button whose morph() gives it a new pressed/normal background and either a centred icon or a
 * text. It then animates size, corner radius and colour from the current state to the Params
 * through MorphingAnimation. mColor and mCornerRadius keep the last target, so the next morph
 * starts from there. The width and height start from the view's current laid-out size. A flag set
 * by blockTouch and cleared by unblockTouch makes onTouchEvent swallow every touch.
 */
package com.midanix.keyboard.widget;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

/**
 * A button that morphs (size, corners, colour, text or icon) into the state given by Params.
 * While touches are blocked it takes no clicks.
 */
public class MorphingButton extends Button {

    /**
     * mNormal is the drawable that gets animated; mPressed takes its colour and radius at once.
     */
    private final GradientDrawable mNormal = new GradientDrawable();
    private final GradientDrawable mPressed = new GradientDrawable();
    /**
     * Both start at 0, so the first morph fades in from transparent with square corners.
     */
    private int mColor;
    private float mCornerRadius;
    private boolean mBlockTouch;

    public MorphingButton(Context context) {
        super(context);
    }

    public MorphingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MorphingButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void morph(final Params params) {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first state that matches. The empty state matches everything,
        // so it must come last or the pressed look would never show.
        background.addState(new int[]{android.R.attr.state_pressed}, mPressed);
        background.addState(new int[]{}, mNormal);
        setBackground(background);
        mPressed.setColor(params.colorPressed);
        mPressed.setCornerRadius(params.cornerRadius);
        // Icon 0 means text mode.
        if (params.icon != 0) {
            setText(null);
            setCompoundDrawablesWithIntrinsicBounds(params.icon, 0, 0, 0);
            int iconWidth = getCompoundDrawables()[0].getIntrinsicWidth();
            // The left padding centres the icon in the target width: width 200 with a 48px icon
            // gives (200 - 48) / 2 = 76. An icon wider than the target gets 0.
            setPadding(Math.max(0, (params.width - iconWidth) / 2), 0, 0, 0);
        } else {
            setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            setPadding(0, 0, 0, 0);
            setText(params.text);
        }
        // Before the first layout, getWidth and getHeight are 0, so the button grows from nothing.
        new MorphingAnimation(this, mNormal, getWidth(), params.width, getHeight(), params.height,
                mCornerRadius, params.cornerRadius, mColor, params.color, params.duration,
                params.animationListener).start();
        // These are recorded as soon as the animation starts, so a later morph takes them as its
        // start values even if this one has not finished.
        mColor = params.color;
        mCornerRadius = params.cornerRadius;
    }

    public void blockTouch() {
        mBlockTouch = true;
    }

    public void unblockTouch() {
        mBlockTouch = false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // While blocked, it returns true without calling Button, so neither press state nor clicks
        // happen.
        return mBlockTouch || super.onTouchEvent(event);
    }

    /**
     * Fluent builder. Fields left unset stay 0 or null: duration 0 ends at once, icon 0 picks
     * text, and a null text clears the label.
     */
    public static class Params {
        private int duration;
        private int cornerRadius;
        private int width;
        private int height;
        private int color;
        private int colorPressed;
        private int icon;
        private String text;
        private MorphingAnimation.Listener animationListener;

        public static Params create() {
            return new Params();
        }

        public Params duration(int duration) {
            this.duration = duration;
            return this;
        }

        public Params cornerRadius(int cornerRadius) {
            this.cornerRadius = cornerRadius;
            return this;
        }

        public Params width(int width) {
            this.width = width;
            return this;
        }

        public Params height(int height) {
            this.height = height;
            return this;
        }

        public Params color(int color) {
            this.color = color;
            return this;
        }

        public Params colorPressed(int colorPressed) {
            this.colorPressed = colorPressed;
            return this;
        }

        public Params icon(int icon) {
            this.icon = icon;
            return this;
        }

        public Params text(String text) {
            this.text = text;
            return this;
        }

        public Params animationListener(MorphingAnimation.Listener animationListener) {
            this.animationListener = animationListener;
            return this;
        }
    }
}
