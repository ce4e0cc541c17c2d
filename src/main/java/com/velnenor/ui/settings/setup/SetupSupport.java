package com.velnenor.ui.settings.setup;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;
import android.text.TextUtils;

import com.velnenor.VelneNor;

/**
 * Tells the setup wizard whether this app's input-method service is enabled in the system's
 * input-method settings and whether it is the default input method.
 */
public class SetupSupport {

    public static boolean isThisKeyboardEnabled(Context context) {
        String enabled = Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ENABLED_INPUT_METHODS);
        if (TextUtils.isEmpty(enabled)) {
            return false;
        }
        for (String id : enabled.split(":")) {
            if (isThisKeyboard(context, id)) {
                return true;
            }
        }
        return false;
    }

    public static boolean isThisKeyboardSetAsDefaultIME(Context context) {
        return isThisKeyboard(context, Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.DEFAULT_INPUT_METHOD));
    }

    // An input-method id is a flattened component name, optionally followed by ";subtypes".
    private static boolean isThisKeyboard(Context context, String imeId) {
        if (TextUtils.isEmpty(imeId)) {
            return false;
        }
        ComponentName component = ComponentName.unflattenFromString(imeId.split(";")[0]);
        return new ComponentName(context, VelneNor.class).equals(component);
    }
}
