/*
 * Measures a GridView tall enough to show every row, so it can sit inside another scrolling
 * container without scrolling itself.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * 按全部内容高度测量、自身不滚动的 GridView，用于 ScrollView 和 ListView 头部中
 */
public class NoScrollGridView extends GridView {

    public NoScrollGridView(Context context) {
        super(context);
    }

    public NoScrollGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The top two bits of a MeasureSpec hold the mode, so the largest size that fits is
        // Integer.MAX_VALUE >> 2. AT_MOST with this size lets GridView grow to all its rows.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
