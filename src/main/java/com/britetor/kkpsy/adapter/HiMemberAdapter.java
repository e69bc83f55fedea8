/*
 * Feeds a ListView of forum members, each row showing avatar, sex icon, tags, level badge,
 * nickname and a rank badge. Callers fill the list through the four add methods, which stamp a
 * rank type of 3, 2, 1 or 0 on each member before appending, or replace it wholesale with
 * reloadDate. getView maps that type to a badge through BussinessHelper. A manager setting icon
 * shows only while setShowManager(true) is in effect, and tapping it hands the member to the
 * hosting activity's popup. Tapping the row opens the member's detail screen.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HiMemeberActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.ForumMember;
import com.britetor.kkpsy.model.User;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class HiMemberAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Rows appear in insertion order, so calling addKing, addSubking, addMaster and addMember in
     * turn groups members by rank; reloadDate may set this to null, which getCount treats as
     * empty.
     */
    private List<ForumMember> forumMembers = new ArrayList<>();

    public HiMemberAdapter(Context context) {
        super();
        this.context = context;
    }

    private boolean isShowManager;

    class ViewHolder {
        ImageView ivHiMemberItemUserHead;
        ImageView ivHiMemberItemUserSex;
        TextView textviewHiMemberUserTag;
        TextView tvHiMemberItemUserName;
        ImageView ivHiMemberItemUserLevel;
        ImageView ivHiMemberItemCircleTag;
        ImageView imageViewHiMemberItemSetting;
        ImageView imageViewHiMemberItemMore;
    }

    public void setShowManager(boolean showManager) {
        isShowManager = showManager;
    }

    /**
     * One holder field is reassigned on every getView call and describes only the row currently
     * being bound.
     */
    private ViewHolder holder;

    @Override
    public int getCount() {
        return forumMembers == null ? 0 : forumMembers.size();
    }

    @Override
    public Object getItem(int position) {
        // No item or id is exposed: every position yields null here and 0 from getItemId.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A new row inflates the layout once and stores its looked-up views in a holder set as the
        // row's tag; recycled rows read the holder back instead of searching the view tree again.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.item_hi_member, null);
            holder.ivHiMemberItemUserHead = (ImageView) convertView.findViewById(R.id.iv_hi_member_item_user_head);
            holder.ivHiMemberItemUserSex = (ImageView) convertView.findViewById(R.id.iv_hi_member_item_user_sex);
            holder.textviewHiMemberUserTag = (TextView) convertView.findViewById(R.id.text_view_hi_member_tag);
            holder.tvHiMemberItemUserName = (TextView) convertView.findViewById(R.id.tv_hi_member_item_user_name);
            holder.ivHiMemberItemUserLevel = (ImageView) convertView.findViewById(R.id.iv_hi_member_item_user_level);
            holder.ivHiMemberItemCircleTag = (ImageView) convertView.findViewById(R.id.iv_hi_member_item_circle_tag);
            holder.imageViewHiMemberItemSetting = (ImageView) convertView.findViewById(R.id.image_view_hi_member_item_setting);
            holder.imageViewHiMemberItemMore = (ImageView) convertView.findViewById(R.id.image_view_hi_member_item_more);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.ivHiMemberItemCircleTag.setVisibility(View.VISIBLE);
        final ForumMember forumMember = forumMembers.get(position);
        // The type 3, 2, 1 or 0 stamped by the add methods selects the badge drawable.
        holder.ivHiMemberItemCircleTag.setImageResource(BussinessHelper.getTitle(forumMember.getType()));
        final User user = forumMember.getUser();
        ImageViewLoader.loadImageCircle(context, holder.ivHiMemberItemUserHead, user.getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
        // Only a sex of 1 gets the man icon; every other value, including 0, falls to the woman
        // icon.
        if (user.getSex() == 1) {
            holder.ivHiMemberItemUserSex.setImageResource(R.mipmap.man_icon);
        } else {
            holder.ivHiMemberItemUserSex.setImageResource(R.mipmap.woman_icon);
        }
        // Each tag is followed by four spaces, so "a,b" becomes "a    b    " with a trailing gap,
        // and an empty tag string yields a single four-space run.
        String[] split = user.getTag().split(",");
        String tags = "";
        for (String tag : split) {
            tags += tag + "    ";
        }
        // Visibility is set in both branches so a recycled row never keeps the icon state of a row
        // bound under the other mode.
        if (isShowManager) {
            holder.imageViewHiMemberItemSetting.setVisibility(View.VISIBLE);
        } else {
            holder.imageViewHiMemberItemSetting.setVisibility(View.GONE);
        }
        holder.textviewHiMemberUserTag.setText(tags);
        holder.ivHiMemberItemUserLevel.setImageResource(BussinessHelper.getV(user.getGrade()));
        holder.tvHiMemberItemUserName.setText(user.getNick());
        // The cast requires the context to be a HiMemeberActivity whenever the setting icon is
        // visible, which is only while isShowManager is true.
        holder.imageViewHiMemberItemSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HiMemeberActivity) context).showPopupWindow(forumMember);
            }
        });
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole row opens TaDetailActivity with the user's uid under "INTENT_KEY".
                context.startActivity(new Intent(context, TaDetailActivity.class).putExtra("INTENT_KEY",user.getUid()));
            }
        });

        return convertView;
    }

    /**
     * Overwrites each passed member's type before appending; like the other add methods it does
     * not call notifyDataSetChanged, so the new rows appear only after the adapter is refreshed.
     */
    public void addKing(List<ForumMember> members) {
        for (ForumMember member : members) {
            member.setType(3);
        }
        forumMembers.addAll(members);
    }

    public void addSubking(List<ForumMember> members) {
        for (ForumMember member : members) {
            member.setType(2);
        }
        forumMembers.addAll(members);
    }

    public void addMaster(List<ForumMember> members) {
        for (ForumMember member : members) {
            member.setType(1);
        }
        forumMembers.addAll(members);
    }

   public void addMember(List<ForumMember> members) {
       for (ForumMember member : members) {
           member.setType(0);
       }
        forumMembers.addAll(members);
    }

    /**
     * Holds the caller's list by reference, dropping members added earlier, then refreshes the
     * view.
     */
    public void reloadDate(List<ForumMember> memberdata) {
        this.forumMembers = memberdata;
        notifyDataSetChanged();
    }
}
