/*
 * Searches articles by keyword within a gid and shows the results as a paged list, with pull to
 * refresh, load more, and a tap that opens ArticleDetailActivity. A search from the keyboard
 * action or from the search icon trims the input and rejects blank text. It stores the keyword and
 * resets pageid to 1 before calling searchArticle. Refresh and load more reuse the stored keyword
 * and gid, so nothing is requested on open. A pull to refresh before any search sends the empty
 * keyword. Replies arrive through handleActionSuccess and handleActionFinish for "searchArticle".
 * Page 1 replaces the rows and later pages append, and pageid advances while more pages remain.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.ArticleSearchList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class GuideSearchActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listview_result;
    private EditText edit_serarch;
    private ImageView img_search;
    private ImageView img_back;
    private BaseAdapter<Article> searchAdapter;
    private List<Article> articleDetails=new ArrayList<>();
    private LayoutInflater layoutInflater;
    private ApiProvider provider;
    /**
     * Last accepted search text. It stays "" until a non-blank search is made.
     */
    private String keyword="";
    /**
     * Replaced in initData by the "gid" extra of the starting Intent.
     */
    private String gid="0";
    /**
     * Page for the next searchArticle call. Every new search and every refresh resets it to 1, and
     * each success that reports more pages raises it by one.
     */
    private int pageid=1;
    /**
     * The same pattern is used to parse and to format createtime. Parse ignores any trailing text
     * after the date, so the row shows only the date part.
     */
    private java.text.SimpleDateFormat simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd");
    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_guidesearch);
        setTitelBar(R.layout.titlebar_guidesearch);
        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshlayout_act_guideSearch);
        listview_result=(LoadMoreListView)findViewById(R.id.listview_act_guideSearch);
        edit_serarch=(EditText)findViewById(R.id.ed_titlebar_search_search);
        img_back=(ImageView)findViewById(R.id.img_titlebar_back);
        img_search=(ImageView)findViewById(R.id.img_titlebar_search_search);
    }

    @Override
    public void initData() {
        gid=getIntent().getExtras().getString("gid");
        layoutInflater=LayoutInflater.from(this);
        provider=new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        searchAdapter=new BaseAdapter<>(articleDetails);
        searchAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // every row is inflated anew; recycled views are not reused
                if(true){
                    holder=new Holder();
                    convertView=layoutInflater.inflate(R.layout.item_guide,parent,false);
                    holder.imageView=(ImageView)convertView.findViewById(R.id.img_item_guide);
                    holder.tv_time=(TextView) convertView.findViewById(R.id.text_item_guide_time);
                    holder.tv_title=(TextView) convertView.findViewById(R.id.text_item_guide_title);
                    holder.tv_usefu=(TextView)convertView.findViewById(R.id.text_item_guide_usefulcnt);
                    holder.tv_view=(TextView)convertView.findViewById(R.id.text_item_guide_viewcnt);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                }else{
                    holder=(Holder)convertView.getTag();
                }
                Article articleDetail=articleDetails.get(position);
                holder.tv_view.setText(""+articleDetail.getViewcnt());
                // The category in square brackets is prefixed to the title. The combined string
                // and the isoriginal and essence values go to BussinessHelper.measureNewTitle,
                // whose styled result becomes the title text.
                String tiltleStr="["+articleDetail.getCategory()+"]"+articleDetail.getTitle();
                SpannableStringBuilder spanString= BussinessHelper.measureNewTitle(tiltleStr,articleDetail.getIsoriginal(),
                        articleDetail.getEssence(),getApplicationContext());
                holder.tv_title.setText(spanString);
                holder.tv_usefu.setText(""+articleDetail.getUsefulcnt());
                String crtime= null;
                try {
                    // If parsing fails, the stack trace is printed and tv_time keeps the text from
                    // the freshly inflated layout.
                    crtime = simpleDateFormat.format(simpleDateFormat.parse(articleDetail.getCreatetime()));
                    holder.tv_time.setText(crtime);
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                // The thumbnail is loaded from getIconBigUrl only when the picsrc object exists
                // and its picsrc string is non-empty. Otherwise the image is set to GONE, so it
                // takes no space in the row.
                if (articleDetail.getPicsrc()!=null&&!articleDetail.getPicsrc().getPicsrc().equals("")) {
                    ImageViewLoader.loadImage(GuideSearchActivity.this, holder.imageView, articleDetail.getPicsrc().getIconBigUrl());
                    holder.imageView.setVisibility(View.VISIBLE);
                }else{
                    holder.imageView.setVisibility(View.GONE);
                }
                return convertView;
            }
        });
        listview_result.setAdapter(searchAdapter);
    }

    @Override
    public void initListener() {
        listview_result.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Rows with no aid do nothing when tapped.
                if (articleDetails.get(position).getAid()!=null) {
                    Intent articleDetail = new Intent(GuideSearchActivity.this, ArticleDetailActivity.class);
                    articleDetail.putExtra("aid", articleDetails.get(position).getAid());
                    startActivity(articleDetail);
                }

            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh repeats the current keyword from page 1, so the next success clears the
                // old results.
                pageid=1;
                provider.searchArticle(pageid,keyword,gid,null);
                listview_result.unDo();
            }
        });
        listview_result.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull to refresh stays disabled until handleActionFinish for this request turns
                // it back on.
                swipeRefreshLayout.setEnabled(false);
                provider.searchArticle(pageid,keyword,gid,null);
            }
        });
        listview_result.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch on the list hides the soft keyboard. Returning false leaves the touch
                // to the list, so scrolling and item clicks still work.
                InputMethodManager im=(InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                im.hideSoftInputFromWindow(getCurrentFocus().getApplicationWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
                return false;
            }
        });
        edit_serarch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Same check as the search icon: trimmed blank input only shows a toast and sends
                // nothing. Returning false does not mark the action as handled.
                if(!edit_serarch.getText().toString().trim().equals(""))
                {
                    keyword=edit_serarch.getText().toString().trim();
                    pageid=1;
                    provider.searchArticle(pageid,keyword,gid,null);
                    // Shows the spinner for a new search. handleActionFinish turns it off again.
                    swipeRefreshLayout.setRefreshing(true);
                }else{
                    showToast("请输入搜索内容！");
                }
                return false;
            }
        });
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!edit_serarch.getText().toString().trim().equals(""))
                {
                    keyword=edit_serarch.getText().toString().trim();
                    pageid=1;
                    provider.searchArticle(pageid,keyword,gid,null);
                    swipeRefreshLayout.setRefreshing(true);
                }else{
                    showToast("请输入搜索内容！");
                }
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("searchArticle")){
            ArticleSearchList searchGuide =(ArticleSearchList)object;
            if (searchGuide!=null)
            {
                // The list's load-more state is ended for any non-null reply, before the rows
                // change.
                listview_result.completeLoadMore();
                if (pageid==1)
                {
                    articleDetails.clear();
                }
                // A hasnext of 0 stops further load more. Otherwise pageid moves to the next page;
                // for example, page 1 with hasnext 1 leaves pageid at 2.
                if (searchGuide.getHasnext()==0){
                    listview_result.noMore();
                }else
                {
                    pageid++;
                }
                // This page's articles are appended after any page 1 clear, then the list is
                // redrawn.
                articleDetails.addAll(searchGuide.getArticles());
                searchAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("searchArticle")){
            // Runs for this action after success and after failure. It clears the spinner and
            // re-enables the pull to refresh that load more disabled.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Views of one result row. Each row is inflated anew, so a Holder is built for every getView
     * call.
     */
    private class Holder{
        private ImageView imageView;
        private TextView tv_time;
        private TextView tv_title;
        private TextView tv_usefu;
        private TextView tv_view;
    }
}
