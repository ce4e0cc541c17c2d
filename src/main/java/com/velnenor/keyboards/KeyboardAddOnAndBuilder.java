/*
 * Unchanging record of one keyboard entry: id, display name, description, and whether it counts as
 * enabled when no preference is stored. KeyboardFactory builds these from XML.
 */
package com.velnenor.keyboards;

/**
 * A keyboard (language) add-on declared in res/xml/keyboards.xml.
 */
public class KeyboardAddOnAndBuilder {
    private final String mId;
    private final CharSequence mName;
    private final CharSequence mDescription;
    private final boolean mDefaultEnabled;

    public KeyboardAddOnAndBuilder(String id, CharSequence name, CharSequence description, boolean defaultEnabled) {
        mId = id;
        mName = name;
        mDescription = description;
        mDefaultEnabled = defaultEnabled;
    }

    public String getId() {
        return mId;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getDescription() {
        return mDescription;
    }

    /**
     * Package-private: KeyboardFactory.isAddOnEnabled uses it as the fallback when nothing is
     * stored.
     */
    boolean getKeyboardDefaultEnabled() {
        return mDefaultEnabled;
    }
}
