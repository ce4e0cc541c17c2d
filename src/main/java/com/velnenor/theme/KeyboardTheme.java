/*
 * Holds one keyboard theme as read from a package's XML: the id, display name, screenshot and
 * style resource ids, and project code. It also keeps the package context that declared it and two
 * mutable fields that are set after construction. The nested ResourceMapping lets styleable arrays
 * built from the engine's own attribute ids be read against that package's resources.
 */
package com.velnenor.theme;

import android.content.Context;
import android.content.res.Resources;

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
    private final ResourceMapping mResourceMapping;
    /**
     * Stays 0 until setFirstInstallTime is called.
     */
    private long mFirstInstallTime;
    /**
     * Written by KeyboardThemeFactory.markEnabled, which sets it on exactly one theme of the list
     * it builds, or on none when that list is empty.
     */
    private boolean mEnable;

    public KeyboardTheme(Context packageContext, String id, CharSequence name, int screenShotResId,
                         int themeResId, String prjCode) {
        // A mapping with no remote context, so getRemoteStyleableArrayFromLocal hands back its
        // input unchanged; the factory uses such a mapping for the app's own themes.
        this(packageContext, id, name, screenShotResId, themeResId, prjCode, new ResourceMapping(null, null));
    }

    public KeyboardTheme(Context packageContext, String id, CharSequence name, int screenShotResId,
                         int themeResId, String prjCode, ResourceMapping resourceMapping) {
        mPackageContext = packageContext;
        mResourceMapping = resourceMapping;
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
     * Maps the engine's attribute ids to the ones of the package that declares the theme: each
     * attribute to the package's attribute of the same name; android: attributes keep their ids.
     * The app's own themes (no remote package) keep the ids as they are.
     */
    public static class ResourceMapping {
        private final Context mLocal;
        private final Context mRemote;

        public ResourceMapping(Context local, Context remote) {
            mLocal = local;
            mRemote = remote;
        }

        public int[] getRemoteStyleableArrayFromLocal(int[] localStyleableArray) {
            // Returns the caller's own array, not a copy.
            if (mRemote == null) return localStyleableArray;
            Resources local = mLocal.getResources();
            int[] remote = new int[localStyleableArray.length];
            for (int i = 0; i < remote.length; i++) {
                int id = localStyleableArray[i];
                // The entry name of each local id is looked up as an attr in the remote package,
                // so ids are matched by name, not by value. Resources.getIdentifier gives 0 when
                // that package declares no such attribute, so the result can hold zeros at those
                // positions.
                remote[i] = "android".equals(local.getResourcePackageName(id)) ? id
                        : mRemote.getResources().getIdentifier(local.getResourceEntryName(id), "attr", mRemote.getPackageName());
            }
            return remote;
        }
    }
}
