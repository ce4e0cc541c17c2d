/*
 * Looks up, once per inflated ad layout, the title, text, button, image, icon, privacy-icon and
 * media views named by a NativeViewBinder, and keeps them in public fields for later filling.
 * fromViewBinder is the only way to get a holder. An id below zero skips that view and leaves its
 * field null, and a view of the wrong type makes the method return a shared empty holder instead.
 */
package com.common.android.ads;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * A simple class that stores references to views so that they don't need to be
 * looked up repeatedly with findViewById
 * 用于存放原生广告在项目工程中样式种不同的UI控件
 */
public class NativeViewHolder {
    @Nullable public View mainView;

    @Nullable public TextView titleView;
    @Nullable public TextView textView;
    @Nullable public Button callToActionView;
    @Nullable public ImageView mainImageView;
    @Nullable public ImageView iconImageView;
    @Nullable public ImageView privacyInformationIconImageView;
    public RelativeLayout mediaLayout;

    /**
     * Shared by every failed lookup, with all fields null, including mainView; writing to it would
     * affect every caller that received it.
     */
    static final NativeViewHolder EMPTY_VIEW_HOLDER = new NativeViewHolder();

    private NativeViewHolder() {}

    @NonNull
    public static NativeViewHolder fromViewBinder(
            @NonNull final View view, @NonNull final NativeViewBinder viewBinder) {

        NativeViewHolder viewHolder = new NativeViewHolder();
        viewHolder.mainView = view;

        try {
                // A view whose id is not found also leaves its field null, because casting a null
                // result succeeds.
                if (viewBinder.titleId > -1)
                    viewHolder.titleView = (TextView)view.findViewById(viewBinder.titleId);
                if (viewBinder.textId > -1)
                    viewHolder.textView = (TextView)view.findViewById(viewBinder.textId);
                if (viewBinder.callToActionId > -1)
                    viewHolder.callToActionView = (Button)view.findViewById(viewBinder.callToActionId);
                if (viewBinder.mainImageId > -1)
                    viewHolder.mainImageView = (ImageView)view.findViewById(viewBinder.mainImageId);
                if (viewBinder.mediaLayoutId > -1)
                    viewHolder.mediaLayout = (RelativeLayout)view.findViewById(viewBinder.mediaLayoutId);
                if (viewBinder.iconImageId > -1)
                    viewHolder.iconImageView = (ImageView)view.findViewById(viewBinder.iconImageId);
                if (viewBinder.privacyInformationIconImageId > -1)
                    viewHolder.privacyInformationIconImageView =(ImageView)view.findViewById(viewBinder.privacyInformationIconImageId);

            return viewHolder;
        } catch (ClassCastException exception) {
            Log.e("NativeViewHolder", "Could not cast from id in ViewBinder to expected View type");
            return EMPTY_VIEW_HOLDER;
        }
    }
}
