/*
 * Watches connectivity for the app's current activity and, when a check finds no usable network,
 * shows a non-cancelable dialog that leads to the system network settings. One shared instance
 * registers itself for activity lifecycle callbacks, and each resume of a registered activity
 * moves the connectivity broadcast receiver onto that activity. Checks run on background threads,
 * combining the active-network test with an external ping. They report to a main-looper handler
 * that drives the listener callbacks, the lock mask and the dialog. The host activity must forward
 * window-focus changes and activity results so that the check before play and the re-checks after
 * visiting settings get scheduled.
 */
package com.common.android.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.common.android.internal.R;
import com.common.android.listener.AnalyticsListener;
import com.common.android.view.LockMask;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class NetworkUtil implements Application.ActivityLifecycleCallbacks {

    private static final String TAG = "NetworkUtil";

    /**
     * Message codes for mHandler. MSG_PRE_CHECK shares the value 1000 with REQ_CODE_SETTING, but
     * one is a handler message code and the other an activity request code, so they never meet.
     */
    private static final int MSG_PRE_CHECK = 1000;
    private static final int MSG_POST_CHECK_AVALIABLE = 1001;
    private static final int MSG_POST_CHECK_NOT_AVALIABLE = 1002;

    /**
     * Request code that checkOnPosBtn passes to startActivityForResult; handleActivityResult only
     * reacts when the returned code matches it.
     */
    public static final int REQ_CODE_SETTING = 1000;
    /** system property naming the address the network check pings (default 8.8.8.8) */
    public static final String PING_HOST_PROPERTY = "network.ping.host";

    /**
     * Created lazily by getInstance(Activity) and reset to null by destroy, after which
     * getInstance() returns null until it is created again.
     */
    private static NetworkUtil instance = null;
    /**
     * Activity that the receiver, dialogs and loading mask attach to; only changeCurActivity sets
     * it, when a registered activity resumes.
     */
    private Activity curActivity = null;
    /**
     * Dialog most recently built by popupNetworkSetting; the button handlers clear it and the next
     * popup replaces it.
     */
    private Dialog mDialog = null;
    /**
     * True while a check is pending or running; it is written from worker threads, the timer
     * thread and the caller of startCheckingDelay.
     */
    private boolean bChecking = false;
    /**
     * Result of the latest finished check; it stays false until a check succeeds.
     */
    private boolean bNetworkAvaliable = false;
    private Handler mHandler = null;
    /**
     * Only activities in this list can become curActivity; registerActivity ignores duplicates.
     */
    private List<Activity> activities = new ArrayList<Activity>();

    private Application application;

    private PopupWindow loadingView;

    /**
     * Holds the latest scheduled delayed check; handleWindowFocusChanged and the broadcast
     * receiver cancel it before starting a new check.
     */
    private Timer mTimer;

    /**
     * Set once a check reports the network available. After that, connectivity changes run silent
     * checks and focus changes stop scheduling checks.
     */
    private boolean bFinishedCheckBeforeGame = false;

    private NetworkBroadcastReceiver networkBroadcastReceiver;

    /**
     * Optional; when null, the handler skips the onPreCheck and onPostCheck callbacks.
     */
    private AnalyticsListener.NetworkListener networkListener;

    /**
     * When false, receiver registration, focus handling, activity results and received broadcasts
     * all return without doing anything.
     */
    private boolean bAllowedToCheckNetwork = true;

    /**
     * Defaults to false, so check messages neither show nor close the lock mask unless this is
     * enabled.
     */
    private boolean bAllowedToShowLoadingView = false;

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
        CustomActivityManager.getInstance().setPausedActivity(activity);
    }

    /**
     * Each resume updates the top activity and may move curActivity and the receiver to the
     * resumed activity.
     */
    @Override
    public void onActivityResumed(Activity activity) {
        
        Log.d(TAG, "onActivityResumed = " + activity);
        CustomActivityManager.getInstance().setTopActivity(activity);
        changeCurActivity(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    /**
     * An activity must be registered before it resumes; otherwise changeCurActivity ignores it and
     * curActivity stays on the previous one.
     */
    public void registerActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        if (activities != null && !activities.contains(activity)) {
            Log.d(TAG, "+++register activity = " + activity);
            activities.add(activity);
        }
    }

    /**
     * Removing an activity changes neither curActivity nor the receiver registered on it.
     */
    public void unregisterActivity(Activity activity) {
        if (activity == null) {
            return;
        }

        if (!activities.isEmpty() && activities.contains(activity)) {
            Log.d(TAG, "---unregister activity = " + activity);
            activities.remove(activity);
        }
    }

    public boolean isAllowedToCheckNetwork() {
        return bAllowedToCheckNetwork;
    }

    public void setAllowedToCheckNetwork(boolean bAllowedToCheckNetwork) {
        this.bAllowedToCheckNetwork = bAllowedToCheckNetwork;
    }

    public boolean isAllowedToShowLoadingView() {
        return bAllowedToShowLoadingView;
    }

    public void setAllowedToShowLoadingView(boolean bAllowedToShowLoadingView) {
        this.bAllowedToShowLoadingView = bAllowedToShowLoadingView;
    }

    public Activity getCurActivity() {
        return curActivity;
    }

    /**
     * Does nothing when the same activity resumes again or the activity was never registered.
     * Otherwise the receiver moves from the old activity (this step is skipped when the old one is
     * null) to the new one.
     */
    private void changeCurActivity(Activity acti) {
        if (curActivity == acti) {
            return;
        }

        if (!activities.isEmpty() && activities.contains(acti)) {
            // Unregister previous receiver
            unRegisterReceiver(curActivity);

            curActivity = acti;
            Log.d(TAG, "current activity = " + curActivity);

            registerReceiver(curActivity);

        }
    }

    /**
     * Double-checked locking creates the instance once; the activity argument is used only on that
     * first creation and ignored afterwards.
     */
    public static NetworkUtil getInstance(Activity activity) {
        if (instance == null) {
            synchronized (NetworkUtil.class) {
                if (instance == null) {
                    instance = new NetworkUtil(activity);
                }
            }
        }
        return instance;
    }

    /**
     * Returns null before the first getInstance(Activity) call and after destroy.
     */
    public static NetworkUtil getInstance() {
        return instance;
    }

    /**
     * Registers on the activity's application so that later resumes drive changeCurActivity;
     * curActivity stays null until a registered activity resumes.
     */
    private NetworkUtil(Activity act) {
        act.getApplication().registerActivityLifecycleCallbacks(this);

        initHandler();
    }

    private void initHandler() {
        if (mHandler == null) {
            // Bound to the main looper so that listener callbacks, the mask and dialogs run on the
            // UI thread even though worker threads send the messages.
            mHandler = new Handler(Looper.getMainLooper()) {
                @Override
                public void handleMessage(Message msg) {
                    super.handleMessage(msg);
                    switch (msg.what) {
                        case MSG_PRE_CHECK:
                            if (getNetworkListener() != null) {
                                getNetworkListener().onPreCheck(NetworkUtil.this);
                            }
                            if (isAllowedToShowLoadingView()) {
                                showLoadingView();
                            }
                            break;
                        // Marks the check before play as done and dismisses any open settings
                        // dialog.
                        case MSG_POST_CHECK_AVALIABLE:
                            if (getNetworkListener() != null) {
                                getNetworkListener().onPostCheck(NetworkUtil.this, true);
                            }
                            bFinishedCheckBeforeGame = true;
                            closeAlertDlg();
                            if (isAllowedToShowLoadingView()) {
                                closeLoadingView();
                            }
                            break;
                        // The dialog is shown before the listener hears of the failure.
                        // bFinishedCheckBeforeGame stays unchanged, so later focus gains keep
                        // scheduling re-checks.
                        case MSG_POST_CHECK_NOT_AVALIABLE:
                            showInitFlowSettingDlg();
                            if (getNetworkListener() != null) {
                                getNetworkListener().onPostCheck(NetworkUtil.this, false);
                            }
                            if (isAllowedToShowLoadingView()) {
                                closeLoadingView();
                            }
                            break;
                    }
                }
            };
        }
    }

    public void setNetworkListener(AnalyticsListener.NetworkListener listener) {
        this.networkListener = listener;
    }

    public AnalyticsListener.NetworkListener getNetworkListener() {
        return this.networkListener;
    }

    /**
     * Only one receiver exists at a time; while the field is non-null it is taken as already
     * registered and is not registered again.
     */
    private void registerReceiver(Activity activity) {
        if (activity == null) {
            return;
        }
        
        if (!isAllowedToCheckNetwork()) {
            return;
        }
        
        if (networkBroadcastReceiver == null) {
            networkBroadcastReceiver = new NetworkBroadcastReceiver();
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            activity.registerReceiver(networkBroadcastReceiver, filter);
        }
    }

    /**
     * Nulling the field lets registerReceiver create and register a new receiver later.
     */
    private void unRegisterReceiver(Activity activity) {
        if (activity == null) {
            return;
        }
        Log.d(TAG, "unRegisterReceiver activity = " + activity);
        if (networkBroadcastReceiver != null) {
            activity.unregisterReceiver(networkBroadcastReceiver);
            networkBroadcastReceiver = null;
        }
    }

    /**
     * Tears down the singleton. Afterwards getInstance() returns null, and running check threads
     * send no handler messages because mHandler is null.
     */
    public void destroy() {
        clear();
        activities.clear();
        mHandler = null;
        instance = null;
        networkBroadcastReceiver = null;
        application = null;
    }

    /**
     * Unregisters the receiver from curActivity and removes the lifecycle callbacks from its
     * application; it needs an attached activity to do either.
     */
    public void clear() {
        if (curActivity != null) {
            if (networkBroadcastReceiver != null) {
                curActivity.unregisterReceiver(networkBroadcastReceiver);
            }
            curActivity.getApplication().unregisterActivityLifecycleCallbacks(this);
        }
    }

    /**
     * Closes the shared LockMask only while an activity is attached.
     */
    public void closeLoadingView() {
        if (curActivity == null) {
            return;
        }
        LockMask.getInstance().closeMask();
    }

    public void closeAlertDlg() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    public void showLoadingView() {
        LockMask.getInstance().showMask(curActivity, LockMask.DEFAULT_UI_2, 0);
    }

    /**
     * Opens the settings screen that matches the active network type. Mobile goes to data roaming
     * settings; wifi, any other type, and no active network go to wifi settings. The result comes
     * back to handleActivityResult under REQ_CODE_SETTING.
     */
    private void checkOnPosBtn() {
        if (curActivity == null) {
            return;
        }

        ConnectivityManager mngr = (ConnectivityManager) curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = mngr.getActiveNetworkInfo();

        Intent intent = new Intent(Settings.ACTION_WIFI_SETTINGS);

        if (info != null) {
            switch (info.getType()) {
                case ConnectivityManager.TYPE_WIFI:
                    intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
                    break;
                case ConnectivityManager.TYPE_MOBILE:
                    intent = new Intent(Settings.ACTION_DATA_ROAMING_SETTINGS);
                    break;
            }
        }
        else {
            intent = new Intent(Settings.ACTION_WIFI_SETTINGS);
        }
        

        if (intent != null) {
            curActivity.startActivityForResult(intent, REQ_CODE_SETTING);
        }
    }

    /**
     * Both dialog entry points read their strings on the calling thread and then build the dialog
     * on the UI thread; showSettingDlg differs only in its title.
     */
    public synchronized void showInitFlowSettingDlg() {

        if (curActivity == null) {
            return;
        }

        final String title = curActivity.getResources().getString(R.string.network_dlg_title1);
        final String msg = curActivity.getResources().getString(R.string.network_dlg_msg1);
        curActivity.runOnUiThread(new Runnable() {
            public void run() {
                popupNetworkSetting(true, title, msg);
            }

        });
    }

    public synchronized void showSettingDlg() {
        if (curActivity == null) {
            return;
        }

        final String title = curActivity.getResources().getString(R.string.network_dlg_title2);
        final String msg = curActivity.getResources().getString(R.string.network_dlg_msg1);
        curActivity.runOnUiThread(new Runnable() {

            public void run() {
                popupNetworkSetting(true, title, msg);
            }
        });
    }

    private void popupNetworkSetting(boolean bShowNegativeBtn, String title,
            String msg) {

        if (curActivity == null) {
            return;
        }
        // Dismisses any earlier dialog first so that mDialog tracks just the newest one.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }

        AlertDialog.Builder alert = new AlertDialog.Builder(
                curActivity, R.style.StackedAlertDialogStyle);

        LayoutInflater factory = LayoutInflater.from(curActivity);
        final View textEntryView = factory.inflate(R.layout.dlg_layout, null);

        TextView textTitle = (TextView) textEntryView.findViewById(R.id.dialog_title);
        TextView textContent = (TextView) textEntryView.findViewById(R.id.dialog_content);
        textTitle.setText(title);
        textContent.setText(msg);

        alert.setView(textEntryView);

        // Not cancelable, so the back key cannot close it and the user must pick a button.
        alert.setCancelable(false);

        alert.setPositiveButton(
                curActivity.getResources().getString(R.string.network_dlg_settings),
                new DialogInterface.OnClickListener() {

                    public void onClick(DialogInterface dialog, int whichButton) {

                        // Settings open before the dialog closes. Clearing mDialog means
                        // closeAlertDlg and the next popup find no dialog.
                        checkOnPosBtn();
                        dialog.dismiss();
                        mDialog = null;
                    }
                });

        if (bShowNegativeBtn) {
            alert.setNegativeButton(
                    curActivity.getResources().getString(R.string.network_dlg_no_thanks),
                    new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int whichButton) {

                            dialog.dismiss();
                            mDialog = null;
                        }

                    });
        }

        mDialog = alert.create();
        if (mDialog.isShowing()) {
            return;
        }
        mDialog.show();
        Log.d(TAG, "pop dialog = " + mDialog);
    }

    /**
     * Needs both an active, available network and a successful ping. The ping is skipped when
     * there is no network, and because it blocks, callers run this on worker threads.
     */
    public boolean checkNetworkAvailable() {
        return isNetworkHasSingal() && ping();
    }

    /**
     * On a new thread, sends MSG_PRE_CHECK and then exactly one result message, each only while
     * mHandler is set. bChecking covers the whole run, so focus handling does not start another
     * check meanwhile.
     */
    public synchronized void checkingWithUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Start checking with UI .....");
                bChecking = true;
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_PRE_CHECK);
                }

                bNetworkAvaliable = checkNetworkAvailable();
                if (bNetworkAvaliable == false) {
                    if (mHandler != null) {
                        mHandler.sendEmptyMessage(MSG_POST_CHECK_NOT_AVALIABLE);
                    }
                } else if (mHandler != null) {
                    mHandler.sendEmptyMessage(MSG_POST_CHECK_AVALIABLE);
                }
                bChecking = false;
            }
        }).start();
    }

    /**
     * Updates bNetworkAvaliable with no messages, dialog or listener calls.
     */
    public synchronized void checkingWithoutUI() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Log.d(TAG, "Start checking without UI .....");
                bChecking = true;

                bNetworkAvaliable = checkNetworkAvailable();

                bChecking = false;
            }
        }).start();
    }

    /**
     * Shows the pre-check state at once, then after time ms runs checkingWithUI on the UI thread,
     * which sends MSG_PRE_CHECK a second time. With the 5000 passed by handleWindowFocusChanged,
     * the real check starts five seconds after focus returns.
     */
    public synchronized void startCheckingDelay(long time) {

        if (curActivity == null) {
            return;
        }

        bChecking = true;
        if (mHandler != null) {
            mHandler.sendEmptyMessage(MSG_PRE_CHECK);
        }

        mTimer = new Timer();
        mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        // Skips the check if a finished check thread has cleared bChecking since
                        // scheduling.
                        if (bChecking) {
                            curActivity.runOnUiThread(new Runnable() {

                                @Override
                                public void run() {
                                    Log.d(TAG, "Checking when time on");
                                    checkingWithUI();
                                }

                            });
                        }
                    }
                },
                time);
    }

    /**
     * Precondition: curActivity is set. Returns true only when an active network exists and
     * reports itself available.
     */
    private boolean isNetworkHasSingal() {
        ConnectivityManager connectivityManager =
                (ConnectivityManager) curActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
        if (activeNetInfo != null && activeNetInfo.isAvailable()) {
            return true;
        }
        return false;
    }

    /**
     * Returns true only when the ping process exits with status 0. A non-zero exit, an IOException
     * while starting it, or an interruption while waiting all give false.
     */
    private boolean ping() {
        String result = null;
        try {
            String ip = System.getProperty(PING_HOST_PROPERTY, "8.8.8.8");
            Log.d(TAG, "start to ping ,ip = " + ip);
            // ping 3 packets with a 100 second deadline
            Process p = Runtime.getRuntime().exec("ping -c 3 -w 100 " + ip);
            int status = p.waitFor();

            if (status == 0) {
                result = "success";
                return true;
            } else {
                result = "failed";
            }
        }
        catch (IOException e) {
            result = "IOException";
        }
        catch (InterruptedException e) {
            result = "InterruptedException";
        }
        finally {
            Log.d(TAG, "ping result = " + result);
        }
        return false;
    }

    /**
     * After the user returns from settings, schedules a silent re-check in 5000 ms, but only when
     * the check before play had succeeded and the latest check failed, for example after a drop
     * seen by the receiver.
     */
    public void handleActivityResult(int req, int ret, Intent data) {
        if (!isAllowedToCheckNetwork()) {
            return;
        }
        
        if (req == REQ_CODE_SETTING) {
            Log.d(TAG, "------handleActivityResult---------");
            if (!bNetworkAvaliable && bFinishedCheckBeforeGame) {
                mTimer = new Timer();
                mTimer.schedule(new TimerTask() {

                    @Override
                    public void run() {
                        checkingWithoutUI();
                    }
                }, 5000);
            }
        }
    }

    /**
     * Until the check before play is done, each focus gain does one of two things. If no network
     * is known and no check is running, it cancels any pending timer and schedules a check in 5 s.
     * Otherwise it copies bNetworkAvaliable into bFinishedCheckBeforeGame. For example, if focus
     * returns while a check runs and the last result was false, the flag stays false and the next
     * focus gain tries again.
     */
    public void handleWindowFocusChanged(boolean hasFocus) {
        if (!isAllowedToCheckNetwork()) {
            return;
        }
        
        if (hasFocus) {
            Log.d(TAG, "------handleWindowFocusChanged---------");
            Log.d(TAG, "------bFinishedCheckBeforeGame---------" + bFinishedCheckBeforeGame);
            Log.d(TAG, "------bNetworkAvaliable---------" + bNetworkAvaliable);
            Log.d(TAG, "------bChecking---------" + bChecking);
            if (!bFinishedCheckBeforeGame) {
                if (!bNetworkAvaliable && !bChecking) {
                    if (mTimer != null) {
                        Log.d(TAG, "------cancel timer---------");
                        mTimer.cancel();
                        mTimer = null;
                    }
                    startCheckingDelay(5000);
                } else {
                    bFinishedCheckBeforeGame = bNetworkAvaliable;
                }
            }
        }
    }

    private class NetworkBroadcastReceiver extends BroadcastReceiver {

        /**
         * Starts true for each new receiver, so the first broadcast after registration is ignored;
         * that is the immediate delivery of the sticky connectivity broadcast.
         */
        private boolean bFirst = true;

        @Override
        public void onReceive(Context context, Intent intent) {
            if (!isAllowedToCheckNetwork()) {
                Log.d(TAG, "onReceive :give up to check network");
                return;
            }

            if (bFirst) {
                Log.d(TAG, "onReceive :first time, return...");
                bFirst = false;
                return;
            }
            Log.d(TAG, "onReceive : network changing---->context = " + context);

            Log.d(TAG, "Check when state change");
            // Before the check before play is done, a change cancels any pending delayed check and
            // runs a visible one; afterwards, changes only refresh bNetworkAvaliable silently.
            if (bFinishedCheckBeforeGame) {
                checkingWithoutUI();
            } else {
                if (mTimer != null) {
                    Log.d(TAG, "-----cancel timer------");
                    mTimer.cancel();
                    mTimer = null;
                }
                checkingWithUI();
            }
        }
    }

}
