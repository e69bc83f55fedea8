/*
 * A ScrollView that passes every scroll position change to an optional OnScrollChangedListener,
 * along with itself and the new and old offsets.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动位置变化时回调 OnScrollChangedListener 的 ScrollView
 */
public class MyScollview extends ScrollView {
    /**
     * Null until setOnScrollListener is called. Only one listener is kept, and a later call
     * replaces it.
     */
    private OnScrollChangedListener onScrollChangedListener;

    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt);
    }

    public MyScollview(Context context) {
        super(context);
    }

    public MyScollview(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollListener(OnScrollChangedListener listener) {
        this.onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // The ScrollView's own handling runs before the listener is told.
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
}
