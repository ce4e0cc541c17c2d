/*
 * Lists themes related to the one being previewed, under a header view supplied by the caller, in
 * a grid where the header fills a whole row. Theme i is shown at adapter position i + 1. Tapping a
 * theme records an analytics event, reports a download for its project code to the theme server,
 * then opens the store page for the theme's package. The server request is fire and forget: its
 * success or failure is ignored and does not delay opening the store.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.analyticscenter.AnalyticsManager;
import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.model.http.HttpHelper;
import com.midanix.keyboard.util.ImageLoader;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.Response;

public class ThemePreviewAdapter extends RecyclerView.Adapter {
    private static final String TAG ="ThemePreviewAdapter" ;
    private List<ThemeBean> mRelatedThemes;
    private Context mContext;
    private LayoutInflater mInflater;
    private View mHeader;

    /**
     * Ordinals are used as view type ids: HEADER 0, ITEM 1, FOOTER 2.
     */
    private enum Type {
        HEADER, ITEM, FOOTER
    }

    public ThemePreviewAdapter(Context context, List<ThemeBean> relatedThemes, View header) {
        this.mContext = context;
        this.mInflater = LayoutInflater.from(mContext);
        this.mRelatedThemes = relatedThemes;
        this.mHeader = header;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView downloadCount;

        public ViewHolder(View view, int viewType) {
            super(view);
            if (viewType == Type.ITEM.ordinal()) {
                image = (ImageView) view.findViewById(R.id.iv_hot);
                name = (TextView) view.findViewById(R.id.name_hot);
                downloadCount = (TextView) view.findViewById(R.id.download_times_hot);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        if (viewType == Type.ITEM.ordinal()) {
            return new ViewHolder(mInflater.inflate(R.layout.list_item_hot, viewGroup, false), viewType);
        } else if (viewType == Type.HEADER.ordinal()) {
            // The supplied header view is used directly as the cell, so it must be detached from
            // any parent.
            return new ViewHolder(mHeader, viewType);
        } else {
            return new ViewHolder(mInflater.inflate(R.layout.list_footer_hot, viewGroup, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Only theme cells are bound; the header keeps whatever content the caller put in it.
        if (getItemViewType(position) == Type.ITEM.ordinal()) {
            //Position order: 0:header,1:item,2:item
                final ThemeBean theme = mRelatedThemes.get(position - 1);
            ImageLoader.INSTANCE.display(mContext, "http://keyboard-themes.example" +theme.getCoverUrl(), ((ViewHolder) holder).image);
            ((ViewHolder) holder).name.setText(theme.getName());
            ((ViewHolder) holder).downloadCount.setText(theme.getHot());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // This event is sent on every tap, even when the project code is empty, so its
                    // name then ends with an empty or "null" suffix.
                    AnalyticsManager.getInstance(mContext).sendScreenEvent("skinCT_also_like_" + theme.getPrjCode());
                    // Without a project code the server cannot attribute the download, so the
                    // request is skipped and only an error is logged.
                    if (!TextUtils.isEmpty(theme.getPrjCode())) {
                        // Builds host + path + "?prj_code=" + code; the code is inserted as is,
                        // without URL encoding.
                        String countDownloadUrl = String.format("%s%s?%s=%s", "http://keyboard-themes.example", "/keyboard/add_downloads/", "prj_code", theme.getPrjCode());
                        Log.d(TAG,"countDownloadUrl:"+countDownloadUrl);
                        // Both callbacks are empty, so the result of the count request has no
                        // effect on the UI.
                        HttpHelper.GET.start(countDownloadUrl, new Callback() {
                            @Override
                            public void onFailure(Call call, IOException e) {
                            }

                            @Override
                            public void onResponse(Call call, Response response) throws IOException {
                            }
                        });
                    }else {
                        Log.e(TAG,"Prj_code is empty, please contact with backend!!!");
                    }
                    // Opens the store for the theme's package whether or not the count request was
                    // sent.
                    Utils.toMarket(mContext,theme.getPkgName());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // One header position plus one per related theme: 4 themes give 5 positions, 0 to 4.
        return mRelatedThemes.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        // Position 0 is the header; positions 1 to size map to list index position - 1.
        if (position == 0)
            return Type.HEADER.ordinal();
        if (position == mRelatedThemes.size() + 1)
            return Type.FOOTER.ordinal();
        return Type.ITEM.ordinal();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // Header and footer types fill the row; theme cells take one column each.
                    return getItemViewType(position) == Type.HEADER.ordinal()
                            || getItemViewType(position) == Type.FOOTER.ordinal()
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
