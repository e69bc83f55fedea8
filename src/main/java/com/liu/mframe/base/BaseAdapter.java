/*
 * A ListAdapter over a list the caller owns. Count and items read the list directly, and each
 * row's view comes from the AdapterGetView callback.
 */
package com.liu.mframe.base;

import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 通用列表适配器：持有调用者的数据列表，每一项的视图由 AdapterGetView 回调生成。
 * 调用者修改列表后调用 notifyDataSetChanged() 刷新。
 */
public class BaseAdapter<T> extends android.widget.BaseAdapter {

    /**
     * Must not be null, because getCount and getItem read it without checks.
     */
    protected List<T> datas;

    private AdapterGetView adapterView;

    public BaseAdapter(List<T> datas) {
        this.datas = datas;
    }

    /**
     * 设置生成每一项视图的回调
     */
    public void setAdapterView(AdapterGetView adapterView) {
        this.adapterView = adapterView;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * 返回位置本身，调用者把 id 当作列表下标使用
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * 交给 AdapterGetView 生成视图，子类可以重写
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // setAdapterView must be called before the list first asks for a view, otherwise
        // adapterView is null here.
        return adapterView.getView(position, convertView, parent);
    }

    /**
     * 生成列表项视图的回调
     */
    public interface AdapterGetView {
        View getView(int position, View convertView, ViewGroup parent);
    }
}
