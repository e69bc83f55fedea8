/*
 * Deprecated adapter for a raiders search row showing a type, title, time, reply count and view
 * count. getCount returns 0, so a list using it shows no rows. getView inflates the row, reusing
 * views through a ViewHolder stored in the tag, and fills it with fixed literal text rather than
 * data.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;

@Deprecated
public class RaidersAdapter extends BaseAdapter {

    private final Context context;
    private ViewHolder holder;

    public RaidersAdapter(Context context) {
        this.context = context;
    }

    @Override
    public int getCount() {

        // A count of 0 means an attached list view asks getView for no positions.
        return 0;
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

        // A new row is inflated and looked up once; a recycled row reads its holder from the tag.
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
        // The same fixed strings are written for every position, and the time field is left as the
        // layout has it.
        holder.textViewSearchRaidersType.setText("类型, 是新闻,或者 活动什么的");
        holder.textViewSearchRaidersTitle.setText("标题");
        holder.textViewSearchRaidersReplyCount.setText("12342");
        holder.textViewSearchRaidersViewCount.setText("12312");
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
