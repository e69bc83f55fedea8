/*
 * Binds forum topic posts into list rows showing author avatar and nickname, title, abstract,
 * optional picture, time, reply and view counts and source forum. Callers page through results
 * themselves: getPage returns the page to request, addPage advances it, addTopics appends and
 * clearTopic empties the list. None of these refresh the view, so notifyDataSetChanged must
 * follow. The constructor flag strips top padding from the first row, and setShowDriver hides the
 * divider under the last row. Tapping the avatar or nickname opens the author's detail screen.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Topic;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class HiTopicAdapter extends BaseAdapter {
    /*
    * 当前页
    * */
    private int page = 1;
    private Context context;
    /**
     * When true, row 0 loses its top padding and every other row gets paddingTop.
     */
    private boolean flag;
    private ArrayList<Topic> topics;
    private LayoutInflater inflater;
    private boolean showDriver;
    /**
     * Top padding of the row layout, captured lazily so it can be restored on a row recycled from
     * position 0.
     */
    private int paddingTop;


    public HiTopicAdapter(Context mContext, boolean mFlag) {
        context = mContext;
        flag = mFlag;
        topics = new ArrayList<>();
        inflater = LayoutInflater.from(context);
    }

    public void clearTopic() {
        // Leaves page unchanged.
        topics.clear();
    }

    // 获取当前页
    public int getPage() {
        return page;
    }

    // 添加当前页数
    public void addPage() {
        page++;
    }

    public void addTopics(List<Topic> mTopics) {
        topics.addAll(mTopics);
    }

    public Topic getTopic(int position) {
        // Bounds-checked lookup: out-of-range positions give null, whereas getItem throws for
        // them.
        return position >= 0 && position < topics.size() ? topics.get(position) : null;
    }


    public void setShowDriver(boolean showDriver) {
        this.showDriver = showDriver;
    }

    @Override
    public int getCount() {
        return topics.size();
    }

    @Override
    public Object getItem(int position) {
        return topics.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Requires ftid to be a numeric string; Long.parseLong throws NumberFormatException
        // otherwise.
        return Long.parseLong(topics.get(position).getFtid());
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Holder holder;
        if (convertView == null) {
            holder = new Holder();
            // Inflating against parent without attaching keeps the layout's own LayoutParams for
            // the list.
            convertView = inflater.inflate(R.layout.item_home_post, parent, false);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_item_home_post_avatar);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_name);
            holder.titleTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_title);
            holder.introTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_intro);
            holder.picImageView = (ImageView) convertView.findViewById(R.id.img_item_home_post_pic);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_time);
            holder.replyTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_reply);
            holder.browseTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_browse);
            holder.authorTextView = (TextView) convertView.findViewById(R.id.text_item_home_post_author);
            holder.driverView = convertView.findViewById(R.id.view_item_home_post_driver);
            convertView.setTag(holder);
            AutoUtils.autoSize(convertView);
        } else {
            holder = (Holder) convertView.getTag();
        }

        if (flag) {
            // With a layout top padding of 20px, the first bind reads 20 before row 0 is zeroed,
            // and any later row, including a recycled former row 0, gets 20 back; a layout padding
            // of 0 is re-read each time and stays 0.
            if (paddingTop == 0) {
                paddingTop = convertView.getPaddingTop();
            }
            if (position == 0) {
                convertView.setPadding(0, 0, 0, 0);
            } else {
                // This also sets left, right and bottom padding to 0.
                convertView.setPadding(0, paddingTop, 0, 0);
            }
        }

        final Topic topic = topics.get(position);
        ImageViewLoader.loadImageCircle(context, holder.avatarImageView, topic.getUser().getPicsrc().getHotTopicAvatarUrl(), R.mipmap.default_avatar);
        holder.nameTextView.setText(topic.getUser().getNick());
        holder.titleTextView.setText(topic.getTitle());
        holder.introTextView.setText(topic.getAbst());
        Pic pic = topic.getPicsrc();
        // Topics without a picture hide the image view; the other branch makes it visible again on
        // recycled rows.
        if (pic.isEmpty()) {
            holder.picImageView.setVisibility(View.GONE);
        } else {
            holder.picImageView.setVisibility(View.VISIBLE);
            ImageViewLoader.loadImage(context, holder.picImageView, pic.getHotTopicPicUrl());
        }
        holder.timeTextView.setText(topic.getCreatetime());
        holder.replyTextView.setText(topic.getPostcnt() + "人回复");
        holder.browseTextView.setText(topic.getViewcnt() + "人查看");
        SpannableStringBuilder sb = new SpannableStringBuilder("来自：");
        sb.append(topic.getForumname());
        // "来自：" is three characters, so span 0 to 3 greys only the prefix with opaque 0xffa9a9a9,
        // leaving the forum name in the view's default colour.
        sb.setSpan(new ForegroundColorSpan(0xffa9a9a9), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        holder.authorTextView.setText(sb);
        if (showDriver) {
            // With five topics only position 4 hides its divider; when showDriver is false the
            // divider's visibility is not touched.
            if (position == getCount() - 1) {
                holder.driverView.setVisibility(View.GONE);
            } else {
                holder.driverView.setVisibility(View.VISIBLE);
            }
        }


        // 设置头像和昵称点击监听
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY",topic.getUid()));
            }
        };

        holder.avatarImageView.setOnClickListener(listener);
        holder.nameTextView.setOnClickListener(listener);


        return convertView;
    }

    private class Holder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView titleTextView;
        TextView introTextView;
        ImageView picImageView;
        TextView timeTextView;
        TextView replyTextView;
        TextView browseTextView;
        TextView authorTextView;
        View driverView;
    }
}
