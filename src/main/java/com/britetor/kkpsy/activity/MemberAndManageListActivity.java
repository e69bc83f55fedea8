/*
 * Shows a forum's members in a load-more list, with the member count in the title bar and in a
 * summary line, and one row per member with avatar, name with grade and role icons, and tag. The
 * forum id comes from the launching intent's extras. loadDataAndFillView asks ApiProvider for the
 * members, and the reply arrives in handleActionSuccess under the action "getForumMembers". There
 * the four role groups get role numbers 3, 2, 1 and 0 and are appended in that order to
 * memberArray, the list the adapter was built over, and then the adapter is notified.
 */
package com.britetor.kkpsy.activity;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.ForumMember;
import com.britetor.kkpsy.model.ForumMemberList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

@Deprecated
public class MemberAndManageListActivity extends BaseActivity {

    private ImageView backImageView;

    private TextView searchTextView;

    private TextView memberTextView;

    private LoadMoreListView listView;

    private TextView titleTextView;

    private ApiProvider provider;

    /**
     * Read from the "forumid" int extra in initData and sent to the API as a decimal string.
     */
    private int        forumid;

    /**
     * Backs the adapter and is filled only in handleActionSuccess, so kings come first, then
     * subkings, masters and ordinary members.
     */
    private List<ForumMember>  memberArray;
    private BaseAdapter        adapter;
    private LayoutInflater     layoutInflater;

    @Override
    public void initViewFromXML() {

        // 设置状态栏
        setStatuBar(R.color.color_statu_bar);

        setTitelBar(R.layout.titlebar_member_and_manage_list);

        setContent(R.layout.activity_member_and_manage_list);

        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_member_and_manage_back);
        titleTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_member_and_manage_title);

        LinearLayout searchLinearLayout = (LinearLayout) getContentView().findViewById(R.id.lin_act_member_and_manage_list);
        // 查找部分
        searchTextView = (TextView) searchLinearLayout.findViewById(R.id.text_act_member_and_manage_list_search);
        // 总成员数量
        memberTextView = (TextView) searchLinearLayout.findViewById(R.id.text_act_member_and_manage_list_member);

        // 中间listView
        listView = (LoadMoreListView) getContentView().findViewById(R.id.listview_act_member_and_manage_list);
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);

        // Inflated with listView as parent but not attached (false), so it takes the list's layout
        // params and addHeaderView places it above the rows; this needs listView to have been
        // found in initViewFromXML.
        View headerView = layoutInflater.inflate(R.layout.header_member_and_manage_list, listView, false);
        listView.addHeaderView(headerView);

        memberArray = new ArrayList<ForumMember>();
        // Built over memberArray itself, so later addAll calls on that list appear after
        // notifyDataSetChanged without handing the adapter a new list.
        adapter = new BaseAdapter<ForumMember>(memberArray) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                // 每次都重新创建条目视图
                if (true) {
                    holder = new Holder();
                    convertView = layoutInflater.inflate(R.layout.item_member_and_manage, parent, false);

                    RelativeLayout relativeLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item_member_and_manage_avatar);
                    holder.avatarImageView = (ImageView) relativeLayout.findViewById(R.id.img_item_member_and_manage_avatar);
                    holder.sexImageView = (ImageView) relativeLayout.findViewById(R.id.img_item_member_and_manage_sex);

                    holder.nameTextView = (TextView) convertView.findViewById(R.id.text_item_member_and_manage_name);
                    holder.subTextView = (TextView) convertView.findViewById(R.id.text_item_member_and_manage_sub);

                    holder.settingImageView = (ImageView) convertView.findViewById(R.id.img_item_member_and_manage_setting);

                    holder.hLine = convertView.findViewById(R.id.view_item_member_and_manage_hline);

                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }

                // position counts adapter data only; ListView wraps an adapter that has header
                // views and subtracts the header count before calling getView.
                ForumMember info = datas.get(position);

                // Loads the member's logo URL as a circle, with default_avatar as the placeholder.
                ImageViewLoader.loadImageCircle(MemberAndManageListActivity.this, holder.avatarImageView, info.getUser().getPicsrc().getUserLogoUrl(), R.mipmap.default_avatar);
                holder.sexImageView.setImageResource(R.mipmap.man_icon);
                // The grade badge comes first and the role title second; the role number was set
                // in handleActionSuccess, so a king's row gets getTitle(3).
                ArrayList<Integer> iconArray=new ArrayList<Integer>();
                iconArray.add(BussinessHelper.getV(info.getUser().getGrade()));
                iconArray.add(BussinessHelper.getTitle(info.getUser().getForumrole()));
                SpannableStringBuilder builder = BussinessHelper.insertDrawable(MemberAndManageListActivity.this, info.getUser().getNick(), iconArray);
                holder.nameTextView.setText(builder);
                holder.subTextView.setText(info.getUser().getTag());

                // Hides the divider under the last row only; with 5 members, row 4 hides it and
                // rows 0 to 3 show it.
                int lastLinePoi = memberArray.size() - 1;
                if (position == lastLinePoi) {
                    holder.hLine.setVisibility(View.GONE);
                } else {
                    holder.hLine.setVisibility(View.VISIBLE);
                }

                return convertView;
            }
        };
        listView.setAdapter(adapter);

        provider = new ApiProvider(this, this);

        // getExtras() returns null when the intent has no extras, so the launcher must supply
        // them; a missing "forumid" key yields 0.
        forumid = getIntent().getExtras().getInt("forumid");
    }

    @Override
    public void loadDataAndFillView() {

        // The reply is delivered later to handleActionSuccess under the action name
        // "getForumMembers".
        provider.getForumMembers("" + forumid);

    }

    @Override
    public void handleActionSuccess(String action, Object o) {
        super.handleActionSuccess(action, o);
        if ("getForumMembers".equals(action)) {
            ForumMemberList list = (ForumMemberList) o;

            // Appends the count in parentheses at 14 dip (true selects dip units) to whatever the
            // title already shows; a count of 25 adds a smaller "(25)" after the existing text.
            SpannableString spannableString=new SpannableString("(" + list.getMembercnt() + ")");
            AbsoluteSizeSpan sizeSpan=new AbsoluteSizeSpan(14, true);
            spannableString.setSpan(sizeSpan, 0, spannableString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            titleTextView.append(spannableString);

            memberTextView.setText("共有成员" + list.getMembercnt());

            // These role numbers feed BussinessHelper.getTitle in getView; each group is tagged
            // before it is appended, so the list runs 3s, 2s, 1s, then 0s.
            for (ForumMember user : list.getKing()) {
                user.getUser().setForumrole(3);
            }

            memberArray.addAll(list.getKing());

            for (ForumMember user : list.getSubking()) {
                user.getUser().setForumrole(2);
            }
            memberArray.addAll(list.getSubking());
            for (ForumMember user : list.getMaster()) {
                user.getUser().setForumrole(1);
            }
            memberArray.addAll(list.getMaster());
            for (ForumMember user : list.getMember()) {
                user.getUser().setForumrole(0);
            }
            memberArray.addAll(list.getMember());

            // One refresh after all four groups are in the list.
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
    }

    /**
     * The views of one row, stored as that row's tag.
     */
    private class Holder {
        private ImageView avatarImageView;
        private ImageView sexImageView;
        private TextView nameTextView;
        private TextView subTextView;
        private ImageView settingImageView;

        private View      hLine;

    }
}
