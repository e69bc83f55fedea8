/*
 * Shows the users the current user follows. Each row has avatar, sex icon, nick, grade icon, small
 * game icons and comma-separated tags. The row also offers a follow or unfollow button chosen by
 * the user's reverse value. Button clicks call followuser on an ApiProvider that must be set with
 * setApiProvider before any click. Tapping the row opens that user's detail screen. Pages arrive
 * through addUsers. The follow click shows a progress dialog through a cast to
 * UserAttentionActivity, so the context is expected to be that activity.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.UserAttentionActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.FollowUsers;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 介绍:关注的人适配器
 */
public class AttentionUserAdapter extends BaseAdapter {

    private final Context context;

    private List<FollowUsers.FollowUser> users = new ArrayList<>();
    private ViewHolder holder;
    /**
     * Page id from the most recent addUsers call, whether or not that call added rows. It starts
     * at 0.
     */
    private int page;
    /**
     * Not created here. It stays null until setApiProvider is called, and both follow buttons use
     * it.
     */
    private ApiProvider apiProvider;

    public AttentionUserAdapter(Context context) {
        this.context = context;
    }

    public ApiProvider getApiProvider() {
        return apiProvider;
    }

    public void setApiProvider(ApiProvider apiProvider) {
        this.apiProvider = apiProvider;
    }


    @Override
    public int getCount() {
        return users.size();
    }

    /**
     * Page 1 replaces the list. Any other page is appended only if it is above the recorded page.
     * The recorded page is then set to pageid, even when pageid is lower. Example: after page 3, a
     * page-2 call is dropped but page becomes 2, so a following page-3 call is appended.
     */
    public void addUsers(List<FollowUsers.FollowUser> userList, int pageid) {
        if (pageid == 1) {
            users.clear();
            users.addAll(userList);
        } else {
            if (page<pageid){
                 users.addAll(userList);
            }
        }
        page = pageid;
        notifyDataSetChanged();
    }

    @Override
    public Object getItem(int position) {
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The first bind inflates the row and caches its ten child views in a ViewHolder kept as
        // the view's tag. Later binds of the recycled view read the holder back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_attention_user, null);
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


        final FollowUsers.FollowUser user = users.get(position);
        // The uid is stored under the R.id.uid key, because the click listeners below read it from
        // the clicked view rather than from the loop variable.
        holder.textViewAttentionUserCancle.setTag(R.id.uid, user.getUser().getUid());
        holder.textviewAttentionUserAddAttention.setTag(R.id.uid, user.getUser().getUid());
        holder.imageViewAttentionUserHead.setTag(R.id.uid, user.getUser().getUid());
        // Sex 1 shows the man icon. Any other value, including 0, shows the woman icon.
        holder.imageViewAttentionUserSex.setImageResource(user.getUser().getSex() == 1 ? R.mipmap.man_icon : R.mipmap.woman_icon);
        ImageViewLoader.loadImageCircle(context, holder.imageViewAttentionUserHead, user.getUser().getPicsrc().getUserLogoUrl(), R.mipmap.default_avatar);
        holder.textViewAttentionUserItemUserName.setText(user.getUser().getNick());
        holder.imageViewAttentionUserItemUserLevel.setImageResource(BussinessHelper.getV(user.getUser().getGrade()));
        // Resource 0 clears any circle tag left from the row's previous user.
        holder.imageViewAttentionUserItemCircleTag.setImageResource(0);
        // Recycled rows still hold the previous user's game icons, so they must be removed before
        // adding the new ones, or icons would pile up.
        holder.linearLayoutAttentionUserItemUserGames.removeAllViews();

        // One LayoutParams instance is shared by every game icon: 15dp square with a 5dp left
        // margin, converted to pixels for this screen.
        LinearLayout.LayoutParams layoutParams =new LinearLayout.LayoutParams(CommonFuncationHelper.dip2px(context,15),CommonFuncationHelper.dip2px(context,15));
        layoutParams.setMargins(CommonFuncationHelper.dip2px(context,5),0,0,0);

        List<Game> games = user.getUsergame();
        // A null game list leaves the row with no icons. It does not cause an error.
        if (games != null) {
            for (int i = 0, len = games.size(); i < len; i++) {
                Game game = games.get(i);
                ImageView imageView=new ImageView(context);
                imageView.setLayoutParams(layoutParams);
                ImageViewLoader.loadImage(context, imageView, game.getLogopic().getIconSmallUrl(), R.mipmap.default_avatar);
                holder.linearLayoutAttentionUserItemUserGames.addView(imageView);
            }
        }

        holder.linearLayoutAttentionUserTag.removeAllViews();
        if (!TextUtils.isEmpty(user.getUser().getTag())) {
            // Tags are comma-separated. "a,b" becomes two TextViews. String.split drops trailing
            // empty pieces, so "a,b," also gives two, but "a,,b" gives an empty middle one.
            String[] tags = user.getUser().getTag().split(",");
            for (int i = 0, len = tags.length; i < len; i++) {
                TextView textView = new TextView(context);
                textView.setTextColor(Color.DKGRAY);
                textView.setText(tags[i]);
                holder.linearLayoutAttentionUserTag.addView(textView);
            }
        }

        // This sets the view's default tag, which is separate from the R.id.uid keyed tag that the
        // follow click reads.
        holder.textviewAttentionUserAddAttention.setTag(user.getUser().getUid());
        // A reverse of 0 shows only the follow button. Any other value hides it and shows the
        // cancel button. Only 2 also shows the mutual label, and other nonzero values make that
        // label INVISIBLE, so it still holds its space. Because each branch sets only its own
        // button's listener, a recycled row can keep a stale listener on the hidden button; its
        // visibility is what stops that listener being reached.
        if (user.getReverse() == 0) {
            holder.textviewAttentionUserAddAttention.setVisibility(View.VISIBLE);
            holder.textViewAttentionUserEachOther.setVisibility(View.GONE);
            holder.textViewAttentionUserCancle.setVisibility(View.GONE);
            holder.textviewAttentionUserAddAttention.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String followid = (String)v.getTag(R.id.uid);
                    ((UserAttentionActivity) context).showProgressDialog("正在操作");
                    // Action 1 follows the user by uid. The FollowUser object is passed along with
                    // the uid.
                    apiProvider.followuser(1, followid,user);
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
            holder.textViewAttentionUserCancle.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(final View v) {
                    BussinessHelper.loginVerify(context, new LoginSucessCallback() {
                        @Override
                        public void onSuccessThen() {
                            String unfollowid = (String)v.getTag(R.id.uid);
                            // Action 2 unfollows the user. It runs only from onSuccessThen, after
                            // loginVerify has confirmed the login.
                            apiProvider.followuser(2, unfollowid,user);
                        }

                        @Override
                        public void initUserAndrefreshView() {

                        }
                    });
                }
            });
        }

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the user's detail screen with the uid passed under "INTENT_KEY".
                context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY", user.getUser().getUid()));
            }
        });

        return convertView;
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
        TextView textviewAttentionUserAddAttention;
        TextView textViewAttentionUserCancle;
    }
}
