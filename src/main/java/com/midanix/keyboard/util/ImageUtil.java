package com.midanix.keyboard.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.graphics.drawable.RoundedBitmapDrawableFactory;

/**
 * Builds anti-aliased rounded-corner drawables from either a resource id or an existing Drawable.
 * Each source is flattened to a Bitmap by Utils.drawableToBitmap before
 * RoundedBitmapDrawableFactory wraps it, and the overloads without a radius use 10.
 */
public class ImageUtil {

    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context,int id){
        return getRoundedBitmapDrawable(context,id,10);
    }

    /**
     * The resource is loaded with ContextCompat, converted to a bitmap and wrapped. Anti-aliasing
     * smooths the curved edges, and round is passed to setCornerRadius as the radius in pixels.
     */
    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context,int id, int round){
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), Utils.drawableToBitmap(ContextCompat.getDrawable(context,id)));
        roundedBitmapDrawable.getPaint().setAntiAlias(true);
        roundedBitmapDrawable.setCornerRadius(round);
        return roundedBitmapDrawable;
    }

    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context, Drawable drawable){
        return getRoundedBitmapDrawable(context,drawable,10);
    }

    /**
     * Same as the resource-id version, but for a drawable the caller already holds.
     */
    public static RoundedBitmapDrawable getRoundedBitmapDrawable(Context context,Drawable drawable,int round){
        RoundedBitmapDrawable roundedBitmapDrawable = RoundedBitmapDrawableFactory.create(context.getResources(), Utils.drawableToBitmap(drawable));
        roundedBitmapDrawable.getPaint().setAntiAlias(true);
        roundedBitmapDrawable.setCornerRadius(round);
        return roundedBitmapDrawable;
    }
}
