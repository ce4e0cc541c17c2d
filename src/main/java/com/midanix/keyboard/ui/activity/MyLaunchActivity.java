/*
 * Launch-screen counterpart of MyBaseActivity, built on LaunchActivity: it repeats the same
 * default-keyboard redirect on resume and the same toolbar setup, and supplies LaunchActivity's
 * configuration hooks. Debug mode comes from the DebugMode boolean in the app's manifest
 * meta-data, and enableEvent returns true only when that flag is not true.
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.view.View;
import android.widget.TextView;

import com.velnenor.ui.settings.setup.SetupSupport;
import com.common.android.LaunchActivity;
import com.midanix.keyboard.widget.CustomToolbar;

import girly.keyboard.by.ticktock.R;

import java.lang.reflect.Field;

public class MyLaunchActivity extends LaunchActivity{

    private CustomToolbar mToolbar;

    @Override
    protected void onResume() {
        super.onResume();
        // Same rule as MyBaseActivity.onResume: any activity of this type other than the two setup
        // screens is sent to SplashActivity while this keyboard is not the default.
        if(!SetupSupport.isThisKeyboardSetAsDefaultIME(this)){
            if(!getClass().getName().equalsIgnoreCase(SplashActivity.class.getName()) && !getClass().getName().equalsIgnoreCase(LoadingActivityMy.class.getName())){
                Intent intent = new Intent(this, SplashActivity.class);

                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }

        }
    }

    public void initToolbar() {
        // Needs the content view holding R.id.tool_bar to be set first, because the title-font
        // search right below reads mToolbar's children.
        mToolbar = (CustomToolbar) findViewById(R.id.tool_bar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        setFontForToolbarTitleBySearch();
    }

    // Sets the title font through the toolbar's private title view.
    private void setFontForToolbarTitleByReflection(){
        try {
            Field mTitleTextView = mToolbar.getClass().getDeclaredField("mTitleTextView");
            mTitleTextView.setAccessible(true);
            ((TextView)mTitleTextView.get(mToolbar)).setTypeface(ResourcesCompat.getFont(this,R.font.avenir),Typeface.NORMAL);
        } catch (NoSuchFieldException e) {
        } catch (IllegalAccessException e) {
        }
    }

    private void setFontForToolbarTitleBySearch(){
        // Same child scan as in MyBaseActivity: the first TextView whose text equals the toolbar
        // title gets the font, and the loop stops there.
        for (int i = 0;i< mToolbar.getChildCount();i++){
            View view = mToolbar.getChildAt(i);
            if (view instanceof TextView){
                TextView tv = (TextView) view;
                if (tv.getText().equals(mToolbar.getTitle())) {
                    tv.setTypeface(ResourcesCompat.getFont(this,R.font.avenir),Typeface.NORMAL);
                    return;
                }
            }
        }
    }

    @Override
    public boolean getDebugMode(){
        // Starts as false, so a failed package lookup (NameNotFoundException) is treated as a
        // non-debug build.
        boolean isDebug = false;
        try {
            ApplicationInfo appInfo = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            // Bundle.getBoolean returns false when the key is absent, so only an explicit true
            // value for DebugMode turns debug mode on.
            isDebug = appInfo.metaData.getBoolean("DebugMode");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return isDebug;
    }

    @Override
    public boolean enableEvent() {
        // Inverse of getDebugMode, and every call re-reads the package meta-data. For example,
        // DebugMode true gives false here.
        return !getDebugMode();
    }

    @Override
    public int getPlatformCode() {
        return 32;
    }
}
