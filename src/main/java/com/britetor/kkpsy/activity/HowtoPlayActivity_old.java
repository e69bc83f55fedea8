/*
 * Shows the titles of the Wiki list from the "wikis" extra in a grid and opens WikiDetailActivity
 * when a cell is tapped. Each cell is a third of the display width wide and three eighths of that
 * high. A tap passes the whole Wiki object as a Serializable extra under "wiki".
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Wiki;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@Deprecated
public class HowtoPlayActivity_old extends BaseActivity {
    private ImageView img_back;
    private GridView gridView;
    private LayoutInflater inflater;
    private BaseAdapter<Wiki> adapter;
    private List<Wiki> data = new ArrayList<>();
    private int width;
    private int height;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_howtoplay_old);
        setTitelBar(R.layout.titlebar_howtoplay);
        gridView = (GridView) findViewById(R.id.gridview_act_howtoplay);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);
    }

    @Override
    public void initData() {
        // Requires the extras and the "wikis" list to be present; ArrayList.addAll throws a
        // NullPointerException when given null.
        data.addAll((List<Wiki>) getIntent().getExtras().get("wikis"));
        inflater = LayoutInflater.from(this);
        // Example: a 1080-pixel-wide display gives cells 360 wide, and 360 * 3 / 8 gives 135 high,
        // with integer division truncating.
        width = getWindowManager().getDefaultDisplay().getWidth() / 3;
        height = width * 3 / 8;
    }

    @Override
    public void loadDataAndFillView() {
        adapter = new BaseAdapter<>(data);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (true) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.item_howtoplay_grid, parent, false);
                    holder.textView = (TextView) convertView.findViewById(R.id.text_item_howtoplay);
                    // The cells are children of a GridView, so they take AbsListView.LayoutParams
                    // with the computed width and height.
                    AbsListView.LayoutParams ll = new AbsListView.LayoutParams(width, height);
                    convertView.setLayoutParams(ll);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.textView.setText(data.get(position).getTitle());
                return convertView;
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HowtoPlayActivity_old.this, WikiDetailActivity.class);
                // The Wiki is cast to Serializable for the extra; if Wiki does not implement it,
                // the cast throws a ClassCastException.
                intent.putExtra("wiki", (Serializable) data.get(i));
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * Holds the cell's title view and is attached to the cell as its tag.
     */
    private class Holder {
        TextView textView;
    }
}
