/*
 * Feeds a ListView with Userfeed entries. Each row uses one layout that holds three alternative
 * sections, and only the section that matches the feed's numeric type is shown. addUsers replaces
 * the backing list. getView inflates a row once, caches its child views in a ViewHolder stored as
 * the row's tag, and passes that holder and the feed at the position to fillView. fillView
 * switches on the parsed type, sets the visibility of all three sections, fills the visible one
 * from the feed, its User and fixed texts, and attaches click listeners to that section's
 * controls.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.model.Userfeed;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * 动态
 */
public class DynamicAdapter_old extends BaseAdapter {
    /**
     * Used to inflate rows, to load images and to create the TextViews added to the comment lists.
     */
    private final Context context;
    /**
     * Starts empty, so getCount is 0 until addUsers is called. addUsers refills this same list in
     * place and never replaces it.
     */
    private List<Userfeed> userfeeds = new ArrayList<>();
    /**
     * Holder of the row being bound right now. getView reassigns it on every call, so it points at
     * the right row only while that call runs. fillView takes the holder as a parameter rather
     * than reading this field.
     */
    private ViewHolder holder;
    public DynamicAdapter_old(Context context) {
        this.context = context;
    }


    /**
     * Replaces the whole list (clear, then addAll), so a second call drops earlier entries rather
     * than appending to them. It does not notify observers, so the caller must call
     * notifyDataSetChanged before the list redraws. A null argument makes addAll throw.
     */
    public void addUsers(List<Userfeed> userfeeds){
        this.userfeeds.clear();
        this.userfeeds.addAll(userfeeds);
    }
    @Override
    public int getCount() {
        // One row per feed entry. Any header views a ListView adds are not counted here.
        return userfeeds.size();
    }

    @Override
    public Object getItem(int position) {
        // Throws IndexOutOfBoundsException for positions outside 0 to getCount()-1.
        return userfeeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Returns 0 for every position, so row ids do not tell entries apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A null convertView means no recycled row is available. The code inflates
        // item_find_dynamic and looks up the children of all three sections once, because a reused
        // row may later show a feed of any type.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_find_dynamic, null);

            holder.ivFindDynamicItemSayHead = (ImageView) convertView.findViewById(R.id.imageview_find_dynamic_item_say_head);
            holder.tvFindDynamicItemSayName = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_say_name);
            holder.tvFindDynamicItemSayTime = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_say_time);
            holder.tvFindDynamicItemSayTextContent = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_say_text_content);
            holder.ivFindDynamicItemSayVoice = (ImageView) convertView.findViewById(R.id.imageview_find_dynamic_item_say_voice);
            holder.ivFindDynamicItemSayImage = (ImageView) convertView.findViewById(R.id.imageview_find_dynamic_item_say_image);
            holder.ivFindDynamicSayMsg = (ImageView) convertView.findViewById(R.id.imageview_find_dynamic_say_msg);
            holder.cbFindDynamicItemSayPrise = (CheckBox) convertView.findViewById(R.id.checkbox_find_dynamic_item_say_prise);
            holder.cbFindDynamicItemSayRelay = (CheckBox) convertView.findViewById(R.id.checkbox_find_dynamic_item_say_relay);
            holder.tvFindDynamicItemSayAmount = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_say_amount);
            holder.tvFindDynamicItemSayRewardRecord = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_say_reward_record);
            holder.cbFindDynamicItemSayReward = (CheckBox) convertView.findViewById(R.id.checkbox_find_dynamic_item_say_reward);
            holder.tvFindDynamicItemSayZanUser = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_game_zan_user);
            holder.llFindDynamicItemSayCommentsLi = (LinearLayout) convertView.findViewById(R.id.linearlayout_find_dynamic_item_say_comments_li);
            holder.llFindDynamicItemSay = (LinearLayout) convertView.findViewById(R.id.linearlayout_find_dynamic_item_say);


            holder.ivFindDynamicItemPostUserHead = (ImageView) convertView.findViewById(R.id.imageview_find_dynamic_item_post_user_head);
            holder.tvFindDynamicItemPostUserName = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_post_user_name);
            holder.rlFindDynamicItemPostTitle = (RelativeLayout) convertView.findViewById(R.id.relativelayout_find_dynamic_item_post_title);
            holder.tvFindDynamicItemPostTime = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_post_time);
            holder.tvFindDynamicItemPostFrom = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_post_from);
            holder.tvFindDynamicItemPostAttention = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_post_attention);
            holder.ivFindDynamicItemPostImg = (ImageView) convertView.findViewById(R.id.iv_find_dynamic_item_post_img);
            holder.tvFindDynamicItemPostTextMsg = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_post_text_msg);

            holder.rlFindDynamicItemPostContent = (RelativeLayout) convertView.findViewById(R.id.rl_find_dynamic_item_post_content);
            holder.ivFindDynamicItemPostMsg = (ImageView) convertView.findViewById(R.id.iv_find_dynamic_item_post_msg);
            holder.cbFindDynamicItemPostRelay = (CheckBox) convertView.findViewById(R.id.cb_find_dynamic_item_post_relay);
            holder.cbFindDynamicItemPostPrise = (CheckBox) convertView.findViewById(R.id.cb_find_dynamic_item_post_prise);
            holder.tvFindDynamicItemPostZanUsers = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_post_zan_users);
            holder.llFindDynamicItemPostCommentsLi = (LinearLayout) convertView.findViewById(R.id.ll_find_dynamic_item_post_comments_li);
            holder.llFindDynamicItmePost = (LinearLayout) convertView.findViewById(R.id.ll_find_dynamic_itme_post);

            holder.ivFindDynamicItemGameUserHead = (ImageView) convertView.findViewById(R.id.iv_find_dynamic_item_game_user_head);
            holder.tvFindDynamicItemGameUserName = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_game_user_name);
            holder.rlFindDynamicItemGameTitle = (RelativeLayout) convertView.findViewById(R.id.rl_find_dynamic_item_game_title);
            holder.tvFindDynamicItemGameTime = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_game_time);
            holder.tvFindDynamicItemGameAttention = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_game_attention);
            holder.ivFindDynamicItemGameImg = (ImageView) convertView.findViewById(R.id.iv_find_dynamic_item_game_img);
            holder.tvFindDynamicItemGameName = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_game_name);
            holder.tvFindDynamicItemGameDesc = (TextView) convertView.findViewById(R.id.tv_find_dynamic_item_game_desc);

            holder.rlFindDynamicItemGameContent = (RelativeLayout) convertView.findViewById(R.id.rl_find_dynamic_item_game_content);
            holder.ivFindDynamicItemGameMsg = (ImageView) convertView.findViewById(R.id.iv_find_dynamic_item_game_msg);
            holder.cbFindDynamicItemGamePrise = (CheckBox) convertView.findViewById(R.id.cb_find_dynamic_item_game_prise);
            holder.tvFindDynamicItemGameZanUser = (TextView) convertView.findViewById(R.id.textview_find_dynamic_item_game_zan_user);
            holder.llFindDynamicItemGameCommentsLi = (LinearLayout) convertView.findViewById(R.id.ll_find_dynamic_item_game_comments_li);
            holder.llFindDynamicItemGame = (LinearLayout) convertView.findViewById(R.id.ll_find_dynamic_item_game);
            // Scales the freshly inflated row's sizes with the auto-layout helper. This runs only
            // on inflation, before the holder is attached, so recycled rows are not scaled again.
            AutoUtils.autoSize(convertView);
            // Stores the holder on the row so the recycled branch gets the views back without any
            // findViewById calls.
            convertView.setTag(holder);
        } else {
            holder=(ViewHolder) convertView.getTag();
        }
        Userfeed userfeed = userfeeds.get(position);
        // Binding runs for new and recycled rows alike, so fillView has to overwrite everything
        // the row's previous feed set.
        fillView(holder,userfeed);
        return convertView;
    }

    /**
     * Parses the type string as an int and switches on it: 4 shows llFindDynamicItemGame, 5 shows
     * llFindDynamicItemSay and 6 shows llFindDynamicItmePost. Each case hides the other two, so a
     * recycled row never shows two sections. For example, type "5" shows only the say section. A
     * null or non-numeric type makes parseInt throw NumberFormatException. Any other number
     * matches no case and leaves the sections as the row's previous feed left them.
     */
    private void fillView(ViewHolder holder,Userfeed userfeed) {
        // Only cases 5 and 6 read the user, and both dereference it and its picture directly.
        // Feeds of those types therefore need a user that has a picture.
        User user = userfeed.getUser();

        int i = new Random().nextInt(3) + 1;
        switch (Integer.parseInt(userfeed.getType())) {
            case 4:
                holder.llFindDynamicItemGame.setVisibility(View.VISIBLE);
                holder.llFindDynamicItmePost.setVisibility(View.GONE);
                holder.llFindDynamicItemSay.setVisibility(View.GONE);
                // The game section is filled from fixed texts, not from fields of the feed.
                holder.tvFindDynamicItemGameUserName.setText("喜爱爱好读很多");
                // Resource id 0 clears the image, so no picture from an earlier row stays visible.
                holder.ivFindDynamicItemGameUserHead.setImageResource(0);
                holder.ivFindDynamicItemGameImg.setImageResource(0);
                holder.tvFindDynamicItemGameTime.setText("1天前");
                holder.tvFindDynamicItemGameName.setText("梦幻西游");
                holder.tvFindDynamicItemGameDesc.setText("千万在线,全世界同服");
                holder.cbFindDynamicItemGamePrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.ivFindDynamicItemGameMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case 5:
                holder.llFindDynamicItemGame.setVisibility(View.GONE);
                holder.llFindDynamicItmePost.setVisibility(View.GONE);
                holder.llFindDynamicItemSay.setVisibility(View.VISIBLE);

                // The head URI joins the picture's prefix and its name with a slash, so prefix p
                // and name a.png give p/a.png.
                holder.ivFindDynamicItemSayHead.setImageURI((Uri.parse(user.getPicsrc().getPrefix() + "/" + user.getPicsrc().getPicsrc())));
                holder.tvFindDynamicItemSayName.setText(user.getNick());
                holder.tvFindDynamicItemSayTime.setText(userfeed.getCreatetime());
                holder.tvFindDynamicItemSayTextContent.setText(userfeed.getMessage().getContent());
                // Each bind replaces this listener, so a recycled row does not keep its old one.
                // On click, the voice icon switches to the anim_void_play drawable and starts it.
                // The cast requires that resource to be an animation-list, otherwise a
                // ClassCastException is thrown. The listener reads the holder passed to fillView,
                // which is this row's own holder.
                holder.ivFindDynamicItemSayVoice.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.ivFindDynamicItemSayVoice.setImageResource(R.drawable.anim_void_play);
                        AnimationDrawable drawable = (AnimationDrawable) holder.ivFindDynamicItemSayVoice.getDrawable();
                        drawable.start();
                    }
                });

                // Loads the picture name from a fixed image host path into a circular image, with
                // default_avatar as the fallback resource.
                ImageViewLoader.loadImageCircle(context, holder.ivFindDynamicItemSayImage, "http://images.example/pciconmiddle/" + user.getPicsrc().getPicsrc(), R.mipmap.default_avatar);
                // The amount, reward record and liking users are fixed texts, not read from the
                // feed.
                holder.tvFindDynamicItemSayAmount.setText("32000");
                holder.tvFindDynamicItemSayRewardRecord.setText("张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,张小白打赏12豆币,");
                holder.tvFindDynamicItemSayZanUser.setText("张小白,李小明");
                // Clearing comes before adding because a recycled row still holds the children
                // added for its previous feed. Without it those children would pile up. One empty
                // TextView is then added.
                holder.llFindDynamicItemSayCommentsLi.removeAllViews();
                holder.llFindDynamicItemSayCommentsLi.addView(new TextView(context));
                holder.ivFindDynamicSayMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.cbFindDynamicItemSayPrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.cbFindDynamicItemSayRelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.cbFindDynamicItemSayReward.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                break;
            case 6:
                holder.llFindDynamicItemGame.setVisibility(View.GONE);
                // The post section takes the user's nick, the feed's time and the message content.
                // The origin and liking-user labels get fixed texts.
                holder.llFindDynamicItmePost.setVisibility(View.VISIBLE);
                holder.llFindDynamicItemSay.setVisibility(View.GONE);
                // Uses the same circular loading as the say section, here into the post's head
                // view.
                ImageViewLoader.loadImageCircle(context, holder.ivFindDynamicItemPostUserHead, "http://images.example/pciconmiddle/" + user.getPicsrc().getPicsrc(), R.mipmap.default_avatar);
                holder.tvFindDynamicItemPostUserName.setText(user.getNick());
                holder.tvFindDynamicItemPostTime.setText(userfeed.getCreatetime());
                // Clears any post image left from an earlier row.
                holder.ivFindDynamicItemPostImg.setImageResource(0);
                holder.tvFindDynamicItemPostTextMsg.setText(userfeed.getMessage().getContent());
                holder.tvFindDynamicItemPostFrom.setText("小糖条");
                holder.tvFindDynamicItemPostZanUsers.setText("李小明,张小白");
                // Cleared before adding for the same reason as the say section's comment list.
                holder.llFindDynamicItemPostCommentsLi.removeAllViews();
                holder.llFindDynamicItemPostCommentsLi.addView(new TextView(context));
                holder.cbFindDynamicItemPostRelay.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.cbFindDynamicItemPostPrise.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
                holder.ivFindDynamicItemPostMsg.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });

                break;
        }
    }

    /**
     * One instance per inflated row, stored as the row's tag. It keeps references to the children
     * of the say, post and game sections so that binding needs no view lookups. Its fields are set
     * only in getView.
     */
    static class ViewHolder {
        ImageView ivFindDynamicItemSayHead;
        TextView tvFindDynamicItemSayName;
        TextView tvFindDynamicItemSayTime;
        TextView tvFindDynamicItemSayTextContent;
        ImageView ivFindDynamicItemSayVoice;
        ImageView ivFindDynamicItemSayImage;
        ImageView ivFindDynamicSayMsg;
        CheckBox cbFindDynamicItemSayPrise;
        CheckBox cbFindDynamicItemSayRelay;
        TextView tvFindDynamicItemSayAmount;
        TextView tvFindDynamicItemSayRewardRecord;
        CheckBox cbFindDynamicItemSayReward;
        TextView tvFindDynamicItemSayZanUser;
        LinearLayout llFindDynamicItemSayCommentsLi;
        LinearLayout llFindDynamicItemSay;

        ImageView ivFindDynamicItemPostUserHead;
        TextView tvFindDynamicItemPostUserName;
        RelativeLayout rlFindDynamicItemPostTitle;
        TextView tvFindDynamicItemPostAttention;
        TextView tvFindDynamicItemPostTime;
        TextView tvFindDynamicItemPostFrom;
        ImageView ivFindDynamicItemPostImg;
        TextView tvFindDynamicItemPostTextMsg;

        RelativeLayout rlFindDynamicItemPostContent;
        ImageView ivFindDynamicItemPostMsg;
        CheckBox cbFindDynamicItemPostRelay;
        CheckBox cbFindDynamicItemPostPrise;
        TextView tvFindDynamicItemPostZanUsers;
        LinearLayout llFindDynamicItemPostCommentsLi;
        LinearLayout llFindDynamicItmePost;


        ImageView ivFindDynamicItemGameUserHead;
        TextView tvFindDynamicItemGameUserName;
        RelativeLayout rlFindDynamicItemGameTitle;
        TextView tvFindDynamicItemGameAttention;
        TextView tvFindDynamicItemGameTime;
        ImageView ivFindDynamicItemGameImg;
        TextView tvFindDynamicItemGameName;
        TextView tvFindDynamicItemGameDesc;

        RelativeLayout rlFindDynamicItemGameContent;
        ImageView ivFindDynamicItemGameMsg;
        CheckBox cbFindDynamicItemGamePrise;
        TextView tvFindDynamicItemGameZanUser;
        LinearLayout llFindDynamicItemGameCommentsLi;
        LinearLayout llFindDynamicItemGame;
    }
}
