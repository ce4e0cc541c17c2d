/*
 * Walks the user through setting up this keyboard in up to three pages: enable it in the system
 * input settings, pick it as the current input method, and, on Android M and later, grant the
 * contacts and storage permissions before MainActivity opens. The shared state is currPage (0, 1
 * or 2). onCreate derives it from the current settings, a ContentObserver on the secure settings
 * advances it, and onClick, setPage and setIndicator all read it. Every transition goes through
 * one main-looper Handler. A settings change posts a DONE message, and the button then morphs into
 * a circle. Each morph's listener fires particles and posts the next step, and the end of the text
 * fade-out calls setPage to draw the next page. After enabling, the app restarts its own launch
 * intent, and onNewIntent resumes the animation.
 */
package com.midanix.keyboard.ui.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.util.Log;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.velnenor.ui.settings.setup.SetupSupport;
import com.midanix.keyboard.widget.MorphingAnimation;
import com.midanix.keyboard.widget.MorphingButton;
import com.plattysoft.leonids.ParticleSystem;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Only one button is clicked, so onClick decides what to do from currPage rather than from the
 * view.
 */
public class SplashActivity extends MyBaseActivity implements View.OnClickListener {

    private static final String TAG = "SplashActivity";

    /**
     * ENABLE_DONE and SWITCH_DONE advance currPage, the ANIM codes morph the button, and
     * START_MAIN leaves the setup flow.
     */
    private static final int MSG_ENABLE_DONE = 0x01;
    private static final int MSG_SWITCH_DONE = 0x02;
    private static final int MSG_ENABLE_ANIM_CIRCLE = 0x03;
    private static final int MSG_EABLE_ANIM_SQUARE = 0x04;
    private static final int MSG_SWITCH_ANIM_CIRCLE = 0x05;
    private static final int MSG_SWITCH_ANIM_SQUARE = 0x06;
    private static final int MSG_PERMISSION_ANIM_CIRCLE = 0x07;
    private static final int MSG_START_MAIN = 0x08;

    private ImageView phone;
    private TextView title;
    private TextView description;
    private MorphingButton button;
    private LinearLayout container;

    /**
     * Built at the end of onCreate; only the morph listeners use it, and they run after an
     * animation has started.
     */
    private ParticleSystem particleSystem;

    // Animation
    private MorphingButton.Params enableCircle, enableSquare, switchCircle, switchSquare,
            permissionCircle;
    /**
     * Each fade-out ends by calling setPage and then starting the matching fade-in, so the page
     * content changes while it is invisible.
     */
    private Animation enableAlphaAscAnim, enableAlphaDescAnim;
    private Animation switchAlphaAscAnim, switchAlphaDescAnim;

    // GrantPermission
    private final int CODE_MULTI_PERMISSION = 9527;
    /**
     * Only checked on Android M and later; getUngrantedPermissions filters this list.
     */
    private String[] permissions = {Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * 0 is the enable page, 1 the switch page and 2 the permission page; the code only ever
     * increments it.
     */
    private int currPage = 0;

    // Handler
    private Handler handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
        // All cases run on the main thread, so they may touch the views and currPage directly.
        switch (msg.what) {
            case MSG_ENABLE_DONE:
                // currPage becomes 1 before the relaunch, because onNewIntent starts the enable
                // circle animation only when currPage is 1.
                currPage++;
                // Brings the app back to the front after the user enabled the keyboard on the
                // system settings screen, which enableKeyboard opened in a new task.
                Intent intent=getPackageManager()
                        .getLaunchIntentForPackage(getPackageName());
                intent.putExtra("key_relaunch",true);
                getApplicationContext().startActivity(intent);
                break;
            case MSG_SWITCH_DONE:
                currPage++;
                // Unlike enabling, switching is done from the picker rather than a separate
                // settings task, so the circle morph starts at once.
                handler.sendEmptyMessage(MSG_SWITCH_ANIM_CIRCLE);
                break;
            case MSG_ENABLE_ANIM_CIRCLE:
                Log.d(TAG, "enableCircle");
                button.morph(enableCircle);
                // Touches stay blocked from the circle morph until the square morph's listener
                // calls unblockTouch, so a second click cannot start another step mid-animation.
                button.blockTouch();
                break;
            case MSG_EABLE_ANIM_SQUARE:
                Log.d(TAG, "enableSquare");
                // enableSquare already carries the switch label, and the fade-out's end calls
                // setPage, which redraws page 1 because currPage was incremented first.
                button.morph(enableSquare);
                phone.setAnimation(enableAlphaDescAnim);
                title.setAnimation(enableAlphaDescAnim);
                description.setAnimation(enableAlphaDescAnim);
                break;
            case MSG_SWITCH_ANIM_CIRCLE:
                Log.d(TAG, "switchCircle");
                button.morph(switchCircle);
                button.blockTouch();
                break;
            case MSG_SWITCH_ANIM_SQUARE:
                Log.d(TAG, "switchSquare");
                button.morph(switchSquare);
                // switchSquare carries the permission label, and this fade-out's end draws page 2.
                phone.setAnimation(switchAlphaDescAnim);
                title.setAnimation(switchAlphaDescAnim);
                description.setAnimation(switchAlphaDescAnim);
                break;
            case MSG_PERMISSION_ANIM_CIRCLE:
                Log.d(TAG, "permissionCircle");
                button.morph(permissionCircle);
                // No square morph follows, so touch is never unblocked; the listener ends by
                // opening MainActivity.
                button.blockTouch();
                break;
            case MSG_START_MAIN:
                Log.d(TAG, "startMainActivity");
                startMainActivity(SplashActivity.this);
                break;
        }
        }
    };

    /**
     * Created with the handler, so onChange runs on the main thread and never races the handler's
     * messages.
     */
    private final ContentObserver mSecureSettingsChanged=new ContentObserver(handler) {
        @Override
        public void onChange(boolean selfChange) {
            // Pages other than 0 and 1 ignore settings changes.
            switch (currPage) {
                case 0:{
                    if (SetupSupport.isThisKeyboardEnabled(getApplicationContext())){
                        // Removing the pending message before posting again collapses a burst of
                        // secure-setting changes into one DONE message, so currPage advances only
                        // once per step.
                        handler.removeMessages(MSG_ENABLE_DONE);
                        handler.sendEmptyMessageDelayed(MSG_ENABLE_DONE,50);
                    }
                    break;
                }
                case 1:{
                    if ( SetupSupport.isThisKeyboardSetAsDefaultIME(getApplicationContext())){
                        handler.removeMessages(MSG_SWITCH_DONE);
                        handler.sendEmptyMessageDelayed(MSG_SWITCH_DONE,50);
                    }
                    break;
                }
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Derives the start page: enabled gives 1, enabled and default gives 2; being default
        // without being enabled leaves 0.
        if (SetupSupport.isThisKeyboardEnabled(getApplicationContext())){
            currPage++;
            if ( SetupSupport.isThisKeyboardSetAsDefaultIME(getApplicationContext())){
                currPage++;
            }
        }


        // Returns before setContentView and before the observer is registered, so nothing below
        // runs in this case.
        if (currPage==2&&LoadingActivityMy.launchFromTheme){
            startMainActivity(this);
            return;
        }
        setContentView(R.layout.activity_splash);
        // Init View
        phone = (ImageView) findViewById(R.id.img_splash_phone);
        title = (TextView) findViewById(R.id.tv_splash_title);
        description = (TextView) findViewById(R.id.tv_splash_description);
        button = (MorphingButton) findViewById(R.id.btn_splash);
        container = (LinearLayout) findViewById(R.id.container_splash_pagination);
        // The pagination row stays invisible, but setIndicator still updates its dots.
        container.setVisibility(View.INVISIBLE);
        // Below M, page 2 is always skipped, so its dot is hidden.
        if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M) {
            findViewById(R.id.pagination_permission).setVisibility(View.GONE);
        }
        button.setOnClickListener(this);
        // Observes the whole secure settings table with descendants, because the enabled and
        // default input method values live there; onChange then checks only the value that matters
        // for currPage.
        getContentResolver().registerContentObserver(Settings.Secure.CONTENT_URI,true,mSecureSettingsChanged);

        // Runs before the morph params and animations exist; on page 2 it may call
        // startMainActivity right here.
        setPage();

        // Init params
        int btnHeight = (int) getResources().getDimension(R.dimen.splash_btn_height);
        int color = getResources().getColor(R.color.girly_red);
        enableCircle = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(btnHeight)
                .width(btnHeight)
                .height(btnHeight)
                .color(color)
                .colorPressed(color)
                .icon(R.drawable.ic_done_white_24dp)
                .animationListener(new MorphingAnimation.Listener() {
                    @Override
                    public void onAnimationEnd() {
                        // After the circle finishes, the code waits 500 ms and then morphs back
                        // while the particles burst from the button.
                        handler.sendEmptyMessageDelayed(MSG_EABLE_ANIM_SQUARE, 500);
                        particleSystem.oneShot(button, 20);
                    }
                });

        // Uses the wide splash_btn_width, so this morph turns the circle back into a labelled
        // button.
        enableSquare = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(btnHeight)
                .width((int) getResources().getDimension(R.dimen.splash_btn_width))
                .height(btnHeight)
                .color(color)
                .colorPressed(color)
                .text(getString(R.string.splash_button_switch))
                .animationListener(new MorphingAnimation.Listener() {
                    @Override
                    public void onAnimationEnd() {
                        button.unblockTouch();
                    }
                });

        switchCircle = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(btnHeight)
                .width(btnHeight)
                .height(btnHeight)
                .color(color)
                .colorPressed(color)
                .icon(R.drawable.ic_done_white_24dp)
                .animationListener(new MorphingAnimation.Listener() {
                    @Override
                    public void onAnimationEnd() {
                        // Decides whether page 2 exists. On M and later with one of the two
                        // permissions missing, the flow goes to the permission page; otherwise,
                        // for example below M or with both granted, it opens MainActivity 500 ms
                        // after the burst.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
                                getUngrantedPermissions().length > 0) {
                            handler.sendEmptyMessageDelayed(MSG_SWITCH_ANIM_SQUARE, 500);
                            particleSystem.oneShot(button, 20);
                        } else {
                            particleSystem.oneShot(button, 20);
                            handler.sendEmptyMessageDelayed(MSG_START_MAIN, 500);
                        }
                    }
                });

        switchSquare = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(btnHeight)
                .width((int) getResources().getDimension(R.dimen.splash_btn_width))
                .height(btnHeight)
                .color(color)
                .colorPressed(color)
                .text(getString(R.string.splash_button_permission))
                .animationListener(new MorphingAnimation.Listener() {
                    @Override
                    public void onAnimationEnd() {
                        button.unblockTouch();
                    }
                });

        // Shown after every requested permission is granted; the flow ends in MainActivity, not
        // another page.
        permissionCircle = MorphingButton.Params.create()
                .duration(500)
                .cornerRadius(btnHeight)
                .width(btnHeight)
                .height(btnHeight)
                .color(color)
                .colorPressed(color)
                .icon(R.drawable.ic_done_white_24dp)
                .animationListener(new MorphingAnimation.Listener() {
                    @Override
                    public void onAnimationEnd() {
                        particleSystem.oneShot(button, 20);
                        handler.sendEmptyMessageDelayed(MSG_START_MAIN, 500);
                    }
                });

        // Animation
        enableAlphaDescAnim = new AlphaAnimation(1, 0);
        // Fade-out and fade-in each last 250 ms, so the swap takes about half a second.
        enableAlphaDescAnim.setDuration(250);
        enableAlphaDescAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "onAlphaDescAnimationEnd");
                // currPage was incremented by the DONE message before the circle morph, so this
                // draws the next page.
                setPage();
                phone.setAnimation(enableAlphaAscAnim);
                title.setAnimation(enableAlphaAscAnim);
                description.setAnimation(enableAlphaAscAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        // Has no listener; the chain stops once the new page is fully visible.
        enableAlphaAscAnim = new AlphaAnimation(0, 1);
        enableAlphaAscAnim.setDuration(250);

        switchAlphaDescAnim = new AlphaAnimation(1, 0);
        switchAlphaDescAnim.setDuration(250);
        switchAlphaDescAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                Log.d(TAG, "onAlphaDescAnimationEnd");
                setPage();
                phone.setAnimation(switchAlphaAscAnim);
                title.setAnimation(switchAlphaAscAnim);
                description.setAnimation(switchAlphaAscAnim);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });

        switchAlphaAscAnim = new AlphaAnimation(0, 1);
        switchAlphaAscAnim.setDuration(250);
        
        // Allows up to 20 particles, each living 450 ms; every oneShot call emits 20 from the
        // button.
        particleSystem = new ParticleSystem(this, 20, R.drawable.particular, 450)
                .setSpeedRange(0.2f, 0.4f);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        Log.d(TAG, "onRestart");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.d(TAG, "onNewIntent");
        // Only page 1 reacts; the 800 ms delay lets the activity come back in front before the
        // circle morph starts.
        if(currPage==1) {
            handler.sendEmptyMessageDelayed(MSG_ENABLE_ANIM_CIRCLE, 800);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the observer never outlives the activity.
        getContentResolver().unregisterContentObserver(mSecureSettingsChanged);
    }

    /**
     * Maps currPage to the picture, texts and button label. Page 2 is not drawn below M or when
     * nothing is left to grant; the activity goes straight to MainActivity and returns before
     * touching the views.
     */
    private void setPage() {
        Log.d(TAG, "setPage, currPage:"+currPage);
        int phoneDrawable = 0;
        int titleRes = 0;
        int descriptionRes = 0;
        int btnText = 0;
        switch (currPage) {
            case 0:
                phoneDrawable = R.drawable.img_phone_01;
                titleRes = R.string.splash_title_enable;
                descriptionRes = R.string.splash_description_enable;
                btnText = R.string.splash_button_enable;
                break;
            case 1:
                phoneDrawable = R.drawable.img_phone_02;
                titleRes = R.string.splash_title_switch;
                descriptionRes = R.string.splash_description_switch;
                btnText = R.string.splash_button_switch;
                break;
            case 2:
                if(Build.VERSION.SDK_INT<Build.VERSION_CODES.M){
                    startMainActivity(this);
                    return;
                }
                if(getUngrantedPermissions().length<=0){
                    startMainActivity(this);
                    return;
                }
                phoneDrawable = R.drawable.img_phone_03;
                titleRes = R.string.splash_title_permission;
                descriptionRes = R.string.splash_description_permission;
                btnText = R.string.splash_button_permission;
                break;
        }
        phone.setImageResource(phoneDrawable);
        title.setText(titleRes);
        description.setText(descriptionRes);
        button.setText(btnText);
        setIndicator();
    }

    /**
     * Assumes the pagination container has at least three children; exactly one dot, the current
     * page's, is enabled.
     */
    private void setIndicator() {
        for (int i = 0; i < 3; i++) {
            container.getChildAt(i).setEnabled(i == currPage);
        }
    }

    @Override
    public void onClick(View view) {
        // Each case only starts an outside action; the page advances later through the observer or
        // the permission callback.
        switch (currPage) {
            case 0: {
                enableKeyboard();
                break;
            }
            case 1: {
                switchKeyboard();
                break;
            }
            case 2: {
                requestPermissions();
                break;
            }
        }
    }

    /**
     * No history and no recents entry, so the settings screen does not stay behind; the result is
     * seen through the ContentObserver, not a returned result.
     */
    private void enableKeyboard() {
        // Show setting page
        final Intent intent = new Intent(Settings.ACTION_INPUT_METHOD_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
        intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.setup_wizard_step_one_action_error_no_settings_activity,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The choice made in the picker reaches this activity only through the observer's page 1
     * branch.
     */
    private void switchKeyboard() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showInputMethodPicker();
    }

    private void requestPermissions() {
        // Asks only for what is still missing; when everything is granted, MainActivity opens
        // directly.
        String[] permisionsShould = getUngrantedPermissions();
        if (permisionsShould.length > 0) {
            ActivityCompat.requestPermissions(this, permisionsShould, CODE_MULTI_PERMISSION);
        } else {
            startMainActivity(this);
        }
    }

    /**
     * Returns an empty array once both permissions are granted, which callers treat as the signal
     * to finish.
     */
    private String[] getUngrantedPermissions() {
        List<String> result = new ArrayList<String>();
        for (String per : permissions) {
            if (ActivityCompat.checkSelfPermission(this,per)!= PackageManager.PERMISSION_GRANTED)
                result.add(per);
        }
        return result.toArray(new String[result.size()]);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
            @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        if (requestCode == CODE_MULTI_PERMISSION) {
            if (grantResults.length == 0) {
                return; // the request was interrupted: the button asks again
            }
            // One denied entry is enough to send the user to the app's settings page instead of
            // finishing.
            boolean isAllGranted = true;
            for (int grant : grantResults) {
                if (grant != PackageManager.PERMISSION_GRANTED)
                    isAllGranted = false;
            }
            if (isAllGranted) {
                // Removing a pending message first keeps repeated results from morphing the button
                // twice.
                handler.removeMessages(MSG_PERMISSION_ANIM_CIRCLE);
                handler.sendEmptyMessageDelayed(MSG_PERMISSION_ANIM_CIRCLE, 50);
            } else {
                // The page stays at 2 with the button usable, so after granting in settings the
                // user can tap again and requestPermissions will see nothing left to ask for.
                Intent intent = new Intent();
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                        | Intent.FLAG_ACTIVITY_NO_HISTORY
                        | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
                // From Gingerbread the app details screen is opened by action and package URI;
                // older releases target the settings component and pass the package name as an
                // extra.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.fromParts("package", getPackageName(), null));
                } else {
                    intent.setAction(Intent.ACTION_VIEW);
                    intent.setClassName("com.android.settings",
                            "com.android.settings.InstalledAppDetails");
                    intent.putExtra("com.android.settings.ApplicationPkgName", getPackageName());
                }
                startActivity(intent);
            }
        } else {
            // Any other request code is passed to the base class unchanged.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Calls finish so that Back from MainActivity does not return to the setup pages.
     */
    private void startMainActivity(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
        finish();
    }
}
