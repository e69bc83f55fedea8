/*
 * Lists followed articles as rows from item_attention_article, showing the title, the formatted
 * creation date, the view count, the comment count and the category. Tapping a row opens
 * ArticleActivity with the article's "aid". addArticles appends a page only when its number is
 * higher than the last one taken, and it redraws the list itself. As a result, a repeated or older
 * page is ignored.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.model.AttentionArticle;
import com.liu.mframe.helps.DateHelper;

import java.util.LinkedList;
import java.util.List;

/**
 * 关注
 */

public class AttentionArticaleAdapter extends BaseAdapter {

    private final Context context;
    private ViewHolder holder;
    private List<AttentionArticle.CollectionBean> articles = new LinkedList<>();
    /**
     * Holds the last page number accepted. It starts at 0, so any positive page is taken first.
     */
    private double page;

    public AttentionArticaleAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The article is read before the view is set up because the click handler below captures
        // it.
        final AttentionArticle.CollectionBean article = articles.get(position);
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
        holder.textViewArticleTitle.setText(article.getTitle());
        holder.textViewArticleTime.setText(DateHelper.formatDate(article.getCreatetime()));
        holder.textViewArticleViewCount.setText(""+article.getViewcnt());
        holder.textViewArticleReplyCount.setText(""+article.getCommentcnt());
        holder.textViewArticleFrom.setText(article.getCategory());

        // A new listener is set on every bind, so a recycled row opens the article it now shows
        // rather than the one it showed before.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ArticleActivity.class);
                intent.putExtra("aid", article.getAid());
                context.startActivity(intent);
            }
        });

        return convertView;
    }

    /**
     * With page at 1, a call with articlePage 1 is dropped, while a call with 2 is appended and
     * becomes the new page. Unlike addGames and the article adapters, this method calls
     * notifyDataSetChanged itself.
     */
    public void addArticles(List<AttentionArticle.CollectionBean> collection, int articlePage) {
        if (this.page < articlePage) {
            this.articles.addAll(collection);
            this.page = articlePage;
            notifyDataSetChanged();
        }

    }

    static class ViewHolder {
        TextView textViewArticleTitle;
        TextView textViewArticleTime;
        TextView textViewArticleViewCount;
        TextView textViewArticleReplyCount;
        TextView textViewArticleFrom;
    }
}
