/*
 * Shows theme category covers in a RecyclerView. Tapping a cover opens that category's detail
 * screen through Utils.startThemeCategoryDetail, passing the category tag. Cover images are loaded
 * by ImageLoader from a fixed host prefix joined with each category's cover path.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midanix.keyboard.model.bean.CategoryBean;
import com.midanix.keyboard.util.ImageLoader;
import com.midanix.keyboard.util.Utils;

import girly.keyboard.by.ticktock.R;

import java.util.List;

public class ThemeCategoryAdapter extends RecyclerView.Adapter {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView cover;

        public ViewHolder(View view) {
            super(view);
            cover = (ImageView) view.findViewById(R.id.iv_category);
        }
    }

    private List<CategoryBean> list;
    private LayoutInflater inflater;
    private Context context;
    private final String TAG = "ThemeCategoryAdapter";

    public ThemeCategoryAdapter(Context context, List<CategoryBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_category, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The bean is captured as final, so the click listener opens the category this row held
        // when it was bound.
        final CategoryBean category = list.get(position);
        // The cover address is the fixed host prefix with the category's cover path appended
        // directly; no separator is added between them.
        ImageLoader.INSTANCE.display(context, "http://themes-cdn.example" + category.getCoverUrl(), ((ViewHolder) holder).cover);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.startThemeCategoryDetail(context, category.getTag());
            }
        });
    }

    @Override
    public int getItemCount() {
        // The count is exactly the list size, with no header or footer rows.
        return list.size();
    }
}
