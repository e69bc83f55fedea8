/*
 * Shows followed forum topics as rows with title, date, view count, reply count and source forum.
 * Tapping a row opens the topic's detail screen with its ftid. Pages of topics arrive through
 * addTopics, which either replaces or extends the backing list and then refreshes the view.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.model.AttionPostis;
import com.liu.mframe.helps.DateHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * Desc :    关注的帖子列表
 */

public class AttentionPostinsAdapter extends BaseAdapter {

    private final Context context;
    /**
     * A LinkedList backs the rows, so getView's get(position) walks the list from one end for each
     * row.
     */
    private List<AttionPostis.TopicBean> topics =new LinkedList<>();
    private ViewHolder holder;
    /**
     * Highest page id accepted since the last page 1. It starts at 0, so a first call with page 2
     * is accepted.
     */
    private int page;

    public AttentionPostinsAdapter(Context context){
        this.context =context;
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
        // Every row reports id 0, so item ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AttionPostis.TopicBean topicBean = topics.get(position);
        // A new row inflates the layout and caches its text views in a ViewHolder stored as the
        // view's tag. A recycled row reuses that holder, so findViewById runs once per row view.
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
            holder = (ViewHolder)convertView.getTag();
        }

        holder.textViewArticleTitle.setText(topicBean.getForumtopic().getTitle());
        holder.textViewArticleTime.setText(DateHelper.formatDate(topicBean.getForumtopic().getCreatetime()));
        // The empty-string prefix turns the numeric count into text. TextView.setText with an int
        // would look it up as a string resource id.
        holder.textViewArticleViewCount.setText(""+topicBean.getForumtopic().getViewcnt());
        holder.textViewArticleReplyCount.setText(""+topicBean.getForumtopic().getPostcnt());
        holder.textViewArticleFrom.setText(topicBean.getForum().getName());

        // The listener is replaced on every bind, so a recycled row opens the topic it currently
        // shows, not the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, HiDetailActivity.class);
                intent.putExtra("topicid", topicBean.getForumtopic().getFtid());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * Page 1 replaces the list. A later page is appended only if it is higher than the last page
     * recorded, so a repeated page is not duplicated. page only moves forward, except that page 1
     * resets it: after page 3, a late page 2 is dropped, page stays 3, and page 3 is not accepted
     * again.
     */
    public void addTopics(List<AttionPostis.TopicBean> topics,int pageid) {
        if (pageid == 1) {
            this.topics.clear();
            this.topics.addAll(topics);
        } else {
            if (page<pageid){
                this.topics.addAll(topics);
            }
        }
        page = pageid == 1 ? pageid : Math.max(page, pageid);
        notifyDataSetChanged();
    }


    static class ViewHolder{
        TextView textViewArticleTitle;
        TextView textViewArticleTime;
        TextView textViewArticleViewCount;
        TextView textViewArticleReplyCount;
        TextView textViewArticleFrom;
    }
}
