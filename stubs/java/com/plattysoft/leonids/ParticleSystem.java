/*
 * Stand-in for the Leonids particle library (com.plattysoft.leonids), which no package registry
 * here serves: only the members the app calls. oneShot emits that many images of the drawable
 * from the centre of the view; each flies off at a random angle with a speed in the set range
 * (pixels per millisecond), fades out and is removed when its time to live is over.
 */
package com.plattysoft.leonids;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.Random;

public class ParticleSystem {

    private final ViewGroup mParent;
    private final int mMaxParticles;
    private final int mDrawableRes;
    private final long mTimeToLive;
    private final Random mRandom = new Random();
    private float mSpeedMin;
    private float mSpeedMax;

    public ParticleSystem(Activity activity, int maxParticles, int drawableRes, long timeToLive) {
        mParent = (ViewGroup) activity.findViewById(android.R.id.content);
        mMaxParticles = maxParticles;
        mDrawableRes = drawableRes;
        mTimeToLive = timeToLive;
    }

    public ParticleSystem setSpeedRange(float speedMin, float speedMax) {
        mSpeedMin = speedMin;
        mSpeedMax = speedMax;
        return this;
    }

    public void oneShot(View emitter, int numParticles) {
        int[] parentLocation = new int[2];
        int[] emitterLocation = new int[2];
        mParent.getLocationInWindow(parentLocation);
        emitter.getLocationInWindow(emitterLocation);
        float centreX = emitterLocation[0] - parentLocation[0] + emitter.getWidth() / 2f;
        float centreY = emitterLocation[1] - parentLocation[1] + emitter.getHeight() / 2f;
        for (int i = 0; i < Math.min(numParticles, mMaxParticles); i++) {
            final ImageView particle = new ImageView(mParent.getContext());
            particle.setImageResource(mDrawableRes);
            mParent.addView(particle, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            particle.setX(centreX);
            particle.setY(centreY);
            double angle = mRandom.nextDouble() * 2 * Math.PI;
            float distance = (mSpeedMin + mRandom.nextFloat() * (mSpeedMax - mSpeedMin)) * mTimeToLive;
            particle.animate()
                    .translationXBy((float) (Math.cos(angle) * distance))
                    .translationYBy((float) (Math.sin(angle) * distance))
                    .alpha(0f)
                    .setDuration(mTimeToLive)
                    .withEndAction(new Runnable() {
                        @Override
                        public void run() {
                            mParent.removeView(particle);
                        }
                    });
        }
    }
}
