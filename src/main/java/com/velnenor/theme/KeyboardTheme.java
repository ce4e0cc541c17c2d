package com.velnenor.theme;

import android.content.Context;

/**
 * A keyboard theme add-on: a keyboard-view style with a screenshot, declared in a package's
 * resources (see {@link KeyboardThemeFactory}).
 */
public class KeyboardTheme {
    private final Context mPackageContext;
    private final String mId;
    private final CharSequence mName;
    private final int mScreenShotResId;
    private final int mThemeResId;
    private final String mPrjCode;
    private final ResourceMapping mResourceMapping = new ResourceMapping();
    private long mFirstInstallTime;
    private boolean mEnable;

    public KeyboardTheme(Context packageContext, String id, CharSequence name, int screenShotResId,
                         int themeResId, String prjCode) {
        mPackageContext = packageContext;
        mId = id;
        mName = name;
        mScreenShotResId = screenShotResId;
        mThemeResId = themeResId;
        mPrjCode = prjCode;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public String getPackageName() {
        return mPackageContext.getPackageName();
    }

    public Context getPackageContext() {
        return mPackageContext;
    }

    public int getThemeResId() {
        return mThemeResId;
    }

    public ResourceMapping getResourceMapping() {
        return mResourceMapping;
    }

    public long getFirstInstallTime() {
        return mFirstInstallTime;
    }

    public void setFirstInstallTime(long firstInstallTime) {
        mFirstInstallTime = firstInstallTime;
    }

    public boolean isEnable() {
        return mEnable;
    }

    public void setEnable(boolean enable) {
        mEnable = enable;
    }

    public int getmScreenShotResId() {
        return mScreenShotResId;
    }

    public String getPrjCode() {
        return mPrjCode;
    }

    /**
     * Maps the engine's attribute ids to the ones of the package that declares the theme. The
     * themes are declared in the app's own resources, so the ids are the same.
     */
    public static class ResourceMapping {
        public int[] getRemoteStyleableArrayFromLocal(int[] localStyleableArray) {
            return localStyleableArray;
        }
    }
}
