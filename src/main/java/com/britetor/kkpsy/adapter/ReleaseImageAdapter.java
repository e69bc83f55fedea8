/*
 * Backs a grid of image paths picked for a post, capped at num entries. An empty-string entry at
 * the end is the add tile. Tapping the add tile opens MultiImageSelectorActivity for result with
 * request code 0. The host activity passes the chosen paths to reLoadData, which puts them before
 * the add tile. A long press on any image toggles delete badges on all images, and a short tap
 * hides them. All rows share the showDelete flag.
 */
package com.britetor.kkpsy.adapter;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.britetor.kkpsy.R;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class ReleaseImageAdapter extends BaseAdapter implements View.OnLongClickListener, View.OnClickListener {

    /**
     * Reuses the ViewHolder type from UserInfoImageAdapter, filling only its photo and delete
     * fields.
     */
    private UserInfoImageAdapter.ViewHolder holder;
    /**
     * Maximum number of entries in resultList; the constructor replaces the default.
     */
    private int num = 9;
    private Activity activity;
    private ArrayList<String> resultList;
    private LayoutInflater inflater;
    /**
     * Starts true, so delete badges show on images until the first tap or long press.
     */
    private boolean showDelete = true;

    public ArrayList<String> getResultList() {
        return resultList;
    }

    public ReleaseImageAdapter(Activity activity, int num) {
        this.num = num;
        this.activity = activity;
        resultList = new ArrayList<String>();
        // The list starts with only the add tile, so getCount is 1 before any image is chosen.
        resultList.add("");
        inflater = LayoutInflater.from(activity);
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
        if (convertView == null) {
            holder = new UserInfoImageAdapter.ViewHolder();
            convertView = inflater.inflate(R.layout.item_release_dynamic_image, parent, false);
            holder.userPhotoImage = (ImageView) convertView.findViewById(R.id.image_view_release_dynamic_image);
            holder.deleteImage = (ImageView) convertView.findViewById(R.id.image_view_release_dynamic_delete);

            convertView.setTag(holder);
        } else {
            holder = (UserInfoImageAdapter.ViewHolder) convertView.getTag();
        }


        // Hidden on every bind and shown below only for image entries while showDelete is true,
        // because recycled rows keep the old state.
        holder.deleteImage.setVisibility(View.GONE);
        final String imagesPath = resultList.get(position);
        ImageViewLoader.loadImage(activity, holder.userPhotoImage, imagesPath,R.mipmap.add_image);

        if (TextUtils.isEmpty(imagesPath)) {
            holder.userPhotoImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opening the selector also switches off delete mode for when the grid
                    // redraws.
                    showDelete = false;
                    // 打开选择,本次允许选择的数量
                    Intent intent = new Intent(activity, MultiImageSelectorActivity.class);
                    // 最大图片选择数量
                    intent.putExtra("max_select_count", num - resultList.size() + 1);

                    // The request count counts every entry except the add tile. For example, with
                    // num 9 and three paths plus the add tile (size 4), 9 - 4 + 1 = 6 more may be
                    // picked.
                    activity.startActivityForResult(intent, 0);
                }
            });
        } else {
            // The adapter itself handles clicks on images: a tap hides the badges and a long press
            // toggles them.
            holder.userPhotoImage.setOnLongClickListener(this);
            holder.userPhotoImage.setOnClickListener(this);

            if (showDelete) {
                holder.deleteImage.setVisibility(View.VISIBLE);
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // remove(Object) drops the first entry equal to this path, so only one
                        // copy of a duplicated path is removed per tap.
                        resultList.remove(imagesPath);
                        // 列表满时没有添加按钮,删除后补回
                        if (!resultList.contains("")) {
                            resultList.add("");
                        }
                        notifyDataSetChanged();
                    }
                });
            }
        }

        return convertView;
    }


    /**
     * 刷新数据,展示最新的图片
     *
     * @param imagesPathList 最新的图片路径列表
     */
    public void reLoadData(ArrayList<String> imagesPathList) {
        // Size taken before any change, so len - 1 is the index of the current last entry.
        int len = resultList.size();
        // With a null or empty list nothing changes, but the grid is still refreshed.
        if (imagesPathList != null && imagesPathList.size() > 0) {
            // Removing the last entry lets the new paths go before the add tile, which is re-added
            // at the end. For example, num 9 with ["a",""] and two new paths gives
            // ["a","b","c",""]. With ten new paths the loop stops at nine entries and no add tile
            // is added.
            resultList.remove(len - 1);
            for (String imagePath : imagesPathList) {
                resultList.add(imagePath);
                if (resultList.size() >= num) {
                    break;
                }
            }
            if (resultList.size() < num) {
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
        showDelete = !showDelete;
        notifyDataSetChanged();
        // Returning true consumes the long press, so the view does not also fire its click
        // handler.
        return true;
    }
}
