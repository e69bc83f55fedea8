/*
 * Runs a search screen whose content area switches between three lists: stored search history, a
 * list of Game names, and article results in a LoadMoreListView, with a DynamicBox over the root
 * layout for loading state. loadDataAndFillView needs dbProvider from initData and the views from
 * initViewFromXML, so it must run after both; the listeners wired in initListener then move
 * between the lists. History is read from DBProvider once, changed in memory by searchOperation
 * and the footer click, and written back in onDestroy. Non-empty typing posts a delayed
 * ACTION_SEARCH_WORD message that messageHand receives.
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
import com.britetor.kkpsy.adapter.RaidersAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.ConstantHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;

@Deprecated
public class SearchRaidersActivity extends BaseActivity {
	private EditText searchEditText;
	private ImageView backImageView;
	private ImageView cleanupImageView;
	private ImageView searchImageView;
	private ListView historyListView;
	private ListView wordListView;
	private DBProvider dbProvider;
	private BaseAdapter<String> historyAdapter;
	private BaseAdapter<Game> wordAdapter;
	private RaidersAdapter searchAdapter;
	private ArrayList<String> historyArray;
	private ArrayList<Game> wordArray;
	private ArrayList<Game> searchArray;
	private DynamicBox dynamicBox;

	private RelativeLayout rootLayout;
	private LayoutInflater mInflater;
	/**
	 * When false, the next non-empty text change posts no debounce message and only sets this back
	 * to true; the item clicks clear it just before calling setText.
	 */
	private boolean flag = true;
	/**
	 * Result page number, reset to 1 by each new search and raised by one on each load-more
	 * callback.
	 */
	private int pageid = 1;
	/**
	 * Text of the last search submitted through searchOperation.
	 */
	private String keyword = "";
	LoadMoreListView searchListView;
	/**
	 * Footer row of the history list; clicking it clears the history.
	 */
	private View footerView;
	private ApiProvider mApiProvider;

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
		// ListView header and footer are added here, before setAdapter runs in
		// loadDataAndFillView, because older ListView versions refuse addHeaderView once an
		// adapter is set.
		View headerView = View.inflate(this, R.layout.search_history_header,
				null);
		historyListView.addHeaderView(headerView);
		footerView = View.inflate(this, R.layout.search_history_footer, null);
		historyListView.addFooterView(footerView);
		wordListView = (ListView) getContentView().findViewById(
				R.id.listview_act_search_word);
		// Looked up on the activity rather than on getContentView, unlike the other lists.
		searchListView = (LoadMoreListView) findViewById(R.id.listview_act_search);
	}

	@Override
	public void initData() {
		mInflater = LayoutInflater.from(this);
		// Shared DBProvider instance, later used to load history and to save it in onDestroy.
		dbProvider = DBProvider.getinstance(this);
		mApiProvider = new ApiProvider(this, this);

	}

	@Override
	protected void messageHand(Message msg) {
		switch (msg.what) {
		case ConstantHelper.ACTION_SEARCH_WORD:
			// Reads the text as it is when the delayed message fires, not when it was posted.
			String key = searchEditText.getText().toString();
			if (!TextUtils.isEmpty(key)) {
			}

			break;

		default:
			break;
		}
	}

	/**
	 * The history list is made visible only when it has entries, but the word and result lists and
	 * every DynamicBox layer are always hidden, so after the history is cleared this leaves the
	 * content area empty.
	 */
	private void showSearchHistory() {
		if (!historyArray.isEmpty()) {
			historyListView.setVisibility(View.VISIBLE);
			historyAdapter.notifyDataSetChanged();
		}
		wordListView.setVisibility(View.GONE);
		searchListView.setVisibility(View.GONE);
		dynamicBox.hideAll();
	}

	private void hideSearchHistory() {
		if (historyListView.getVisibility() != View.GONE) {
			historyListView.setVisibility(View.GONE);
		}
	}

	/**
	 * Shows the loading layout together with the result list and hides both other lists.
	 */
	private void showSearch() {
		dynamicBox.showLoadingLayout();
		searchListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		wordListView.setVisibility(View.GONE);
	}

	/**
	 * With empty input only a toast appears. Otherwise the keyword moves to the front of the
	 * history without duplicates: with history [a, b, c], searching "b" gives [a, c] after remove
	 * and [b, a, c] after add(0).
	 */
	private void searchOperation() {
		BussinessHelper.hideSoftKeyboard(this);
		keyword = searchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入搜索关键词");
		} else {
			historyArray.remove(keyword);
			historyArray.add(0, keyword);
			showSearch();
			pageid = 1;
		}
	}

	@Override
	public void loadDataAndFillView() {
		// The history row views read historyArray directly, so changes made to this list show
		// after notifyDataSetChanged.
		historyArray = dbProvider.getAllSearchArticleHistory();
		historyAdapter = new BaseAdapter<String>(historyArray);
		historyAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Holder pattern: a recycled convertView keeps its holder in its tag, so inflating
				// and AutoUtils.autoSize run only for new rows.
				HolderHistoryAndWord holder = null;
				if (convertView == null) {
					holder = new HolderHistoryAndWord();
					convertView = mInflater.inflate(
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
				holder.textView.setText(historyArray.get(position));
				return convertView;
			}
		});
		historyListView.setAdapter(historyAdapter);
		// Needs historyAdapter set first, since it calls notifyDataSetChanged when history is not
		// empty.
		showSearchHistory();

		// The word list starts empty; nothing in this class adds to wordArray.
		wordArray = new ArrayList<Game>();
		wordAdapter = new BaseAdapter<Game>(wordArray);
		wordAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderHistoryAndWord holder = null;
				if (convertView == null) {
					holder = new HolderHistoryAndWord();
					convertView = mInflater.inflate(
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
				String mGameName = mGameDetail.getName();
				holder.textView.setText(mGameName);
				return convertView;
			}
		});
		wordListView.setAdapter(wordAdapter);

		searchArray = new ArrayList<Game>();
		searchAdapter = new RaidersAdapter(this);
		searchListView.setAdapter(searchAdapter);

	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(backClick);
		cleanupImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Clearing the text also runs afterTextChanged with empty text, which hides this
				// cleanup icon.
				searchEditText.setText("");
				showSearchHistory();
			}
		});
		searchImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				searchOperation();
			}
		});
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
					// When typing "a" then "ab" within 800 ms, the message from "a" is removed and
					// reposted, so one message fires 800 ms after "ab". If flag is false, this
					// change is taken as a click's setText and only resets flag.
					if (flag) {
						// debounce: only the last change within 800 ms triggers the message
						if (mHandler.hasMessages(ConstantHelper.ACTION_SEARCH_WORD)) {
							mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
						}
						mHandler.sendEmptyMessageDelayed(ConstantHelper.ACTION_SEARCH_WORD, 800);
					} else {
						flag = true;
					}
				}

			}
		});
		searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Consumes only the keyboard search action; returning false for other actions
				// leaves them to default handling.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					searchOperation();
					return true;
				}
				return false;
			}
		});
		historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Uses the id, not the position, because the position counts the header row;
				// ListView's header wrapper reports header and footer rows with id -1, which the
				// range check rejects, assuming the adapter's ids are indexes into historyArray.
				int sposition = (int) id;
				if (sposition >= 0 && sposition < historyArray.size()) {
					// Cleared before setText so the text this click sets does not schedule the
					// debounced message.
					flag = false;
					String word = historyArray.get(sposition);
					searchEditText.setText(word);
					searchOperation();
				}
			}
		});
		footerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clears only the in-memory list; onDestroy later passes this emptied list to
				// addSearchArticleHistory.
				historyArray.clear();
				hideSearchHistory();
			}
		});
		wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Same id-based index check as the history list, here against wordArray.
				int sposition = (int) id;
				if (sposition >= 0 && sposition < wordArray.size()) {
					flag = false;
					Game gameDetail = wordArray.get(sposition);
					String word = gameDetail.getName();
					searchEditText.setText(word);
					searchOperation();
				}

			}
		});
		wordListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the soft keyboard when a touch starts on the word list.
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					BussinessHelper.hideSoftKeyboard(SearchRaidersActivity.this);
					// Returning false on ACTION_DOWN lets the ListView's own touch handling still
					// receive that event.
					return false;
				} else {
					// Other touch events also return false, so this listener never consumes a
					// touch.
					return false;
				}
			}
		});
		searchListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				// Only advances the page counter.
				pageid = pageid + 1;

			}
		});
		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Each result click opens ArticleActivity with an aid extra.
				Intent intent = new Intent(SearchRaidersActivity.this,
						ArticleActivity.class);
				intent.putExtra("aid", "文章id");
			    startActivity(intent);
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		// Passes the result on to the base class and does nothing more here.
		super.handleActionSuccess(actionName, object);

	}

	/**
	 * Holds the row views of one history or word row, shared by both adapters since both inflate
	 * the same item layout.
	 */
	private class HolderHistoryAndWord {
		private TextView textView;
		private View hline;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Saves the in-memory history, including any reordering and clearing from this session,
		// after the base teardown has run.
		dbProvider.addSearchArticleHistory(historyArray);
	}
}
