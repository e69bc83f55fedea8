/*
 * Drives a game search screen that switches between three lists in one content area: saved search
 * history, suggested games for the text being typed, and paged search results. Typing shows the
 * suggestion list and schedules an ACTION_SEARCH_WORD message, which messageHand turns into
 * provider.searchWord. Submitting through the search icon, the keyboard search action or a tapped
 * history or suggestion row goes through searchOperation, which moves the keyword to the head of
 * the history and requests page 1 with provider.searchGame. Replies come back through
 * handleActionSuccess, keyed by action name, and onDestroy hands the history list back to
 * DBProvider.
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

public class GameSearchActivity extends BaseActivity {

    private EditText searchEditText;
    private ImageView backImageView;
    private ImageView cleanupImageView;
    private ImageView searchImageView;
    private RelativeLayout rootLayout;

    private LayoutInflater layoutInflater;
    //历史记录和联想词 ListView
    private ListView historyListView;
    private ListView wordListView;
    //list view 的 Adapter
    private BaseAdapter<String> historyAdapter;
    private BaseAdapter<Game> wordAdapter;
    private BaseAdapter<Game> searchAdapter;
    /**
     * These backing lists are shared with the three adapters and the click handlers, and after
     * loadDataAndFillView they are changed in place, so each adapter keeps seeing the same list
     * object.
     */
    private ArrayList<String> historyArray;
    private ArrayList<Game> wordArray;
    private ArrayList<Game> searchArray;
    /**
     * This is the history list's footer; tapping it empties historyArray, and onDestroy later
     * passes that empty list to DBProvider.
     */
    private View footerView;
    private DBProvider dbProvider;

    LoadMoreListView searchListView;

    private ApiProvider provider;
    /**
     * When false, the next non-empty text change skips scheduling a suggestion request and sets
     * flag back to true; item clicks set it false just before setText so their programmatic text
     * does not fetch suggestions.
     */
    private boolean flag = true;//标示符
    /**
     * Next result page to request. It is reset to 1 by a new search and by any text edit, and
     * advanced only when a searchGame reply reports another page.
     */
    private int pageid = 1;
    /**
     * Keyword of the last submitted search, sent again by load more; empty until the first submit.
     */
    private String keyword = "";

    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_search);
        setContent(R.layout.activity_search);

        // Alpha 255 makes both bar backgrounds fully opaque.
        getStatuBar().getBackground().setAlpha(255);
        getTitleBar().getBackground().setAlpha(255);

        rootLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_search_root);
        // DynamicBox wraps rootLayout; showSearch turns its loading layout on and hideAll turns
        // its layouts off.
        dynamicBox = new DynamicBox(this, rootLayout);

        searchEditText = (EditText) getTitleBar().findViewById(R.id.ed_titlebar_search);

        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_search_back);
        cleanupImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_search_cleanup);
        searchImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_search);

        historyListView = (ListView) getContentView().findViewById(R.id.listview_act_search_history);
        View headerView_history = View.inflate(this, R.layout.search_history_header, null);
        // The header shifts every list position by one, so the item click handler looks rows up by
        // id instead of position.
        historyListView.addHeaderView(headerView_history);
        footerView = View.inflate(this, R.layout.search_history_footer, null);
        historyListView.addFooterView(footerView);

        wordListView = (ListView) getContentView().findViewById(R.id.listview_act_search_word);

        searchListView = (LoadMoreListView) findViewById(R.id.listview_act_search);

        getTitleBar().getBackground().setAlpha(255);

        searchEditText.setHint("输入要搜索的游戏名称");
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
    }

    @Override
    protected void messageHand(Message msg) {
        // This message fires after the debounce delay set in afterTextChanged. It reads the text
        // as it is now, not as it was when scheduled, and sends nothing if the box has been
        // emptied meanwhile.
        if (msg.what == ConstantHelper.ACTION_SEARCH_WORD) {
            String key = searchEditText.getText().toString();
            if (!TextUtils.isEmpty(key)) {
                provider.searchWord(key);
            }
        }
    }

    private void showSearchHistory() {
        // With an empty history the history list keeps whatever visibility it had, while the other
        // two lists and the DynamicBox layouts are hidden either way.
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
     * This runs on every text change, before any suggestions arrive, so the list shows the
     * previous suggestions until a searchWord reply replaces them.
     */
    private void showWord() {
        wordListView.setVisibility(View.VISIBLE);
        searchListView.setVisibility(View.GONE);
        historyListView.setVisibility(View.GONE);
    }

    /**
     * The loading layout shown here is hidden by handleActionFinish when a searchGame request
     * finishes.
     */
    private void showSearch() {
        dynamicBox.showLoadingLayout();
        searchListView.setVisibility(View.VISIBLE);
        historyListView.setVisibility(View.GONE);
        wordListView.setVisibility(View.GONE);
    }

    private void searchOperation() {
        BussinessHelper.hideSoftKeyboard(this);
        keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索关键词");
        } else {
            // Removing before inserting keeps each keyword once, moved to the front; for example,
            // history [b, a] and a search for a gives [a, b].
            historyArray.remove(keyword);
            historyArray.add(0, keyword);
            // A pending suggestion message is dropped so its reply cannot switch the screen back
            // to the word list after results are requested.
            mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
            showSearch();
            pageid = 1;
            searchListView.unDo();
            provider.searchGame(pageid, keyword);
        }
    }

    @Override
    public void loadDataAndFillView() {
        // historyArray comes from DBProvider and is the one list shared by the history adapter,
        // the click handlers, searchOperation and onDestroy.
        historyArray = dbProvider.getAllSearchHistory();
        //显示历史记录
        historyAdapter = new BaseAdapter<String>(historyArray);
        historyAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderHistoryAndWord holder;
                // rows are always inflated anew, recycled views are not reused
                if (true) {
                    holder = new HolderHistoryAndWord();
                    convertView = layoutInflater.inflate(R.layout.item_search_history_word, parent, false);

                    holder.textView = (TextView) convertView.findViewById(R.id.text_item_search_history_word);
                    holder.hline = convertView.findViewById(R.id.view_item_search_history_word_line);
                    convertView.setTag(holder);

                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (HolderHistoryAndWord) convertView.getTag();
                }

                // The position passed to getView excludes the header row, so position 0 is the
                // newest keyword.
                holder.textView.setText(historyArray.get(position));
                return convertView;
            }
        });
        historyListView.setAdapter(historyAdapter);
        //显示历史记录view
        showSearchHistory();

        //显示联想view,默认不显示
        wordArray = new ArrayList<>();
        wordAdapter = new BaseAdapter<>(wordArray);
        wordAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderHistoryAndWord holder;
                // rows are always inflated anew, recycled views are not reused
                if (true) {
                    holder = new HolderHistoryAndWord();
                    convertView = layoutInflater.inflate(R.layout.item_search_history_word, parent, false);

                    holder.textView = (TextView) convertView.findViewById(R.id.text_item_search_history_word);
                    holder.hline = convertView.findViewById(R.id.view_item_search_history_word_line);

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

        //显示查询结果view
        searchArray = new ArrayList<>();
        searchAdapter = new BaseAdapter<>(searchArray);
        searchAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderSearcheResult holder;
                // rows are always inflated anew, recycled views are not reused
                if (true) {
                    holder = new HolderSearcheResult();
                    convertView = layoutInflater.inflate(R.layout.item_search_result, parent, false);
                    holder.nameTextVeiw = (TextView) convertView.findViewById(R.id.text_item_searchresult_name);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_searchresult);
                    holder.downLoadView = (DownLoadView) convertView.findViewById(R.id.download_item_search);
                    holder.undownloadImageView = (ImageView) convertView.findViewById(R.id.image_item_search_undownload);
                    holder.cateTextView = (TextView) convertView.findViewById(R.id.text_item_search_cate);
                    holder.vline = convertView.findViewById(R.id.view_item_search_vline);
                    holder.sizeTextView = (TextView) convertView.findViewById(R.id.text_item_search_size);
                    holder.tagTextView = (TextView) convertView.findViewById(R.id.text_item_searchresult_tag);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (HolderSearcheResult) convertView.getTag();
                }

                Game mGameDetail = searchArray.get(position);

                holder.nameTextVeiw.setText(mGameDetail.getName());
                String categoryStr = mGameDetail.getCategory();
                // An empty category hides the separator line; otherwise BussinessHelper formats
                // the raw category into the text shown.
                if (TextUtils.isEmpty(categoryStr)) {
                    holder.vline.setVisibility(View.GONE);
                } else {
                    String mCategory = BussinessHelper.formatCategory(categoryStr);
                    holder.cateTextView.setText(mCategory);
                }

                // A missing size counts as 0; other text must be numeric, or parseDouble throws.
                // A size of 0 or less shows the row as not downloadable.
                double appSize = TextUtils.isEmpty(mGameDetail.getSize()) ? 0 : Double.parseDouble(mGameDetail.getSize());
                if (appSize > 0) {
                    holder.sizeTextView.setVisibility(View.VISIBLE);
                    // A double is concatenated, so for example a size of "12" shows as 12.0M and
                    // "12.5" shows as 12.5M.
                    holder.sizeTextView.setText(appSize + "M");
                    holder.downLoadView.setVisibility(View.VISIBLE);
                    holder.downLoadView.setGameInfo(mGameDetail);
                    holder.undownloadImageView.setVisibility(View.GONE);
                    holder.downLoadView.setGameInfo(mGameDetail);
                } else {
                    holder.sizeTextView.setVisibility(View.GONE);
                    holder.downLoadView.setVisibility(View.GONE);
                    holder.undownloadImageView.setVisibility(View.VISIBLE);
                    // The separator is also hidden when there is no size to show next to the
                    // category.
                    holder.vline.setVisibility(View.GONE);
                }

                int tag = mGameDetail.getIstuhao();
                // Only an istuhao value of exactly 1 shows the tag text; any other value hides it.
                holder.tagTextView.setVisibility(tag == 1 ? View.VISIBLE : View.GONE);
                ImageViewLoader.loadImageRound(GameSearchActivity.this, holder.imageView, mGameDetail.getLogopic().getIconSmallUrl(),10);
                return convertView;
            }
        });

        searchListView.setAdapter(searchAdapter);
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
        cleanupImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // setText fires afterTextChanged at once, which shows the word list, so
                // showSearchHistory has to run after it for the history to end up visible.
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
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                showWord();
                // Any edit restarts paging, but load more keeps using the keyword of the last
                // submitted search. A page still coming is dropped, since pageid starts over.
                pageid = 1;
                provider.cancleAllRequest();
                String text = s.toString();
                if (TextUtils.isEmpty(text)) {
                    // An empty box hides the cleanup icon and schedules nothing, and the word list
                    // that showWord made visible stays shown.
                    cleanupImageView.setVisibility(View.INVISIBLE);
                } else {
                    cleanupImageView.setVisibility(View.VISIBLE);
                    if (flag) {
                        // Dropping the pending message means only the last keystroke within
                        // 800 ms triggers a request, e.g. three keys 200 ms apart produce one
                        // request 800 ms after the third.
                        if (mHandler.hasMessages(ConstantHelper.ACTION_SEARCH_WORD)) {
                            mHandler.removeMessages(ConstantHelper.ACTION_SEARCH_WORD);
                        }
                        mHandler.sendEmptyMessageDelayed(ConstantHelper.ACTION_SEARCH_WORD, 800);
                    } else {
                        // A change caused by an item click only resets flag, because
                        // searchOperation runs straight away for that text.
                        flag = true;
                    }
                }
            }
        });

        searchEditText.setOnEditorActionListener(new android.widget.TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the keyboard's search action; any other action returns
                // false and keeps its default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    searchOperation();
                    return true;
                }
                return false;
            }
        });
        historyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The bounds check drops ids outside historyArray, such as the -1 that ListView
                // reports for header and footer rows.
                int index = (int) id;
                if (index < 0 || index >= historyArray.size()) {
                    return;
                }
                // flag must be cleared before setText, because setText runs afterTextChanged
                // synchronously.
                flag = false;
                String word = historyArray.get(index);
                searchEditText.setText(word);
                searchOperation();
            }
        });
        footerView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the in-memory list is cleared and the list is hidden; showSearchHistory
                // keeps it hidden while historyArray stays empty.
                historyArray.clear();
                hideSearchHistory();
            }
        });

        wordListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The suggestion list has no header, so here the id is checked only against
                // wordArray's bounds.
                int index = (int) id;
                if (index < 0 || index >= wordArray.size()) {
                    return;
                }
                flag = false;
                Game gameDetail = wordArray.get(index);
                String word = gameDetail.getName();
                searchEditText.setText(word);
                searchOperation();
            }
        });

        wordListView.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // The keyboard is hidden when a touch starts on the suggestions; both branches
                // return false so scrolling and item clicks still reach the list.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    BussinessHelper.hideSoftKeyboard(GameSearchActivity.this);
                    return false;
                }
                return false;
            }
        });

        searchListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // pageid already points at the next page, because handleActionSuccess advanced it
                // after the previous page arrived.
                provider.searchGame(pageid, keyword);
            }
        });

        searchListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the detail screen with the tapped game's id and name, then closes the
                // search screen.
                Game game =searchArray.get(position);
                Intent intent = new Intent(getContext(), GameInfoDetailActivity.class);
                intent.putExtra("gid", game.getGid());
                intent.putExtra("name", game.getName());
                startActivity(intent);
                finish();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("searchGame")) {
            GameList searchGame = (GameList) object;
            // A null result is skipped entirely, leaving the results and the load-more state as
            // they were.
            if (searchGame != null) {
                showSearch();
                searchListView.completeLoadMore();
                // Page 1 replaces the results and later pages append. For example, a first search
                // clears the list, hasnext 1 moves pageid to 2, and the next load more requests
                // page 2 and appends it.
                if (pageid == 1) {
                    searchArray.clear();
                }

                // A hasnext of 0 ends load more and leaves pageid unchanged; any other value
                // advances it.
                if (searchGame.getHasnext() == 0) {
                    searchListView.noMore();
                } else {
                    pageid++;
                }
                searchArray.addAll(searchGame.getGames());
                searchAdapter.notifyDataSetChanged();
            }
        } else if (actionName.equals("searchWord")) {
            GameList searchGame = (GameList) object;
            List<Game> list = searchGame.getGames();
            wordArray.clear();
            // An empty suggestion list still clears wordArray but leaves all visibilities as they
            // were; a non-empty one brings the word list to the front.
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
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("searchGame")) {
            // This hides the loading layout that showSearch put up, including the second one shown
            // from handleActionSuccess.
            dynamicBox.hideAll();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The history is saved as it stands, with the reorders from searchOperation and any clear
        // from the footer.
        dbProvider.addSearchHistory(historyArray);
    }

    /**
     * Row views for history and suggestion rows, stored as each row's tag.
     */
    private class HolderHistoryAndWord {
        private TextView textView;
        private View hline;
    }

    /**
     * Row views for a search result, stored as each row's tag.
     */
    private class HolderSearcheResult {
        private TextView nameTextVeiw;
        private ImageView imageView;
        private TextView sizeTextView;
        private TextView cateTextView;
        private TextView tagTextView;
        private DownLoadView downLoadView;
        private View vline;
        private ImageView undownloadImageView;
    }
}
