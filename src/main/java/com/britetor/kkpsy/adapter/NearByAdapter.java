/*
 * Binds a paged list of nearby users to list rows. Each row shows an avatar, nickname, sex and
 * grade icons, up to three forum badges, a row of game logos, a distance and an update time. Pages
 * arrive through addUsers, and getView fills rows, reusing inflated views through a ViewHolder
 * kept in the view's tag. setDisVisity sets one flag that shows or hides the distance block in
 * every row. Tapping a row opens TaDetailActivity with that user's uid under "INTENT_KEY".
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.UserNear;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

public class NearByAdapter extends BaseAdapter {

    private final Context context;
    /**
     * Holds only the holder of the row being bound at the moment; getView reassigns it on every
     * call.
     */
    private ViewHolder holder;
    /**
     * Page number of the last accepted batch. It starts at 0, so the first non-1 page is accepted
     * only if its number is above 0.
     */
    private int page;
    /**
     * Starts true, so distance blocks show until setDisVisity(false) is called.
     */
    private boolean visity = true;
    private List<UserNear> users = new ArrayList<>();


    public NearByAdapter(Context context) {
        this.context = context;
    }


    /**
     * Page 1 replaces the whole list and restarts the count. Any other page is appended only if it
     * is greater than the last page appended, so a repeated or older page is dropped. The list is
     * refreshed in every case.
     */
    public void addUsers(List<UserNear> users, int page) {

        if (page == 1) {
            this.users.clear();
            this.users.addAll(users);
            this.page = page;
        } else if (this.page < page) {
            this.users.addAll(users);
            this.page = page;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return users.size();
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
        // Inflation and the findViewById lookups run only for a new row. A recycled row takes its
        // holder back from the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_find_nearby, null);


            holder.ivFindNearbyItemUserHead = (ImageView) convertView.findViewById(R.id.iv_find_nearby_item_user_head);
            holder.ivFindNearbyItemUserSex = (ImageView) convertView.findViewById(R.id.iv_find_nearby_item_user_sex);
            holder.tvFindNearbyItemUserName = (TextView) convertView.findViewById(R.id.tv_find_nearby_item_user_name);
            holder.ivFindNearbyItemUserLevel = (ImageView) convertView.findViewById(R.id.iv_find_nearby_item_user_level);

            holder.ivFindNearbyItemCircleKing = (ImageView) convertView.findViewById(R.id.iv_find_nearby_item_circle_king);
            holder.ivFindNearbyItemCircleSubKing = (ImageView) convertView.findViewById(R.id.iv_find_nearby_item_circle_subking);
            holder.ivFindNearbyItemCircleGod = (ImageView) convertView.findViewById(R.id.iv_find_nearby_item_circle_god);

            holder.llFindNearbyItemUserGames = (LinearLayout) convertView.findViewById(R.id.ll_find_nearby_item_user_games);
            holder.tvFindNearbyItemDistence = (TextView) convertView.findViewById(R.id.tv_find_nearby_item_distence);
            holder.tvFindNearbyItemTime = (TextView) convertView.findViewById(R.id.tv_find_nearby_item_time);
            holder.llDistance = (LinearLayout) convertView.findViewById(R.id.ll_distance);
            // Runs once for each inflated row, before the holder is stored, so a recycled row is
            // not resized again.
            AutoUtils.autoSize(convertView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Set on every bind because a recycled row keeps whatever visibility it had for its
        // previous user.
        if (visity) {
            holder.llDistance.setVisibility(View.VISIBLE);
        } else {
            holder.llDistance.setVisibility(View.GONE);
        }
        final UserNear user = users.get(position);
        // Any exception from the getter chain or the loader falls back to the default avatar, so a
        // user without a picture still gets a head image.
        try {
            ImageViewLoader.loadImageCircle(context, holder.ivFindNearbyItemUserHead, user.getUser().getPicsrc().getUserLogoUrl(), R.mipmap.default_avatar);
        }
        catch (Exception e)
        {
            holder.ivFindNearbyItemUserHead.setImageResource(R.mipmap.default_avatar);
        }

        holder.tvFindNearbyItemUserName.setText(user.getUser().getNick());
        // Only the value 1 shows the man icon. Any other value, including 0, shows the woman icon.
        if (user.getUser().getSex() == 1) {

            holder.ivFindNearbyItemUserSex.setImageResource(R.mipmap.man_icon);
        } else {
            holder.ivFindNearbyItemUserSex.setImageResource(R.mipmap.woman_icon);
        }

        holder.ivFindNearbyItemUserLevel.setImageResource(BussinessHelper.getV(user.getUser().getGrade()));


        // TextUtils.isEmpty treats null as empty, so a null or empty forum type hides all three
        // badges.
        if (TextUtils.isEmpty(user.getForumType())) {
            holder.ivFindNearbyItemCircleKing.setVisibility(View.GONE);
            holder.ivFindNearbyItemCircleSubKing.setVisibility(View.GONE);
            holder.ivFindNearbyItemCircleGod.setVisibility(View.GONE);
        } else {
            // Each badge is tested on its own by character. For example, "1,3" shows the god and
            // king badges and hides the sub-king badge.
            if (user.getForumType().contains("1")) {
                holder.ivFindNearbyItemCircleGod.setVisibility(View.VISIBLE);
            } else
                holder.ivFindNearbyItemCircleGod.setVisibility(View.GONE);
            if (user.getForumType().contains("2")) {
                holder.ivFindNearbyItemCircleSubKing.setVisibility(View.VISIBLE);
            } else
                holder.ivFindNearbyItemCircleSubKing.setVisibility(View.GONE);
            if (user.getForumType().contains("3")) {
                holder.ivFindNearbyItemCircleKing.setVisibility(View.VISIBLE);
            } else
                holder.ivFindNearbyItemCircleKing.setVisibility(View.GONE);
        }

        // Cleared first because a recycled row still holds the previous user's game icons.
        holder.llFindNearbyItemUserGames.removeAllViews();

        int width = holder.llFindNearbyItemUserGames.getMeasuredHeight();

        // Every icon is 18dp square with a 10px right margin, and all icons share this one params
        // object.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(CommonFuncationHelper.dip2px(context, 18f), CommonFuncationHelper.dip2px(context, 18f));
        params.setMargins(0, 0, 10, 0);
        // A null games list leaves the icon row empty.
        if (user.getGames() != null) {
            for (Game game : user.getGames()) {
                ImageView image = (ImageView) View.inflate(context, R.layout.item_view_image_icon, null);
                ImageViewLoader.loadImageRound(context, image, game.getLogopic().getHotTopicAvatarUrl(),5 );
                holder.llFindNearbyItemUserGames.addView(image, params);
            }

            AutoUtils.autoSize(holder.llFindNearbyItemUserGames);
        }

        // Concatenating with an empty string hands setText a String, whatever type getDis returns.
        holder.tvFindNearbyItemDistence.setText(user.getDis() + "");
        holder.tvFindNearbyItemTime.setText(users.get(position).getUpdatetime());
        // A new listener is set on each bind and captures this position's user, so a recycled row
        // opens the right profile.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY", user.getUid()));
            }
        });
        return convertView;
    }

    /**
     * Only stores the flag. Rows change the next time they are bound, for example after
     * notifyDataSetChanged or on scrolling.
     */
    public void setDisVisity(boolean visity) {

        this.visity = visity;
    }

    /**
     * Supplies the uid by position, since getItem returns null. A position outside the list throws
     * from List.get.
     */
    public String getUserId(int position) {
        return users.get(position).getUid();
    }

    static class ViewHolder {
        ImageView ivFindNearbyItemUserHead;
        ImageView ivFindNearbyItemUserSex;
        TextView tvFindNearbyItemUserName;
        ImageView ivFindNearbyItemUserLevel;


        ImageView ivFindNearbyItemCircleKing;
        ImageView ivFindNearbyItemCircleSubKing;
        ImageView ivFindNearbyItemCircleGod;
        LinearLayout llDistance;


        LinearLayout llFindNearbyItemUserGames;
        TextView tvFindNearbyItemDistence;
        TextView tvFindNearbyItemTime;
    }
}
