/*
 * A ScrollView that forwards each onOverScrolled call, with its position and edge-clamp flags, to
 * an optional listener set through setScrollListener.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 滚动时回调 ScrollListener 的 ScrollView
 */
public class ControlScrollView extends ScrollView {
    private ScrollListener scrollListener;

    public interface ScrollListener {
        void onScroll(int scrollX, int scrollY, boolean clampedX, boolean clampedY);
    }

    public ControlScrollView(Context context) {
        super(context);
    }

    public ControlScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY) {
        // The super call applies the scroll first, so the listener sees the new position. With no
        // listener set, the callback is skipped.
        super.onOverScrolled(scrollX, scrollY, clampedX, clampedY);
        if (scrollListener != null) {
            scrollListener.onScroll(scrollX, scrollY, clampedX, clampedY);
        }
    }
}
