/*
 * Blocks touches by showing a full-screen PopupWindow over the current activity's decor view,
 * keeping one inflated popup per layout id. A single shared instance tracks created activities
 * through Application lifecycle callbacks and moves its current activity on resume, but only to
 * activities already tracked. showMask must run before closeMask, which does nothing until an
 * activity and mask exist. Showing and dismissing are posted to the decor view, so they run later
 * on that view's UI thread.
 */
package com.common.android.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.common.android.internal.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LockMask implements Application.ActivityLifecycleCallbacks {
    // 默认R.layout.layout_lock_mask_default1，布局文件必须是全屏，撑满父布局
    public static final int DEFAULT_UI_1 = -1000;

    // 默认R.layout.layout_lock_mask_default2，布局文件必须是全屏，撑满父布局
    public static final int DEFAULT_UI_2 = -999;

    private static final String TAG = "LockMask";

    /**
     * Created lazily by getInstance and set back to null by destroy.
     */
    private static LockMask instance;
    /**
     * Activity whose window hosts the mask; showMask replaces it only when it is null or
     * finishing, and onActivityResumed replaces it only with a tracked activity.
     */
    private Activity activity;
    private WindowManager mWindowManager;
    private PopupWindow mask;
    private List<Activity> activities = new ArrayList<>();
    /**
     * Keeps showMask from registering the lifecycle callbacks more than once; release resets it.
     */
    private boolean  bRegistedActivityLifecycleCallbacks = false;

    /**
     * Key of the current mask in maskMap; -1 matches no entry, so getCurMask returns null before
     * the first showMask.
     */
    private int curLayoutId = -1;
    private Map<Integer, PopupWindow> maskMap;

    private LockMask() {maskMap = new HashMap<>();}

    public static LockMask getInstance() {
        if (null == instance) {
            synchronized (LockMask.class) {
                if (null == instance) {
                    instance = new LockMask();
                }
            }
        }

        return instance;
    }

    /**
     * Null and already-listed activities are ignored, so each activity appears at most once.
     */
    public void registerActivity(Activity activity) {
        if (activity == null) {return;}

        if (null != activities) {
            if (activities.contains(activity)) {
                // already registered
            } else {
                Log.d(TAG, "+++register activity = " + activity);
                activities.add(activity);
            }
        }
    }

    public void unregisterActivity(Activity activity) {
        if (activity == null) {return;}

        if (!activities.isEmpty() && activities.contains(activity)) {
            Log.d(TAG, "---unregister activity = " + activity);
            activities.remove(activity);
        }
    }

    private PopupWindow getCurMask() {
        Log.d(TAG, "mask count = " + maskMap.size());

        return maskMap.get(curLayoutId);
    }

    public Activity getCurActivity() { return activity; }

    /**
     * An activity that was never registered is ignored, so the previous current activity stays in
     * place.
     */
    private void changeCurActivity(Activity activity) {
        if (this.activity == activity) {
            return;
        }

        if (!activities.isEmpty() && activities.contains(activity)) {
            this.activity = activity;
            Log.d(TAG, "current activity = " + this.activity);
        }
    }

    /**
     * Only the sign of dimAlpha matters: a positive value gives a grey background at alpha 153 of
     * 255, anything else gives a transparent one.
     */
    public void showMask(@NonNull Activity activity, @NonNull int curLayoutId, int dimAlpha) {
        if (activity == null || !(activity instanceof Activity)) {return;}

        // Masks cached for the old activity were inflated from it, so the cache is emptied when a
        // new activity is adopted.
        if (this.activity == null || this.activity.isFinishing()) {
            this.activity = activity;
            registerActivity(this.activity);

            if (maskMap != null) {
                if (!maskMap.isEmpty()) {maskMap.clear();}       // 释放资源
            } else {
                maskMap = new HashMap<>();
            }
        }

        if (!bRegistedActivityLifecycleCallbacks) {
            bRegistedActivityLifecycleCallbacks = true;
            this.activity.getApplication().registerActivityLifecycleCallbacks(this);     // 监听activity声明周期变化
        }

        // Read before curLayoutId changes, so the posted task can tell whether a different mask
        // was showing.
        final PopupWindow prevMask = getCurMask();
        if (curLayoutId == DEFAULT_UI_1) {
            this.curLayoutId = R.layout.layout_lock_mask_default1;
        } else if (curLayoutId == DEFAULT_UI_2) {
            this.curLayoutId = R.layout.layout_lock_mask_default2;
        } else {
            this.curLayoutId = curLayoutId;
        }

        // Inflation happens only on a cache miss; calling again with the same layout reuses the
        // cached popup.
        if (getCurMask() == null) {
            View contentView = LayoutInflater.from(this.activity).inflate(this.curLayoutId, null);

            PopupWindow mask = new PopupWindow(contentView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            WindowManager windowManager = (WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getMetrics(dm);
            // Replaces the MATCH_PARENT size with the display's pixel size.
            mask.setWidth(dm.widthPixels);
            mask.setHeight(dm.heightPixels);

            Drawable drawable = dimAlpha > 0 ? new ColorDrawable(0xFF333333) : new ColorDrawable();
            if (dimAlpha > 0) {drawable.setAlpha(153);}
            mask.setBackgroundDrawable(drawable);
            mask.setOutsideTouchable(false);
            mask.setTouchable(true);

            maskMap.put(this.curLayoutId, mask);
        }
        // The task calls getCurMask when it runs, so if a later showMask changed the layout first,
        // the newer mask is the one shown.
        this.activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                // Showing the same layout twice dismisses nothing and skips showAtLocation,
                // because the popup is already showing.
                if (prevMask != null && prevMask != getCurMask()) {prevMask.dismiss();}
                if (!getCurMask().isShowing()) {
                    getCurMask().showAtLocation(LockMask.this.activity.getWindow().getDecorView(), Gravity.NO_GRAVITY, 0, 0);
                }
            }
        });   // 默认偏移定位(0,0)
    }

    /**
     * Only the current layout's mask is dismissed; other cached masks are left as they are.
     */
    public void closeMask() {
        if (activity == null || getCurMask() == null) {return;}

        activity.getWindow().getDecorView().post(new Runnable() {
            @Override
            public void run() {
                if (getCurMask() != null) {
                    getCurMask().dismiss();
                }
            }
        });
    }

    /**
     * The activity list is kept; only the callbacks, the current activity and the mask cache are
     * dropped.
     */
    public void release() {
        if (activity != null) {
            activity.getApplication().unregisterActivityLifecycleCallbacks(this);
            bRegistedActivityLifecycleCallbacks = false;
            activity = null;
        }

        maskMap.clear();
        // With activity also null, the next showMask adopts its activity and builds a new map.
        maskMap = null;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        registerActivity(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {

    }

    @Override
    public void onActivityResumed(Activity activity) {
        changeCurActivity(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

    }

    @Override
    public void onActivityStopped(Activity activity) {

    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // The current activity is not cleared here; showMask replaces it once it reports
        // isFinishing.
        unregisterActivity(activity);
    }

    /**
     * Cleanup runs only when an activity is set, but instance is always cleared, so the next
     * getInstance builds a fresh object.
     */
    public static void destroy() {
        if (instance != null && instance.activity != null) {     // 释放全局静态变量instance
            instance.activity.getApplication().unregisterActivityLifecycleCallbacks(instance);

            if (instance.activities != null) {
                instance.activities.clear();
                instance.activities = null;
            }

            if (instance.maskMap != null) {
                instance.maskMap.clear();
                instance.maskMap = null;
            }

            instance.activity = null;
        }
        instance = null;
    }
}
