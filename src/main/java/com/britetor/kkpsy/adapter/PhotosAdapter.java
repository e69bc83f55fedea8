/*
 * Feeds a grid of fixed-height, center-cropped images built from a list of Pic entries. Callers
 * first replace the list with addImages and may then put an avatar in front with addImage. Neither
 * call refreshes the view, so notifyDataSetChanged must follow.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britetor.kkpsy.model.Pic;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 个人主页相册：头像（有时）在前，其后为相册图片
 */
public class PhotosAdapter extends BaseAdapter {
    private Context context;
    private List<Pic> pics = new ArrayList<>();
    private int itemHeight;

    public PhotosAdapter(Context context) {
        this.context = context;
        // 100dp is converted to pixels once here and reused for every cell.
        itemHeight = CommonFuncationHelper.dip2px(context, 100);
    }

    /**
     * 替换相册图片，之前加入的头像一并清除
     */
    public void addImages(List<Pic> images) {
        // Because this clears the list, calling it after addImage drops the avatar, so the avatar
        // has to be added afterwards.
        pics.clear();
        if (images != null) {
            pics.addAll(images);
        }
    }

    /**
     * 头像放在第一位，与查看大图时的图片顺序一致；空头像不加入
     */
    public void addImage(Pic avatar) {
        if (avatar != null && !avatar.isEmpty()) {
            pics.add(0, avatar);
        }
    }

    @Override
    public int getCount() {
        return pics.size();
    }

    @Override
    public Object getItem(int position) {
        return pics.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ImageView imageView;
        if (convertView == null) {
            imageView = new ImageView(context);
            // A child of a list or grid needs AbsListView.LayoutParams.
            imageView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight));
            // 以最小高度给出格子高度，无父布局测量时也有高度
            imageView.setMinimumHeight(itemHeight);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        } else {
            // Every view this adapter creates is an ImageView, so a recycled view can be cast
            // directly.
            imageView = (ImageView) convertView;
        }
        // The URL is loaded on every call, so a recycled view gets the image for its new position.
        ImageViewLoader.loadImage(context, imageView, pics.get(position).getUserLogoUrl());
        return imageView;
    }
}
