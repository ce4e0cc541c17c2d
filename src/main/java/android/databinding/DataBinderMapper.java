/*
 * Maps layout ids and root-view tags to generated bindings. getDataBinder checks the tag before it
 * builds a binding, and getLayoutId turns a tag back into its layout id.
 */
package android.databinding;

import android.view.View;

import com.menny.android.velnenor.databinding.ActivityLoadingBinding;

import girly.keyboard.by.ticktock.R;

/**
 * Written as the data-binding compiler generates it: DataBindingUtil asks it for the binding of
 * a layout. The app binds one layout, activity_loading.
 */
class DataBinderMapper {
    static final int TARGET_MIN_SDK = 16;

    public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
        if (layoutId == R.layout.activity_loading) {
            // The root view must carry the tag "layout/activity_loading_0". Any other tag,
            // including null, throws instead of binding.
            if ("layout/activity_loading_0".equals(view.getTag())) {
                return new ActivityLoadingBinding(bindingComponent, view);
            }
            throw new IllegalArgumentException("The tag for activity_loading is invalid. Received: " + view.getTag());
        }
        // Any other layout id gives null.
        return null;
    }

    /**
     * No layout has several roots, so this returns null for every id.
     */
    ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
        return null;
    }

    int getLayoutId(String tag) {
        return "layout/activity_loading_0".equals(tag) ? R.layout.activity_loading : 0;
    }

    /**
     * Only BR id 0 has a name, "_all".
     */
    static String convertBrIdToString(int id) {
        return id == 0 ? "_all" : null;
    }
}
