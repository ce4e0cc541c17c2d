/*
 * Loads images into ImageViews through Glide with a shared placeholder drawable and rounded
 * corners, all through one enum instance. The overloads without a radius pass 10 and delegate.
 * display crops the image to fill the view, while displayCenterInside scales it to fit inside the
 * view without cropping.
 */
package com.midanix.keyboard.util;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.CenterInside;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

import girly.keyboard.by.ticktock.R;

public enum ImageLoader {
    INSTANCE;

    public void display(Context context, Object url, ImageView view){
       display(context,url,view,10);
    }

    /**
     * The crop runs before the rounding, so the corners are cut on the already-cropped image;
     * round is the corner radius in pixels.
     */
    public void display(Context context,Object url,ImageView imageView,int round){
        RequestOptions options = new RequestOptions()
                .centerCrop()
                .placeholder(R.drawable.img_cover_preload)
                .transform(new CenterCrop(), new RoundedCorners(round));
        Glide.with(context)
                .load(url)
                .apply(options)
                .into(imageView);
    }

    public void displayCenterInside(Context context, Object url, ImageView view){
        displayCenterInside(context,url,view,10);
    }

    /**
     * Same pipeline as display, but CenterInside keeps the whole image visible, and the corners
     * are rounded on the scaled result.
     */
    public void displayCenterInside(Context context,Object path,ImageView imageView,int round){
        RequestOptions options = new RequestOptions()
                .centerInside()
                .placeholder(R.drawable.img_cover_preload)
                .transform(new CenterInside(), new RoundedCorners(round));
        Glide.with(context)
                .load(path)
                .apply(options)
                .into(imageView);
    }

}
