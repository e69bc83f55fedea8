/*
 * Feeds a ListView with Article rows built from item_raiders_search. Each row shows the category,
 * the title, text made from createtime by DateHelper.dayToNow, a reply count and a view count. The
 * list is filled by clearAddArticles, which replaces the contents, or by addArticles, which
 * appends. Neither method redraws the list, so the caller follows either one with
 * notifyDataSetChanged. Rows are recycled through a ViewHolder kept in the view tag.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Article;
import com.liu.mframe.helps.DateHelper;

import java.util.ArrayList;
import java.util.List;

public class ArticleAdapter extends BaseAdapter {

    private final Context context;
    private ViewHolder holder;
    /**
     * The list is created once and never reassigned; both fill methods change its contents in
     * place, so positions index the current data.
     */
    private List<Article> articles = new ArrayList<>();

    public ArticleAdapter(Context context) {
        this.context = context;
    }

    /**
     * Swaps in a whole new set of rows, keeping the same list instance. Like addArticles, it does
     * not notify, so the caller must call notifyDataSetChanged afterwards.
     */
    public void clearAddArticles(List<Article> articles) {
        this.articles.clear();
        this.articles.addAll(articles);
    }

    /**
     * Appends a further page; the caller must call notifyDataSetChanged.
     */
    public void addArticles(List<Article> articles) {
        this.articles.addAll(articles);
    }

    @Override
    public int getCount() {
        return articles.size();
    }

    @Override
    public Object getItem(int position) {
        return articles.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A null convertView means no recycled row was offered, so a new row is inflated and its
        // TextViews are looked up once and kept in the holder. Otherwise the holder stored in the
        // tag is reused and no lookups are repeated.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_raiders_search, null);
            holder.textViewSearchRaidersType = (TextView) convertView.findViewById(R.id.text_view_search_raiders_type);
            holder.textViewSearchRaidersTitle = (TextView) convertView.findViewById(R.id.text_view_search_raiders_title);
            holder.textViewSearchRaidersTime = (TextView) convertView.findViewById(R.id.text_view_search_raiders_time);
            holder.textViewSearchRaidersReplyCount = (TextView) convertView.findViewById(R.id.text_view_search_raiders_reply_count);
            holder.textViewSearchRaidersViewCount = (TextView) convertView.findViewById(R.id.text_view_search_raiders_view_count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Article article = articles.get(position);
        // Stores the article id on the row under the R.id.aid key, separate from the holder tag,
        // so code that receives the row view can read which article it shows.
        convertView.setTag(R.id.aid, article.getAid());
        holder.textViewSearchRaidersType.setText(article.getCategory());
        holder.textViewSearchRaidersTitle.setText(article.getTitle());
        holder.textViewSearchRaidersTime.setText(DateHelper.dayToNow(article.getCreatetime()));
        // Shows the comment count when it is positive and otherwise falls back to the post count;
        // for example commentcnt 0 and postcnt 5 displays 5.
        if (article.getCommentcnt()>0) {
            holder.textViewSearchRaidersReplyCount.setText(""+article.getCommentcnt());
        }else {
            holder.textViewSearchRaidersReplyCount.setText(""+article.getPostcnt());
        }

        holder.textViewSearchRaidersViewCount.setText(""+article.getViewcnt());
        return convertView;
    }

    static class ViewHolder {
        TextView textViewSearchRaidersType;
        TextView textViewSearchRaidersTitle;
        TextView textViewSearchRaidersTime;
        TextView textViewSearchRaidersReplyCount;
        TextView textViewSearchRaidersViewCount;

    }
}
