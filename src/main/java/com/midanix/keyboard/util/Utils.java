/*
 * Static Android helpers that share no state. They check the network, show or toggle the soft
 * keyboard, open a store page, read package install data, turn drawables into bitmaps and tint
 * them, and convert dp to pixels. Others report the screen width, start the settings, theme
 * preview and theme category screens, and build the paths of the public picture folders. Each
 * method works alone, so they can be called in any order.
 */
package com.midanix.keyboard.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.ui.activity.SettingsActivity;
import com.midanix.keyboard.ui.activity.ThemeCagetoryDetailActivity;
import com.midanix.keyboard.ui.activity.ThemePreviewActivity;

public class Utils {

    /**
     * True only when there is an active network and it reports connected. A missing
     * ConnectivityManager counts as offline.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static void toggleInputMethod(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 shows the keyboard without forcing it. HIDE_NOT_ALWAYS lets the toggle hide it
        // unless it was shown with SHOW_FORCED.
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
    }

    public static void showInputMethod(Context context, View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // showSoftInput works on the focused view, so the view takes focus first. Without that,
        // the request is ignored.
        view.requestFocus();
        imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    /** Opens the store page of {@code pkg}: the market app, or the web page when there is none. */
    public static void toMarket(Context context, String pkg) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + pkg));
        // NEW_TASK is needed because the context may not be an Activity, for example the keyboard
        // service.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // If no app handles the store scheme, the same intent is pointed at the store's web
            // page. A second ActivityNotFoundException is not caught and reaches the caller.
            intent.setData(Uri.parse("https://play.google.com/store/apps/details?id=" + pkg));
            context.startActivity(intent);
        }
    }

    /** The first install time of {@code pkg}, 0 when it is not known. */
    public static long getPackageInstallTime(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException | RuntimeException e) {
            // An unknown package, or any runtime failure from the package manager, gives 0.
            return 0;
        }
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable gives back the bitmap it draws, the same object, so changing it changes
        // the drawable too.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables with no intrinsic size report -1. Clamping to 1 keeps createBitmap from
        // rejecting the size, so such a drawable becomes a 1x1 bitmap.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // This leaves the drawable's bounds set to the bitmap size.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }

    /** Opens (or brings back) the settings screen showing {@code item} under {@code title}. */
    public static void startSettingsActivity(Context context, SettingsActivity.Settings item, String title) {
        Intent intent = new Intent(context, SettingsActivity.class);
        intent.putExtra(Constants.KEY_SETTINGS_TITLE, title);
        intent.putExtra(Constants.KEY_SETTINGS_ITEM, item.name());
        // With CLEAR_TOP and SINGLE_TOP, an existing settings screen in the task is brought
        // forward with the screens above it removed, and it receives this intent through
        // onNewIntent. The item is passed as its enum constant name.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(intent);
    }

    /** Tints the drawable with the colour (the keyboard's panels colour their icons by the theme). */
    public static void setTint(Drawable drawable, int color) {
        // mutate() stops the colour filter from reaching other drawables loaded from the same
        // resource. SRC_IN keeps the icon's shape (its alpha) and replaces every pixel's colour.
        if (drawable != null)
            drawable.mutate().setColorFilter(color, PorterDuff.Mode.SRC_IN);
    }

    // theme store

    /**
     * dp to pixels with the system display metrics, so no Context is needed.
     */
    public static int dip2px(float dp) {
        // Adding 0.5 before truncation rounds positive values to the nearest pixel. For example,
        // 3dp at density 1.5 is 4.5 + 0.5 = 5, giving 5px.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }

    /**
     * The dimen's dp number (callers pass it on to dip2px).
     */
    public static float getFloatDimen(Context context, int dimenRes) {
        Resources res = context.getResources();
        // getDimension returns pixels, so dividing by density gives dp again: 24px at density 2
        // gives 12.
        return res.getDimension(dimenRes) / res.getDisplayMetrics().density;
    }

    public static int getScreenWidth(Context context) {
        // Width in pixels for the current orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenWidthDp(Activity activity) {
        return activity.getResources().getConfiguration().screenWidthDp;
    }

    /**
     * Whether the theme's package is installed; false for an empty name (bundle_id is optional).
     */
    public static boolean isThemeInstalled(Context context, String pkg) {
        // A null or empty name is never looked up.
        if (TextUtils.isEmpty(pkg)) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(pkg, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static void startThemePreview(Context context, ThemeBean theme, String event) {
        Intent intent = new Intent(context, ThemePreviewActivity.class);
        intent.putExtra(Constants.KEY_EVENT, event);
        intent.putExtra("key_theme_preview", theme);
        // No NEW_TASK flag is set here, unlike toMarket, so the context should be an Activity.
        context.startActivity(intent);
    }

    public static void startThemeCategoryDetail(Context context, String tag) {
        context.startActivity(new Intent(context, ThemeCagetoryDetailActivity.class).putExtra("key_theme_category", tag));
    }

    // the folders the feedback screen's picture chooser lists

    public static String getCameraDir() {
        // Only builds the path under the public DCIM folder; it does not check that the folder
        // exists.
        return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM) + "/Camera";
    }

    public static String getDcimScreenshotsDir() {
        return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_DCIM) + "/Screenshots";
    }

    public static String getPicturesScreenshotsDir() {
        return android.os.Environment.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES) + "/Screenshots";
    }
}
