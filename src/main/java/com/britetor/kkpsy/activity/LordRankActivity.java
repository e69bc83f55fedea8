/*
 * Shows a paged ranking list of Civilian entries for the gid passed in the launching intent, with
 * arrows that step the statistics date back and forward one day. BaseActivity drives the setup:
 * initViewFromXML binds views, initData reads extras and builds the provider and date format,
 * loadDataAndFillView wires the adapter and sends the first request, and initListener attaches
 * handlers. Every fetch goes through provider.getCivilianList with pageid, date and preGid, and
 * results come back through the handleAction* callbacks under the action name "getCivilianList".
 * The listeners and the success callback share and mutate pageid, date, mDate and data.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Civilian;
import com.britetor.kkpsy.model.GetLordRank;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

public class LordRankActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listview;
    /**
     * Backing list for the adapter. It is cleared only when a page-1 response arrives, so on
     * refresh or a date change the old rows stay until the new ones come in.
     */
    private ArrayList<Civilian> data = new ArrayList<>();
    private BaseAdapter<Civilian> adapter;
    private LayoutInflater layoutInflater;
    /**
     * Value of the "gid" extra, sent unchanged with every list request.
     */
    private String preGid;
    private ApiProvider provider;
    private ImageView img_back, img_left, img_right;
    private TextView tv_date, tv_title;
    /**
     * Page to request next. It starts at 1, and refresh, both date arrows and the first success
     * reset or advance it. For example, a successful page 1 sets it to 2, so load-more then asks
     * for page 2.
     */
    private int pageid = 1;
    /**
     * Empty on the first request. After that the statdate from each successful response replaces
     * it, and the arrows move it by a day.
     */
    private String date = "";
    private SimpleDateFormat simpleDateFormat;
    /**
     * Parsed form of date, null until the first successful response. Both arrow handlers do
     * nothing while it is null.
     */
    private Date mDate;
    /**
     * Null is normalised to "" in initData so the equals check in loadDataAndFillView cannot
     * throw.
     */
    private String type;
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_lordrank);
        setTitelBar(R.layout.titlebar_lordrank);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_lordrank);
        listview = (LoadMoreListView) findViewById(R.id.listview_act_lordrank);
        img_left = (ImageView) findViewById(R.id.img_act_lordrank_left);
        img_right = (ImageView) findViewById(R.id.img_act_lordrank_right);
        tv_date = (TextView) findViewById(R.id.text_act_lordrank_date);
        tv_title = (TextView) findViewById(R.id.text_titlebar_lordrank_title);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);
        // Wraps the swipe layout so it can switch between loading, exception and content layouts.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);
    }


    @Override
    public void initData() {
        // The launching intent must carry extras, because getExtras() is dereferenced directly.
        preGid = getIntent().getExtras().getString("gid");
        type = getIntent().getExtras().getString("type");
        if (type == null)
            type = "";
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        // The same pattern parses statdate and formats the date sent back, so requests and the
        // displayed date share one yyyy-MM-dd form.
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
    }


    @Override
    public void loadDataAndFillView() {

        // The adapter holds the same list object, so changing data and then calling
        // notifyDataSetChanged redraws the rows.
        adapter = new BaseAdapter<>(data);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                // Rows are always inflated fresh; recycled views are not reused
                if (true) {
                    holder = new Holder();
                    convertView = layoutInflater.inflate(R.layout.item_lord_people, parent, false);
                    holder.imgRank = (ImageView) convertView.findViewById(R.id.img_item_lord_people_rank);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_lord_people_usericon);
                    holder.tv_rank = (TextView) convertView.findViewById(R.id.text_item_lord_people_rank);
                    holder.tv_nick = (TextView) convertView.findViewById(R.id.text_item_lord_people_nick);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.text_item_lord_people_time);
                    holder.tv_income = (TextView) convertView.findViewById(R.id.text_item_lord_people_income);
                    holder.imgGrade = (ImageView) convertView.findViewById(R.id.img_item_lord_people_grade);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Assumes every entry has a user with a picsrc; a null there throws while the row
                // is drawn.
                ImageViewLoader.loadImageCircle(LordRankActivity.this, holder.imageView, data.get(position).getUser().getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
                // Positions 0–2 get fixed medal images, 3–15 get an icon chosen by 1-based rank,
                // and 16 onward show the rank as text. For example, position 20 shows "21".
                if (position == 0) {
                    holder.imgRank.setVisibility(View.VISIBLE);
                    holder.tv_rank.setVisibility(View.GONE);
                    holder.imgRank.setImageResource(R.mipmap.rank1);
                } else if (position == 1) {
                    holder.imgRank.setVisibility(View.VISIBLE);
                    holder.tv_rank.setVisibility(View.GONE);
                    holder.imgRank.setImageResource(R.mipmap.rank2);

                } else if (position == 2) {
                    holder.imgRank.setVisibility(View.VISIBLE);
                    holder.tv_rank.setVisibility(View.GONE);
                    holder.imgRank.setImageResource(R.mipmap.rank3);
                } else if (position > 2 && position < 16) {
                    holder.imgRank.setVisibility(View.VISIBLE);
                    holder.tv_rank.setVisibility(View.GONE);
                    // Passes the 1-based rank, not the index: position 3 asks for icon 4.
                    holder.imgRank.setImageResource(BussinessHelper.getRankicon(position + 1));
                } else {
                    holder.imgRank.setVisibility(View.GONE);
                    holder.tv_rank.setVisibility(View.VISIBLE);
                    holder.tv_rank.setText(position + 1 + "");
                }
                holder.tv_income.setText(data.get(position).getProfit() + "");
                holder.tv_nick.setText(data.get(position).getUser().getNick());
                holder.imgGrade.setImageResource(getGradeImg(data.get(position).getUser().getGrade()));
                // Parsing and re-formatting jointime reduces it to yyyy-MM-dd, because
                // SimpleDateFormat.parse ignores trailing text such as a time part. On
                // ParseException the freshly inflated row keeps the layout's default time text.
                try {
                    String time = simpleDateFormat.format(simpleDateFormat.parse(data.get(position).getJointime()));
                    holder.tv_time.setText(time + "加入平民");
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                return convertView;
            }
        });
        listview.setAdapter(adapter);
        // The first request always asks for page 1 with an empty date.
        provider.getCivilianList(pageid + "", date, preGid);
        if (type.equals("1"))
            tv_title.setText("豆币收益");
        dynamicBox.showLoadingLayout();
        // The forward arrow stays hidden until the left arrow moves the date back.
        img_right.setVisibility(View.GONE);
    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(LordRankActivity.this, LordDetailActivity.class);
                intent.putExtra("uid", data.get(position).getUser().getUid());
                startActivity(intent);
            }
        });
        listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull-to-refresh is turned off during load-more so a refresh cannot reset pageid
                // mid-request. handleActionFinish turns it back on.
                swipeRefreshLayout.setEnabled(false);
                provider.getCivilianList(pageid + "", date, preGid);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the success handler clear data before adding the new
                // rows.
                pageid = 1;
                provider.getCivilianList(pageid + "", date, preGid);
                listview.unDo();
            }
        });
        img_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mDate);
                    // Step back one day, restart from page 1, and show the spinner. Forward is now
                    // possible, so the right arrow is shown.
                    calendar.add(Calendar.DATE, -1);
                    mDate = calendar.getTime();
                    date = simpleDateFormat.format(mDate);
                    tv_date.setText(date);
                    pageid = 1;
                    provider.getCivilianList(pageid + "", date, preGid);
                    swipeRefreshLayout.setRefreshing(true);
                    img_right.setVisibility(View.VISIBLE);
                }
            }
        });
        img_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mDate != null) {
                    Calendar calendar = Calendar.getInstance();
                    calendar.setTime(mDate);
                    // Step forward one day, then restart from page 1 exactly as the left arrow
                    // does.
                    calendar.add(Calendar.DATE, 1);
                    mDate = calendar.getTime();
                    date = simpleDateFormat.format(mDate);
                    tv_date.setText(date);
                    pageid = 1;
                    provider.getCivilianList(pageid + "", date, preGid);
                    swipeRefreshLayout.setRefreshing(true);


                    // The calendar now sits at the new mDate (midnight), and adding 2 days tests
                    // whether a further forward step is allowed. If today is day T, landing on T−2
                    // gives midnight of T, which is before now, so the arrow stays. Landing on T−1
                    // gives T+1, so the arrow hides.
                    calendar.add(Calendar.DATE,2);
                    Date tempDate = calendar.getTime();
                    Date nowDate = new Date(System.currentTimeMillis());
                    if (tempDate.compareTo(nowDate)>=0){
                        img_right.setVisibility(View.GONE);
                    }else{
                        img_right.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
        // Retry from the exception layout reuses the current pageid and date, so the failed page
        // is asked for again.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                provider.getCivilianList(pageid + "", date, preGid);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Stops the refresh spinner and re-enables the pull gesture that load-more turned off.
        if (actionName.equals("getCivilianList")) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getCivilianList")) {
            // Shows the exception layout, whose click handler retries the request.
            dynamicBox.showExceptionLayout();
        }
    }


    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getCivilianList")) {
            try {
                GetLordRank getLordRank = (GetLordRank) object;
                // A null list changes nothing, so pageid, date and the loading layout all stay as
                // they were.
                if (getLordRank.getCivilianlist() != null) {
                    listview.completeLoadMore();
                    // Page 1 replaces the list, and later pages append to it.
                    if (pageid == 1)
                        data.clear();
                    data.addAll(getLordRank.getCivilianlist());
                    // The next load-more asks for the page after this one.
                    pageid++;
                    // The date shown and sent next comes from the response. If it fails to parse,
                    // the catch skips the notify, the date label and hideAll, even though rows
                    // were already added.
                    date = getLordRank.getStatdate();
                    mDate = simpleDateFormat.parse(date);
                    adapter.notifyDataSetChanged();
                    tv_date.setText(date);
                    dynamicBox.hideAll();
                }
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Grades 0 and 1 map to v1 and 2–9 map to the matching vN image. Any other value, including
     * negatives and 10 or more, falls through to v10.
     */
    private int getGradeImg(int grade) {
        int gradeImg = R.mipmap.v10;
        switch (grade) {
            case 0:
                gradeImg = R.mipmap.v1;
                break;
            case 1:
                gradeImg = R.mipmap.v1;
                break;
            case 2:
                gradeImg = R.mipmap.v2;
                break;
            case 3:
                gradeImg = R.mipmap.v3;
                break;
            case 4:
                gradeImg = R.mipmap.v4;
                break;
            case 5:
                gradeImg = R.mipmap.v5;
                break;
            case 6:
                gradeImg = R.mipmap.v6;
                break;
            case 7:
                gradeImg = R.mipmap.v7;
                break;
            case 8:
                gradeImg = R.mipmap.v8;
                break;
            case 9:
                gradeImg = R.mipmap.v9;
                break;

        }
        return gradeImg;
    }

    /**
     * Holds the views of one row, looked up once per inflate and stored as the row's tag.
     */
    private class Holder {
        private ImageView imageView, imgRank, imgGrade;
        private TextView tv_rank, tv_nick, tv_time, tv_income;
    }
}
