/*
 * Lists users from a follow list, showing avatar, sex, grade, game logos and comma-separated tags.
 * Each row also shows controls that depend on the follow relation. Pages are appended through
 * addUsers. Tapping the follow button first passes BussinessHelper.loginVerify, then shows a
 * progress dialog on the hosting TaAttentionActivity and calls apiProvider.followuser. Tapping a
 * row also passes the login check and then opens TaDetailActivity for that user. The
 * ViewActionHandle callbacks are empty here.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.TaAttentionActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.FollowUsers;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.LinkedList;
import java.util.List;

public class TaAttentionAdapter extends BaseAdapter implements ViewActionHandle {

    private final Context context;
    private final ApiProvider apiProvider;
    /**
     * Filled only through addUsers. Being a LinkedList, each get(position) in getView walks the
     * list from one end.
     */
    List<FollowUsers.FollowUser> followuser;
    /**
     * Holder of the row being bound at the moment; getView reassigns it on each call.
     */
    private ViewHolder holder;
    /**
     * Number of the last page appended; it starts at 0.
     */
    private int page;
    /**
     * Holds the follow button tapped most recently, so the login callback can read the uid from
     * its keyed tag later. All rows share this one field.
     */
    private View tmpView;

    public TaAttentionAdapter(Context context, ApiProvider apiProvider) {
        this.context = context;
        this.apiProvider = apiProvider;
        this.followuser = new LinkedList<>();
    }

    @Override
    public int getCount() {
        return followuser.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Read before the holder setup so the click listeners below can capture this row's user.
        final FollowUsers.FollowUser user = followuser.get(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_attention_user, null);
//                初始化布局
            holder.imageViewAttentionUserSex = (ImageView) convertView.findViewById(R.id.image_view_attention_user_sex);
            holder.imageViewAttentionUserHead = (ImageView) convertView.findViewById(R.id.image_view_attention_user_head);
            holder.textViewAttentionUserItemUserName = (TextView) convertView.findViewById(R.id.text_view_attention_user_item_user_name);
            holder.imageViewAttentionUserItemUserLevel = (ImageView) convertView.findViewById(R.id.image_view_attention_user_item_user_level);
            holder.imageViewAttentionUserItemCircleTag = (ImageView) convertView.findViewById(R.id.image_view_attention_user_item_circle_tag);
            holder.linearLayoutAttentionUserItemUserGames = (LinearLayout) convertView.findViewById(R.id.linear_layout_attention_user_item_user_games);
            holder.linearLayoutAttentionUserTag = (LinearLayout) convertView.findViewById(R.id.linear_layout_attention_user_tag);
            holder.textViewAttentionUserEachOther = (TextView) convertView.findViewById(R.id.text_view_attention_user_each_other);
            holder.textviewAttentionUserAddAttention = (TextView) convertView.findViewById(R.id.textview_attention_user_add_attention);
            holder.textViewAttentionUserCancle = (TextView) convertView.findViewById(R.id.text_view_attention_user_cancle);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        /**
         * 将用户id放到隐藏的tag中,关注操作时从中读取
         */
        holder.textViewAttentionUserCancle.setTag(R.id.uid, user.getUser().getUid());
        holder.textviewAttentionUserAddAttention.setTag(R.id.uid, user.getUser().getUid());

        holder.imageViewAttentionUserSex.setImageResource(user.getUser().getSex() == 1 ? R.mipmap.man_icon : R.mipmap.woman_icon);
        ImageViewLoader.loadImageCircle(context, holder.imageViewAttentionUserHead, user.getUser().getPicsrc().getUserLogoUrl(), R.mipmap.default_avatar);
        holder.textViewAttentionUserItemUserName.setText(user.getUser().getNick());
        holder.imageViewAttentionUserItemUserLevel.setImageResource(BussinessHelper.getV(user.getUser().getGrade()));
        // Resource 0 clears the icon, so a recycled row never shows a circle tag left over from
        // another user.
        holder.imageViewAttentionUserItemCircleTag.setImageResource(0);

        // Cleared because a recycled row still holds the previous user's game logos.
        holder.linearLayoutAttentionUserItemUserGames.removeAllViews();

        // Each logo is 15dp square with a 5dp left margin, and all logos share this one params
        // object.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(CommonFuncationHelper.dip2px(context, 15f), CommonFuncationHelper.dip2px(context, 15f));
        layoutParams.setMargins(CommonFuncationHelper.dip2px(context, 5f), 0, 0, 0);

        List<Game> usergame = user.getUsergame();
        // A null game list leaves the logo row empty.
        if (usergame != null) {
            int len = usergame.size();
            for (int i = 0; i < len; i++) {
                Game game = usergame.get(i);
                ImageView gameLogo = new ImageView(context);
                gameLogo.setLayoutParams(layoutParams);
                ImageViewLoader.loadImage(context, gameLogo, game.getLogopic().getLogoSmallUrl(), R.mipmap.default_avatar);
                holder.linearLayoutAttentionUserItemUserGames.addView(gameLogo);
            }
        }
        // Cleared for the same reason as the game row before the tags are rebuilt.
        holder.linearLayoutAttentionUserTag.removeAllViews();
        // String.split drops trailing empty pieces. For example, "a,b," gives two tags, and an
        // empty tag string gives one empty TextView.
        String[] tags = user.getUser().getTag().split(",");
        int len = tags.length;
        for (int i = 0; i < len; i++) {
            TextView tag = new TextView(context);
            tag.setTextColor(Color.DKGRAY);
            tag.setText(tags[i]);
            holder.linearLayoutAttentionUserTag.addView(tag);
        }
        // The plain tag is a separate slot from the R.id.uid keyed tag, and the follow callback
        // reads only the keyed one.
        holder.textviewAttentionUserAddAttention.setTag(user.getUser().getUid());
        // A reverse of 0 shows only the follow button. Any other value hides that button and shows
        // the followed label. The mutual label shows only for 2; for other values it stays
        // INVISIBLE, still taking its space.
        if (user.getReverse() == 0) {
            holder.textviewAttentionUserAddAttention.setVisibility(View.VISIBLE);
            holder.textViewAttentionUserEachOther.setVisibility(View.GONE);
            holder.textViewAttentionUserCancle.setVisibility(View.GONE);
            holder.textviewAttentionUserAddAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View v) {
                    // Saved before loginVerify because the uid is read inside the callback rather
                    // than from this click.
                    tmpView = v;

                    BussinessHelper.loginVerify(context, new LoginSucessCallback() {
                        @Override
                        public void onSuccessThen() {
                            ((TaAttentionActivity) context).showProgressDialog("正在操作");
                            final String uid = (String) tmpView.getTag(R.id.uid);

                            // The request is given the row's FollowUser object along with the uid
                            // read from the tapped view.
                            apiProvider.followuser(1, uid, user);
                        }

                        @Override
                        public void initUserAndrefreshView() {

                        }
                    });
                }
            });

        } else {
            holder.textviewAttentionUserAddAttention.setVisibility(View.GONE);
            if (user.getReverse() == 2) {
                holder.textViewAttentionUserEachOther.setVisibility(View.VISIBLE);
            } else {
                holder.textViewAttentionUserEachOther.setVisibility(View.INVISIBLE);
            }
            holder.textViewAttentionUserCancle.setVisibility(View.VISIBLE);
            holder.textViewAttentionUserCancle.setText("✓已关注");
        }

        // Each bind sets a new row listener that captures the current user, so recycled rows open
        // the right profile.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                BussinessHelper.loginVerify(context, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY", user.getUser().getUid()));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });

            }
        });
        return convertView;
    }


    /**
     * Appends only when the page number is above the last one, so a repeated or older page is
     * ignored. It does not call notifyDataSetChanged, so the caller has to refresh the list.
     */
    public void addUsers(List<FollowUsers.FollowUser> followuser, int page) {
        if (this.page < page) {
            this.followuser.addAll(followuser);
            this.page = page;
        }
    }

    @Override
    public void handleActionStart(String action, Object object) {

    }

    @Override
    public void handleActionFinish(String action, Object object) {

    }

    @Override
    public void handleActionError(String action, Object object) {

    }

    @Override
    public void handleActionSuccess(String action, Object object) {

    }

    static class ViewHolder {

        ImageView imageViewAttentionUserSex;
        ImageView imageViewAttentionUserHead;
        TextView textViewAttentionUserItemUserName;
        ImageView imageViewAttentionUserItemUserLevel;
        ImageView imageViewAttentionUserItemCircleTag;
        LinearLayout linearLayoutAttentionUserItemUserGames;
        LinearLayout linearLayoutAttentionUserTag;
        TextView textViewAttentionUserEachOther;
        TextView textViewAttentionUserCancle;
        TextView textviewAttentionUserAddAttention;
    }
}
