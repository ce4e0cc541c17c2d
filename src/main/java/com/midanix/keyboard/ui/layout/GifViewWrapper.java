/*
 * Shows and hides a GIF picker panel inside a keyboard container and fills it with tabbed GIF
 * lists. switchGif toggles the panel: opening inflates the layout, builds one tab per title and
 * slides the panel up, while closing slides it down and tears it down through destroyView; the
 * Callback is told whether the panel ends up visible. Each tab gets a fresh GifAdapter, but all
 * adapters share mGifMap, so items loaded for a title stay until the panel is next inflated. The
 * recent tab lists files from the cache's gifs folder, other tabs page Giphy trending or search
 * results, and picking a remote GIF downloads it into that folder before committing it.
 */
package com.midanix.keyboard.ui.layout;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velnenor.VelneNor;
import com.velnenor.Callback;
import com.velnenor.keyboards.AnyKeyboard;
import com.velnenor.keyboards.views.AnyKeyboardViewBase;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.common.android.analyticscenter.AnalyticsManager;
import com.giphy.sdk.core.models.Media;
import com.giphy.sdk.core.models.enums.MediaType;
import com.giphy.sdk.core.network.api.CompletionHandler;
import com.giphy.sdk.core.network.api.GPHApi;
import com.giphy.sdk.core.network.api.GPHApiClient;
import com.giphy.sdk.core.network.response.ListMediaResponse;
import com.menny.android.velnenor.AnyApplication;
import com.midanix.keyboard.util.GifUtil;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class GifViewWrapper {

    /**
     * Kept from the last switchGif call and told, after each open or close, whether the panel is
     * showing.
     */
    private Callback mCallback;
    private View mGifContainer;
    private RecyclerView mGifRecyclerView;
    private GifAdapter mGifAdapter;
    private GifImageView mGifLoading;
    private LinearLayout mGifTabContainer;
    private Drawable mBackground;
    /**
     * Id of the enabled theme when the panel was last built; a different id forces a rebuild so
     * the new background is used.
     */
    private CharSequence mCurrentThemeId;

    /**
     * Index into mGifTitles of the selected tab; it starts at 1 and survives closing the panel, so
     * the title list in use must have more entries than this index.
     */
    private int mCurrentGifTab = 1;
    private VelneNor mIme;
    private String[] mGifTitles;
    /**
     * Title to loaded items: File for the recent title and Media for the others, kept as raw lists
     * so each adapter casts by its own tab kind.
     */
    private HashMap<String, List> mGifMap;
    /**
     * Created by the first GifAdapter that loads and shared by all later ones.
     */
    private GPHApi client;
    private int normalColor;
    private int checkColor;

    public GifViewWrapper(VelneNor anyKeyboard) {
        this.mIme = anyKeyboard;
    }

    /**
     * Because checkThemeChanged runs first and may destroy the view, a theme change while the
     * panel is open makes this call open a rebuilt panel instead of closing it.
     */
    public void switchGif(ViewGroup container, AnyKeyboardViewBase keyboardViewBase, Callback callback) {
        mCallback = callback;
        checkThemeChanged();
        if (mGifContainer == null) {
            initGif(container, keyboardViewBase);
            showGif();
            // Reports true at once; showGif's animation listener reports again when the slide
            // ends.
            mCallback.onComplete(true);
        } else {
            closeGif(true);
        }
    }

    private void checkThemeChanged() {
        // Without an enabled theme add-on the current panel is kept as is.
        if (AnyApplication.getKeyboardThemeFactory(mIme).getEnabledAddOn() == null) return;
        if (mCurrentThemeId != AnyApplication.getKeyboardThemeFactory(mIme).getEnabledAddOn().getId()) {
            // destroyView also drops mBackground, so the next initGif reads the background of the
            // new theme.
            destroyView();
            mCurrentThemeId = AnyApplication.getKeyboardThemeFactory(mIme).getEnabledAddOn().getId();
        }
    }

    private void initGif(ViewGroup container, AnyKeyboardViewBase keyboardViewBase) {
        if (mGifContainer == null) {
            // Inflated with no parent, so container.addView below gives it the container's default
            // layout params.
            mGifContainer = LayoutInflater.from(mIme).inflate(R.layout.layout_gif, null);
            mGifRecyclerView = (RecyclerView) mGifContainer.findViewById(R.id.gif_recycler_view);
            mGifLoading = (GifImageView) mGifContainer.findViewById(R.id.gif_loading);
            mGifTabContainer = (LinearLayout) mGifContainer.findViewById(R.id.gif_tab_container);
        }

        setBackground(keyboardViewBase);
        setLayoutParams();

        container.addView(mGifContainer);
        // Kept invisible until showGif's animation starts, so it does not show in place before
        // sliding in.
        mGifContainer.setVisibility(View.INVISIBLE);

        // Must run before setGifTab, which builds the tabs from the mGifTitles loaded here.
        setRecyclerView();

        setGifTab(keyboardViewBase);

    }

    private void setLayoutParams() {
        LinearLayout.LayoutParams layoutParams = new LinearLayout
                .LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, AnyKeyboard.getTopRowHeight());
        View viewGap = mGifContainer.findViewById(R.id.view_gap);
        viewGap.setLayoutParams(layoutParams);
    }

    private void setBackground(AnyKeyboardViewBase keyboardViewBase) {
        // Cached until destroyView; the board background is copied through its ConstantState
        // because one Drawable instance can be hosted by only one view at a time.
        if (mBackground == null) {
            if (keyboardViewBase.getSettingBackground() == null) {
                mBackground = keyboardViewBase.getBoardBackground().getConstantState().newDrawable();
            } else {
                mBackground = keyboardViewBase.getSettingBackground();
            }
        }
        mGifContainer.findViewById(R.id.gif_panel).setBackground(mBackground.getConstantState().newDrawable());
    }

    private void setRecyclerView() {
        // Rebuilt on every inflate, so each opening starts with empty lists and loads again.
        mGifMap = new HashMap<>();
        mGifTitles = GifUtil.readGifTags(mIme);
        // Two or fewer stored tags fall back to the built-in title array.
        if (mGifTitles.length <= 2) {
            mGifTitles = mIme.getResources().getStringArray(R.array.gif_array);
        }

        for (String title : mGifTitles) {
            if (title.equals(mIme.getString(R.string.gif_title_recent))) {
                mGifMap.put(title, new ArrayList<File>());
            } else {
                mGifMap.put(title, new ArrayList<Media>());
            }
        }
        // With horizontal orientation the span count is the number of rows, so GIFs fill two rows
        // and scroll sideways.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mIme, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        mGifRecyclerView.setLayoutManager(gridLayoutManager);

        mGifAdapter = new GifAdapter(mGifTitles[mCurrentGifTab]);
        mGifRecyclerView.setAdapter(mGifAdapter);
    }

    private void setGifTab(AnyKeyboardViewBase keyboardViewBase) {
        // If the view reports 0, unselected tabs fall back to white and the selected tab to white
        // at alpha 130 of 255.
        normalColor = keyboardViewBase.getSettingContentCheckColor();
        checkColor = keyboardViewBase.getSettingContentNormalColor();
        if (normalColor == 0) {
            normalColor = Color.WHITE;
            checkColor = Color.argb(130, 255, 255, 255);
        }
        for (int i = 0; i < mGifTitles.length; i++) {
            TextView textView = new TextView(mIme);
            textView.setText(mGifTitles[i]);
            textView.setTextColor(i == mCurrentGifTab ? checkColor : normalColor);
            final int index = i;
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (index != mCurrentGifTab) {
                        // Tabs are found by child index, which relies on tab i being child i of
                        // mGifTabContainer.
                        TextView currentTab = (TextView) mGifTabContainer.getChildAt(mCurrentGifTab);
                        TextView nextTab = (TextView) mGifTabContainer.getChildAt(index);

                        currentTab.setTextColor(normalColor);
                        nextTab.setTextColor(checkColor);
                        mCurrentGifTab = index;

                        // A new adapter for the tapped title; if that title already has items in
                        // mGifMap they show at once and paging resumes from their count.
                        mGifAdapter = new GifAdapter(mGifTitles[index]);
                        mGifRecyclerView.setAdapter(mGifAdapter);
                    }
                }
            });
            textView.setGravity(Gravity.CENTER_VERTICAL);
            mGifTabContainer.addView(textView);
            // Read after addView, because only then does the TextView carry LinearLayout params;
            // the margins are 16 pixels left and right.
            LinearLayout.LayoutParams params = ((LinearLayout.LayoutParams) textView.getLayoutParams());
            params.setMargins(16, 0, 16, 0);
        }
    }

    private void showGif() {
        GifUtil.requestGifTags(mIme);

        if (mGifContainer == null) {
            // prevent null exception
            return;
        }
        // keyboard event of gif button
        AnalyticsManager.getInstance(mIme).sendScreenEvent("GIF_button");

        // Slides the panel from 800 pixels below up to its place over 150 ms; the start callback
        // makes it visible.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0, 800f, 0f);
        translateAnimation.setDuration(150);
        translateAnimation.setInterpolator(new AccelerateInterpolator());
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                if (mGifContainer != null) {
                    mGifContainer.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (mCallback != null && mGifContainer != null) {
                    // Reports whether the panel is showing once the slide ends; skipped if
                    // destroyView ran during the slide.
                    mCallback.onComplete(mGifContainer.getVisibility() == View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mGifContainer.startAnimation(translateAnimation);

    }

    /**
     * Returns false when there is no panel and true otherwise; with animation, teardown and the
     * callback wait for the slide to end.
     */
    public boolean closeGif(boolean animation) {
        if (mGifContainer == null) {
            return false;
        } else {
            if (animation) {
                hideGif();
            } else {
                destroyView();
                if (mCallback != null) {
                    // destroyView has just cleared mGifContainer, so this reports false.
                    mCallback.onComplete(mGifContainer != null);
                }
            }
            return true;
        }
    }

    private void hideGif() {
        if (mGifContainer == null) {
            return;
        }

        // Mirror of the opening slide: 800 pixels down over 150 ms, then teardown.
        TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, 0f, 800f);
        translateAnimation.setDuration(150);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                destroyView();
                if (mCallback != null) {
                    mCallback.onComplete(mGifContainer != null);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        mGifContainer.startAnimation(translateAnimation);
    }

    /**
     * Hides, detaches and forgets the panel and its background so the next open rebuilds both; the
     * callback is not told.
     */
    public void destroyView() {
        if (mGifContainer != null) {
            mGifContainer.setVisibility(View.GONE);
            if (mGifContainer.getParent() != null) {
                ((ViewGroup) mGifContainer.getParent()).removeView(mGifContainer);
            }
            mGifContainer = null;
        }
        mBackground = null;
    }

    static class GifViewHolder extends RecyclerView.ViewHolder {

        public GifViewHolder(View itemView) {
            super(itemView);
        }
    }

    class GifAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private LayoutInflater inflater;
        private String title;
        private int limit = 20;
        /**
         * Number of items already in the list, which is where the next page starts.
         */
        private int offset;
        /**
         * Total available for the query, from the latest response's pagination; paging stops once
         * offset reaches it.
         */
        private int totalCount;
        private boolean isGifRecent;
        /**
         * Set while a page request is in flight, so binding the last item does not start a second
         * one.
         */
        private boolean isLoading;

        public GifAdapter(String title) {
            inflater = LayoutInflater.from(mIme);
            this.title = title;
            isGifRecent = title.equals(mIme.getString(R.string.gif_title_recent));
            // A title loaded earlier in this panel keeps its items, so only an empty list triggers
            // a first load.
            offset = mGifMap.get(title).size();
            if (offset == 0) {
                loadGif();
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = inflater.inflate(R.layout.item_gif, parent, false);
            return new GifViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final Object gif = mGifMap.get(title).get(position);
            if (isGifRecent) {
                // Recent items are local files decoded directly; if decoding fails the stack trace
                // is printed and the item gets no click handler.
                final File recentGif = (File) gif;
                try {
                    ((GifImageView) holder.itemView).setImageDrawable(new GifDrawable(recentGif));
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // keyboard event of to click gif
                            AnalyticsManager.getInstance(mIme).sendScreenEvent("GIF_image");

                            GifUtil.commit(mIme, recentGif);
                        }
                    });
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                final Media media = (Media) gif;
                final String url = media.getImages().getFixedHeight().getGifUrl();
                Log.d("Quill", "tag:" + title + ", position:" + position + ", list.size:" + mGifMap.get(title).size()
                        + ", offset:" + offset + ", totalCount:" + totalCount + ", " + " url:" + url);
                // DiskCacheStrategy.ALL keeps the downloaded source on disk as well as the decoded
                // result.
                RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.gif_load_state).diskCacheStrategy(DiskCacheStrategy.ALL);
                Glide.with(mIme).load(url).apply(requestOptions).into((GifImageView) holder.itemView);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // keyboard event of click gif
                        AnalyticsManager.getInstance(mIme).sendScreenEvent("GIF_image");
                        // Download and copy run on a background task; the media id names the
                        // cached file.
                        new getGifCacheTask().execute(url, media.getId());
                    }
                });
                Log.d("Quill", "tag:" + title + ", position:" + position + ",    url:" + url);
                // Paging trigger: after the first page offset is 20, so binding position 19 with
                // totalCount 500 requests items 20 to 39.
                if (position == mGifMap.get(title).size() - 1 && offset < totalCount && !isLoading) {
                    loadGif();
                }
            }
        }

        @Override
        public int getItemCount() {
            int count = mGifMap.get(title).size();
            // Side effect: the loading spinner shows only while a non-recent tab has no items; an
            // empty recent tab shows nothing.
            mGifLoading.setVisibility((count == 0 && !isGifRecent ? View.VISIBLE:View.INVISIBLE));
            return count;
        }

        private void loadGif() {
            Log.d("Quill", "Load Gif: " + title);
            // Offline, only the recent tab loads, since it reads local files.
            if (!Utils.isNetworkAvailable(mIme) && !isGifRecent) return;
            if (client == null) {
                client = new GPHApiClient(GifUtil.getGiphyKey(mIme));
            }

            // The title picks the source: recent reads files, trending asks for trending GIFs, and
            // any other title is used as the search text.
            if (title.equals(mIme.getString(R.string.gif_title_recent))) {
                loadRecentGif();
            } else if (title.equals(mIme.getString(R.string.gif_title_trending))) {
                loadTrendingGif();
            } else {
                loadSearchGif();
            }
        }

        private void loadRecentGif() {
            // listFiles returns null when the gifs folder does not exist yet, leaving the list
            // empty; it is filled from the constructor before the adapter is attached, so no
            // notify call is made.
            File[] files = new File(mIme.getCacheDir(), "gifs").listFiles(new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.endsWith(".gif");
                }
            });
            if (files != null) {
                for (File f : files) {
                    mGifMap.get(title).add(f);
                }
            }
        }
        private void loadTrendingGif() {
            // Set before the request and cleared in the callback whatever the result; a null
            // result or an error adds nothing.
            isLoading = true;
         client.trending(MediaType.gif, limit, offset, null, new CompletionHandler<ListMediaResponse>() {
                @Override
                public void onComplete(ListMediaResponse result, Throwable e) {
                    isLoading = false;
                    if (result != null) {
                        if (result.getData() != null) {
                            totalCount = result.getPagination().getTotalCount();
                            for (Media media : result.getData()) {
                                Log.v("giphy", media.getId());
                                mGifMap.get(title).add(media);
                            }
                            // Notified at the old offset before advancing it: with offset 20 and a
                            // page of 20, items 20 to 39 are inserted and offset becomes 40.
                            GifAdapter.this.notifyItemRangeInserted(offset, result.getPagination().getCount());
                            offset += result.getPagination().getCount();

                            Log.d("Quill", "tag:" + title + ", offset:" + offset + ", loadGif total count:" + result.getPagination().getTotalCount());
                        } else {
                            Log.d("giphy error", "No results found");
                        }
                    }
                }
            });
        }

        private void loadSearchGif() {

            // Same paging as trending, with the tab title as the search text.
            isLoading = true;
            client.search(title, MediaType.gif, limit, offset, null, null, new CompletionHandler<ListMediaResponse>() {
                @Override
                public void onComplete(ListMediaResponse result, Throwable e) {
                    isLoading = false;
                    if (result != null) {
                        if (result.getData() != null) {
                            totalCount = result.getPagination().getTotalCount();
                            for (Media media : result.getData()) {
                                Log.v("giphy", media.getId());
                                mGifMap.get(title).add(media);
                            }
                            GifAdapter.this.notifyItemRangeInserted(offset, result.getPagination().getCount());
                            offset += result.getPagination().getCount();

                            Log.d("Quill", "tag:" + title + ", offset:" + offset + ", loadGif total count:" + result.getPagination().getTotalCount());
                        } else {
                            Log.d("giphy error", "No results found");
                        }
                    }
                }
            });
        }
    }

    /**
     * Turns a picked remote GIF into a file in the gifs cache folder, which is what the recent tab
     * lists, and commits it.
     */
    private class getGifCacheTask extends AsyncTask<String, Void, File> {

        @Override
        protected File doInBackground(String... params) {
            String url = params[0];
            String tag = params[1];
            File file;
            try {
                // Integer.MIN_VALUE for both sizes is Glide's original-size value; get() blocks,
                // so this must stay off the main thread.
                file = Glide.with(mIme).load(url).downloadOnly(Integer.MIN_VALUE, Integer.MIN_VALUE).get();
                File dir = new File(mIme.getCacheDir(), "gifs");
                if (!dir.exists()) dir.mkdirs();
                // Named by media id, so picking the same GIF again writes to the same file name.
                File gif = new File(dir, tag + ".gif");
                GifUtil.copyGif(file, gif);
                file = gif;
            } catch (Exception e) {
                // Any failure yields null, which onPostExecute ignores.
                return null;
            }
            return file;
        }

        @Override
        protected void onPostExecute(File file) {
            if (file == null) return;
            GifUtil.commit(mIme, file);
        }
    }

}
