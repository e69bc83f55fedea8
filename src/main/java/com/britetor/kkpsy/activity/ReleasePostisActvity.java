/*
 * Screen for writing a post for the group whose id arrives as the fid intent extra. It first asks
 * the server for that group's post categories and shows each one as a selectable tag. Pressing
 * finish checks the chosen tag, the title and the content, then uploads the picked images one at a
 * time. Each upload success appends the returned path to a comma-separated string and starts the
 * next upload, and only when no images remain is the post itself sent with that string. The
 * imageChainContinues flag, set on upload success and cleared in handleActionFinish, keeps the
 * progress dialog open across the whole chain.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.ReleaseImageAdapter;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.TopticCategory;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.FlowLayout;
import com.britetor.kkpsy.view.NoScrollGridView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.net.ImageUpLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 发贴
 */

public class ReleasePostisActvity extends BaseActivity implements View.OnFocusChangeListener, View.OnClickListener {

    private TextView textTitlebarModifyNameAndSubCancel;
    private TextView textTitlebarModifyNameAndSubTitle;
    private TextView textTitlebarModifyNameAndSubFinish;
    private FlowLayout flowLayoutPostisCategory;
    private EditText editTextPostisTitle;
    private TextView textViewPostisTitleCount;
    private EditText editTextPostisContent;
    private NoScrollGridView noScrollGridViewPostisPhoto;

    /**
     * The tag view currently chosen in the category flow layout; its tag holds the TopictypeBean
     * whose category and type are posted.
     */
    private View selectedView;
    private ReleaseImageAdapter releaseImageAdapter;
    /**
     * Local image paths still waiting to upload; upLoadImage removes from the front, so the list
     * shrinks by one per request.
     */
    private ArrayList<String> resultList;

    private int category;
    private int type;
    private String title;
    private String content;
    /**
     * Comma-joined server paths of the uploaded images, null until the first upload succeeds;
     * after two uploads returning a and b it holds "a,b".
     */
    private String images;

    /**
     * Defaults to 0 when the extra is missing; initData only shows a toast and carries on, so 0
     * then goes to both the category request and the post request.
     */
    private int fid;

    /**
     * True between an upload success and the handleActionFinish call for that same upload, telling
     * handleActionFinish to leave the dialog open because the next request has already started.
     */
    private boolean imageChainContinues;

    private ApiProvider apiProvider;

    private List<TopticCategory.TopictypeBean> topictype;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFullScreenAble(false);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_modify_name_and_sub);
        setContent(R.layout.activity_release_postis);//显示部分
    }

    @Override
    public void initData() {
        textTitlebarModifyNameAndSubCancel = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_cancel);
        textTitlebarModifyNameAndSubTitle = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_title);
        textTitlebarModifyNameAndSubFinish = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_finish);
        flowLayoutPostisCategory = (FlowLayout) getContentView().findViewById(R.id.flow_layout_postis_category);
        editTextPostisTitle = (EditText) getContentView().findViewById(R.id.edit_text_postis_title);
        textViewPostisTitleCount = (TextView) getContentView().findViewById(R.id.text_view_postis_title_count);
        editTextPostisContent = (EditText) getContentView().findViewById(R.id.edit_text_postis_content);
        noScrollGridViewPostisPhoto = (NoScrollGridView) getContentView().findViewById(R.id.no_scroll_grid_view_postis_photo);


        //得到发帖的嗨圈
        fid = getIntent().getIntExtra("fid", 0);
        if (fid == 0) {
            showToast("获取发帖的嗨圈失败");
        }

        apiProvider = new ApiProvider(this, this);


    }

    @Override
    public void loadDataAndFillView() {

        //设置图片适配器
        releaseImageAdapter = new ReleaseImageAdapter(this, 4);
        noScrollGridViewPostisPhoto.setAdapter(releaseImageAdapter);
        /**
         * 请求服务器获得帖子种类
         */
        apiProvider.getTopticCategory(fid);


    }

    @Override
    public void initListener() {
        editTextPostisTitle.setOnFocusChangeListener(this);
        textTitlebarModifyNameAndSubFinish.setOnClickListener(this);
        textTitlebarModifyNameAndSubCancel.setOnClickListener(this);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The count label is hidden while the title has focus and shown again on blur only if the
        // title is empty; a non-empty title leaves it hidden.
        if (hasFocus) {
            textViewPostisTitleCount.setVisibility(View.GONE);
        } else {
            if (TextUtils.isEmpty(editTextPostisTitle.getText().toString())) {
                textViewPostisTitleCount.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_titlebar_modify_name_and_sub_cancel:
                finish();
                break;
            case R.id.text_titlebar_modify_name_and_sub_finish:
                /**
                 * 请求服务器发帖
                 */
                if (selectedView == null) {
                    showToast("选择帖子类型");
                    return;
                }
                TopticCategory.TopictypeBean tag = (TopticCategory.TopictypeBean) selectedView.getTag();
                category = tag.getCategory();
                type = tag.getType();
                // A tag with category 0 and type 0 counts as no choice; category 2 with type 0
                // passes, since the sum is 2.
                if (category + type == 0) {
                    showToast("选择帖子类型");
                    return;
                }

                title = editTextPostisTitle.getText().toString();
                if (TextUtils.isEmpty(title)) {
                    showToast("输入帖子标题");
                    return;
                }

                content = editTextPostisContent.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("输入帖子内容");
                    return;
                }

                showProgressDialog("正在发布帖子");

                /**
                 * 先上传图片（自动调用发帖接口）
                 */
                resultList = releaseImageAdapter.getResultList();
                //减去最后一个加号
                if (resultList != null && resultList.contains("")) {
                    // Only the last element is dropped, so a list [p1, p2, ""] becomes [p1, p2]
                    // before uploading begins.
                    resultList.remove(resultList.size() - 1);
                }
                // Starts the upload chain; with no images it sends the post at once.
                upLoadImage();


                break;

        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        if ("getTopticCategory".equals(actionName)) {
            TopticCategory category = (TopticCategory) object;
            topictype = category.getTopictype();
            setCategorys();
        } else if (actionName.equals("image")) {
            String result = (String) object;
            Gson gson = new MyGsonBuilder().createGson();
            // The picsrc field of the success payload is parsed into a Pic, whose path is appended
            // to images, with a comma before every path but the first.
            Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);
            if (TextUtils.isEmpty(images)) {
                images = pic.getPicsrc();
            } else {
                images = images + "," + pic.getPicsrc();
            }
            // Set before the next upload starts, so the handleActionFinish call for this upload
            // leaves the dialog open.
            imageChainContinues = true;
            upLoadImage();
        } else if ("releaseToptic".equals(actionName)) {
            showToast("发贴成功");
            finish();
        }
    }

    /**
     * This runs after every action, each image upload included. The dialog stays open while the
     * upload chain goes on to the next request.
     */
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // The flag is consumed once per upload, so the last upload, the post request, and any
        // upload whose success handler did not run all end by dismissing the dialog.
        if ("image".equals(actionName) && imageChainContinues) {
            imageChainContinues = false;
            return;
        }
        dismissProgressDialog();
    }

    private void setCategorys() {
        // One TextView per category, each carrying its bean as the view tag for onClick to read.
        for (TopticCategory.TopictypeBean tab : topictype) {
            TextView tagView = (TextView) View.inflate(ReleasePostisActvity.this, R.layout.blow_user_item_text_tag, null);
            tagView.setText(tab.getName());
            tagView.setTag(tab);
            tagView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Keeps a single selection: the first tap selects, tapping the selected tag
                    // keeps it selected, and tapping another tag moves the selection to it.
                    if (selectedView == null) {
                        v.setSelected(true);
                        selectedView = v;
                    } else if (selectedView == v) {
                        v.setSelected(true);
                    } else {
                        selectedView.setSelected(false);
                        selectedView = v;
                        selectedView.setSelected(true);
                    }
                }
            });
            flowLayoutPostisCategory.addView(tagView);
        }


    }


    private void upLoadImage() {
        // Each call takes one path from the front of resultList; the next call comes from
        // handleActionSuccess once the server answers.
        if (resultList != null && resultList.size() > 0) {//如果选择了图片：开始发布图片

            ImageUpLoader imageUpLoader = new ImageUpLoader(ReleasePostisActvity.this);
            PhotoOperate photoOperate = new PhotoOperate(ReleasePostisActvity.this);
            try {
                // The path is removed before the upload, so it is gone from the list even if this
                // throws; the catch closes the dialog and ends the chain without posting.
                imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", photoOperate.scal(resultList.remove(0)));
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("图片上传失败");
            }

        } else {
            /**
             * 请求服务器发帖
             */
            apiProvider.releaseToptic(fid, type, category, title, content, images);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result with RESULT_OK and data is treated as an image pick, whatever the request
        // code, and the adapter reloads from the select_result list.
        if (resultCode == RESULT_OK && data != null) {//回传选择图片
            // 获取返回的图片列表
            ArrayList<String> stringArrayListExtra = data.getStringArrayListExtra("select_result");
            releaseImageAdapter.reLoadData(stringArrayListExtra);

        }

    }


}
