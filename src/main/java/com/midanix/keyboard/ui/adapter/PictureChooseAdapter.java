/*
 * Runs a multi-select picture grid that caps the number of checked pictures at
 * FeedBackFragment.MAX_ATTACH. Each PictureBean carries a check flag and an enable flag. The click
 * handler toggles the check, then uses getTotalChecked to decide whether every unchecked picture
 * must be disabled (limit reached) or re-enabled (dropped back below it). The constructor applies
 * the same rule to a list that arrives already at the limit, and getCheckedPics returns the chosen
 * paths to the caller.
 */
package com.midanix.keyboard.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.midanix.keyboard.model.bean.PictureBean;
import com.midanix.keyboard.ui.fragment.FeedBackFragment;
import com.midanix.keyboard.util.ImageLoader;

import girly.keyboard.by.ticktock.R;

import java.util.ArrayList;

public class PictureChooseAdapter extends RecyclerView.Adapter {
    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView image;
        ImageView background;
        ImageView checkBox;

        public ViewHolder(View v) {
            super(v);
            image = (ImageView) v.findViewById(R.id.image_item_choose);
            background = (ImageView) v.findViewById(R.id.bg_item_choose);
            checkBox = (ImageView) v.findViewById(R.id.check_item_choose);
        }
    }

    private LayoutInflater inflater;
    private Context context;
    private ArrayList<PictureBean> list;

    public PictureChooseAdapter(Context context, ArrayList<PictureBean> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
        //已经选中8张图片时，只有选中的图片可点击
        boolean isPassOldList = getTotalChecked() == FeedBackFragment.MAX_ATTACH;
        // When the incoming list already has the limit checked, only the checked pictures stay
        // tappable, so the user can deselect but not add.
        if (isPassOldList) {
            for (PictureBean bean : list) {
                bean.setEnable(bean.isCheck());
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.list_item_choose, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        PictureBean pictureBean = list.get(position);
        ImageLoader.INSTANCE.display(context, pictureBean.getPath(), ((ViewHolder) holder).image);
        ((ViewHolder) holder).background.setVisibility(pictureBean.isEnable() ?
                        View.INVISIBLE : View.VISIBLE);
        ((ViewHolder) holder).checkBox.setEnabled(pictureBean.isCheck());

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on disabled pictures are ignored, which is how the limit is held once
                // reached.
                if (!list.get(position).isEnable())
                    return;
                boolean originChecked = list.get(position).isCheck();
                list.get(position).setCheck(!originChecked);
                if (originChecked) {
                    //取消选中
                    if (getTotalChecked() == FeedBackFragment.MAX_ATTACH - 1) {
                        for (PictureBean pictureBean : list) {
                            if (!pictureBean.isEnable())
                                pictureBean.setEnable(true);
                        }
                        notifyDataSetChanged();
                    } else {
                        notifyItemChanged(position);
                    }
                } else {
                    //选中
                    if (getTotalChecked() < FeedBackFragment.MAX_ATTACH) {
                        notifyItemChanged(position);
                    } else {
                        //忽略掉进行循坏的当前位置的图片
                        for (PictureBean pictureBean : list) {
                            // The picture just checked is already marked checked, so this loop
                            // leaves it enabled.
                            if (!pictureBean.isCheck())
                                pictureBean.setEnable(false);
                        }
                        notifyDataSetChanged();
                    }
                }

            }
        });
    }

    /**
     * Counts checked beans with a full scan of the list; it runs on each tap.
     */
    private int getTotalChecked() {
        int numOfImage = 0;
        for (PictureBean pictureBean : list) {
            numOfImage += pictureBean.isCheck() ? 1 : 0;
        }
        return numOfImage;
    }

    /**
     * Returns the paths of checked pictures in list order, in a new list.
     */
    public ArrayList<String> getCheckedPics() {
        ArrayList<String> pictures = new ArrayList<>();
        for (PictureBean pictureBean : list) {
            if (pictureBean.isCheck())
                pictures.add(pictureBean.getPath());
        }
        return pictures;
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
