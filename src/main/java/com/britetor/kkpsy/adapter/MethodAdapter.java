/*
 * Lists operation-method strings as single-TextView rows, from a list that only grows through
 * addMethods. Out-of-range getItem calls return an empty string instead of throwing, and each item
 * id is simply its position.
 */
package com.britetor.kkpsy.adapter;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.britetor.kkpsy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 操作方法 适配类
 */
public class MethodAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<String> array;
    private LayoutInflater layoutInflater;

    public MethodAdapter(Context mContext){
        context = mContext;
        array = new ArrayList<String>();
        layoutInflater = LayoutInflater.from(context);
    }

    public void addMethods(List<String> mMethods){
        // Does not call notifyDataSetChanged, so new rows appear only after the adapter is
        // refreshed.
        array.addAll(mMethods);
    }

    @Override
    public int getCount() {
        return array.size();
    }

    @Override
    public String getItem(int position) {
        // Positions below 0 or at or past the size give "" rather than an exception.
        return position >= 0 && position < array.size()?array.get(position):"";
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        MethodHolder methodHolder = null;
        // always inflates a fresh view
        if (true){
            methodHolder = new MethodHolder();
            convertView = layoutInflater.inflate(R.layout.item_game_detail_method,parent,false);
            methodHolder.textView = (TextView) convertView.findViewById(R.id.text_item_game_detail_method);
            convertView.setTag(methodHolder);
        } else {
            methodHolder = (MethodHolder) convertView.getTag();
        }

        // Unlike getItem, this lookup is not bounds-checked, so position must lie within the list.
        String method = array.get(position);
        methodHolder.textView.setText(method);



        return convertView;
    }

    //分层封装类
    private class MethodHolder{
        private TextView textView;
        private View vLine;
    }

}
