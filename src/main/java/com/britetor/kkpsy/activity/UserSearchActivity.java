/*
 * Lets the user search for other users by name from a search box in the title bar and shows the
 * results in a paged list. Typing schedules a delayed word lookup through the handler. The search
 * icon or the keyboard's search action runs a full user search from page 1. Results come back
 * through handleActionSuccess, which appends them to the adapter and raises pageid when the server
 * reports another page, so the load-more callback asks for that page with the stored keyword.
 * Tapping a result opens that user's detail page and closes this screen.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.NearByAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.ConstantHelper;
import com.britetor.kkpsy.model.NearByUser;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;

/**
 * 用户搜索
 * 
 */
public class UserSearchActivity extends BaseActivity {
	private RelativeLayout rootLayout;
	private EditText searchEditText;
	private ImageView backImageView, cleanupImageView, searchImageView;
	private ListView historyListView, wordListView;
	private ApiProvider provider;
	private NearByAdapter searchAdapter;
	LoadMoreListView searchListView;
	private DynamicBox dynamicBox;
	/**
	 * When true, each non-empty text change schedules a word lookup; when false, one change passes
	 * without scheduling and the flag goes back to true.
	 */
	private boolean flag = true;
	/**
	 * Page to request next: reset to 1 by each new search and raised only when a result page
	 * reports that more follow.
	 */
	private int pageid = 1;
	/**
	 * Keyword of the last submitted search, so load-more requests stay on it even if the box has
	 * been edited since.
	 */
	private String keyword = "";

	@Override
	public void initViewFromXML() {
		setStatuBar(R.color.color_statu_bar);
		setTitelBar(R.layout.titlebar_search);
		setContent(R.layout.activity_search);
		getStatuBar().getBackground().setAlpha(255);
		getTitleBar().getBackground().setAlpha(255);
		rootLayout = (RelativeLayout) this.getContentView().findViewById(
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
		historyListView = (ListView) this.getContentView().findViewById(
				R.id.listview_act_search_history);
		wordListView = (ListView) this.getContentView().findViewById(
				R.id.listview_act_search_word);
		searchListView = (LoadMoreListView) findViewById(R.id.listview_act_search);
		getTitleBar().getBackground().setAlpha(255);
		searchEditText.setHint("输入要搜索的用户名");
	}

	@Override
	public void initData() {
		provider = new ApiProvider(this, this);
	}

	@Override
	protected void messageHand(Message msg) {
		// Message ACTION_SEARCH_WORD is the delayed word lookup posted from afterTextChanged. It
		// reads the text when it fires, not when it was posted, and does nothing if the box is
		// empty by then.
		if (msg.what == ConstantHelper.ACTION_SEARCH_WORD) {
			String key = searchEditText.getText().toString();
			if (!TextUtils.isEmpty(key)) {
				provider.searchWord(key);
			}
		}
	}

	private void showSearchHistory() {

	}

	/**
	 * 搜索
	 */
	private void showSearch() {
		searchListView.setVisibility(View.VISIBLE);
		historyListView.setVisibility(View.GONE);
		wordListView.setVisibility(View.GONE);
	}

	/**
	 * Hides the keyboard, then starts a new search from page 1 with the box's current text. An
	 * empty box only shows a toast and leaves the list and pageid as they were.
	 */
	private void searchOperation() {
		BussinessHelper.hideSoftKeyboard(this);
		keyword = searchEditText.getText().toString();
		if (TextUtils.isEmpty(keyword)) {
			showToast("请输入搜索关键词");
		} else {
			showSearch();
			pageid = 1;
			provider.searchUser(pageid, keyword);
		}
	}

	@Override
	public void loadDataAndFillView() {
		searchAdapter = new NearByAdapter(this);
		searchListView.setAdapter(searchAdapter);
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(backClick);
		cleanupImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clearing the text fires afterTextChanged with an empty string, which hides this
				// icon and schedules no lookup.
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
					if (flag) {
						// Cancelling the pending lookup before posting a new one means only the
						// last edit in an 800 ms window sends a request. Typing "a" then "b"
						// quickly posts once for "a", cancels it on "b", and one lookup fires 800
						// ms after "b".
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
				boolean flag = false;
				// Only editor action id 3 starts a search and is reported as handled; other
				// actions return false so their default handling still runs.
				if (actionId == 3) {
					searchOperation();
					flag = true;
				}
				return flag;
			}
		});
		searchListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Asks for the page held in pageid with the stored keyword, not the box's current
				// text.
				provider.searchUser(pageid, keyword);
			}
		});

		searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter maps the clicked row to the user id passed under "INTENT_KEY".
				// Finishing this screen means going back from the detail page does not return to
				// these results.
				Intent intent = new Intent(getContext(), TaDetailActivity.class);
				intent.putExtra("INTENT_KEY",
						searchAdapter.getUserId(position));
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// Only searchUser results are handled. On a null result the loading box is still hidden
		// but the list stays unchanged.
		if (actionName.equals("searchUser")) {
			dynamicBox.hideAll();
			NearByUser user = (NearByUser) object;
			if (user != null) {
				showSearch();
				searchListView.completeLoadMore();
				searchAdapter.setDisVisity(false);
				// pageid is still the number of the page just received here, because it is raised
				// only afterwards.
				searchAdapter.addUsers(user.getUsers(), pageid);
				// Only a hasnext of 1 moves pageid forward, so a last page leaves it on the page
				// already shown.
				if (user.getHasnext() == 1) {
					pageid++;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
