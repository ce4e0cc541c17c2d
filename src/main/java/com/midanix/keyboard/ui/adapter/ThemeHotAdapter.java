/*
 * Shows downloadable themes in a paged grid, with a footer cell that also drives loading the next
 * page. The caller owns the list and the OnLoad callback. getItemCount and getItemViewType put the
 * footer just after the last theme while more pages may exist. Binding that footer (it scrolls
 * into view) calls OnLoad.load(), which is expected to append themes and notify the adapter. The
 * caller calls setNoMore(true) once the last page has arrived, which removes the footer slot and
 * stops further load requests. Tapping a theme opens its preview with a "skin_hot_" tracking
 * prefix.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.util.ImageLoader;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.util.List;

public class ThemeHotAdapter extends RecyclerView.Adapter {
    private final String TAG = "ThemeHotAdapter";
    private Context context;
    private List<ThemeBean> themes;
    private LayoutInflater inflater;
    private OnLoad onLoad;
    /**
     * While false, one extra footer position follows the themes; read by getItemCount and the
     * footer bind.
     */
    private boolean noMore = false;

    public ThemeHotAdapter(Context context, List<ThemeBean> themes, OnLoad onLoad) {
        this.themes = themes;
        this.onLoad = onLoad;
        this.context = context;

        inflater = LayoutInflater.from(context);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    private enum Type {
        NORMAL, FOOTER
    }

    public static class FooterViewHolder extends RecyclerView.ViewHolder {
        LinearLayout footer;
        ProgressBar progressBar;
        TextView loadingTips;

        public FooterViewHolder(View view) {
            super(view);
            footer = (LinearLayout) view.findViewById(R.id.footer_hot);
            progressBar = (ProgressBar) view.findViewById(R.id.progressbar_hot);
            loadingTips = (TextView) view.findViewById(R.id.loadingtip_hot);
        }
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView downloadCount;

        public ViewHolder(View view) {
            super(view);
            image = (ImageView) view.findViewById(R.id.iv_hot);
            name = (TextView) view.findViewById(R.id.name_hot);
            downloadCount = (TextView) view.findViewById(R.id.download_times_hot);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // View type values are Type ordinals, so FOOTER is 1 and NORMAL is 0, matching
        // getItemViewType.
        if (viewType == Type.FOOTER.ordinal())
            return new FooterViewHolder(inflater.inflate(R.layout.list_footer_hot, parent, false));
        return new ViewHolder(inflater.inflate(R.layout.list_item_hot, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Binding the footer means the user reached the end of the list, so this is where the next
        // page is requested.
        if (getItemViewType(position) == Type.FOOTER.ordinal()) {
            Log.i(TAG, "themes.size = " + themes.size());
            // Once no more pages exist the footer is not counted, so this guard only matters if a
            // footer is still bound when the flag flips.
            if (noMore) {
                Log.i(TAG, "No more!");
                return;
            }
            Log.i(TAG, "Load");
            // Loading must append to the shared list and refresh the adapter; otherwise the footer
            // stays and may request again on the next bind.
            onLoad.load();
        } else if (getItemViewType(position) == Type.NORMAL.ordinal()) {
            // Normal positions map one to one onto list indexes because the footer is always last.
            final ThemeBean theme = themes.get(position);
            // Cover URLs from the bean are relative and get a fixed host prefix before the image
            // loader fetches them into the holder's image.
            ImageLoader.INSTANCE.display(context, "http://keyboard-themes.example" + theme.getCoverUrl(), ((ViewHolder) holder).image);
            ((ViewHolder) holder).name.setText(theme.getName());
            ((ViewHolder) holder).downloadCount.setText(theme.getHot());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startThemePreview(context, theme, "skin_hot_");
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        // An empty list shows nothing at all, not even the footer, so no load is triggered from
        // here until the first page arrives.
        if (themes.size() == 0)
            return 0;
        // Example: 10 themes with noMore false give 11 items and position 10 is the footer; with
        // noMore true only positions 0 to 9 exist.
        return noMore ? themes.size() : themes.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == themes.size())
            return Type.FOOTER.ordinal();
        return Type.NORMAL.ordinal();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        RecyclerView.LayoutManager manager = recyclerView.getLayoutManager();
        // Only a grid layout needs this; in a linear list every cell already fills the row.
        if (manager instanceof GridLayoutManager) {
            final GridLayoutManager gridLayoutManager = (GridLayoutManager) manager;
            gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer spans every column so it sits alone on its own row, while each
                    // theme takes a single column.
                    return getItemViewType(position) == Type.FOOTER.ordinal() ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }

    public interface OnLoad {
        void load();
    }
}
