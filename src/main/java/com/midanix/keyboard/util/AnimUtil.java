/*
 * Runs short one-shot view animations: height resize, slide-left fade, drop from above, and fades.
 * Every method first forces the view to VISIBLE, so a hidden view shows before it animates. No
 * method hides the view again afterwards, so a faded-out view stays VISIBLE at alpha 0. Each
 * animator starts as soon as it is built and is not returned, so callers cannot cancel or chain
 * it.
 */
package com.midanix.keyboard.util;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

public class AnimUtil {
    public static void animHeight(final View view, int start, int end, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        // Each frame writes the interpolated int into the layout params' height and sets them
        // back, which requests a new layout; the view must already have layout params.
        ValueAnimator animator = ValueAnimator.ofInt(start, end);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator ani) {
                int h = (Integer) ani.getAnimatedValue();
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                lp.height = h;
                view.setLayoutParams(lp);
            }
        });
        animator.setDuration(duration);
        animator.start();
    }

    public static void slideLeftAlpha(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        // Moves the view left by the full root view width, which is enough to take it off screen
        // while it fades to 0.
        ViewCompat.animate(view).translationX(-view.getRootView().getWidth()).alpha(0).setDuration(duration).start();
    }

    public static void fallDown(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        // Height is read when the call is made; a view not yet laid out has height 0, so it would
        // not move.
        ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0).setDuration(duration).start();
    }

    public static void fallDownAlpha(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        // These two independent animators share one duration, so the drop and the fade-in run side
        // by side.
        ObjectAnimator.ofFloat(view, "translationY", -view.getHeight(), 0).setDuration(duration).start();
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).start();
    }

    public static void alphaAppear(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator.ofFloat(view, "alpha", 0f, 1f).setDuration(duration).start();
    }

    public static void alphaDisappear(View view, long duration) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }
        ObjectAnimator.ofFloat(view, "alpha", 1f, 0f).setDuration(duration).start();
    }

    public static void alpha(View view, long duration, float... alpha) {
        if (view.getVisibility() != View.VISIBLE) {
            view.setVisibility(View.VISIBLE);
        }

        // The values are alpha keyframes; for example (0, 1, 0) fades in and then out over one
        // duration, and a single value animates from the current alpha to it.
        ObjectAnimator.ofFloat(view, "alpha", alpha).setDuration(duration).start();
    }
}
