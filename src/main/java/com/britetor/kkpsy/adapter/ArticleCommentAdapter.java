/*
 * Shows a paged list of Comment rows from item_hi_detail. Each row has an avatar, a name with a
 * grade badge, a floor number, the content, up to four thumbnails, a time, an optional delete
 * action, a praise count and inline replies. Pages arrive through addDetail, which empties the
 * list first while pageid is 1, so the caller resets pageid before a reload and advances it with
 * addPageid after each page. Thumbnail, delete and praise clicks go to an ArticleCommentListener
 * with the row position, and avatar and name clicks open TaDetailActivity directly. No method here
 * calls notifyDataSetChanged.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.User;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class ArticleCommentAdapter extends BaseAdapter {

    /**
     * Current page number. It starts at 1 so that the first addDetail replaces any old rows.
     */
    private int pageid = 1;
    private Context context;
    private LayoutInflater inflater;
    private ArrayList<Comment> array;
    /**
     * May be null; each of the three listener-backed click handlers checks it and does nothing
     * when it is absent.
     */
    private ArticleCommentListener listener;

    public ArticleCommentAdapter(Context mContext) {
        context = mContext;
        array = new ArrayList<Comment>();
        inflater = LayoutInflater.from(context);
    }

    public void setArticleCommentListener(ArticleCommentListener mListener) {
        listener = mListener;
    }

    public int getPageid() {
        return pageid;
    }

    /**
     * addDetail clears the list only while pageid is 1, so advance it only after the first page
     * has been added, and set it back to 1 before the first page is added again.
     */
    public void addPageid() {
        pageid++;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    /**
     * Inserts a comment at the top. Because floors come from positions, every floor number shown
     * below it moves up by one.
     */
    public void firstIndexOf(Comment comment) {
        array.add(0, comment);
    }

    /**
     * A null or empty list adds nothing, but on page 1 the old rows are still cleared, so an empty
     * first page leaves the adapter empty.
     */
    public void addDetail(List<Comment> mArray) {
        if (pageid == 1) {
            array.clear();
        }

        if (null != mArray && mArray.size() > 0) {
            array.addAll(mArray);
        }
    }

    /**
     * Removes by index, as passed to deletePost; an index outside the list makes ArrayList throw
     * IndexOutOfBoundsException.
     */
    public void deleteDetail(int posotion) {
        array.remove(posotion);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public Object getItem(int position) {
        return array.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever rows are inserted or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final Holder holder;
        if (null == convertView) {
            holder = new Holder();
            // Inflating with the parent but attachToRoot false gives the row layout params suited
            // to the list without attaching it.
            convertView = inflater.inflate(R.layout.item_hi_detail, parent, false);
            holder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_item_hi_detail_avatar);
            holder.nameTextView = (TextView) convertView.findViewById(R.id.text_item_hi_detail_name);
            holder.floorTextView = (TextView) convertView.findViewById(R.id.text_item_hi_detail_floor);
            holder.contentTextView = (TextView) convertView.findViewById(R.id.text_item_hi_detail_content);
            holder.picLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_hi_detail_pic);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_hi_detail_time);
            holder.deleteTextView = (TextView) convertView.findViewById(R.id.text_item_hi_detail_delete);
            holder.replyNumTextView = (TextView) convertView.findViewById(R.id.text_item_hi_detail_reply_num);
            holder.replyLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_hi_detail_reply);
            convertView.setTag(holder);
        } else {
            holder = (Holder) convertView.getTag();
        }

        final Comment comment = array.get(position);
        final User user = comment.getUser();
        //头像
        ImageViewLoader.loadImageCircle(context, holder.avatarImageView, user.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);
        //昵称
        holder.nameTextView.setText(user.getNick());
        int grade = user.getGrade();
        if (grade > 0) {
            // The badge drawable is picked by BussinessHelper.getV from the grade.
            // setCompoundDrawables draws with the drawable's own bounds, which start empty, so
            // they are set to its minimum size first.
            Drawable rd = ContextCompat.getDrawable(context, BussinessHelper.getV(grade));
            rd.setBounds(0, 0, rd.getMinimumWidth(), rd.getMinimumHeight());
            holder.nameTextView.setCompoundDrawables(null, null, rd, null);
        } else {
            // A recycled row may still carry another user's badge, so the badge is cleared when
            // grade is 0 or less.
            holder.nameTextView.setCompoundDrawables(null, null, null, null);
        }
        //楼层
        holder.floorTextView.setText(position + 1 + "楼");
        //内容
        holder.contentTextView.setText(comment.getContent());

        //图片
        List<Pic> pics = comment.getImages();
        // Thumbnails are added as new views on each bind, so any left from a recycled row are
        // removed first.
        holder.picLinearLayout.removeAllViews();
        if (null != pics && pics.size() > 0) {
            int len = pics.size();
            // At most four thumbnails are shown. A comment with six images shows the first four,
            // and the index passed to onClickPic still refers to the comment's full image list.
            if (len > 4) {
                len = 4;
            }
            holder.picLinearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < len; i++) {
                final Pic pic = pics.get(i);
                final ImageView imageView = new ImageView(context);
                // Images of type 1 load from getPicurl, and any other type loads from
                // getHotTopicPicUrl.
                if (pic.getType() == 1) {
                    ImageViewLoader.loadImage(context, imageView, pic.getPicurl());
                } else {
                    ImageViewLoader.loadImage(context, imageView, pic.getHotTopicPicUrl());
                }

                // Each thumbnail is 51 dp square with a 10 dp gap on its right, converted to
                // pixels for the current screen.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonFuncationHelper.dip2px(context, 51), CommonFuncationHelper.dip2px(context, 51));
                params.setMargins(0, 0, CommonFuncationHelper.dip2px(context, 10), 0);
                holder.picLinearLayout.addView(imageView, params);
                // Position and index are stored on the image view and read back when it is
                // clicked.
                imageView.setTag(R.id.position, position);
                imageView.setTag(R.id.index, i);
                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onClickPic((Integer) imageView.getTag(R.id.position), (Integer) imageView.getTag(R.id.index));
                        }
                    }
                });
            }
        } else {
            // INVISIBLE keeps the row's space for the picture strip, unlike the GONE used for the
            // delete view.
            holder.picLinearLayout.setVisibility(View.INVISIBLE);
        }
        //时间
        holder.timeTextView.setText(comment.getCreatetime());
        //删除
        String mUid = PreferenceHelper.getString("UID", "");
        if (!TextUtils.isEmpty(mUid) && mUid.equals(user.getUid())) {
            holder.deleteTextView.setVisibility(View.VISIBLE);
            holder.deleteTextView.setTag(R.id.position, position);
            holder.deleteTextView.setTag(R.id.acid, comment.getAcid());
            holder.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // The comment id reaches the listener as text, through toString on the
                        // stored tag.
                        listener.deletePost((Integer) v.getTag(R.id.position), v.getTag(R.id.acid).toString());
                    }
                }
            });
        } else {
            holder.deleteTextView.setVisibility(View.GONE);
        }
        //点赞
        holder.replyNumTextView.setText("" + comment.getUsefulcnt());
        holder.replyNumTextView.setTag(R.id.position, position);
        holder.replyNumTextView.setTag(R.id.acid, comment.getAcid());
        holder.replyNumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != listener) {
                    listener.praise((Integer) v.getTag(R.id.position), v.getTag(R.id.acid).toString());
                }
            }
        });
        // A comment that is already praised is shown selected and disabled, so it cannot be
        // clicked again. The else branch resets both states, because the view may come from a
        // recycled row.
        if (comment.isPraise()) {
            holder.replyNumTextView.setSelected(true);
            holder.replyNumTextView.setEnabled(false);
        } else {
            holder.replyNumTextView.setSelected(false);
            holder.replyNumTextView.setEnabled(true);
        }

        //回复
        List<Comment> reply = comment.getReply();
        // Reply views are rebuilt on every bind, like the thumbnails.
        holder.replyLinearLayout.removeAllViews();
        if (null != reply && reply.size() > 0) {
            holder.replyLinearLayout.setVisibility(View.VISIBLE);
            for (Comment reply2 : reply) {

                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                params.setMargins(0, CommonFuncationHelper.dip2px(context, 10), 0, 0);
                TextView textView = new TextView(context);
                textView.setTextColor(0xff999999);
                textView.setTextSize(13);
                textView.setLineSpacing(6, 1);
                holder.replyLinearLayout.addView(textView, params);
                String nick = reply2.getUser().getNick();
                String content = reply2.getContent();
                // For nick "ab" and content "hi", the text is ab, a separator, then hi. The span
                // covers indexes 0 to 2, so only the nick gets 0xff333333, while the separator and
                // the content keep the gray 0xff999999.
                Spannable span = new SpannableString(nick + "：" + content);
                span.setSpan(new ForegroundColorSpan(0xff333333), 0, nick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(span);
            }
        } else {
            holder.replyLinearLayout.setVisibility(View.INVISIBLE);
        }
        // This local variable shadows the listener field from here on. The earlier click handlers
        // still refer to the field, because a local's scope starts only at its declaration.
        View.OnClickListener listener =new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the author's profile, passing the user's uid under "INTENT_KEY".
                context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY", user.getUid()));
            }
        };
        holder.avatarImageView.setOnClickListener(listener);
        holder.nameTextView.setOnClickListener(listener);
        return convertView;
    }

    /**
     * Callbacks for row actions. The position is the row index in the adapter, and acid is the
     * comment id as text.
     */
    public interface ArticleCommentListener {

        void onClickPic(int position, int index);

        void praise(int position, String acid);

        void deletePost(int position, String acid);
    }

    /**
     * Holds the views of one row, found once per inflation and kept in the row's tag.
     */
    private class Holder {

        ImageView avatarImageView;

        TextView nameTextView;

        TextView floorTextView;

        TextView contentTextView;

        LinearLayout picLinearLayout;

        TextView timeTextView;

        TextView deleteTextView;

        TextView replyNumTextView;

        LinearLayout replyLinearLayout;
    }
}
