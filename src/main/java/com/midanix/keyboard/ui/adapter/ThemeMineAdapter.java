/*
 * Lists the themes installed on the device with a rounded screenshot cover and a check mark on the
 * enabled one, followed by a footer cell that leads to more themes. Covers load off the main
 * thread through RxJava and are set on the main thread. Rounded bitmaps are kept in an LruCache
 * keyed by theme name. Tapping a theme enables it in the keyboard theme factory, clears the check
 * on another enabled theme, and asks the hosting activity to show a preview. The activity passed
 * in must implement OnPreviewTheme; the footer works only if it also implements OnMoreThemes.
 */
package com.midanix.keyboard.ui.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.graphics.drawable.RoundedBitmapDrawable;
import android.support.v4.util.LruCache;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.velnenor.theme.KeyboardTheme;
import com.common.android.analyticscenter.AnalyticsManager;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.util.ImageUtil;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

public class ThemeMineAdapter extends RecyclerView.Adapter {

    private final String TAG = "ThemeMineAdapter";
    private LayoutInflater inflater;
    private List<KeyboardTheme> list;
    private FragmentActivity activity;

    public ThemeMineAdapter(FragmentActivity activity, List<KeyboardTheme> list) {
        this.activity = activity;
        this.list = list;
        inflater = LayoutInflater.from(activity);
        // maxMemory() returns a long, so it is clamped to Integer.MAX_VALUE before the cast,
        // because LruCache takes an int capacity.
        final int maxMemory = (int) Math.min(Runtime.getRuntime().maxMemory(), Integer.MAX_VALUE);
        // One eighth of the heap limit, in bytes: with a 256 MB limit the cache holds about 32 MB
        // of cover bitmaps.
        final int cacheSize = maxMemory / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {

            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // The cache size will be measured in bytes rather than number of items.
                return bitmap.getByteCount();
            }
        };
    }

    private enum Type {
        NORMAL, FOOTER
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;
        ImageView check;
        TextView name;
        /**
         * Handle of the cover load running for this holder, kept so a rebind can cancel it.
         */
        Disposable coverLoad;

        public ViewHolder(View itemView) {
            super(itemView);
            cover = (ImageView) itemView.findViewById(R.id.iv_mine);
            check = (ImageView) itemView.findViewById(R.id.bg_mine);
            name = (TextView) itemView.findViewById(R.id.name_mine);
            name.getPaint().setFakeBoldText(true);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        if (viewType == Type.FOOTER.ordinal())
            return new FooterViewHolder(inflater.inflate(R.layout.list_footer_mine, parent, false));
        return new ViewHolder(inflater.inflate(R.layout.list_item_mine, parent, false));
    }

    /**
     * Shared by all rows of this adapter and written from the loader threads; entries are evicted
     * oldest first once the byte limit is passed.
     */
    LruCache<String, Bitmap> mMemoryCache;

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == Type.NORMAL.ordinal()) {
            final KeyboardTheme theme = list.get(position);
            Log.d(TAG, "position:" + position + "  ,ScreenShotResId:" + theme.getmScreenShotResId());
            ((ViewHolder) holder).name.setText(theme.getName());
            // A recycled holder may still have a load in flight for its previous theme; disposing
            // it stops that result from landing on the new row's cover.
            if (((ViewHolder) holder).coverLoad != null)
                ((ViewHolder) holder).coverLoad.dispose();
            ((ViewHolder) holder).coverLoad = Flowable.fromCallable(new Callable<RoundedBitmapDrawable>() {

                @Override
                public RoundedBitmapDrawable call() throws Exception {
                    RoundedBitmapDrawable roundedBitmapDrawable;
                    Drawable d;
                    // The cache key is the theme name, so two themes with the same name share one
                    // cached cover.
                    Bitmap bitmap = mMemoryCache.get(theme.getName().toString());
                    if (bitmap == null) {

                        // With a package context the theme's own screenshot resource is used;
                        // without one the bundled default cover is shown.
                        if (null != theme.getPackageContext()) {
                            d = ContextCompat.getDrawable(theme.getPackageContext(), theme.getmScreenShotResId());
                            roundedBitmapDrawable = ImageUtil.getRoundedBitmapDrawable(activity, d);
                            Bitmap roundCacheBitmap = Utils.drawableToBitmap(roundedBitmapDrawable);
                            // The rounded result is cached so later binds skip loading and
                            // rounding the screenshot.
                            mMemoryCache.put(theme.getName().toString(), roundCacheBitmap);

                        } else {
                            // The default cover is not cached and is rebuilt on every bind of such
                            // a row.
                            d = ContextCompat.getDrawable(activity, R.drawable.biscuit_cover);
                            roundedBitmapDrawable = ImageUtil.getRoundedBitmapDrawable(activity, d);
                        }
                    } else {
                        // A cached bitmap is wrapped again and passed once more through the
                        // rounding helper before display.
                        d = new BitmapDrawable(activity.getResources(), bitmap);
                        roundedBitmapDrawable = ImageUtil.getRoundedBitmapDrawable(activity, d);
                    }

                    return roundedBitmapDrawable;
                }
            }).subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<RoundedBitmapDrawable>() {
                        @Override
                        public void accept(RoundedBitmapDrawable d) throws Exception {
                            ((ThemeMineAdapter.ViewHolder) holder).cover.setImageDrawable(d);
                        }
                    });

            ((ViewHolder) holder).check.setVisibility(theme.isEnable() ? View.VISIBLE : View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the theme that is already enabled only opens the preview and changes
                    // nothing.
                    final boolean enable = theme.isEnable();
                    if (enable) {
                        ((OnPreviewTheme) activity).previewTheme();
                        return;
                    }
                    // Here enable is false, so the theme becomes enabled and its check is shown
                    // right away, before the rebinds run.
                    theme.setEnable(!enable);
                    ((ViewHolder) holder).check.setVisibility(enable ? View.INVISIBLE : View.VISIBLE);

                    // The loop stops at the first other enabled theme it finds, so at most one
                    // other row is unchecked and rebound.
                    for (int i = 0; i < list.size(); i++) {
                        if (i != position) {
                            //unCheck all the other items
                            if (list.get(i).isEnable()) {
                                list.get(i).setEnable(false);
                                notifyItemChanged(i);
                                break;
                            }
                        }
                    }
                    // Rebinding the tapped row refreshes its check from the updated isEnable
                    // state.
                    notifyItemChanged(position);
                    // Persists the choice through the keyboard theme factory, using the theme's
                    // id.
                    AnyApplication.getKeyboardThemeFactory(activity).setAddOnEnabled(theme.getId(), true);

                    // An analytics screen event is sent only for themes with a project code, named
                    // "skin_mine_" plus that code.
                    if (!TextUtils.isEmpty(theme.getPrjCode())) {
                        Log.d(TAG, "prjCode:" + theme.getPrjCode());
                        String gaTrackingScreen = "skin_mine_" + theme.getPrjCode();
                        AnalyticsManager.getInstance(activity).sendScreenEvent(gaTrackingScreen);
                    }
                    ((OnPreviewTheme) activity).previewTheme();
                }
            });
        } else {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The instanceof check lets a host activity without this callback ignore
                    // footer taps.
                    if (activity instanceof OnMoreThemes)
                        ((OnMoreThemes) activity).moreThemes();
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // The footer is always present, so an empty list still shows one cell, at position 0.
        return list.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // The footer position equals the list size, so for 3 themes positions 0 to 2 are themes
        // and 3 is the footer.
        if (position == list.size())
            return Type.FOOTER.ordinal();
        return Type.NORMAL.ordinal();
    }

    public interface OnMoreThemes {
        public void moreThemes();
    }

    public interface OnPreviewTheme {
        public void previewTheme();
    }
}
