/*
 * Backs a list of topics, one row per topic showing title, formatted creation time, view count,
 * reply count and forum name. Callers feed pages through addTopics and drop single topics with
 * removeTopTic, and both refresh the list view. getView reuses recycled rows through a ViewHolder
 * kept in each row's tag.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Topic;
import com.liu.mframe.helps.DateHelper;

import java.util.LinkedList;
import java.util.List;

public class TopicAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Kept in arrival order, so positions passed to getView, getItem and getTopTic index straight
     * into it.
     */
    private List<Topic> topics = new LinkedList<Topic>();
    private ViewHolder holder;
    /**
     * Last page number given to addTopics, used to skip a batch whose page is not newer.
     */
    private int page;

    public TopicAdapter(Context context) {
        this.context = context;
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
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Topic topic = topics.get(position);
        // A new row has its five TextViews looked up once and cached in its tag, so recycled rows
        // skip findViewById.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_attention_article, null);
            holder.textViewArticleTitle = (TextView) convertView.findViewById(R.id.text_view_article_title);
            holder.textViewArticleTime = (TextView) convertView.findViewById(R.id.text_view_article_time);
            holder.textViewArticleViewCount = (TextView) convertView.findViewById(R.id.text_view_article_view_count);
            holder.textViewArticleReplyCount = (TextView) convertView.findViewById(R.id.text_view_article_reply_count);
            holder.textViewArticleFrom = (TextView) convertView.findViewById(R.id.text_view_article_from);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.textViewArticleTitle.setText(topic.getTitle());
        holder.textViewArticleTime.setText(DateHelper.formatDate(topic.getCreatetime()));
        // Counts are joined with an empty string because a bare int given to setText would be
        // taken as a string resource id.
        holder.textViewArticleViewCount.setText(topic.getViewcnt() + "");
        holder.textViewArticleReplyCount.setText(topic.getPostcnt() + "");
        holder.textViewArticleFrom.setText(topic.getForum().getName());
        return convertView;
    }

    public void addTopics(List<Topic> topics , int pageid) {
        // Page 1 replaces the list, a higher page appends, anything else is dropped. Example: with
        // page at 3, pageid 3 adds nothing but still sets page and notifies, while pageid 1 resets
        // the list to this batch.
        if(pageid == 1){
            this.topics.clear();
            this.topics.addAll(topics);
        }else if(page<pageid){
            this.topics.addAll(topics);
        }
        page = pageid;
        notifyDataSetChanged();
    }

    public Topic getTopTic(int position) {
        return topics.get(position);
    }

    public void removeTopTic(Topic object) {
        topics.remove(object);
        notifyDataSetChanged();
    }

    static class ViewHolder {
        TextView textViewArticleTitle, textViewArticleTime, textViewArticleViewCount, textViewArticleReplyCount,textViewArticleFrom;
    }
}
