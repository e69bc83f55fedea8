/*
 * Lets the user type one line of text and returns it to the calling activity as the result
 * Intent's data Uri. The "type" int extra chooses one of four titles; any other value leaves the
 * title as the layout set it. Finish sends the trimmed text back and closes, and cancel goes back
 * through backClick.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;

/**
 * 修改文字内容,通过intent返回结果
 */
public class ModifyNameAndSubActivity extends BaseActivity {
    /**
     * Values a caller passes as the "type" extra; MODIFY_SIGN (105) is also the result code sent
     * back for every type.
     */
    public static final int MODIFY_NAME  = 11;
    public static final int MODIFY_SUB   = 22;
    public static final int MODIFY_SIGN  = 105;
    public static final int MODIFY_TOPTIC = 33;

    private TextView  cancelTextView;
    private TextView  finishTextView;
    private EditText  editText;
    private TextView  titleTextView;
    private ApiProvider apiProvider;
    private int         type;

    @Override
    public void initViewFromXML() {

        // 设置状态栏
        setStatuBar(R.color.color_statu_bar);

        setTitelBar(R.layout.titlebar_modify_name_and_sub);

        setContent(R.layout.activity_modify_name_and_sub);

        cancelTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_cancel);
        titleTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_title);
        finishTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_finish);

        editText = (EditText) getContentView().findViewById(R.id.edit_act_modify_name_and_sub);
    }

    @Override
    public void initData() {
        // The default 0 matches none of the constants, so the title is left as inflated.
        type = getIntent().getIntExtra("type", 0);

        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {

        if (type == MODIFY_NAME) {
            titleTextView.setText("修改嗨圈名称");
        } else if (type == MODIFY_SUB) {
            titleTextView.setText("修改圈宣言");
        } else if (type == MODIFY_SIGN) {
            titleTextView.setText("你的签名");
        } else if (type == MODIFY_TOPTIC) {
            titleTextView.setText("修改主题");
        }

        BussinessHelper.showSoftKeyboard(editText.getContext());
    }

    @Override
    public void initListener() {
        cancelTextView.setOnClickListener(backClick);
        finishTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                updateModify();
            }
        });
    }

    private void updateModify() {
        // The trimmed text is parsed into a Uri and set as the Intent's data, so the caller reads
        // it from getData(); the result code is MODIFY_SIGN whatever the type.
        setResult(MODIFY_SIGN, new Intent().setData(Uri.parse(editText.getText().toString().trim())));
        finish();
    }
}
