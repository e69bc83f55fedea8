/*
 * Shows a one-to-one chat with the user passed in the intent extra "user_info". History pages are
 * requested through ApiProvider.getMessageInfo and handled in handleActionSuccess: each item is
 * put at the front of chats, every time label is recomputed by formatTime, and the list is
 * scrolled to the bottom through a delayed mHandler message. Messages pushed over EventBus reach
 * onReceiveMsg and are appended only when they come from the same user. Sending goes through
 * provider.sendMessage, and the local row is built from the input text once the server replies.
 * Leaving by the back icon or the back key posts the last item on EventBus before finishing.
 */
package com.britetor.kkpsy.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.GetMessageInfoList;
import com.britetor.kkpsy.model.MessageInfoItem;
import com.britetor.kkpsy.model.ReceiveMessage;
import com.britetor.kkpsy.model.SendMessage;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 个人聊天界面
 */
public class ConversationActivity extends BaseActivity  implements View.OnClickListener,View.OnLayoutChangeListener
{
    /**
     * What-codes for mHandler, dispatched in messageHand: this one refreshes the adapter after a
     * pushed message was appended.
     */
    private final static int RECEIVE_MESSAGE=711;
    /**
     * What-code that makes messageHand jump to the last list row; senders post it with a 100 ms
     * delay.
     */
    private final static int LISTVIEW_TO_BOTTOM=911;
    private User userInfo;//当前聊天用户的信息
    private ImageView backImageView;
    private TextView titleTextView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private ListView listView;
    private EditText inputEditText;
    private Button sendButton;
    private RelativeLayout rootLayout;//根view
    private LayoutInflater layoutInflater;
    private BaseAdapter<MessageInfoItem> adapter;//聊天信息适配器
    private ArrayList<MessageInfoItem> chats=new ArrayList<>();//聊天内容
    /**
     * Page number sent with the next history request; it grows only after a successful
     * getMessageInfo reply, and that page's items are then shown above the current rows.
     */
    private int page=1;//开始于第一页
    private ApiProvider provider;
    private int screenHeight=0;//屏幕高度
    /**
     * Set to a third of the display height in initViewFromXML; e.g. a 1920 px display gives 640,
     * so the root's bottom must move by more than 640 px to count as the keyboard opening or
     * closing.
     */
    private int keyHeight=0;//判定软键盘弹起/关闭的高度变化阈值

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens, so focus on the input field does
        // not raise it at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        setFullScreenAble(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lets onLayoutChange watch the root view's resizes; rootLayout must already have been
        // found by initViewFromXML.
        rootLayout.addOnLayoutChangeListener(this);
    }

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_conversation);
        setTitelBar(R.layout.titlebar_conversation);
        setStatuBar(R.color.color_statu_bar);

        backImageView= (ImageView) findViewById(R.id.img_titlebar_back);
        titleTextView= (TextView) findViewById(R.id.textview_titlebar_title);
        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_conversation);
        listView= (ListView) findViewById(R.id.listview_act_conversation);
        inputEditText= (EditText) findViewById(R.id.edit_act_conversation_input);
        sendButton= (Button) findViewById(R.id.btn_act_conversation_send);
        rootLayout= (RelativeLayout) findViewById(R.id.layout_act_conversation_root);
        // Display height in pixels, read once; keyHeight is derived from it on the next line.
        screenHeight=getWindowManager().getDefaultDisplay().getHeight();
        keyHeight=screenHeight/3;
    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        switch (msg.what)
        {
            case RECEIVE_MESSAGE://接收到消息
                adapter.notifyDataSetChanged();
                break;
            case LISTVIEW_TO_BOTTOM:
                // Shows the newest message; the 100 ms delay used by the senders lets the adapter
                // count the rows just added.
                listView.setSelection(listView.getCount()-1);
                break;
        }
    }

    @Override
    public void initData() {
        // The partner must be passed as a Serializable extra named user_info; its uid is used for
        // requests, for filtering pushed messages and for choosing the side of each row.
        // titleTextView must already be set by initViewFromXML.
        userInfo= (User) getIntent().getSerializableExtra("user_info");
        titleTextView.setText(userInfo.getNick());

        layoutInflater=LayoutInflater.from(this);
        provider=new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        // Shows the refresh spinner 100 ms later while the first page loads; handleActionSuccess
        // and handleActionFinish hide it again.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

        adapter=new BaseAdapter<>(chats);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View view, ViewGroup viewGroup) {

                HolderChat holderChat=null;
                if(true)//每次都重新创建item view,不复用
                {
                    holderChat=new HolderChat();
                    view=layoutInflater.inflate(R.layout.item_conversation,viewGroup,false);
                    holderChat.leftAvatarImageView= (ImageView) view.findViewById(R.id.image_item_conversation_left_avatar);
                    holderChat.rightAvatarImageView= (ImageView) view.findViewById(R.id.image_item_conversation_right_avatar);
                    holderChat.leftContentTextView= (TextView) view.findViewById(R.id.text_item_conversation_left_content);
                    holderChat.rightContentTextView= (TextView) view.findViewById(R.id.text_item_conversation_right_content);
                    holderChat.timeTextView= (TextView) view.findViewById(R.id.text_item_conversation_time);

                    view.setTag(holderChat);
                    AutoUtils.autoSize(view);//动态计算适配大小
                }
                else
                {
                    holderChat= (HolderChat) view.getTag();
                }

                MessageInfoItem item=chats.get(position);

                // formatTime leaves showTime empty for messages close in time to the previous one,
                // and such rows hide the time header.
                String showTime=item.getShowTime();
                if(TextUtils.isEmpty(showTime))
                    holderChat.timeTextView.setVisibility(View.GONE);
                else
                {
                    holderChat.timeTextView.setVisibility(View.VISIBLE);
                    holderChat.timeTextView.setText(showTime);
                }

                String fromUserId=item.getFromUser();
                // Rows whose sender uid equals the partner's go on the left with the partner's
                // avatar; any other uid, including the one set after a send, goes on the right
                // with the logged-in user's avatar from MainApplication.
                if(fromUserId.equals(userInfo.getUid()))//消息来自当前聊天对象
                {
                    holderChat.leftAvatarImageView.setVisibility(View.VISIBLE);
                    holderChat.rightAvatarImageView.setVisibility(View.GONE);
                    ImageViewLoader.loadImageCircle(ConversationActivity.this, holderChat.leftAvatarImageView, userInfo.getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
                    holderChat.leftContentTextView.setVisibility(View.VISIBLE);
                    holderChat.rightContentTextView.setVisibility(View.GONE);
                    holderChat.leftContentTextView.setText(item.getContent());
                }
                else//消息是自己发的
                {
                    holderChat.leftAvatarImageView.setVisibility(View.GONE);
                    holderChat.rightAvatarImageView.setVisibility(View.VISIBLE);
                    String avatarUrl= ((MainApplication) getApplication()).getUserInfo().getPicsrc().getIconBigUrl();
                    ImageViewLoader.loadImageCircle(ConversationActivity.this,holderChat.rightAvatarImageView,avatarUrl,R.mipmap.default_avatar);
                    holderChat.leftContentTextView.setVisibility(View.GONE);
                    holderChat.rightContentTextView.setVisibility(View.VISIBLE);
                    holderChat.rightContentTextView.setText(item.getContent());
                }

                return view;
            }
        });
        listView.setAdapter(adapter);
        //从服务器加载数据
        getDateFromServers();
    }

    /**
     * Asks for the current page of the partner's history; the reply comes back under the action
     * name getMessageInfo, and only a success advances page.
     */
    private void getDateFromServers()
    {
        provider.getMessageInfo(userInfo.getUid(),page);
    }

    @Override
    public void initListener() {
        // Registered here and unregistered in onDestroy, so onReceiveMsg only gets events while
        // the activity exists.
        EventBus.getDefault().register(this);
        sendButton.setOnClickListener(this);
        backImageView.setOnClickListener(this);

        // Each pull asks for the page after the last one loaded, because page was advanced on the
        // previous success.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDateFromServers();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * Turns a pushed ReceiveMessage into a MessageInfoItem appended at the end of chats. The local
     * userInfo is the sender and shadows the field, and this.userInfo is the chat partner.
     * Messages from any other uid are dropped.
     */
    @Subscribe
    public void onReceiveMsg(ReceiveMessage message)
    {
        MessageInfoItem item=new MessageInfoItem();
        User userInfo=message.getUser();
        if(!userInfo.getUid().equals(this.userInfo.getUid()))//只显示当前聊天对象的消息
            return;

        item.setFromUser(userInfo.getUid());
        item.setContent(message.getContent());
        item.setUnSealed(0);
        item.setCreateTime(message.getCreateTime());

        chats.add(item);

        // The adapter refresh and the scroll go through mHandler; the scroll is delayed so it sees
        // the new row count.
        mHandler.sendEmptyMessage(RECEIVE_MESSAGE);
        mHandler.sendEmptyMessageDelayed(LISTVIEW_TO_BOTTOM,100);
    }

    /**
     * Row view cache. Each row holds both the left and the right avatar and text, and getView
     * shows one side and hides the other.
     */
    private class HolderChat
    {
        private ImageView leftAvatarImageView;
        private ImageView rightAvatarImageView;
        private TextView leftContentTextView;
        private TextView rightContentTextView;
        private TextView timeTextView;
    }

    @Override
    public void onClick(View v) {

        switch (v.getId())
        {
            case R.id.btn_act_conversation_send:

                // Only non-empty text is sent. The text stays in the field until the sendMessage
                // success branch copies it into the new row and clears it, so editing the field
                // before the reply changes what is shown.
                String content=inputEditText.getText().toString();
                if(!TextUtils.isEmpty(content))
                {
                    // Dismissed in handleActionFinish for the sendMessage action.
                    showProgressDialog("发送数据");
                    provider.sendMessage(userInfo.getUid(),content);
                }
                else
                {
                    showToast("请输入信息");
                }
                break;
            case R.id.img_titlebar_back:

                setSealed();
                break;
            default:
                break;
        }
    }

    //重载物理按钮对应函数
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is consumed so that setSealed can post the last message before finishing;
        // other keys go to the base handling.
        if(keyCode==KeyEvent.KEYCODE_BACK)//按下物理返回键
        {
            setSealed();//设置对话消息为已读
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 判断两个时间是不是同一天
     */
    private static boolean isSameDate(Date date1, Date date2) {
        // Compares year, month and day of month in the default time zone; e.g. 23:59 and 00:01 of
        // the next day return false even though they are two minutes apart.
        Calendar cal1 = Calendar.getInstance();
        cal1.setTime(date1);

        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);

        boolean isSameYear = cal1.get(Calendar.YEAR) == cal2
                .get(Calendar.YEAR);
        boolean isSameMonth = isSameYear
                && cal1.get(Calendar.MONTH) == cal2.get(Calendar.MONTH);
        boolean isSameDate = isSameMonth
                && cal1.get(Calendar.DAY_OF_MONTH) == cal2
                .get(Calendar.DAY_OF_MONTH);

        return isSameDate;
    }

    /**
     * Walks the list in order and sets each item's showTime by comparing it with the previous item
     * that had a time. The first dated item and any item on a new day get "MM-dd weekday". Items
     * on the same day more than 300 s after their neighbour get "HH:mm", and all others get "".
     * E.g. 10:00, 10:03 and 10:09 on one day give a date label, "" and "10:09", since 10:09 is 360
     * s after 10:03. A parse error ends the walk and leaves later items unchanged.
     */
    private void formatTime(List<MessageInfoItem> mlist)
    {
        try
        {
            Date tmpDate=null;
            for(MessageInfoItem item:mlist)
            {
                String timeStr=item.getCreateTime();
                if(TextUtils.isEmpty(timeStr))
                    item.setShowTime("");
                else
                {
                    SimpleDateFormat formatter=new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
                    Date date=formatter.parse(timeStr);
                    if(null==tmpDate)
                    {
                        tmpDate=date;
                        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd EEEE");
                        String str = simpleDateFormat.format(date); // 把Date转换成字符串
                        item.setShowTime(str);
                    }
                    else
                    {
                        boolean ret=isSameDate(tmpDate,date);//是同一天
                        if(ret)
                        {
                            // Difference in whole seconds. Items must be in ascending time order;
                            // an earlier time gives a negative value and no label.
                            long timeRet=(date.getTime()-tmpDate.getTime())/1000;
                            if(timeRet>5*60)//时间相差超过5分钟
                            {
                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
                                String str = simpleDateFormat.format(date); // 把Date转换成字符串
                                item.setShowTime(str);
                            }
                            else
                                item.setShowTime("");
                        }
                        else
                        {
                            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("MM-dd EEEE");
                            String str = simpleDateFormat.format(date); // 把Date转换成字符串
                            item.setShowTime(str);
                        }
                        // Each dated item becomes the reference for the next, so gaps are measured
                        // between neighbours and not from the last labelled item.
                        tmpDate=date;
                    }
                }
            }
        }
        catch (ParseException e)
        {

        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object response) {
        super.handleActionSuccess(actionName, response);
        // Items of the page are inserted at index 0 one at a time, which reverses the page in
        // front of the existing rows; e.g. a page [a, b, c] before [x] becomes [c, b, a, x].
        // formatTime then relabels the whole list.
        if("getMessageInfo".equals(actionName))
        {
            GetMessageInfoList messageInfoList= (GetMessageInfoList) response;
            List<MessageInfoItem> list=messageInfoList.getList();

            for(MessageInfoItem item:list)
            {
                chats.add(0,item);//添加到列表
            }
            formatTime(chats);
            adapter.notifyDataSetChanged();

            // Advanced only here, so a request that does not succeed is retried with the same page
            // on the next pull.
            page++;//获取下一页数据
            mHandler.sendEmptyMessageDelayed(LISTVIEW_TO_BOTTOM,100);

            if(swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
        else if("sendMessage".equals(actionName))
        {
            // The reply supplies only the creation time. The content is read again from the input
            // field, and the sender comes from the preference key UID, "" if unset. getView puts
            // the row on the right unless that uid equals the partner's.
            SendMessage sendMessage= (SendMessage) response;

            MessageInfoItem item=new MessageInfoItem();
            String content=inputEditText.getText().toString();
            item.setContent(content);
            String uid= PreferenceHelper.getString("UID","");
            item.setFromUser(uid);
            item.setCreateTime(sendMessage.getCreateTime());

            chats.add(item);
            formatTime(chats);
            adapter.notifyDataSetChanged();
            inputEditText.setText("");
            mHandler.sendEmptyMessageDelayed(LISTVIEW_TO_BOTTOM,100);
        }
    }

    //设置对话为已读
    private void setSealed()
    {
        // With at least one message, the last item gets the partner's uid and User set on it and
        // is posted on EventBus; with an empty list nothing is posted. finish runs either way.
        int len=chats.size();
        if(len>0)//不为空
        {
            MessageInfoItem item=chats.get(len-1);//最后一条聊天数据
            item.setFromUser(userInfo.getUid());//来自用户的ID
            item.setUser(userInfo);
            EventBus.getDefault().post(item);
        }
        finish();
    }

    @Override
    public void handleActionFinish(String actionName, Object response) {
        super.handleActionFinish(actionName, response);
        // Hides the spinner 100 ms later, matching the delayed show in loadDataAndFillView.
        if("getMessageInfo".equals(actionName))
        {
            swipeRefreshLayout.postDelayed(new Runnable() {
                @Override
                public void run() {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }, 100);
        }
        else if("sendMessage".equals(actionName))
        {
            dismissProgressDialog();
        }
        else if("setSealed".equals(actionName))
        {
            dismissProgressDialog();
        }
    }

    @Override
    public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

        // A bottom that shrinks by more than keyHeight is taken as the keyboard opening, and the
        // list is scrolled so the newest message stays visible; e.g. with a 1920 px display the
        // bottom must rise by more than 640 px. Zero bottoms, as on the first layout pass, are
        // ignored.
        if (oldBottom != 0 && bottom != 0 &&(oldBottom - bottom > keyHeight)) {
            //键盘弹起,滚动到底部
            mHandler.sendEmptyMessageDelayed(LISTVIEW_TO_BOTTOM,100);
        } else if (oldBottom != 0 && bottom != 0 &&(bottom - oldBottom > keyHeight)) {
            //键盘关闭
        }
    }
}
