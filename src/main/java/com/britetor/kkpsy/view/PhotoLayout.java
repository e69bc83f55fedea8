/*
 * Stacks children over one another exactly as FrameLayout does, last added on top, and adds no
 * behaviour of its own.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 叠放的卡片：子视图重叠摆放，最后加入的在最上面
 */
public class PhotoLayout extends FrameLayout {

    public PhotoLayout(Context context) {
        super(context);
    }

    public PhotoLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
