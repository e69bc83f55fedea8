/*
 * Drives an article search screen where a history list, a suggestion list and a paged result list
 * share one content area, with at most one of them visible at a time. Typing schedules a delayed
 * ACTION_SEARCH_WORD message that messageHand turns into a first-page request. The search icon,
 * the keyboard's search action and taps on history or suggestion rows call searchOperation at
 * once. Replies reach handleActionSuccess, which replaces or appends rows according to pageid.
 * History is read from DBProvider in loadDataAndFillView, changed in memory and written back in
 * onDestroy.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.ArticleAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.ConstantHelper;
import com.britetor.kkpsy.model.ArticleSearchList;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

public class ArticleSearchActivity extends BaseActivity {

	//xml / layoutInflat
	private LayoutInflater layoutInflater;
	
	//自定义view
	private DynamicBox dynamicBox;
	
	//titlebar
	private ImageView backImageView,cleanupImageView,searchImageView;
	/**
	 * Its text feeds both the delayed search in messageHand and the immediate search in
	 * searchOperation.
	 */
	private EditText searchEditText;
	
	//contentview
	private RelativeLayout rootLayout;
	private ListView historyListView,wordListView;
	private View footerView;
	/**
	 * Paged result list; handleActionSuccess drives its completeLoadMore, noMore and unDo calls
	 * after each page arrives.
	 */
	LoadMoreListView searchListView;
	
	//adapter
	private ArticleAdapter searchArtickeAdapter;
	/**
	 * Both adapters inflate the same row layout and differ only in where each row's text comes
	 * from.
	 */
	private BaseAdapter<String> historyAdapter;
	private BaseAdapter<Game> wordAdapter;
	
	//arraylist
	private ArrayList<String> historyArray;
	private ArrayList<Game> wordArray;
	
	//listener
	private boolean flag=true;
	
	//other
	private DBProvider dbProvider;
	private ApiProvider apiProvider;
	/**
	 * Next page to request: reset to 1 for every new keyword and incremented only after a page
	 * whose hasnext is not 0.
	 */
	private int pageid=1;
	/**
	 * Keyword of the last search sent, reused by load-more requests.
	 */
	private String keyword="";
	/**
	 * Read from the launching intent's extras and passed unchanged into every searchArticle
	 * request; getStringExtra gives null when an extra is absent.
	 */
	private String gid,type;
	
	@Override
	public void initViewFromXML() {
		//调用父类方法，设置status栏颜色
		setStatuBar(R.color.color_statu_bar);
		
		//设置自己的titlebar
		setTitelBar(R.layout.titlebar_search);
		
		//设置contentview
		setContent(R.layout.activity_search);
		
		rootLayout=(RelativeLayout)getContentView().findViewById(R.id.rel_act_search_root);
		// The DynamicBox is attached to the content root, so its loading and no-data layouts cover
		// the lists.
		dynamicBox	=new DynamicBox(this, rootLayout);
		//titlebar初始化
		searchEditText=(EditText)getTitleBar().findViewById(R.id.ed_titlebar_search);
		backImageView=(ImageView)getTitleBar().findViewById(R.id.img_titlebar_search_back);
		cleanupImageView=(ImageView)getTitleBar().findViewById(R.id.img_titlebar_search_cleanup);
		searchImageView=(ImageView)getTitleBar().findViewById(R.id.img_titlebar_search);
		
		historyListView=(ListView)getContentView().findViewById(R.id.listview_act_search_history);
		View headerView=View.inflate(this, R.layout.search_history_header, null);
		// The header shifts list positions by one, which is why the item click handler indexes by
		// id, not position.
		historyListView.addHeaderView(headerView);
		footerView=View.inflate(this, R.layout.search_history_footer, null);
		// Tapping this footer clears the history.
		historyListView.addFooterView(footerView);
		
		wordListView=(ListView)getContentView().findViewById(R.id.listview_act_search_word);
		searchListView=(LoadMoreListView)findViewById(R.id.listview_act_search);

	}

	@Override
	public void initData() {
		layoutInflater=LayoutInflater.from(this);
		
		dbProvider=DBProvider.getinstance(this);
		apiProvider=new ApiProvider(this, this);
		gid=getIntent().getStringExtra("gid");
		type=getIntent().getStringExtra("type");
	}

	@Override
	protected void messageHand(Message msg) {
		// Reads the text when the delayed message is delivered, so after quick typing of "abc"
		// only the final text is searched; pageid was already reset to 1 in afterTextChanged.
		if(msg.what==ConstantHelper.ACTION_SEARCH_WORD){
			String key=searchEditText.getText().toString();
			if(!TextUtils.isEmpty(key)){
				keyword=key;
				showSearch();
				apiProvider.searchArticle(pageid, keyword, gid, type);
			}
		}
		
	}
	
	private void showSearchHistory(){
		// An empty history list keeps its current visibility, while the other lists and the
		// overlay are hidden in every case.
		if(!historyArray.isEmpty()){
			historyListView.setVisibility(View.VISIBLE);			
			historyAdapter.notifyDataSetChanged();
		}
		wordListView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		dynamicBox.hideAll();
	}
	
	private void hideSearchHistory(){
		if (historyListView.getVisibility()!=View.GONE) {
			historyListView.setVisibility(View.GONE);		
		}
	}
	
	/**
	 * Shows the loading overlay over the result list until handleActionSuccess hides it.
	 */
	private void showSearch(){
		dynamicBox.showLoadingLayout();
		searchListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		wordListView.setVisibility(View.GONE);
	}
	
	
	/**
	 * Runs a search at once: it hides the keyboard and drops any pending delayed search so the
	 * same text is not requested a second time. Empty text only shows a toast. Otherwise the
	 * keyword moves to the front of the history, so with history [a, b, c] a search for "b" gives
	 * [b, a, c].
	 */
	private void searchOperation(){
		BussinessHelper.hideSoftKeyboard(this);
		mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
		keyword=searchEditText.getText().toString();
		if(TextUtils.isEmpty(keyword)){
			showToast("请输入搜索关键词");
		}else {
			//移除历史记录里的重复key
			historyArray.remove(keyword);
			historyArray.add(0, keyword);
			showSearch();
			pageid=1;
			
			apiProvider.searchArticle(pageid, keyword,gid,type);
		}
	}
	
	

	@Override
	public void loadDataAndFillView() {
		//取数据库中的历史搜索记录
		historyArray=dbProvider.getAllSearchArticleHistory();
		// The adapter is built on historyArray itself, so later removals, inserts and clears show
		// after notifyDataSetChanged.
		historyAdapter=new BaseAdapter<String>(historyArray);
		historyAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderHistoryAndWord historyAndWord=null;
				if(true){
					historyAndWord=new HolderHistoryAndWord();
					convertView=layoutInflater.inflate(R.layout.item_search_history_word, parent, false);
					historyAndWord.textView=(TextView)convertView.findViewById(R.id.text_item_search_history_word);
					historyAndWord.hline=convertView.findViewById(R.id.view_item_search_history_word_line);
					convertView.setTag(historyAndWord);
					AutoUtils.autoSize(convertView);
				}else {
					historyAndWord=(HolderHistoryAndWord)convertView.getTag();
				}
				historyAndWord.textView.setText(historyArray.get(position));
				return convertView;
			}
		});
		historyListView.setAdapter(historyAdapter);
		// Shows the stored history first, before any search has run.
		showSearchHistory();
		
		
		
		
		// Suggestions start empty; taps on this list index into wordArray by row id.
		wordArray=new ArrayList<Game>();
		wordAdapter=new BaseAdapter<Game>(wordArray);
		wordAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderHistoryAndWord holderHistoryAndWord=null;
				if(true){
					holderHistoryAndWord=new HolderHistoryAndWord();
					convertView=layoutInflater.inflate(R.layout.item_search_history_word, parent, false);
					holderHistoryAndWord.textView=(TextView)convertView.findViewById(R.id.text_item_search_history_word);
					holderHistoryAndWord.hline=convertView.findViewById(R.id.view_item_search_history_word_line);
					convertView.setTag(holderHistoryAndWord);
					AutoUtils.autoSize(convertView);
				}else{
					holderHistoryAndWord=(HolderHistoryAndWord)convertView.getTag();
				}
				
				Game mGameDetail=wordArray.get(position);
				holderHistoryAndWord.textView.setText(mGameDetail.getName());
				return convertView;
			}
		});
		wordListView.setAdapter(wordAdapter);
		
		// The result adapter starts empty and is filled by handleActionSuccess.
		searchArtickeAdapter=new ArticleAdapter(this);
		searchListView.setAdapter(searchArtickeAdapter);
	}

	@Override
	public void initListener() {
		//back
		backImageView.setOnClickListener(backClick);
		//清除搜索关键字，显示搜索历史
		cleanupImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged with empty content, which hides
				// the cleanup icon.
				searchEditText.setText("");
				showSearchHistory();
			}
		});
		
		//点击搜索按钮进行搜索操作
		searchImageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchOperation();
			}
		});
		
		
		searchEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Empty text only hides the cleanup icon. Non-empty text resets pageid, cancels
				// all requests and shows the icon. While flag is true it restarts the delayed
				// search; a false flag marks text set by a history or suggestion tap, so no
				// delayed search is queued and flag goes back to true for the next typed change.
				String content=s.toString();
				//edittext key长度为0，设置title栏取消图标隐藏
				//否则延时触发搜索
				if(TextUtils.isEmpty(content)){
					cleanupImageView.setVisibility(View.INVISIBLE);
					
				}else {
					// A page still coming for the last keyword is dropped, since pageid starts over.
					pageid=1;
					apiProvider.cancleAllRequest();
					cleanupImageView.setVisibility(View.VISIBLE);
					
					
					//如果flag为false,搜索词不是输入操作生成的,不触发延时搜索
					if(flag){
						
						if(mHandler.hasMessages(ConstantHelper.ACTION_SEARCH_WORD)){
							mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
						}
						// Debounce: each change removes the pending message and posts a new one,
						// so the search fires only after 800 ms without edits.
						mHandler.sendEmptyMessageDelayed(ConstantHelper.ACTION_SEARCH_WORD, 800);
					}else {
						flag=true;
					}
				}
				
			}
		});
		
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returns true only for the search action, consuming it; other editor actions fall
				// through to default handling.
				boolean flag=false;
				if(actionId==EditorInfo.IME_ACTION_SEARCH){
					
					//进行搜索操作
					searchOperation();
					flag=true;
				}
				return flag;
			}
		});
		
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The bounds check skips ids outside the list, such as the -1 that ListView gives
				// header and footer rows.
				int index=(int)id;
				if(index>=0&&index<historyArray.size()){
					// Set before setText so afterTextChanged queues no delayed search;
					// searchOperation then requests at once.
					flag=false;
					String word=historyArray.get(index);
					//填入历史搜索词，flag为false时不触发延时搜索
					searchEditText.setText(word);
					searchOperation();
				}
			}
		});
		
		footerView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//footview 清空历史
				historyArray.clear();
				hideSearchHistory();
			}
		});
		
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				int index=(int) id;
				if(index>=0&&index<wordArray.size()){
					flag=false;
					Game mGame=wordArray.get(index);
					String word=mGame.getName();
					
					//填入联想词，flag为false时不触发延时搜索
					searchEditText.setText(word);
					//访问接口，进入搜索结果界面
					searchOperation();
				}
			}
		});
		
		wordListView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Consumes only ACTION_DOWN, hiding the keyboard when a touch starts on the
				// suggestion list; other events pass on.
				boolean flat=false;
				if (event.getAction()==MotionEvent.ACTION_DOWN) {
					BussinessHelper.hideSoftKeyboard(ArticleSearchActivity.this);
					flat=true;
				}
				return flat;
			}
		});
		
		searchListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Reuses the keyword of the last search, not the current text in the box.
				apiProvider.searchArticle(pageid, keyword, gid, type);
			}
		});
		
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent=new Intent(ArticleSearchActivity.this, ArticleActivity.class);
				// The article id is taken from the row view's tag under R.id.aid and passed as the
				// "aid" extra.
				intent.putExtra("aid", (String)view.getTag(R.id.aid));
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// Only the searchArticle action is handled here; any other action is left to the base
		// class.
		if("searchArticle".equals(actionName)){
			dynamicBox.hideAll();
			ArticleSearchList searchList=(ArticleSearchList)object;
			// A null or empty article list shows the no-data view on page 1 only and leaves the
			// adapter and load-more state unchanged.
			if(searchList.getArticles()==null||searchList.getArticles().size()==0){
				if(pageid==1)
					dynamicBox.showNoData();			
			}else{
				// Page 1 replaces the rows and later pages append. For example, page 1 with
				// hasnext 1 moves pageid to 2; if page 2 then has hasnext 0, noMore is called and
				// pageid stays 2.
				if(pageid==1){
					searchArtickeAdapter.clearAddArticles(searchList.getArticles());
				}else{
					searchArtickeAdapter.addArticles(searchList.getArticles());
				}
				searchArtickeAdapter.notifyDataSetChanged();
				if(searchList.getHasnext()==0){
					searchListView.noMore();
				}else {
					pageid++;
					searchListView.unDo();
				}
				searchListView.completeLoadMore();
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Written even when empty, so a history cleared by the footer stays cleared.
		if (historyArray!=null) {
			dbProvider.addSearchArticleHistory(historyArray);
		}
	}
	
	/**
	 * Holds a row's text view and divider line, stored as the row view's tag.
	 */
	private class HolderHistoryAndWord{
		private TextView textView;
		private View hline;
	}

}
