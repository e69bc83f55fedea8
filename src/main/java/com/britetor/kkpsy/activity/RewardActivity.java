/*
 * Screen for tipping an author for an article, topic or feed item, chosen by the type extra and
 * matched against ARTICLE, TOPIC and FEED. loadDataAndFillView reads the names, ids and avatar
 * from the launching intent. The radio group or the custom-amount dialog sets rewardNum, and
 * reward() sends it through the request that fits the type. On success the screen posts an event,
 * shows a toast and, one second later, returns RESULT_OK with reward_num added to the launching
 * intent. The progress dialog opened by reward() is closed in handleActionFinish for the same
 * three actions.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;

import org.greenrobot.eventbus.EventBus;

/**
 * 打赏
 */

public class RewardActivity extends BaseActivity {
    private ApiProvider apiProvider;
    /**
     * Amount to tip, set by the radio group (80, 100, 200 or 500) or parsed from the dialog,
     * whichever happened last; it is 0 until either does.
     */
    private int rewardNum;
    /**
     * Id of the item being tipped, read from the mid extra.
     */
    private String mId;
    private EditText editText;

    private MyDialog dialog;
    private LayoutInflater layoutInflater;
    /**
     * Id of the author being tipped, read from the uid extra.
     */
    private String authorId;
    //打赏的类型（文章，话题，feed）
    private int type;

    //文章
    public static final int ARTICLE = 1;
    //话题
    public static final int TOPIC = 2;
    //动态
    public static final int FEED = 3;




    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_reward);
        setContent(R.layout.activity_reward);
        backImageview = (ImageView) findViewById(R.id.img_titlebar_reward_back);
        img_user = (ImageView) findViewById(R.id.img_act_reward_usericon);
        tv_name = (TextView) findViewById(R.id.text_act_reward_username);
        tv_reward = (TextView) findViewById(R.id.text_act_reward_reward);
        radioGroup = (RadioGroup) findViewById(R.id.rg_act_reward);
        tv_other = (TextView) findViewById(R.id.text_act_reward_other);
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {
        Intent intent = getIntent();
        String nick = intent.getStringExtra("nick");
        String avatar = intent.getStringExtra("avatar");
        type = intent.getIntExtra("type", 0);
        mId = intent.getStringExtra("mid");
        authorId = intent.getStringExtra("uid");
        tv_name.setText(nick);
        ImageViewLoader.loadImage(this, img_user, avatar);
    }

    @Override
    public void initListener() {
        backImageview.setOnClickListener(backClick);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                // A checked id outside these four leaves rewardNum unchanged.
                switch (checkedId) {
                    case R.id.rb_act_reward_one:
                        rewardNum = 80;
                        break;
                    case R.id.rb_act_reward_two:
                        rewardNum = 100;
                        break;
                    case R.id.rb_act_reward_three:
                        rewardNum = 200;
                        break;
                    case R.id.rb_act_reward_four:
                        rewardNum = 500;
                        break;
                }
            }
        });
        tv_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reward();
            }
        });

        tv_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showOtherReward();
            }
        });
    }


    private void reward() {
        // Argument order differs per request: the article call takes author, amount, item; the
        // topic call takes item, author, amount; the feed call takes author, item, amount.
        showProgressDialog("打赏中");
        if (type == ARTICLE) {
            apiProvider.rewardarticle(authorId, rewardNum, mId);
        } else if (type == TOPIC) {
            apiProvider.rewardTopic(mId, authorId, rewardNum);
        } else if (type == FEED) {
            apiProvider.rewardFeed(authorId, mId, rewardNum);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("rewardarticle") ||
                "rewardTopic".equals(actionName) ||
                "rewardFeed".equals(actionName)) {
            showToast();
            // The result is set inside the delayed runnable, so the activity stays open for 1000
            // ms after the toast, and the caller gets its own launching intent back with
            // reward_num added.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Intent intent = getIntent();
                    intent.putExtra("reward_num", rewardNum);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }, 1000);
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if ("rewardarticle".equals(actionName) ||
                "rewardTopic".equals(actionName) ||
                "rewardFeed".equals(actionName)) {
            dismissProgressDialog();
        }
    }

    private void showOtherReward() {
        // Builds a new dialog on each call and stores it in the dialog field, so the listeners
        // below dismiss the latest one.
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("其他额度");
        View view = layoutInflater.inflate(R.layout.dialog_reward, null);
        builder.setContentView(view);
        dialog = builder.create();
        editText = (EditText) view.findViewById(R.id.edit_dialog_reward);
        TextView tv_reward = (TextView) view.findViewById(R.id.text_dialog_reward_reward);
        TextView tv_cancle = (TextView) view.findViewById(R.id.text_dialog_reward_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关闭dialog
                dialog.dismiss();
            }
        });

        tv_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String numStr = editText.getText().toString();
                // An empty entry only shows a toast and keeps the dialog open; otherwise the text
                // is parsed, so "300" sets rewardNum to 300 and the same reward() path as the
                // radio buttons runs.
                if (TextUtils.isEmpty(numStr)) {
                    showToast("额度不能为空");
                } else {
                    dialog.dismiss();
                    rewardNum = Integer.parseInt(numStr);
                    reward();
                }
            }
        });
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                BussinessHelper.showSoftKeyboard(editText.getContext());
            }
        }, 200);
        // A touch outside does not close the dialog; the cancel button and a non-empty reward
        // entry both dismiss it.
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Also posts EventModify 13 to EventBus, then shows a centred long toast with a custom layout.
     */
    void showToast() {
        EventBus.getDefault().post(new EventModify(13));
        View view = getLayoutInflater().inflate(R.layout.layout_toast, null);
        TextView tv = (TextView) view.findViewById(R.id.toast_message);
        tv.setText("打赏成功，感谢支持精品内容");
        Toast toast = new Toast(getApplicationContext());
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(view);
        toast.show();
    }

    /**
     * These view fields are declared here at the end of the class but are filled in
     * initViewFromXML.
     */
    private ImageView backImageview;
    private RadioGroup radioGroup;
    private TextView tv_name;
    private ImageView img_user;
    private TextView tv_reward;
    private TextView tv_other;
}
