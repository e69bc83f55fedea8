/*
 * Backs a thread's reply list, where each row shows the poster's avatar, nick with a grade icon,
 * floor number, content, up to four thumbnails, time, a delete link on the signed-in user's own
 * posts, a praise count and nested replies. Data enters through addDetail, firstIndexOf and
 * deleteDetail, none of which call notifyDataSetChanged, so callers refresh the view themselves.
 * Paging follows pageid, which the caller advances with addPageid before loading more. Thumbnail,
 * delete and praise clicks go to a TopicPostListener with the row position, while avatar and nick
 * clicks open TaDetailActivity for that user.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.Spanned;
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
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.TopicPost;
import com.britetor.kkpsy.model.User;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class TopicPostAdapter extends BaseAdapter {

    private Context context;

    private LayoutInflater inflater;

    private ArrayList<TopicPost> array;
    /**
     * Optional: each click handler checks it for null, so thumbnail, delete and praise taps do
     * nothing when none is set.
     */
    private TopicPostListener listener;

    public void setTopicPostListener(TopicPostListener mListener) {
        this.listener = mListener;
    }

    /**
     * This is the page the next load is for. It stays 1 until addPageid is called or it is set
     * back to 1, and addDetail clears the list while it is 1.
     */
    private int pageid = 1;

    public TopicPostAdapter(Context mContext) {
        this.context = mContext;
        this.array = new ArrayList<>();
        this.inflater = LayoutInflater.from(context);
    }

    public int getPageid() {
        return pageid;
    }

    public void addPageid() {
        pageid++;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    /**
     * Inserts at the top, shifting every existing position and floor number by one.
     */
    public void firstIndexOf(TopicPost post) {
        array.add(0, post);
    }

    /**
     * Example: with pageid 1 a batch of 10 replaces the list; after addPageid the next batch of 10
     * is appended, giving 20 rows.
     */
    public void addDetail(List<TopicPost> mArray) {
        if (pageid == 1){
            this.array.clear();
        }
        array.addAll(mArray);
    }

    /**
     * Removes by position; the position handed to deletePost matches only while the list is
     * unchanged since that row was bound.
     */
    public void deleteDetail(int position) {
        array.remove(position);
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
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        Holder h;
        if (view == null) {
            h = new Holder();
            // Passing the parent with attachToRoot false applies the row's XML layout params
            // without adding it to the parent.
            view = inflater.inflate(R.layout.item_hi_detail, viewGroup, false);
            h.avatarImageView = ((ImageView) view.findViewById(R.id.img_item_hi_detail_avatar));
            h.nameTextView = ((TextView) view.findViewById(R.id.text_item_hi_detail_name));
            h.floorTextView = ((TextView) view.findViewById(R.id.text_item_hi_detail_floor));
            h.contentTextView = ((TextView) view.findViewById(R.id.text_item_hi_detail_content));
            h.picLinearLayout = ((LinearLayout) view.findViewById(R.id.lin_item_hi_detail_pic));
            h.timeTextView = ((TextView) view.findViewById(R.id.text_item_hi_detail_time));
            h.deleteTextView = ((TextView) view.findViewById(R.id.text_item_hi_detail_delete));
            h.replyNumTextView = ((TextView) view.findViewById(R.id.text_item_hi_detail_reply_num));
            h.replyLinearLayout = ((LinearLayout) view.findViewById(R.id.lin_item_hi_detail_reply));

            view.setTag(h);
        } else {
            h = (Holder) view.getTag();
        }

        TopicPost topicPost = array.get(position);

        final User user = topicPost.getUser();

        ImageViewLoader.loadImageCircle(context, h.avatarImageView, user.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);

        h.nameTextView.setText(user.getNick());
        // Only a positive grade gets an icon, resolved through BussinessHelper.getV; setBounds is
        // required because setCompoundDrawables draws nothing without bounds.
        int grade = user.getGrade();
        if (grade > 0) {
            Drawable drawableRight = ContextCompat.getDrawable(context, BussinessHelper.getV(grade));
            drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
            h.nameTextView.setCompoundDrawables(null, null, drawableRight, null);
        } else {
            // recycled rows may still carry the grade icon of a previous user
            h.nameTextView.setCompoundDrawables(null, null, null, null);
        }

        // Floor numbers are 1-based: position 0 shows as floor 1.
        h.floorTextView.setText(position + 1 + "楼");

        h.contentTextView.setText(topicPost.getContent());

        List<Pic> pics = topicPost.getImages();
        // Thumbnails are rebuilt on every bind since the row may be recycled from another post.
        h.picLinearLayout.removeAllViews();
        if (pics != null && pics.size() > 0) {
            int len = pics.size();
            // Shows at most four thumbnails, each 51dp square with a 10dp right margin; a post
            // with 6 pictures shows its first four.
            if (len > 4) {
                len = 4;
            }
            h.picLinearLayout.setVisibility(View.VISIBLE);
            for (int i = 0; i < len; i++) {
                Pic pic = pics.get(i);

                final ImageView imageView = new ImageView(context);

                // Pictures of type 1 load getPicurl; every other type loads getHotTopicPicUrl.
                if (pic.getType() == 1) {
                    ImageViewLoader.loadImage(context, imageView, pic.getPicurl());
                } else {
                    ImageViewLoader.loadImage(context, imageView, pic.getHotTopicPicUrl());
                }

                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(CommonFuncationHelper.dip2px(context, 51), CommonFuncationHelper.dip2px(context, 51));

                lp.setMargins(0, 0, CommonFuncationHelper.dip2px(context, 10), 0);
                h.picLinearLayout.addView(imageView, lp);

                // Position and picture index are stored in tags and read back when the thumbnail
                // is clicked.
                imageView.setTag(R.id.position, position);
                imageView.setTag(R.id.index, i);

                imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onClickPic((int) imageView.getTag(R.id.position), (int) imageView.getTag(R.id.index));
                        }
                    }
                });
            }
        } else {
            // INVISIBLE rather than GONE keeps the strip's space in the layout.
            h.picLinearLayout.setVisibility(View.INVISIBLE);
        }

        h.timeTextView.setText(topicPost.getCreatetime());

        // Delete is offered only when a stored UID exists and equals the uid of this post's user.
        String mUid = PreferenceHelper.getString("UID", "");
        if (!TextUtils.isEmpty(mUid) && mUid.equals(user.getUid())) {
            h.deleteTextView.setVisibility(View.VISIBLE);

            h.deleteTextView.setTag(R.id.position, position);
            // The post id travels in a tag and is read back with toString on click.
            h.deleteTextView.setTag(R.id.fpid, topicPost.getFpid());

            h.deleteTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.deletePost((int) v.getTag(R.id.position), v.getTag(R.id.fpid).toString());
                    }
                }
            });
        } else {
            h.deleteTextView.setVisibility(View.GONE);
        }

        h.replyNumTextView.setText(topicPost.getPraisecnt() + "");
        h.replyNumTextView.setTag(R.id.position, position);
        h.replyNumTextView.setTag(R.id.fpid, topicPost.getFpid());
        h.replyNumTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The view is disabled as soon as it is tapped, so repeated taps send no
                    // second praise; only a later bind with isPraise false enables it again.
                    v.setEnabled(false);
                    listener.praise((int) v.getTag(R.id.position), v.getTag(R.id.fpid).toString());
                }
            }
        });

        // Runs after the listener is attached, so an already-praised post ends up selected and
        // disabled and ignores taps.
        if (topicPost.isPraise()) {
            h.replyNumTextView.setSelected(true);
            //灰色 采用点亮前图片，为避免双击其他人已经点亮的颜色变灰色，因此强制不让其点击
            h.replyNumTextView.setEnabled(false);
        } else {
            h.replyNumTextView.setSelected(false);
            //暗灰色 可选择点亮处理
            h.replyNumTextView.setEnabled(true);
        }

        List<TopicPost> reply = topicPost.getReplypost();
        h.replyLinearLayout.removeAllViews();
        if (reply != null && reply.size() > 0) {
            h.replyLinearLayout.setVisibility(View.VISIBLE);
            for (TopicPost replyComment : reply) {
                // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(-1, -2);
                lp.setMargins(0, CommonFuncationHelper.dip2px(context, 10), 0, 0);
                TextView replyTextView = new TextView(context);
                replyTextView.setTextColor(0xff999999);
                replyTextView.setTextSize(13);
                replyTextView.setLineSpacing(6, 1);
                h.replyLinearLayout.addView(replyTextView, lp);
                String nik = replyComment.getUser().getNick();
                String content = replyComment.getContent();
                SpannableString ss = new SpannableString(nik + "：" + content);
                ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(0xff333333);
                // Only the nick is coloured darker: for nick "ab" the span covers characters 0 to
                // 2, leaving the full-width colon and content grey.
                ss.setSpan(foregroundColorSpan, 0, nik.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                replyTextView.setText(ss);
            }
        } else {
            h.replyLinearLayout.setVisibility(View.INVISIBLE);
        }

        // Built on every bind so it captures this row's user, letting a recycled row open the
        // right profile.
        View.OnClickListener gotoTa = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY", user.getUid()));
            }
        };

        h.avatarImageView.setOnClickListener(gotoTa);

        h.nameTextView.setOnClickListener(gotoTa);

        return view;
    }

    private class Holder {
        ImageView avatarImageView;
        TextView nameTextView;
        TextView floorTextView;
        TextView contentTextView;
        TextView timeTextView;
        TextView deleteTextView;
        TextView replyNumTextView;

        LinearLayout picLinearLayout;
        LinearLayout replyLinearLayout;
    }

    public interface TopicPostListener {
        void onClickPic(int position, int index);

        void deletePost(int position, String fpid);

        void praise(int position, String fpid);
    }
}
