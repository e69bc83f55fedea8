/*
 * Backs a grid of profile photos plus an add tile, holding at most num entries. resultList holds
 * photo URLs in display order and, while fewer than num, a trailing empty string that getView
 * renders as the add tile; images separately holds the picsrc values given to the Pic constructor.
 * Tapping the add tile starts MultiImageSelectorActivity for as many photos as remain, and
 * reLoadData or addData put new paths into resultList. A long click toggles delete icons on every
 * photo tile, and a plain click on a photo hides them.
 */
package com.britetor.kkpsy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Pic;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * 个人资料图片适配器
 */
public class UserInfoImageAdapter extends BaseAdapter implements View.OnClickListener,View.OnLongClickListener {
    private Activity activity;
    private ArrayList<String> resultList;
    private boolean showDelete;
    private ViewHolder holder;
    /**
     * Upper bound on resultList entries, the placeholder included.
     */
    private int num = 9;
    private List<String> images;

    public UserInfoImageAdapter(Activity mActivity,int num){
        this.num = num;
        activity = mActivity;
        resultList = new ArrayList<>();
        // Starts with only the placeholder, so the grid opens with a single add tile.
        resultList.add("");
    }
    public UserInfoImageAdapter(Activity mActivity,int num, List<Pic> imagesPathList){
        this.num = num;
        activity = mActivity;
        images = new LinkedList<>();
        resultList = new ArrayList<>();
        resultList.add("");
        int len = resultList.size();

        if (imagesPathList != null && imagesPathList.size() > 0) {
            // Drops the placeholder so the loaded photos come first; it is added back after the
            // loop if room remains.
            resultList.remove(len - 1);
        } else {
            return;
        }
        for (Pic imagePath : imagesPathList){
            String picsrc = imagePath.getPicsrc();
            // Entries whose picsrc is the literal text null are left out of both lists.
            if("null".equals(imagePath.getPicsrc())){
                continue;
            }
            images.add(picsrc);
            String url = imagePath.getUserLogoUrl();
            resultList.add(url);
            // Stops once num URLs are held, which leaves no room for the add tile.
            if(resultList.size() >= num){
                break;
            }
        }
        if (resultList.size()<num){
            resultList.add("");
        }
    }

    public List<String> getImages() {
        return images;
    }

    @Override
    public int getCount() {
        return resultList.size();
    }

    @Override
    public Object getItem(int position) {
        return resultList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Inflates a new view on every call and ignores convertView, so listeners and delete icons
        // are rebuilt from showDelete each time notifyDataSetChanged runs.
        holder = new ViewHolder();
        View view = View.inflate(activity, R.layout.item_user_info_image, null);
        holder.userPhotoImage = (ImageView) view.findViewById(R.id.image_view_modify_user_info_image);
        holder.deleteImage = (ImageView) view.findViewById(R.id.image_view_delete_icon);
        view.setTag(holder);
        holder.deleteImage.setVisibility(View.GONE);
        final String imagesPath = resultList.get(position);
        if (TextUtils.isEmpty(imagesPath)) {
            holder.userPhotoImage.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    showDelete = false;
                    Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                    // Remaining slots: the size includes the placeholder, hence the +1. For
                    // example, num 9 with 3 photos plus the placeholder gives 9 - 4 + 1 = 6.
                    int maxSelectCount = num - resultList.size()+1;
                    intent.putExtra("max_select_count",maxSelectCount);
                    activity.startActivityForResult(intent,0);
                }
            });
            holder.userPhotoImage.setImageResource(R.mipmap.add_image);
        } else {
            ImageViewLoader.loadImageRound(activity, holder.userPhotoImage, imagesPath, 10);
            holder.userPhotoImage.setOnLongClickListener(this);
            holder.userPhotoImage.setOnClickListener(this);
            if (showDelete) {
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (images != null) {
                            // images holds picsrc values, so the entry removed is the URL with its
                            // first 30 characters cut off.
                            images.remove(imagesPath.substring(30));
                        }
                        // Removes by value, so only the first equal URL goes.
                        resultList.remove(imagesPath);
                        // Brings back the add tile once a slot frees up, without ever adding a
                        // second one.
                        if (resultList.size() < num && !resultList.contains("")) {
                            resultList.add("");
                        }
                        UserInfoImageAdapter.this.notifyDataSetChanged();
                    }
                });
            }
        }
        return view;
    }

    public void reLoadData(List<String> imagesPathList) {
        int len = resultList.size();
        if (imagesPathList != null && imagesPathList.size() > 0) {
            // Drops the trailing entry, expected to be the placeholder, before appending; images
            // is not updated here.
            resultList.remove(len - 1);
            for (String imagePath : imagesPathList){
                resultList.add(imagePath);
                if(resultList.size() >= num){
                    break;
                }
            }
            if (resultList.size()<num){
                resultList.add("");
            }
        }
        notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        showDelete = false;
        notifyDataSetChanged();
    }

    @Override
    public boolean onLongClick(View v) {
        // Toggles the delete icons on all photo tiles at once; returning true consumes the long
        // press so the click listener does not also fire.
        showDelete = !showDelete;
        notifyDataSetChanged();
        return true;
    }

    public ArrayList<String> getResultList() {
        return resultList;
    }

    public static class ViewHolder {
        public ImageView userPhotoImage;
        public ImageView deleteImage;
    }

    public void addData(Pic picsrc) {

        // Inserts at the front so the placeholder stays last.
        resultList.add(0,picsrc.getUserLogoUrl());
        notifyDataSetChanged();
    }
}
