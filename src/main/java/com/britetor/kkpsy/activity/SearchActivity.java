/*
 * Drives a game search screen whose content area holds three lists: past queries, name suggestions
 * fetched while the user types, and paged search results. The show methods switch between these
 * lists. Typing schedules a delayed ACTION_SEARCH_WORD message, which messageHand turns into a
 * searchWord request. The search button, the keyboard search action, and taps on history or
 * suggestion rows all go through searchOperation, which records the query and requests page 1 with
 * searchGame. Replies arrive through handleActionSuccess, handleActionError and
 * handleActionFinish, keyed by action name, which fill the shared lists and adjust pageid. History
 * is read from DBProvider when data is filled and passed back to it in onDestroy.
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
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.ConstantHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.DownLoadView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏搜索
 */
@Deprecated
public class SearchActivity extends BaseActivity {

	private EditText searchEditText;
	private RelativeLayout rootLayout;
	private ImageView backImageView, cleanupImageView, searchImageView;
	private ListView historyListView;
	private View footerView;
	private ListView wordListView;
	LoadMoreListView searchListView;
	private DynamicBox dynamicBox;

	private LayoutInflater layoutInflater;
	// 数据
	private BaseAdapter<String> historyAdapter;
	/**
	 * Past queries, most recent first; searchOperation moves a repeated query to the front instead
	 * of adding it twice, and onDestroy hands the whole list to DBProvider.
	 */
	private ArrayList<String> historyArray;

	private BaseAdapter<Game> wordAdapter;
	/**
	 * Suggestions from the latest searchWord reply; each reply clears it before adding its games.
	 */
	private ArrayList<Game> wordArray;

	private BaseAdapter<Game> searchAdapter;
	/**
	 * Results accumulated across pages of the current keyword; handleActionSuccess clears it when
	 * page 1 arrives.
	 */
	private ArrayList<Game> searchArray;

	private ApiProvider provider;
	private DBProvider dbProvider;

	/**
	 * When false, the next non-empty text change skips scheduling a suggestion request and sets it
	 * back to true; history and suggestion clicks set it before writing their word into the box,
	 * so that text does not trigger a suggestion request.
	 */
	private boolean flag = true;

	/**
	 * Page last requested from searchGame; reset to 1 for each new query, raised by one per
	 * load-more and lowered again when a load-more fails.
	 */
	private int pageid = 1;

	/**
	 * Query last submitted, kept apart from the edit box so load-more pages keep using it after
	 * the user edits the text.
	 */
	private String keyword = "";

	@Override
	public void initViewFromXML() {
		setStatuBar(R.color.color_statu_bar);
		setTitelBar(R.layout.titlebar_search);
		setContent(R.layout.activity_search);

		rootLayout = (RelativeLayout) getContentView().findViewById(
				R.id.rel_act_search_root);

		dynamicBox = new DynamicBox(this, rootLayout);

		searchEditText = (EditText) getTitleBar().findViewById(
				R.id.ed_titlebar_search);
		backImageView = (ImageView) getTitleBar().findViewById(
				R.id.img_titlebar_search_back);
		cleanupImageView = (ImageView) getTitleBar().findViewById(
				R.id.img_titlebar_search_cleanup);
		searchImageView = (ImageView) getTitleBar().findViewById(
				R.id.img_titlebar_search);

		historyListView = (ListView) getContentView().findViewById(
				R.id.listview_act_search_history);
		// 历史搜索头
		View headerView = View.inflate(this, R.layout.search_history_header,
				null);
		// 给historyListview添加header
		historyListView.addHeaderView(headerView);

		// 历史搜索脚
		footerView = View.inflate(this, R.layout.search_history_footer, null);

		// The footer is kept in a field because initListener attaches the clear-history click to
		// it.
		historyListView.addFooterView(footerView);

		wordListView = (ListView) getContentView().findViewById(
				R.id.listview_act_search_word);

		searchListView = (LoadMoreListView) findViewById(R.id.listview_act_search);

	}

	@Override
	public void initData() {
		layoutInflater = LayoutInflater.from(this);
		provider = new ApiProvider(this, this);
		dbProvider = DBProvider.getinstance(this);

	}

	@Override
	protected void messageHand(Message msg) {

		switch (msg.what) {
		case ConstantHelper.ACTION_SEARCH_WORD:
			// 显示联想词
			String key = searchEditText.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				provider.searchWord(key);
			}
			break;
		}
	}

	/**
	 * 显示历史搜索
	 */
	private void showSearchHistory() {
		// 显示历史搜索记录
		if (!historyArray.isEmpty()) {
			// With no history this list keeps its current visibility while the other two lists are
			// still hidden.
			historyListView.setVisibility(View.VISIBLE);
			historyAdapter.notifyDataSetChanged();
		}

		wordListView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);

		dynamicBox.hideAll();
	}

	/**
	 * 隐藏历史搜索
	 */
	private void hideSearchHistory() {
		if (historyListView.getVisibility() != View.GONE) {
			historyListView.setVisibility(View.GONE);
		}
	}

	/**
	 * 显示联想词
	 */
	private void showWord() {
		wordListView.setVisibility(View.VISIBLE);
		searchListView.setVisibility(View.GONE);
		historyListView.setVisibility(View.GONE);

	}

	/**
	 * 显示搜索结果
	 */
	private void showSearch() {
		// The loading layout stays up until handleActionFinish sees the searchGame call finish.
		dynamicBox.showLoadingLayout();

		searchListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		wordListView.setVisibility(View.GONE);
	}

	/**
	 * 执行搜索的操作
	 */
	private void searchOperation() {
		BussinessHelper.hideSoftKeyboard(this);
		// A suggestion request still waiting on its delay is dropped, because its reply would
		// switch the area from the results to the suggestion list.
		mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
		keyword = searchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入搜索关键词");
		} else {
			// Removing before inserting at 0 keeps each query once and moves it to the front:
			// searching "b" in ["a","b","c"] gives ["b","a","c"].
			historyArray.remove(keyword);
			historyArray.add(0, keyword);
			showSearch();
			// pageid is reset before the request so handleActionSuccess sees page 1 and clears the
			// previous results.
			pageid = 1;
			searchListView.unDo();
			provider.searchGame(pageid, keyword);
		}
	}

	/**
	 * Uses dbProvider and layoutInflater from initData and the views from initViewFromXML, so it
	 * needs both to have run first.
	 */
	@Override
	public void loadDataAndFillView() {
		// 历史记录
		historyArray = dbProvider.getAllSearchHistory();
		historyAdapter = new BaseAdapter<String>(historyArray);
		historyAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				HolderHistoryAndWord holder = null;

				// item views are always inflated anew
				if (true) {
					holder = new HolderHistoryAndWord();
					convertView = layoutInflater.inflate(
							R.layout.item_search_history_word, parent, false);
					holder.textView = (TextView) convertView
							.findViewById(R.id.text_item_search_history_word);
					holder.hline = convertView
							.findViewById(R.id.view_item_search_history_word_line);
					convertView.setTag(holder);
					AutoUtils.autoSize(convertView);
				} else {
					holder = (HolderHistoryAndWord) convertView.getTag();
				}

				// History rows show the stored string as it is; suggestion rows show only the game
				// name.
				holder.textView.setText(historyArray.get(position));
				return convertView;
			}
		});

		historyListView.setAdapter(historyAdapter);

		// 加载游戏历史记录
		showSearchHistory();

		// 加载搜索联想词
		wordArray = new ArrayList<Game>();

		wordAdapter = new BaseAdapter<Game>(wordArray);

		wordAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {
				HolderHistoryAndWord holder = null;
				if (true) {
					holder = new HolderHistoryAndWord();
					convertView = layoutInflater.inflate(
							R.layout.item_search_history_word, parent, false);
					holder.textView = (TextView) convertView
							.findViewById(R.id.text_item_search_history_word);
					holder.hline = convertView
							.findViewById(R.id.view_item_search_history_word_line);
					convertView.setTag(holder);
					AutoUtils.autoSize(convertView);

				} else {
					holder = (HolderHistoryAndWord) convertView.getTag();
				}

				Game mGameDetail = wordArray.get(position);
				holder.textView.setText(mGameDetail.getName());
				return convertView;
			}
		});
		wordListView.setAdapter(wordAdapter);

		// 搜索结果
		searchArray = new ArrayList<Game>();

		searchAdapter = new BaseAdapter<Game>(searchArray);
		searchAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

			@Override
			public View getView(int position, View convertView,
					ViewGroup parent) {

				HolderSearcheResult holder = null;

				if (true) {
					holder = new HolderSearcheResult();

					convertView = layoutInflater.inflate(
							R.layout.item_search_result, parent, false);
					holder.nameTextVeiw = (TextView) convertView
							.findViewById(R.id.text_item_searchresult_name);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.img_item_searchresult);
					holder.downLoadView = (DownLoadView) convertView
							.findViewById(R.id.download_item_search);

					holder.undownloadImageView = (ImageView) convertView
							.findViewById(R.id.image_item_search_undownload);

					holder.cateTextView = (TextView) convertView
							.findViewById(R.id.text_item_search_cate);

					holder.vline = convertView
							.findViewById(R.id.view_item_search_vline);

					holder.sizeTextView = (TextView) convertView
							.findViewById(R.id.text_item_search_size);

					holder.tagTextView = (TextView) convertView
							.findViewById(R.id.text_item_searchresult_tag);

					convertView.setTag(holder);
					AutoUtils.autoSize(convertView);

				} else {
					holder = (HolderSearcheResult) convertView.getTag();
				}

				Game mGameDetail = searchArray.get(position);

				// 名字
				holder.nameTextVeiw.setText(mGameDetail.getName());

				// 分类
				String categoryStr = mGameDetail.getCategory();

				// An empty category hides only the divider; the category text is left unset.
				if (TextUtils.isEmpty(categoryStr)) {
					holder.vline.setVisibility(View.GONE);
				} else {
					String mCategory = BussinessHelper
							.formatCategory(categoryStr);
					holder.cateTextView.setText(mCategory);

				}

				// 大小
				double appSize = TextUtils.isEmpty(mGameDetail.getSize()) ? 0 : Double.parseDouble(mGameDetail.getSize());
				// A size string of "12.5" shows "12.5M" and the download control; a missing or
				// zero size shows undownloadImageView instead and also hides the divider.
				if (appSize > 0) {
					holder.sizeTextView.setVisibility(View.VISIBLE);
					holder.sizeTextView.setText((appSize + "M"));

					// 下载
					holder.downLoadView.setVisibility(View.VISIBLE);
					holder.downLoadView.setGameInfo(mGameDetail);
					holder.undownloadImageView.setVisibility(View.GONE);
				} else {
					holder.sizeTextView.setVisibility(View.GONE);
					holder.downLoadView.setVisibility(View.GONE);
					holder.undownloadImageView.setVisibility(View.VISIBLE);
					holder.vline.setVisibility(View.GONE);
				}

				// 头条标
				holder.tagTextView
						.setVisibility(mGameDetail.getIstuhao() == 1 ? View.VISIBLE
								: View.GONE);

				ImageViewLoader.loadImageRound(SearchActivity.this,
						holder.imageView, mGameDetail.getLogopic()
								.getIconBigUrl(), 10);

				return convertView;
			}

		});

		searchListView.setAdapter(searchAdapter);
	}

	@Override
	public void initListener() {

		backImageView.setOnClickListener(backClick);

		// 清除
		cleanupImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also fires afterTextChanged, which hides this button again
				// because the text is now empty.
				searchEditText.setText("");
				// 历史
				showSearchHistory();

			}
		});

		// 搜索
		searchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchOperation();

			}
		});

		// 监听搜索框
		searchEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				String text = s.toString();
				if (TextUtils.isEmpty(text)) {
					cleanupImageView.setVisibility(View.INVISIBLE);

				} else {
					cleanupImageView.setVisibility(View.VISIBLE);
					if (flag) {

						if (mHandler.hasMessages(ConstantHelper.ACTION_SEARCH_WORD)) {
							mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
						}

						// Removing any pending ACTION_SEARCH_WORD message first debounces typing:
						// only text left unchanged for 800 ms reaches searchWord. For example, three
						// keystrokes 300 ms apart send one request, 800 ms after the last.
						mHandler.sendEmptyMessageDelayed(ConstantHelper.ACTION_SEARCH_WORD, 800);
					} else {
						// Re-enables scheduling for the next change made by typing.
						flag = true;
					}
				}
			}
		});

		// 键盘搜索
		searchEditText
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {

					@Override
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {

						// Only the keyboard's search action is consumed; other actions return
						// false so their default handling still runs.
						if (actionId == EditorInfo.IME_ACTION_SEARCH) {

							searchOperation();
							return true;
						}
						return false;
					}
				});

		// 历史记录
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The id is used as the index rather than position, which counts the header row;
				// the bounds check discards ids outside the list, such as the -1 a ListView gives
				// its header and footer rows.
				int index = (int) id;

				if (index >= 0 && index < historyArray.size()) {
					flag = false;
					String word = historyArray.get(index);
					searchEditText.setText(word);
					searchOperation();
				}

			}
		});

		// 清除历史记录
		footerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clears only the in-memory list; the database receives it when onDestroy passes
				// it to addSearchHistory.
				historyArray.clear();
				hideSearchHistory();

			}
		});

		// 搜索联想词
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int index = (int) id;
				if (index >= 0 && index < wordArray.size()) {
					flag = false;
					Game gameDetail = wordArray.get(index);
					String word = gameDetail.getName();
					searchEditText.setText(word);

					searchOperation();

				}
			}
		});

		// 触摸隐藏软键盘
		wordListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false in both cases leaves the touch to the list, so scrolling and
				// item clicks still work after the keyboard is hidden.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					BussinessHelper.hideSoftKeyboard(SearchActivity.this);
					return false;
				}
				return false;
			}
		});

		searchListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {

				// pageid is advanced before the request, and handleActionError steps it back on
				// failure: a failed load of page 3 returns pageid to 2, so the next load-more asks
				// for page 3 again.
				pageid++;
				provider.searchGame(pageid, keyword);
			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				Game game = searchArray.get(position);
				Intent intent = new Intent(getContext(),
						GameInfoDetailActivity.class);
				intent.putExtra("gid", game.getGid());
				intent.putExtra("name", game.getName());
				startActivity(intent);

			}
		});
	}

	private class HolderHistoryAndWord {
		private TextView textView;
		private View hline;
	}

	private class HolderSearcheResult {
		private TextView nameTextVeiw, cateTextView, sizeTextView,
				tagTextView;
		private ImageView imageView, undownloadImageView;
		private DownLoadView downLoadView;
		private View vline;
	}

	/**
	 * Dispatches on the action name passed in; searchGame replies are appended page by page, while
	 * searchWord replies replace the suggestions.
	 */
	@Override
	public void handleActionSuccess(String actionName, Object object) {

		super.handleActionSuccess(actionName, object);
		if (actionName.equals("searchGame")) {
			GameList searchGame = (GameList) object;
			if (searchGame != null) {
				searchListView.completeLoadMore();

				// Page 1 means a new query, so earlier results are dropped before the new page is
				// appended.
				if (pageid == 1) {
					searchArray.clear();
				}

				// A hasnext of 0 tells the list that no further pages exist; the games of the
				// current page are still added below.
				if (searchGame.getHasnext() == 0) {
					searchListView.noMore();
				}

				// 添加数据
				searchArray.addAll(searchGame.getGames());
				searchAdapter.notifyDataSetChanged();
			}

		} else if (actionName.equals("searchWord")) {

			GameList searchGame = (GameList) object;
			List<Game> list = searchGame.getGames();

			// Suggestions are cleared even when the reply is empty, but the suggestion list is
			// shown only for a non-empty reply, so an empty reply leaves whichever list was
			// visible in place.
			wordArray.clear();

			if (list.size() > 0) {
				wordArray.addAll(list);
				wordListView.setVisibility(View.VISIBLE);
				historyListView.setVisibility(View.GONE);
				searchListView.setVisibility(View.GONE);

				dynamicBox.hideAll();
			}
			wordAdapter.notifyDataSetChanged();

		}

	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// Only load-more failures roll pageid back; a failed page 1 leaves pageid at 1.
		if (actionName.equals("searchGame") && pageid > 1) {
			pageid--;
			searchListView.completeLoadMore();
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {

		super.handleActionFinish(actionName, object);
		if (actionName.equals("searchGame")) {
			// Ends the loading layout that showSearch put up once the searchGame call finishes.
			dynamicBox.hideAll();

		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// History is held in memory while the screen is open and handed to DBProvider only here,
		// so searches and clears made during the visit reach storage when the activity is
		// destroyed.
		dbProvider.addSearchHistory(historyArray);
	}

}
