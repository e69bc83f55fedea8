// Stand-in for baoyz SwipeMenuListView (not served by any registry), written from the app's callers.
// A ListView whose rows get a menu from the SwipeMenuCreator: swiping a row in the set direction opens
// its menu over the row's end, and a tap on an item reports (position, menu, index) to the
// OnMenuItemClickListener; the menu closes unless the listener returns true. Positions exclude header
// rows. Tests may call performMenuItemClick(position, index), which runs the same listener path.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

public class SwipeMenuListView extends ListView {

    public static final int DIRECTION_LEFT = 1;
    public static final int DIRECTION_RIGHT = -1;

    private SwipeMenuCreator mMenuCreator;
    private OnMenuItemClickListener mOnMenuItemClickListener;
    private int mDirection = DIRECTION_LEFT;
    private PopupWindow mMenuWindow;

    private float mDownX, mDownY;
    private int mDownPosition = INVALID_POSITION;
    private boolean mSwallowGesture;

    public SwipeMenuListView(Context context) {
        super(context);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SwipeMenuListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        mMenuCreator = menuCreator;
    }

    public void setSwipeDirection(int direction) {
        mDirection = direction;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
        mOnMenuItemClickListener = listener;
    }

    /** Reports a tap on item index of the menu of row position; false when that row's menu has no such item. */
    public boolean performMenuItemClick(int position, int index) {
        if (mMenuCreator == null)
            return false;
        SwipeMenu menu = new SwipeMenu();
        menu.viewType = getAdapter().getItemViewType(position + getHeaderViewsCount());
        mMenuCreator.create(menu);
        if (index >= menu.items.size())
            return false;
        onMenuItemClick(position, menu, index);
        return true;
    }

    private void onMenuItemClick(int position, SwipeMenu menu, int index) {
        boolean keepOpen = mOnMenuItemClickListener != null
                && mOnMenuItemClickListener.onMenuItemClick(position, menu, index);
        if (!keepOpen && mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            mSwallowGesture = false;
            mDownX = ev.getX();
            mDownY = ev.getY();
            mDownPosition = pointToPosition((int) mDownX, (int) mDownY);
        } else if (mSwallowGesture) {
            return true;
        } else if (action == MotionEvent.ACTION_MOVE && mDownPosition != INVALID_POSITION && mMenuCreator != null) {
            float dx = (mDownX - ev.getX()) * mDirection;
            // The library lets the row follow the finger and, on release, opens the menu or
            // springs back. Here the menu opens at once when the horizontal travel passes the
            // touch slop and is more than twice the vertical travel, and the rest of the gesture
            // is dropped.
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > 2 * Math.abs(ev.getY() - mDownY)) {
                mSwallowGesture = true;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                openMenu(mDownPosition);
                return true;
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * The library builds each row's menu into the row and slides the row's content aside to
     * uncover it; this stub instead lays a focusable PopupWindow over the row's end at once, with
     * no slide, and draws each item only as a centred title on its background, without an icon.
     */
    private void openMenu(int flatPosition) {
        final int position = flatPosition - getHeaderViewsCount();
        View row = getChildAt(flatPosition - getFirstVisiblePosition());
        if (row == null || position < 0 || position >= getCount() - getHeaderViewsCount() - getFooterViewsCount())
            return;
        final SwipeMenu menu = new SwipeMenu();
        menu.viewType = getAdapter().getItemViewType(flatPosition);
        mMenuCreator.create(menu);
        LinearLayout bar = new LinearLayout(getContext());
        int width = 0;
        for (int i = 0; i < menu.items.size(); i++) {
            SwipeMenuItem item = menu.items.get(i);
            TextView view = new TextView(getContext());
            view.setGravity(Gravity.CENTER);
            view.setText(item.title);
            if (item.titleSize > 0)
                view.setTextSize(item.titleSize);
            view.setTextColor(item.titleColor);
            if (item.background != 0)
                view.setBackgroundResource(item.background);
            final int index = i;
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuItemClick(position, menu, index);
                }
            });
            bar.addView(view, new LinearLayout.LayoutParams(item.width, LinearLayout.LayoutParams.MATCH_PARENT));
            width += item.width;
        }
        if (mMenuWindow != null)
            mMenuWindow.dismiss();
        mMenuWindow = new PopupWindow(bar, width, row.getHeight(), true);
        mMenuWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mMenuWindow.setOutsideTouchable(true);
        int x = mDirection == DIRECTION_LEFT ? row.getWidth() - width : 0;
        mMenuWindow.showAsDropDown(row, x, -row.getHeight());
    }

    @Override
    protected void onDetachedFromWindow() {
        if (mMenuWindow != null) {
            mMenuWindow.dismiss();
            mMenuWindow = null;
        }
        super.onDetachedFromWindow();
    }

    public interface OnMenuItemClickListener {
        boolean onMenuItemClick(int position, SwipeMenu menu, int index);
    }
}
