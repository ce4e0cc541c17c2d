/*
 * Shows recently added downloadable themes in a grid that starts with a header view supplied by
 * the caller and ends with a loading footer. Positions are shifted by one for the header, so theme
 * i sits at adapter position i + 1. Binding the footer calls OnLoad.load() to fetch the next page
 * until the caller sets noMore, which drops the footer slot. Tapping a theme opens its preview
 * with a "skin_recent_" tracking prefix. In a grid, header and footer each take a full row.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.midanix.keyboard.model.bean.ThemeBean;
import com.midanix.keyboard.util.ImageLoader;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.util.List;

public class ThemeNewAdapter extends RecyclerView.Adapter {
    /**
     * While false, a footer position is counted after the last theme and binding it requests more.
     */
    private boolean noMore = false;
    private Context context;
    private List<ThemeBean> recentThemes;
    private OnLoad onLoad;
    /**
     * A single caller-owned view reused as the header cell; it is handed to RecyclerView as is,
     * not inflated.
     */
    private View header;
    private LayoutInflater inflater;

    public interface OnLoad {
        public void load();
    }


    /**
     * Ordinals double as view type ids: HEADER 0, ITEM 1, FOOTER 2.
     */
    private enum Type {
        HEADER, ITEM, FOOTER
    }

    public ThemeNewAdapter(Context context, List<ThemeBean> recentThemes, OnLoad onLoad, View header) {
        this.context = context;
        this.recentThemes = recentThemes;
        this.onLoad = onLoad;
        this.header = header;
        inflater = LayoutInflater.from(context);
    }

    public void setNoMore(boolean noMore) {
        this.noMore = noMore;
    }

    public boolean isNoMore() {
        return noMore;
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        TextView name;
        TextView downloadCount;

        public ViewHolder(View view, int viewType) {
            super(view);
            // Only theme cells look up child views; header and footer holders leave these fields
            // null and are never bound as items.
            if (viewType == Type.ITEM.ordinal()) {
                image = (ImageView) view.findViewById(R.id.iv_hot);
                name = (TextView) view.findViewById(R.id.name_hot);
                downloadCount = (TextView) view.findViewById(R.id.download_times_hot);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == Type.ITEM.ordinal())
            return new ViewHolder(inflater.inflate(R.layout.list_item_hot, parent, false), viewType);
        else if (viewType == Type.HEADER.ordinal()) {
            // The same header view instance becomes the holder's itemView, so it must not already
            // have a parent.
            return new ViewHolder(header, viewType);
        } else {
            return new ViewHolder(inflater.inflate(R.layout.list_footer_hot, parent, false), viewType);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Items sit one position after the header, so position 1 reads list index 0.
        if (getItemViewType(position) == Type.ITEM.ordinal()) {
            //Position order: 0:header,1:item,2:item
            final ThemeBean theme = recentThemes.get(position - 1);
            ImageLoader.INSTANCE.display(context, "http://keyboard-themes.example" + theme.getCoverUrl(), ((ViewHolder) holder).image);
            ((ViewHolder) holder).name.setText(theme.getName());
            ((ViewHolder) holder).downloadCount.setText(theme.getHot());
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.startThemePreview(context, theme, "skin_recent_");
                }
            });
        } else if (getItemViewType(position) == Type.FOOTER.ordinal()) {
            // Footer binding is the trigger for paging; once noMore is set it does nothing.
            if (noMore)
                return;
            onLoad.load();
        }
    }


    @Override
    public int getItemCount() {
        // With no themes yet the header is hidden too, and nothing triggers a load from the
        // footer.
        if (recentThemes.size() == 0)
            return 0;
        // Example: 6 themes with noMore false give 8 positions (header 0, items 1 to 6, footer 7);
        // with noMore true the count is 7 and the footer slot is dropped.
        return noMore ? recentThemes.size() + 1 : recentThemes.size() + 2;
    }

    @Override
    public int getItemViewType(int position) {
        // Position 0 is checked first so the header wins even when the list is empty.
        if (position == 0) {
            return Type.HEADER.ordinal();
        }
        // The footer is the slot right after the last item, at size plus one.
        if (position == recentThemes.size() + 1)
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
                    // Header and footer span the whole row; each theme cell takes one column.
                    return getItemViewType(position) == Type.HEADER.ordinal()
                            || getItemViewType(position) == Type.FOOTER.ordinal()
                            ? gridLayoutManager.getSpanCount() : 1;
                }
            });
        }
    }
}
