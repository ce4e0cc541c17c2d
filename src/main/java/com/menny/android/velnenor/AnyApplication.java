package com.menny.android.velnenor;

import android.app.Application;
import android.content.Context;

import com.velnenor.keyboards.KeyboardFactory;
import com.velnenor.prefs.KeyboardConfig;
import com.velnenor.theme.KeyboardThemeFactory;

/**
 * The application: holds the keyboard engine's config and add-on factories, made once per
 * application context.
 */
public class AnyApplication extends Application {
    private static Context sAppContext;
    private static KeyboardConfig sConfig;
    private static KeyboardThemeFactory sKeyboardThemeFactory;
    private static KeyboardFactory sKeyboardFactory;

    @Override
    public void onCreate() {
        super.onCreate();
        init(this);
    }

    /** (Re)makes the engine's objects when the application context is a new one. */
    private static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (app != sAppContext) {
            sAppContext = app;
            sConfig = new KeyboardConfig(app);
            sKeyboardThemeFactory = new KeyboardThemeFactory(app);
            sKeyboardFactory = new KeyboardFactory(app);
        }
    }

    public static KeyboardConfig getConfig() {
        return sConfig;
    }

    public static KeyboardThemeFactory getKeyboardThemeFactory(Context context) {
        init(context);
        return sKeyboardThemeFactory;
    }

    public static KeyboardFactory getKeyboardFactory(Context context) {
        init(context);
        return sKeyboardFactory;
    }

    /** The keyboard's font size, as last set (the default until then). */
    public static int initDefaultSize() {
        return sConfig.getFontSize();
    }
}
