/*
 * Sends the user to SplashActivity whenever an activity returns to the foreground while this
 * keyboard is not the default input method, and sets up the shared toolbar. Subclasses call
 * initToolbar after setContentView, because it looks up R.id.tool_bar in the inflated layout and
 * then restyles the title view it finds there.
 */
package com.midanix.keyboard.ui.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.content.res.ResourcesCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import com.velnenor.ui.settings.setup.SetupSupport;
import com.midanix.keyboard.widget.CustomToolbar;

import girly.keyboard.by.ticktock.R;

import java.lang.reflect.Field;

public class MyBaseActivity extends AppCompatActivity {

    /**
     * Set only by initToolbar, and the font helpers read it, so they can only run after that
     * lookup.
     */
    private CustomToolbar mToolbar;

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume, so the redirect also fires when the user comes back after
        // switching the default keyboard away.
        if(!SetupSupport.isThisKeyboardSetAsDefaultIME(this)){
            // SplashActivity and LoadingActivityMy are exempt by exact class name (case ignored),
            // which keeps the setup screens from relaunching themselves; their subclasses would
            // not match.
            if(!getClass().getName().equalsIgnoreCase(SplashActivity.class.getName()) && !getClass().getName().equalsIgnoreCase(LoadingActivityMy.class.getName())){
                Intent intent = new Intent(this, SplashActivity.class);

                // NO_HISTORY drops the splash from the back stack once it is left, and
                // EXCLUDE_FROM_RECENTS keeps it out of the recents list.
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                startActivity(intent);
            }

        }
    }

    public void initToolbar() {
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
        // Finds the title by scanning the toolbar's direct children for a TextView whose text
        // equals the current title. Only the first match gets the font, and nothing changes if no
        // child matches.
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
}
