/*
 * Renders a feedback conversation as chat bubbles, reading from the conversation object itself
 * rather than a copy of its replies. The count, the item and the row all call
 * conversation.getReplyList() each time, so replies added to the conversation show up after
 * notifyDataSetChanged. Rows are recycled through a ViewHolder stored as the view's tag.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.liu.mframe.helps.DateHelper;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

/**
 * 意见反馈对话列表：直接读取 conversation 的回复列表，用户的回复靠右，开发者的回复靠左
 */
public class ReplyAdapter extends BaseAdapter {
    private Context context;
    private Conversation conversation;

    public ReplyAdapter(Context context, Conversation conversation) {
        this.context = context;
        this.conversation = conversation;
    }

    @Override
    public int getCount() {
        // Reads the list fresh on every call rather than caching its size.
        return conversation.getReplyList().size();
    }

    @Override
    public Object getItem(int position) {
        return conversation.getReplyList().get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_feedback_reply, parent, false);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView.findViewById(R.id.layout_item_feedback_reply);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.text_item_feedback_reply_content);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_feedback_reply_time);
            // Keeping the holder in the tag saves the three findViewById lookups each time this
            // row view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Reply reply = conversation.getReplyList().get(position);
        // Only the developer reply type goes left on grey; any other type value goes right on
        // light blue. Both branches set gravity and colour, so a recycled row never keeps the
        // other side's look.
        if (Reply.TYPE_DEV_REPLY.equals(reply.type)) {
            holder.layout.setGravity(Gravity.LEFT);
            holder.contentTextView.setBackgroundColor(0xFFEEEEEE);
        } else {
            holder.layout.setGravity(Gravity.RIGHT);
            holder.contentTextView.setBackgroundColor(0xFFD6ECFF);
        }
        holder.contentTextView.setText(reply.content);
        // DateHelper turns created_at into relative text for the time label.
        holder.timeTextView.setText(DateHelper.dayToNow(reply.created_at));
        return convertView;
    }

    class ViewHolder {
        LinearLayout layout;
        TextView contentTextView;
        TextView timeTextView;
    }
}
