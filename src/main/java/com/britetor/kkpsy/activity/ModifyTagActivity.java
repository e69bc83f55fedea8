/*
 * Edits a user's comma-separated tags. The UserInfo arrives in a Bundle stored under the extra
 * "INTENT_KEY", itself holding the UserInfo under the same key. Each existing tag becomes a
 * selected TextView in a FlowLayout, typed tags are added as more selected views, and tapping any
 * tag toggles its selection. On finish the texts of the selected views are joined with commas into
 * the user's tag field, and the UserInfo goes back with result code 101 in the same Bundle layout.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.UserInfo;
import com.britetor.kkpsy.view.FlowLayout;
import com.liu.mframe.base.BaseActivity;

import java.util.LinkedList;

public class ModifyTagActivity extends BaseActivity implements View.OnClickListener{
    TextView textTitlebarModifyNameAndSubCancel;
    TextView textTitlebarModifyNameAndSubTitle;
    TextView textTitlebarModifyNameAndSubFinish;
    FlowLayout flowLayoutModifyTageTags;
    EditText editTextModifyTagInput;
    TextView textViewModifyTagEnsure;
    LinkedList<String> tagList;
    LinkedList selectTag;
    private UserInfo userInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the value is already in place while the base class's
        // onCreate runs.
        setFullScreenAble(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewFromXML() {
        setTitelBar(R.layout.titlebar_modify_name_and_sub);
        setContent(R.layout.activity_modify_user_tag);

    }

    @Override
    public void initData() {
        // getBundleExtra returns null when the extra is absent, so the caller must supply this
        // Bundle.
        Bundle bundle = getIntent().getBundleExtra("INTENT_KEY");
        userInfo = (UserInfo) bundle.get("INTENT_KEY");
        // Views are looked up here, so setTitelBar and setContent in initViewFromXML must already
        // have run.
        textTitlebarModifyNameAndSubCancel = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_cancel);
        textTitlebarModifyNameAndSubTitle = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_title);
        textTitlebarModifyNameAndSubFinish = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_finish);
        flowLayoutModifyTageTags = (FlowLayout) getContentView().findViewById(R.id.flow_layout_modify_tage_tags);
        editTextModifyTagInput = (EditText) getContentView().findViewById(R.id.edit_text_modify_tag_input);
        textViewModifyTagEnsure = (TextView) getContentView().findViewById(R.id.text_view_modify_tag_ensure);

    }

    @Override
    public void loadDataAndFillView() {
        tagList = new LinkedList<String>();
        selectTag = new LinkedList();
        textTitlebarModifyNameAndSubTitle.setText("你的标签");
        // A null or empty tag adds nothing; "a,b" gives two views, and since split drops trailing
        // empty strings, "a,b," also gives two.
        if (!TextUtils.isEmpty(userInfo.getTag())) {
            String[] tags = userInfo.getTag().split(",");
            for (int i = 0; i < tags.length; i++) {
                tagList.add(tags[i]);
                // Inflated with no parent; the FlowLayout supplies layout params on addView.
                final TextView tagView = (TextView) View.inflate(this, R.layout.blow_user_item_text_tag, null);
                tagView.setText(tags[i]);
                // Existing tags start selected, so finishing without any taps returns the same
                // tags, joined with their text trimmed.
                tagView.setSelected(true);
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each listener captures its own final tagView, so a tap toggles only that
                        // tag.
                        tagView.setSelected(!tagView.isSelected());
                    }
                });
                flowLayoutModifyTageTags.addView(tagView);
            }

        }

    }

    @Override
    public void initListener() {
        textTitlebarModifyNameAndSubCancel.setOnClickListener(this);
        textTitlebarModifyNameAndSubFinish.setOnClickListener(this);
        textViewModifyTagEnsure.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_modify_tag_ensure:
                // Empty or whitespace-only input shows a toast instead; there is no duplicate
                // check, so the same text can be added twice and both copies are joined if
                // selected.
                final String userInput = editTextModifyTagInput.getText().toString().trim();
                if (TextUtils.isEmpty(userInput)) {
                    showToast("请输入标签");
                } else {
                    tagList.add(userInput);
                    final TextView tagView = (TextView) View.inflate(this, R.layout.blow_user_item_text_tag, null);
                    tagView.setText(userInput);
                    tagView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            tagView.setSelected(!tagView.isSelected());
                        }
                    });
                    tagView.setSelected(true);
                    flowLayoutModifyTageTags.addView(tagView);
                    // Cleared so the next tag can be typed.
                    editTextModifyTagInput.setText("");
                }
                break;
            case R.id.text_titlebar_modify_name_and_sub_cancel:
                finish();
                break;
            case R.id.text_titlebar_modify_name_and_sub_finish:
                showProgressDialog("正在操作请稍后");
                // 拼接选中的标签,以逗号分隔
                String stringBuilder = "";
                for (int i = 0;i < flowLayoutModifyTageTags.getChildCount();i ++) {
                    TextView tag  = (TextView) flowLayoutModifyTageTags.getChildAt(i);

                    if (tag.isSelected()) {
                        if (TextUtils.isEmpty(stringBuilder)) {
                            stringBuilder+=tag.getText().toString().trim();
                        } else {
                            stringBuilder+=","+tag.getText().toString().trim();
                        }
                    }
                }

                userInfo.setTag(stringBuilder);
                dismissProgressDialog();
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("INTENT_KEY", userInfo);
                intent.putExtra("INTENT_KEY", bundle);
                // Result code 101, with the Bundle stored under "INTENT_KEY" inside the extra
                // "INTENT_KEY", mirroring how the input arrived.
                setResult(101, intent);
                finish();
                break;
        }
    }
}
