package com.velnenor;

import android.os.Bundle;
import android.support.v13.view.inputmethod.EditorInfoCompat;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.view.inputmethod.BaseInputConnection;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputContentInfo;

import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** An editor bound to the service: its package, the MIME types it accepts, the content committed to it. */
public class EditorStub extends BaseInputConnection {
    public final List<InputContentInfo> committed = new ArrayList<>();

    public EditorStub(VelneNor ime, String packageName, String... mimeTypes) {
        super(new View(ime), false);
        EditorInfo info = new EditorInfo();
        info.packageName = packageName;
        EditorInfoCompat.setContentMimeTypes(info, mimeTypes);
        ReflectionHelpers.setField(ime, "mInputEditorInfo", info);
        ReflectionHelpers.setField(ime, "mStartedInputConnection", this);
        // FileProvider keeps the roots of an earlier test's data folder
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
    }

    @Override
    public boolean commitContent(InputContentInfo info, int flags, Bundle opts) {
        committed.add(info);
        return true;
    }
}
