/*
 * Holds one process-wide key-feedback setting, made up of a sound volume and a vibration duration,
 * and plays it on each call to playSound. Each setting is used only when it is non-zero, so both
 * stay off until they are set.
 */
package com.midanix.keyboard.util;

import android.content.Context;

import com.velnenor.VelneNor;

import girly.keyboard.by.ticktock.R;

public class SoundsUtil {

    /**
     * Both start at 0, which means off. playSound checks them separately, so sound and vibration
     * can be turned on independently.
     */
    private int mSoundVolume = 0;
    private int duration =0;

    private SoundsUtil(){}

    public static SoundsUtil getInstance(){
        return SoundsHolder.instance;
    }

    public int getSoundVolume() {
        return mSoundVolume;
    }

    public void setSoundVolume(int mSoundVolume) {
        this.mSoundVolume = mSoundVolume;
    }

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public void playSound(Context ims){
        if(mSoundVolume != 0){
            VelneNor.playSound(ims, R.raw.key_sound_default,getSoundVolume());
        }
        if(duration != 0){
            VelneNor.vibrate(getDuration());
        }
    }

    /**
     * Holder idiom: the single instance is created when getInstance first touches SoundsHolder,
     * and class initialization runs that creation only once.
     */
    private static class SoundsHolder{
        private static final SoundsUtil instance = new SoundsUtil();
    }
}
