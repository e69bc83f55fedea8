/*
 * Backs the forum search results list, binding each result's logo, name, related game and tags,
 * and opening HiHomeActivity with the forum id when a row is tapped. Results arrive page by page
 * through addDate: page 1 replaces the list and resets the page counter. Later pages are appended
 * only when their number exceeds the last one appended, so a repeated or older page is ignored.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.model.SearchHI;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * 泓论搜索页面数据适配类
 */
public class HiSearchAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Starts empty so getCount is 0 before any results arrive.
     */
    private List<SearchHI.ForumBean> forum = new LinkedList<>();
    /**
     * Highest page number appended so far; reset to 0 by a page-1 load.
     */
    private int page;

    // 构造方法
    public HiSearchAdapter(Context context) {
        this.context = context;
    }

    static class ViewHolder {
        ImageView imageViewSearchCircleLogo;
        TextView textViewSearchCircleName;
        TextView textViewSearchCircleTag;
        TextView textViewSearchCircleGame;
    }

    @Override
    public int getCount() {
        // addDate stores an empty list when given null for page 1.
        return forum == null ? 0 : forum.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed: every position yields null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    private ViewHolder holder;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Layout inflation and screen scaling happen once per new row; recycled rows reuse the
        // holder kept in their tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_hi_cirlce_search, null);
            holder.imageViewSearchCircleLogo = (ImageView) convertView.findViewById(R.id.image_view_search_circle_logo);
            holder.textViewSearchCircleName = (TextView) convertView.findViewById(R.id.text_view_search_circle_name);
            holder.textViewSearchCircleTag = (TextView) convertView.findViewById(R.id.text_view_search_circle_tag);
            holder.textViewSearchCircleGame = (TextView) convertView.findViewById(R.id.text_view_search_circle_game);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);//AutoUtils用于屏幕适配
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        final SearchHI.ForumBean forumBean = forum.get(position);
        holder.textViewSearchCircleGame.setText(forumBean.getRelategamename());
        holder.textViewSearchCircleName.setText(forumBean.getName());
        String tag = forumBean.getTag();
        // Tags "rpg,online" render as "rpg    online    ", each followed by four spaces.
        String[] tags = tag.split(",");
        String tagText = "";
        for (String temp : tags) {
            tagText += temp + "    ";
        }
        holder.textViewSearchCircleTag.setText(tagText);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tapped forum's fid travels under the "forumid" extra.
                context.startActivity(new Intent(context, HiHomeActivity.class).putExtra("forumid",forumBean.getFid()));
            }
        });
        ImageViewLoader.loadImage(context,holder.imageViewSearchCircleLogo,forumBean.getLogopicsrc().getIconBigUrl());
        return convertView;
    }

    public void addDate(List<SearchHI.ForumBean> forum, int pageid) {
        // Trace: page 1 sets page to 0, page 2 appends and sets 2, a repeated page 2 is skipped
        // because 2 < 2 is false, and page 3 then appends.
        if (pageid == 1) {
            // A null first page becomes an empty list; a non-null one is held by reference, so the
            // adapter and caller share it.
            this.forum = forum == null ? new LinkedList<SearchHI.ForumBean>() : forum;
            page = 0;
        } else {
            if (page < pageid) {
                this.forum.addAll(forum);
                page = pageid;
            }
        }
        notifyDataSetChanged();
    }
}
