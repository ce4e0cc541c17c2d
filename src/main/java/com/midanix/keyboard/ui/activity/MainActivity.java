/*
 * Runs the app's main screen: a tab layout over a view pager of theme pages, a navigation drawer
 * of settings entries, and a floating button that opens a typing preview styled with the enabled
 * keyboard theme. The pager is built in initTabLayoutAndViewPager, either straight from onCreate
 * when offline or from the connectivity receiver once a network is connected. The selected page is
 * saved in the activity's preferences by saveCurrentPage, which also picks the analytics event the
 * button sends. The static launch fields of LoadingActivityMy are read here and reset, so a theme
 * launch opens the mine page or the preview only once. Local broadcasts let other code hide the
 * preview or jump to the mine page.
 */
package com.midanix.keyboard.ui.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.androidkun.xtablayout.XTabLayout;
import com.velnenor.theme.KeyboardTheme;
import com.common.android.InternalInterfaceManager;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.AnalyticsManager;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.ui.adapter.MainPagerAdapter;
import com.midanix.keyboard.ui.adapter.ThemeMineAdapter;
import com.midanix.keyboard.util.SoundsUtil;
import com.midanix.keyboard.util.Utils;
import com.midanix.keyboard.widget.PreviewEditText;

import girly.keyboard.by.ticktock.R;

public class MainActivity extends MyLaunchActivity implements View.OnClickListener,
        View.OnKeyListener, PreviewEditText.BackListener, ThemeMineAdapter.OnMoreThemes,
        ThemeMineAdapter.OnPreviewTheme {

    /**
     * Boolean extra that opens the navigation drawer, read both in onCreate and in onNewIntent.
     */
    public static final String KEY_OPEN_NAVI_SETTING = "key_open_navi_setting";
    /**
     * Local broadcast action handled by hideReceiver, which closes the typing preview.
     */
    public static final String ACTION_HIDE_EDIT_PREVIEW = "action_hide_edit_preview";
    /**
     * Local broadcast action handled by currJumpReceiver, which closes the preview and moves to
     * the mine page.
     */
    public static final String ACTION_CURRENT_PAGE_JUMP = "action_current_page_jump";
    private static final String TAG = "MAINACTIVITY";
    /**
     * Pager index of the hot page, matching case 1 in saveCurrentPage.
     */
    private static final int PAGE_HOT = 1;
    /**
     * Pager index of the mine page, matching case 3 in saveCurrentPage.
     */
    private static final int PAGE_MINE = 3;
    /**
     * Preferences key under which the last selected pager index is stored;
     * initTabLayoutAndViewPager restores it, defaulting to 0.
     */
    private final String KEY_CURRENT_PAGE = "key_current_page";
    private MainPagerAdapter mPagerAdapter;
    private DrawerLayout mDrawerLayout;
    private NavigationView mNavigationView;
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Both titles are set to the activity title in initDrawerLayoutAndNavigationView and shown as
     * the drawer opens or closes.
     */
    private CharSequence mDrawerTitle;
    private CharSequence mTitle;
    private ImageView fab;
    private String fabEvent; // Analytics event sent when the fab is clicked, depends on the current page
    private XTabLayout mTabLayout;
    private ViewPager mViewPager;
    private LinearLayout previewContainer;
    private PreviewEditText editText;
    private SharedPreferences sp;
    /**
     * One listener instance is kept so initTabLayoutAndViewPager can remove it before adding it
     * again when the pager is rebuilt.
     */
    private final ViewPager.OnPageChangeListener mPageChangeListener = new ViewPagerItemChangeListener();
    private BroadcastReceiver hideReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (previewContainer != null) {
                doHide();
            }
        }
    };
    private BroadcastReceiver currJumpReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only acts while the preview is visible; the jump is posted 200 ms later on the main
            // thread.
            if (previewContainer != null && previewContainer.isShown()) {
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MainActivity.this.doHide();
                        // mViewPager is still null until initTabLayoutAndViewPager has run, so the
                        // page change is skipped in that case.
                        if (mViewPager != null) {
                            saveCurrentPage(PAGE_MINE);
                            mViewPager.setCurrentItem(PAGE_MINE);
                        }
                    }
                }, 200L);
            }
        }
    };
    private BroadcastReceiver connectionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            ConnectivityManager manager =
                    (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mobileNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wiFiNetwork = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Being connected on either mobile or Wi-Fi counts as online; each connected broadcast
            // rebuilds the pager with a new adapter.
            if ((mobileNetwork != null && mobileNetwork.isConnected()) || (wiFiNetwork != null && wiFiNetwork.isConnected())) {
                Log.i(TAG, "connect");
                initTabLayoutAndViewPager();
            } else {
                Log.i(TAG, "unconnect");
                Toast.makeText(MainActivity.this, R.string.no_network, Toast.LENGTH_SHORT).show();
            }

        }
    };

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Any touch while the preview is showing toggles the input method and closes the preview,
        // and the event is still dispatched; previewContainer is assigned in onCreate through
        // initFabAndEditPreview.
        if (previewContainer.isShown()) {
            Utils.toggleInputMethod(this);
            doHide();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate runs.
        InternalInterfaceManager.getInstance(this).setAllowedToCheckNetwork(false);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initToolbar();
        initDrawerLayoutAndNavigationView();
        initFabAndEditPreview();
        // When offline the pager is built right away after a toast; when online it is left to
        // connectionReceiver, registered just below.
        if (!Utils.isNetworkAvailable(this)) {
            Toast.makeText(this, R.string.no_network, Toast.LENGTH_SHORT).show();
            initTabLayoutAndViewPager();
        }
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(connectionReceiver, filter);

        initSDK();

        Intent i = getIntent();
        if (i != null) {
            boolean launchNaviSetting = i.getBooleanExtra(KEY_OPEN_NAVI_SETTING, false);
            // Opens the drawer on launch when the intent asks for the settings drawer.
            if (launchNaviSetting) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        }
    }

    private void initAnalytics() {
        AnalyticsCenter.getInstace().setDebugMode(getDebugMode());
        AnalyticsCenter.getInstace().setPlateform(getPlatformCode());
        // Starts an analytics session for this activity with the given code, after the debug mode
        // and platform are set.
        AnalyticsCenter.getInstace().startSession(this, 0x45);
    }

    private void initSDK() {
        AppPlateform.setPlateform(AppPlateform.ANDROID);
        initAnalytics();
        // Called last in initSDK, after the platform is set and analytics is started.
        setupNativeEnvironment();
    }

    private void initDrawerLayoutAndNavigationView() {
        mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        mNavigationView = (NavigationView) findViewById(R.id.main_navigation);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.LEFT);

        mTitle = mDrawerTitle = getTitle();
        drawerToggle = new ActionBarDrawerToggle(this, mDrawerLayout, R.string.drawer_open,
                R.string.drawer_close) {

            /** Called when a drawer has settled in a completely closed state. */
            @Override
            public void onDrawerClosed(View view) {
                getSupportActionBar().setTitle(mTitle);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);
            }

            /** Called when a drawer has settled in a completely open state. */
            @Override
            public void onDrawerOpened(View drawerView) {
                getSupportActionBar().setTitle(mDrawerTitle);
                ActivityCompat.invalidateOptionsMenu(MainActivity.this);

            }
        };
        mDrawerLayout.addDrawerListener(drawerToggle);
        drawerToggle.syncState(); // Sync the toggle state after onRestoreInstanceState() has
        // occurred.
        int size = mNavigationView.getChildCount();
        for (int i = 0; i < size; i++) {
            mNavigationView.getChildAt(i).setSoundEffectsEnabled(false);
        }
        mNavigationView.setNavigationItemSelectedListener(new NavigationItemSelectedListener());
    }

    private void initTabLayoutAndViewPager() {
        mTabLayout = (XTabLayout) findViewById(R.id.tab_activity_main);
        mViewPager = (ViewPager) findViewById(R.id.vp_activity_main);

        // 设置适配器
        mPagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);

        // The preferences are private to this activity, so the saved page belongs to this screen
        // only.
        sp = getPreferences(MODE_PRIVATE);
        // A launch from a theme always opens the mine page and clears the flag so later rebuilds
        // restore the saved page instead.
        if (LoadingActivityMy.launchFromTheme) {
            Log.d(TAG, "initTabLayoutAndViewPager"
                    + "  LoadingActivityMy.launchFromTheme:" + LoadingActivityMy.launchFromTheme);
            int currentPage = PAGE_MINE;
            saveCurrentPage(currentPage);
            mViewPager.setCurrentItem(currentPage);
            LoadingActivityMy.launchFromTheme = false;
        } else {
            sp = getPreferences(MODE_PRIVATE);
            // With nothing saved the pager starts on page 0, and fabEvent is set to the page-0
            // event here because the page listener is attached only after this setCurrentItem
            // call.
            int currentPage = sp.getInt(KEY_CURRENT_PAGE, 0);
            AnalyticsManager.getInstance(this).sendScreenEvent("page_new");
            fabEvent = "QKB_new";
            mViewPager.setCurrentItem(currentPage);
        }
        // Removing before adding keeps a single listener on the pager, even though
        // connectionReceiver may call this method several times.
        mViewPager.removeOnPageChangeListener(mPageChangeListener);
        mViewPager.addOnPageChangeListener(mPageChangeListener);
        // Keeps up to four pages on each side of the current one alive when they go off screen,
        // instead of destroying them.
        mViewPager.setOffscreenPageLimit(4);
    }

    private void initFabAndEditPreview() {
        previewContainer = (LinearLayout) findViewById(R.id.input_preview);
        editText = (PreviewEditText) findViewById(R.id.input_edit_text);
        // The edit field reports the back callback and key events to this activity, handled in
        // back and onKey.
        editText.setBackListener(this);
        editText.setOnKeyListener(this);

        fab = (ImageView) findViewById(R.id.theme_fab);
        fab.setOnClickListener(this);

        // Both receivers are local broadcasts and are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(this).registerReceiver(hideReceiver,
                new IntentFilter(ACTION_HIDE_EDIT_PREVIEW));
        LocalBroadcastManager.getInstance(this).registerReceiver(currJumpReceiver,
                new IntentFilter(ACTION_CURRENT_PAGE_JUMP));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A theme id left by LoadingActivityMy enables that theme, then opens the preview 500 ms
        // later so the user can try it.
        if (!TextUtils.isEmpty(LoadingActivityMy.launchFromThemeId)) {
            Log.d(TAG, "onResume"
                    + "  LoadingActivityMy.launchFromThemeId:" + LoadingActivityMy.launchFromThemeId);
            AnyApplication.getKeyboardThemeFactory(getApplicationContext())
                    .setAddOnEnabled(LoadingActivityMy.launchFromThemeId, true);
            SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
            // Tells the config that the always-hide-language-key setting changed, passing -1 as
            // the second argument.
            AnyApplication.getConfig().onOneSharedPreferenceChanged(
                    sp, -1, getString(R.string.settings_key_always_hide_language_key));

            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doShow();
                    Utils.showInputMethod(MainActivity.this, editText);
                }
            }, 500L);
            // Cleared so the theme is enabled and the preview opened only once for this launch.
            LoadingActivityMy.launchFromThemeId = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent with "key_apply" opens the preview after 500 ms; otherwise a settings-drawer
        // request closes the preview and opens the drawer after 500 ms.
        boolean apply = intent.getBooleanExtra("key_apply", false);
        if (apply) {
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    doShow();
                    Utils.showInputMethod(MainActivity.this, editText);
                }
            }, 500L);
        } else {
            boolean open = intent.getBooleanExtra(KEY_OPEN_NAVI_SETTING, false);
            if (open) {
                doHide();
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDrawerLayout.openDrawer(Gravity.START);
                    }
                }, 500L);
            }
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        //When reselect a new theme, go to MINE_PAGE
        if (LoadingActivityMy.launchFromTheme) {
            int currentPage = PAGE_MINE;
            saveCurrentPage(currentPage);
            mViewPager.setCurrentItem(currentPage);
            LoadingActivityMy.launchFromTheme = false;
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.theme_fab) {
            SoundsUtil.getInstance().playSound(this);
            // fabEvent depends on the page last saved by saveCurrentPage, for example "QKB_hot"
            // after page 1 was selected.
            AnalyticsManager.getInstance(this).sendScreenEvent(fabEvent);
            doShow();
            Utils.showInputMethod(this, editText);
        }
    }

    private void doHide() {
        // Making the field unfocusable keeps it from taking focus again by touch while the preview
        // is hidden; doShow turns focus back on.
        editText.clearFocus();
        editText.setFocusable(false);
        editText.setFocusableInTouchMode(false);
        // INVISIBLE keeps the container's layout space, so the layout does not shift.
        previewContainer.setVisibility(View.INVISIBLE);
        // The button reappears 150 ms after the preview is hidden, using a Handler bound to the
        // calling thread's looper.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                removeMessages(0);
                fab.setVisibility(View.VISIBLE);
            }
        }.sendEmptyMessageDelayed(0, 150L);
    }

    private void doShow() {
        // The background is refreshed on every show, so it follows whichever keyboard theme is
        // currently enabled.
        setPreviewBackground();
        fab.setVisibility(View.INVISIBLE);
        previewContainer.setVisibility(View.VISIBLE);
        editText.setFocusableInTouchMode(true);
        // Focusability must be restored before requestFocus, because doHide turned it off and an
        // unfocusable view cannot take focus.
        editText.setFocusable(true);
        editText.requestFocus();
    }

    private void setPreviewBackground() {
        KeyboardTheme enabledTheme =
                AnyApplication.getKeyboardThemeFactory(this).getEnabledAddOn();
        // The app's local styleable ids are mapped to the theme package's ids so the attributes
        // are read from the theme's own resources.
        int[] keyboardViewStyleable = enabledTheme.getResourceMapping()
                .getRemoteStyleableArrayFromLocal(
                        com.menny.android.velnenor.R.styleable.AnyKeyboardViewTheme);
        TypedArray keyboardViewAttr =
                enabledTheme.getPackageContext().obtainStyledAttributes(
                        enabledTheme.getThemeResId(), keyboardViewStyleable);
        Drawable background = keyboardViewAttr.getDrawable(
                com.menny.android.velnenor.R.styleable.AnyKeyboardViewTheme_keyboardBackground);
        // A theme without a keyboard background gives a black preview.
        if (background == null) {
            previewContainer.setBackgroundColor(Color.BLACK);
        } else {
            previewContainer.setBackground(background);
        }
        // The TypedArray is recycled once the drawable has been read from it.
        keyboardViewAttr.recycle();
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Only the Enter key's up event closes the preview and is consumed, so each press acts
        // once; all other keys return false.
        if (event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_ENTER) {
            Utils.toggleInputMethod(this);
            doHide();
            return true;
        }
        return false;
    }

    @Override
    public void back(TextView tv) {
    }

    @Override
    public void moreThemes() {
        // Changing the page fires onPageSelected, which saves index 1 and sets the hot-page fab
        // event.
        mViewPager.setCurrentItem(PAGE_HOT);
    }

    @Override
    public void previewTheme() {
        // The preview opens 300 ms after the request, on the main thread.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                doShow();
                Utils.showInputMethod(MainActivity.this, editText);
            }
        }, 300L);
    }

    private void saveCurrentPage(int position) {
        // apply() writes the index in the background, and the index is saved even when the switch
        // below has no case for it.
        getPreferences(MODE_PRIVATE).edit().putInt(KEY_CURRENT_PAGE, position).apply();
        switch (position) {
            case 0:
                AnalyticsManager.getInstance(this).sendScreenEvent("page_new");
                fabEvent = "QKB_new";
                break;
            case 1:
                AnalyticsManager.getInstance(this).sendScreenEvent("page_hot");
                fabEvent = "QKB_hot";
                break;
            case 2:
                AnalyticsManager.getInstance(this).sendScreenEvent("page_category");
                fabEvent = "QKB_CATE";
                break;
            case 3:
                AnalyticsManager.getInstance(this).sendScreenEvent("page_mine");
                fabEvent = "QKB_mine";
                break;
            // Indexes other than 0 to 3 leave fabEvent unchanged.
            default:
                break;
        }
    }

    private void selectItem(int itemId) {
        // 1. Play the sound and log analytics event.
        // 2. Open the specific setting screen and close the drawer.
        SoundsUtil.getInstance().playSound(this);
        // UNKNOWN stays for any item id not listed in the switch, and the method then returns
        // without opening a screen.
        SettingsActivity.Settings item = SettingsActivity.Settings.UNKNOWN;
        String title = null;
        switch (itemId) {
            case R.id.drawer_menu_sound_vibration:
                item = SettingsActivity.Settings.SOUND_VIBRATION;
                title = getString(R.string.navi_sound_vibration);
                AnalyticsManager.getInstance(this).sendScreenEvent("sys_sound");
                break;
            // For example, the language item sets LANGUAGE and its title, sends "sys_language",
            // and the settings screen for it is opened below.
            case R.id.drawer_menu_language:
                item = SettingsActivity.Settings.LANGUAGE;
                title = getString(R.string.navi_language);
                AnalyticsManager.getInstance(this).sendScreenEvent("sys_language");
                break;
            case R.id.drawer_menu_preference:
                item = SettingsActivity.Settings.PREFERENCE;
                title = getString(R.string.navi_preference);
                AnalyticsManager.getInstance(this).sendScreenEvent("sys_preference");
                break;
            case R.id.drawer_menu_feedback:
                item = SettingsActivity.Settings.FEEDBACK;
                title = getString(R.string.navi_feedback);
                AnalyticsManager.getInstance(this).sendScreenEvent("sys_feedback");
                break;
            case R.id.drawer_menu_about:
                item = SettingsActivity.Settings.ABOUT;
                title = getString(R.string.navi_about);
                AnalyticsManager.getInstance(this).sendScreenEvent("sys_about");
                break;
            // Rate us opens the market page for this package and closes the drawer, returning
            // before the settings path.
            case R.id.drawer_menu_rate_us:
                Utils.toMarket(this, getPackageName());
                AnalyticsManager.getInstance(this).sendScreenEvent("sys_rateus");
                mDrawerLayout.closeDrawer(mNavigationView);
                return;
        }
        if (item == SettingsActivity.Settings.UNKNOWN) {
            return;
        }
        // Settings screens close every drawer, while rate us closes only the navigation drawer.
        Utils.startSettingsActivity(this, item, title);
        mDrawerLayout.closeDrawers();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // The drawer toggle is given the new configuration so its indicator stays in step.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Pass the event to ActionBarDrawerToggle, if it returns
        // true, then it has handled the app icon touch event
        if (drawerToggle.onOptionsItemSelected(item)) {
            // The sound plays only when the drawer toggle handled the touch.
            SoundsUtil.getInstance().playSound(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer and only leaves the activity when the drawer is closed.
        if (mDrawerLayout.isDrawerOpen(mNavigationView)) {
            mDrawerLayout.closeDrawer(mNavigationView);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Each receiver is unregistered the same way it was registered: the two local ones through
        // LocalBroadcastManager, the connectivity one on the activity.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(hideReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(currJumpReceiver);
        unregisterReceiver(connectionReceiver);
        super.onDestroy();
    }

    /**
     * The item selection listener for the navigation drawer
     */
    private class NavigationItemSelectedListener implements NavigationView.OnNavigationItemSelectedListener {
        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem menuItem) {
            selectItem(menuItem.getItemId());
            // Returning true marks the tapped item as selected in the NavigationView.
            return true;
        }
    }

    private class ViewPagerItemChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            // Every page change persists the new index and updates the fab event through
            // saveCurrentPage.
            saveCurrentPage(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

}
