/*
 * Shows the titles of the Regulation list passed in the "regulations" extra as a staggered text
 * grid; tapping a title opens WikiDetailActivity with that entry's wid. initData copies the extra
 * into regulations and shows either the loading or the no-data layout. loadDataAndFillView posts a
 * message one second later, and messageHand then fills the grid from regulations.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Regulation;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.StaggeredTextGridView;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;

/**
 * 游戏玩法
 */

public class HowtoPlayActivity extends BaseActivity {
    private DynamicBox dynamicBox;
    private ImageView backImageView;
    private TextView titleTextView;
    private StaggeredTextGridView gridView;
    private ArrayList<Regulation> regulations;

    @Override
    protected void messageHand(Message msg) {
        ArrayList<String> methodArray = new ArrayList<>();
        for (Regulation regulation : regulations) {
            methodArray.add(regulation.getTitle());
        }
        gridView.setArray(methodArray);
        if (getIntent().getSerializableExtra("regulations") != null) {
            dynamicBox.hideAll();
        }
    }

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_back_common);
        setContent(R.layout.activity_howtoplay);
        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_back_common_back);
        titleTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_back_common_title);
        gridView = (StaggeredTextGridView) getContentView().findViewById(R.id.gridview_act_howtoplay);
    }

    @Override
    public void initData() {
        dynamicBox = new DynamicBox(this, getContentView());
        // Loading is shown first and replaced by the no-data layout right away when the extra is
        // missing.
        dynamicBox.showLoadingLayout();
        regulations = new ArrayList<>();
        ArrayList<Regulation> list = (ArrayList<Regulation>) getIntent().getSerializableExtra("regulations");
        if (list != null) {
            regulations.addAll(list);
        } else {
            dynamicBox.showNoData();
        }
    }

    @Override
    public void loadDataAndFillView() {
        titleTextView.setText("玩法");
        // Posts message 1 with a 1000 ms delay; the grid is filled in messageHand.
        mHandler.sendEmptyMessageDelayed(1, 1000);
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
        gridView.setOnItemClickListener(new StaggeredTextGridView.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The position is checked against regulations before use, so a position outside
                // the list opens nothing.
                if (position >= 0 && position < regulations.size()) {
                    Regulation regulation = regulations.get(position);

                    Intent intent = new Intent(getContext(), WikiDetailActivity.class);
                    intent.putExtra("wid", regulation.getWid());
                    startActivity(intent);
                }
            }
        });
    }
}
