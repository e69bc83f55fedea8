/*
 * Shows the app's feedback conversation from the Umeng feedback SDK as a list and lets the user
 * add replies to it. The default conversation is fetched once in initData and shared by the
 * ReplyAdapter and sync; sync runs on start, on pull-to-refresh and after each send, and new
 * developer replies refresh the list.
 */
package com.britetor.kkpsy.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.ReplyAdapter;
import com.liu.mframe.base.BaseActivity;
import com.umeng.fb.FeedbackAgent;
import com.umeng.fb.SyncListener;
import com.umeng.fb.model.Conversation;
import com.umeng.fb.model.Reply;

import java.util.List;

public class FeedBackActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private TextView sendTextView;
    private EditText contentEditText;
    private ImageView backImageView;



    private Conversation mConversation;
    private ReplyAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenAble(false);
        super.onCreate(savedInstanceState);

    }

    @SuppressLint("ResourceAsColor")
    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_feedback);
        setTitelBar(R.layout.titlebar_feedback);

        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.fb_reply_refresh);
        listView = (ListView) findViewById(R.id.fb_reply_list);
        sendTextView = (TextView) findViewById(R.id.fb_send_btn);
        contentEditText = (EditText) findViewById(R.id.fb_send_content);
        backImageView = (ImageView) findViewById(R.id.image_back);
    }

    @Override
    public void initData() {
        mConversation = new FeedbackAgent(this).getDefaultConversation();

        // The adapter is given the same Conversation that sync and the send button update.
        adapter = new ReplyAdapter(this, mConversation);
        // The first sync starts before the adapter is attached in loadDataAndFillView.
        sync();
    }

    @Override
    public void loadDataAndFillView() {
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                sync();
            }
        });



        backImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        sendTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Blank or whitespace-only input is ignored; otherwise the trimmed text is added
                // as a user reply, the field is cleared, and sync sends it.
                if (!contentEditText.getText().toString().trim().equals("")) {
                    mConversation.addUserReply(contentEditText.getText().toString().trim());
                    contentEditText.setText("");

                    sync();
                }
            }
        });

    }

    private void sync() {
        mConversation.sync(new SyncListener() {
            @Override
            public void onSendUserReply(List<Reply> list) {

            }

            @Override
            public void onReceiveDevReply(List<Reply> list) {
                // Only the developer-reply callback stops the refresh spinner and redraws the
                // list.
                swipeRefreshLayout.setRefreshing(false);
                adapter.notifyDataSetChanged();
                // Selecting the position equal to the reply count scrolls the list to its end;
                // with 5 replies the call is setSelection(5).
                listView.setSelection(mConversation.getReplyList().size());
            }
        });
    }
}
