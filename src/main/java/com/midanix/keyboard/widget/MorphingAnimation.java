/*
 * Blends a view's layout width and height, a GradientDrawable's corner radius and its fill colour
 * together on one ValueAnimator running from 0 to 1. When it ends, it calls the listener. The
 * constructor only stores the end values. Each start() builds and launches a new animator, so
 * repeated calls run independently.
 */
package com.midanix.keyboard.widget;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ArgbEvaluator;
import android.animation.ValueAnimator;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

/**
 * Animates a view's size and its background's corner radius and colour from one state to
 * another, then tells the listener.
 */
public class MorphingAnimation {

    /**
     * Called from the animator's end callback; the listener may be null.
     */
    public interface Listener {
        void onAnimationEnd();
    }

    private final View mView;
    private final GradientDrawable mDrawable;
    private final int mFromWidth, mToWidth, mFromHeight, mToHeight;
    private final float mFromCorner, mToCorner;
    private final int mFromColor, mToColor;
    private final int mDuration;
    private final Listener mListener;

    public MorphingAnimation(View view, GradientDrawable drawable, int fromWidth, int toWidth,
            int fromHeight, int toHeight, float fromCorner, float toCorner, int fromColor,
            int toColor, int duration, Listener listener) {
        mView = view;
        mDrawable = drawable;
        mFromWidth = fromWidth;
        mToWidth = toWidth;
        mFromHeight = fromHeight;
        mToHeight = toHeight;
        mFromCorner = fromCorner;
        mToCorner = toCorner;
        mFromColor = fromColor;
        mToColor = toColor;
        mDuration = duration;
        mListener = listener;
    }

    public void start() {
        final ArgbEvaluator colors = new ArgbEvaluator();
        // One fraction drives every property, so size, corners and colour stay in step.
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                // The animated fraction already includes ValueAnimator's default
                // accelerate-decelerate easing.
                float f = animation.getAnimatedFraction();
                ViewGroup.LayoutParams params = mView.getLayoutParams();
                // Linear blend, truncated to int: from 100 to 300 at f = 0.25 gives 150.
                params.width = (int) (mFromWidth + (mToWidth - mFromWidth) * f);
                params.height = (int) (mFromHeight + (mToHeight - mFromHeight) * f);
                // setLayoutParams requests a new layout, so the new size takes effect on the next
                // frame.
                mView.setLayoutParams(params);
                mDrawable.setCornerRadius(mFromCorner + (mToCorner - mFromCorner) * f);
                // ArgbEvaluator blends each channel, alpha included, and returns an Integer.
                mDrawable.setColor((Integer) colors.evaluate(f, mFromColor, mToColor));
            }
        });
        animator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // onAnimationEnd also fires after a cancel, so the listener runs either way.
                if (mListener != null) {
                    mListener.onAnimationEnd();
                }
            }
        });
        animator.setDuration(mDuration);
        animator.start();
    }
}
