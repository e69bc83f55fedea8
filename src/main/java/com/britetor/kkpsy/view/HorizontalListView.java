/*
 * An AdapterView that creates a view for every adapter item, lines them up left to right and
 * scrolls through them by moving its own scrollX. Setting an adapter or any data change sets
 * dataChanged and requests a layout. The next onMeasure then rebuilds all children, and onLayout
 * records contentWidth, which bounds every scroll. Every touch goes first to a GestureDetector:
 * drags scroll directly, flings run through an OverScroller that computeScroll steps, and taps are
 * mapped to the child under the finger.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

/**
 * 横向列表：adapter 的全部条目从左到右排开，左右拖动或滑动浏览，点击条目回调 OnItemClickListener
 */
public class HorizontalListView extends AdapterView<ListAdapter> {
    private ListAdapter adapter;
    private boolean dataChanged = false;
    private int contentWidth;
    private OverScroller scroller;
    private GestureDetector gestureDetector;

    private DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            dataChanged = true;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            dataChanged = true;
            requestLayout();
        }
    };

    public HorizontalListView(Context context) {
        super(context);
        init(context);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Stops a running fling. Returning true lets the detector go on to report scrolls,
                // flings and taps for this gesture.
                scroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // 横向拖动时不让外层滚动控件拦截
                if (Math.abs(distanceX) > Math.abs(distanceY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // distanceX is the previous position minus the current one. Dragging the finger
                // left gives a positive value and moves the content toward later items.
                scrollTo(clampScrollX(getScrollX() + (int) distanceX), 0);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Velocity is negated because scrollX grows as the finger moves left. The fling is
                // bounded to 0..getMaxScrollX.
                scroller.fling(getScrollX(), 0, (int) -velocityX, 0, 0, getMaxScrollX(), 0, 0);
                postInvalidateOnAnimation();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Adding scrollX turns the touch into content coordinates, since child bounds do
                // not move with scrolling. Example: a tap at x 50 with scrollX 300 hits the child
                // that covers 350.
                int x = (int) e.getX() + getScrollX();
                for (int i = 0; i < getChildCount(); i++) {
                    View child = getChildAt(i);
                    if (x >= child.getLeft() && x < child.getRight()) {
                        // The child index equals the adapter position because children are built
                        // for all items, in order.
                        performItemClick(child, i, adapter.getItemId(i));
                        return true;
                    }
                }
                return false;
            }
        });
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.unregisterDataSetObserver(dataObserver);
        }
        this.adapter = adapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        // Forces a full rebuild on the next measure, even when the same adapter is set again.
        dataChanged = true;
        scrollTo(0, 0);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return null;
    }

    @Override
    public void setSelection(int position) {
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (dataChanged) {
            // 数据变化后重新生成全部条目
            removeAllViewsInLayout();
            if (adapter != null) {
                for (int i = 0; i < adapter.getCount(); i++) {
                    // No convertView is passed, so every item gets a fresh view on each rebuild.
                    View child = adapter.getView(i, null, this);
                    LayoutParams params = child.getLayoutParams();
                    if (params == null) {
                        params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                    }
                    // addViewInLayout adds the child without requesting another layout, which
                    // matters because this runs during measuring.
                    addViewInLayout(child, -1, params, true);
                }
            }
            dataChanged = false;
        }
        int maxHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            LayoutParams params = child.getLayoutParams();
            // A fixed width is measured exactly. MATCH_PARENT and WRAP_CONTENT are negative, so
            // those items take their natural width.
            int childWidthSpec = params.width >= 0 ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            int childHeightSpec = getChildMeasureSpec(heightMeasureSpec, getPaddingTop() + getPaddingBottom(), params.height);
            child.measure(childWidthSpec, childHeightSpec);
            maxHeight = Math.max(maxHeight, child.getMeasuredHeight());
        }
        // Width follows the parent's spec, not the content. Height is the tallest child plus
        // padding.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(maxHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childLeft = getPaddingLeft();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                    getPaddingTop() + child.getMeasuredHeight());
            childLeft += child.getMeasuredWidth();
        }
        // Example: three 200 px children and no padding give 600. With a 400 px wide view, the
        // scroll range is 0..200.
        contentWidth = childLeft + getPaddingRight();
        // Re-clamps scrollX in case the content shrank or the view grew.
        scrollTo(clampScrollX(getScrollX()), 0);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        boolean handled = gestureDetector.onTouchEvent(ev);
        // The detector sees every event, including ones a child consumes, so drags that start over
        // children still scroll.
        return super.dispatchTouchEvent(ev) || handled;
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each step is clamped, and another frame is posted until the scroller finishes.
            scrollTo(clampScrollX(scroller.getCurrX()), 0);
            postInvalidateOnAnimation();
        }
    }

    private int getMaxScrollX() {
        return Math.max(0, contentWidth - getWidth());
    }

    private int clampScrollX(int x) {
        return Math.max(0, Math.min(x, getMaxScrollX()));
    }
}
