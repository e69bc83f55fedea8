// Stand-in for baoyz SwipeMenuListView's SwipeMenuItem (not served by any registry), written from the app's callers.
package com.baoyz.swipemenulistview;

import android.content.Context;

public class SwipeMenuItem {

    int background;
    int width;
    String title;
    int titleSize;
    int titleColor;

    public SwipeMenuItem(Context context) {
    }

    /** A drawable or color resource id. */
    public void setBackground(int resId) {
        background = resId;
    }

    /** In pixels. */
    public void setWidth(int width) {
        this.width = width;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /** In sp. */
    public void setTitleSize(int titleSize) {
        this.titleSize = titleSize;
    }

    public void setTitleColor(int titleColor) {
        this.titleColor = titleColor;
    }
}
