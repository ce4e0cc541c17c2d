package com.velnenor.keyboards;

/**
 * The keyboard's layout facts that the in-keyboard panels size themselves by.
 */
public abstract class AnyKeyboard {

    private static int sTopRowHeight;

    public static int getTopRowHeight() {
        return sTopRowHeight;
    }

    public static void setTopRowHeight(int height) {
        sTopRowHeight = height;
    }
}
