/*
 * Runs a keyword search and shows the results in a list that loads more pages on demand. A search
 * starts from the search icon, the keyboard's search action, any edit of the field, or a keyword
 * passed as the intent's data URI. Each new search resets pageid to 1 and calls provider.searchHi,
 * and each load-more asks for the current pageid of the same keyword. Replies reach
 * handleActionSuccess, which adds them to the adapter and advances pageid while the reply reports
 * more pages. provider is created in initData, so the search paths and messageHand rely on
 * initData having run first.
 */
package com.britetor.kkpsy.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.HiSearchAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.ConstantHelper;
import com.britetor.kkpsy.model.SearchHI;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;

public class HISearchActivity extends BaseActivity {
    private EditText searchEditText;
    private ImageView backImageView;
    private ImageView searchImageView;
    private RelativeLayout rootLayout;
    LoadMoreListView searchListView;
    private ApiProvider provider;
    private HiSearchAdapter searchAdapter;
    /**
     * Term that load-more pages through. It is set by searchOperation, the text watcher or the
     * intent, and stays null when initData finds no data URI.
     */
    private String keyword;
    /**
     * Next page to request. It starts at 1, is reset to 1 for each new keyword, and grows by one
     * only when a reply reports hasNext 1.
     */
    private int pageid = 1;
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_search);
        setContent(R.layout.activity_search);
        rootLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_search_root);
        searchEditText = (EditText) getTitleBar().findViewById(R.id.ed_titlebar_search);
        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_search_back);
        searchImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_search);
        searchListView = (LoadMoreListView) findViewById(R.id.listview_act_search);
        getContentView().findViewById(R.id.view_keyboard_touch).setVisibility(View.GONE);
        dynamicBox = new DynamicBox(this, searchListView);
        searchEditText.setHint("输入要搜索的嗨圈名称");
    }

    @Override
    public void initData() {
        searchAdapter=new HiSearchAdapter(this);
        searchListView.setAdapter(searchAdapter);
        searchListView.setVisibility(View.VISIBLE);
        try {
            // With no data URI, getData() returns null and toString() throws. The catch below
            // absorbs this, keyword stays null, and loadDataAndFillView opens the keyboard instead
            // of searching.
            keyword=getIntent().getData().toString();
            if (!TextUtils.isEmpty(keyword)){
                // When a keyword came with the intent, the field is made unable to take focus.
                searchEditText.setFocusable(false);
            }
            searchEditText.setText(keyword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        provider=new ApiProvider(this,this);
        searchListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.searchHi(keyword,pageid);
            }
        });
    }

    @Override
    protected void messageHand(Message msg) {
        // Message ACTION_SEARCH_WORD runs a word lookup for the current field text. Nothing is
        // sent while the field is empty.
        if (msg.what == ConstantHelper.ACTION_SEARCH_WORD) {
            String key = searchEditText.getText().toString();
            if (!TextUtils.isEmpty(key))
                provider.searchWord(key);
        }
    }

    /**
     * Starts a search for the field text from page 1, after hiding the keyboard. Empty text only
     * shows a toast. Otherwise pending requests are cancelled before page 1 is requested, matching
     * the text watcher.
     */
    private void searchOperation(){
        BussinessHelper.hideSoftKeyboard(this);
        keyword = searchEditText.getText().toString();
        if (TextUtils.isEmpty(keyword)) {
            showToast("请输入搜索关键词");
        } else {
            pageid=1;
            provider.cancleAllRequest();
            provider.searchHi(keyword,pageid);
        }
    }

    @Override
    public void loadDataAndFillView() {
        // A non-empty keyword loads its first page right away. Without one, the keyboard is forced
        // open so the user can type.
        if (!TextUtils.isEmpty(keyword)){
            provider.searchHi(keyword,pageid);
        }else {
            InputMethodManager inputMethodManager =
                    (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.showSoftInput(searchEditText,
                    InputMethodManager.SHOW_FORCED);
        }
    }

    @Override
    public void initListener() {
        searchImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchOperation();
            }
        });
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                String key = s.toString();
                if (TextUtils.isEmpty(key)) {
                    showToast("请输入搜索关键词");
                } else {
                    // Every keystroke starts a fresh search from page 1, so results from an
                    // earlier keyword's later pages are never requested, and replies still
                    // pending for it are dropped.
                    pageid=1;
                    // Kept as the keyword, which load-more asks the next pages of.
                    keyword = key;
                    provider.cancleAllRequest();
                    provider.searchHi(key,pageid);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isClick = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    isClick = true;
                    searchOperation();
                }
                // Returning true consumes the search action. Other editor actions return false and
                // keep their default handling.
                return isClick;
            }
        });
        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        dynamicBox.hideAll();
        // Only searchHi replies are handled here. Other actions, such as the word lookup from
        // messageHand, get only the base handling above.
        if (actionName.equals("searchHi")){
            searchListView.completeLoadMore();
            SearchHI searchHI= (SearchHI) object;
            // The page id passed is that of the page just received, before it is advanced. For
            // example, a first reply with hasNext 1 is added as page 1, pageid becomes 2, and the
            // next load-more requests page 2.
            searchAdapter.addDate(searchHI.getForum(),pageid);
            if (searchHI.getHasNext()==1){
                pageid++;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
