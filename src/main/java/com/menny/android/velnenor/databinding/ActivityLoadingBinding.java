/*
 * Binds the activity_loading layout: it builds the binding from the inflated root and exposes the
 * VideoView, with no variables or observable fields to update.
 */
package com.menny.android.velnenor.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import girly.keyboard.by.ticktock.R;

/**
 * Written as the data-binding compiler generates it for layout activity_loading: a RelativeLayout
 * root holding the VideoView videoView, with no variables.
 */
public class ActivityLoadingBinding extends ViewDataBinding {
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // videoView goes to slot 1 of the bindings array; slot 0 is the root.
        sViewsWithIds.put(R.id.videoView, 1);
    }

    private final RelativeLayout mboundView0;
    public final VideoView videoView;

    public ActivityLoadingBinding(DataBindingComponent bindingComponent, View root) {
        // Zero local observable fields, so onFieldChange never has anything to track.
        super(bindingComponent, root, 0);
        final Object[] bindings = mapBindings(bindingComponent, root, 2, null, sViewsWithIds);
        this.mboundView0 = (RelativeLayout) bindings[0];
        // Clears the root's layout tag once the views are mapped.
        this.mboundView0.setTag(null);
        this.videoView = (VideoView) bindings[1];
        // Ties this binding to the root view so the binding can be found from that view.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        return false;
    }

    @Override
    public boolean setVariable(int variableId, Object variable) {
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
    }
}
