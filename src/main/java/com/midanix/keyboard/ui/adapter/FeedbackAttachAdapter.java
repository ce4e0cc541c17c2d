/*
 * Shows feedback attachment thumbnails in a RecyclerView, followed by one trailing add tile while
 * the path list is shorter than FeedBackFragment.MAX_ATTACH. getItemCount and getItemViewType
 * together decide where that tile sits. onBindViewHolder uses the view type to either load a
 * thumbnail that opens a full preview, or draw the add icon that opens the picture chooser. The
 * path list is held by reference from the caller, so changes to it show up here once the caller
 * notifies the adapter.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midanix.keyboard.ui.activity.PicChooseActivity;
import com.midanix.keyboard.ui.activity.PicPreviewActivity;
import com.midanix.keyboard.ui.fragment.FeedBackFragment;
import com.midanix.keyboard.util.ImageLoader;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;

public class FeedbackAttachAdapter extends RecyclerView.Adapter {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;

        public ViewHolder(ImageView v) {
            super(v);
            this.image = v;
        }
    }

    /**
     * The ordinals of these constants are the view type values returned by getItemViewType and
     * compared in onBindViewHolder.
     */
    private enum Type {
        IMG, ADD
    }

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<String> list;
    private final String TAG = "FeedbackAdapter";

    public FeedbackAttachAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Both view types inflate the same layout, so viewType is ignored here and one ViewHolder
        // class serves both the image rows and the add tile.
        ImageView v = (ImageView) inflater.inflate(R.layout.list_item_attach, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        if (getItemViewType(position) == Type.IMG.ordinal()) {
            ImageLoader.INSTANCE.display(context, list.get(position), ((ViewHolder) holder).image, 30);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The preview is given every attached path plus the tapped index, not just the
                    // tapped picture.
                    Intent intent = new Intent(context, PicPreviewActivity.class);
                    intent.putStringArrayListExtra("key_choosed_img", list);
                    intent.putExtra("key_position", position);
                    context.startActivity(intent);
                }
            });
        } else if (getItemViewType(position) == Type.ADD.ordinal()) {
            ViewHolder vh = (ViewHolder) holder;
            vh.image.setImageResource(R.drawable.ic_img_attach);
            vh.image.setBackgroundResource(R.drawable.shape_corner);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The chooser is given the paths already attached, under the same key the
                    // preview uses.
                    Intent intent = new Intent(context, PicChooseActivity.class);
                    intent.putStringArrayListExtra("key_choosed_img", list);
                    context.startActivity(intent);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        int listNum = list.size();
        // With room left, one extra slot is added for the add tile. For example, 3 paths below the
        // limit give 4 items; once the list reaches the limit, the tile disappears.
        return listNum < FeedBackFragment.MAX_ATTACH ? listNum + 1 : listNum;
    }

    @Override
    public int getItemViewType(int position) {
        // Any position past the last path is the add tile: with 3 paths, positions 0 to 2 are
        // images and position 3 is ADD.
        return position < list.size() ? Type.IMG.ordinal() : Type.ADD.ordinal();
    }
}
