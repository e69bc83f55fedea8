package com.britetor.kkpsy.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Layout that scrolls sideways by the finger's horizontal drag. showView is laid out over the full
 * measured width, and hideView after it, where the drag brings it into view.
 */
public class SlidingMenu extends LinearLayout {
	private View showView;
	private View hideView;
	private int measuredWidth;
	private int measuredHeight;
	
	/**
	 * A null hideView is replaced by a red placeholder label. From XML, the first child is showView
	 * and the second hideView.
	 */
	public SlidingMenu(Context context, View showView, View hideView) {
		super(context);
		this.showView = showView;
		if (hideView == null) {
			TextView textView = new TextView(context);
			textView.setBackgroundColor(Color.RED);
			textView.setTextColor(Color.WHITE);
			textView.setText("Hide View");
			this.hideView = textView;
		} else {
			this.hideView = hideView;
		}
		addView(showView);
		addView(this.hideView);
	}
	
	public SlidingMenu(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr){
		super(context, attrs, defStyleAttr);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SlidingMenu(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		showView = getChildAt(0);
		hideView = getChildAt(1);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		measuredWidth = getMeasuredWidth();
		measuredHeight = showView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showView.layout(0, 0, measuredWidth, measuredHeight);
		hideView.layout(measuredWidth, 0, measuredWidth + hideView.getMeasuredWidth(), measuredHeight);
	}
	
	private int downX, downY;
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getAction();
		switch (action) {
			case MotionEvent.ACTION_DOWN:
				downX = (int) event.getX();
				downY = (int) event.getY();
				break;
			case MotionEvent.ACTION_MOVE:
				int moveX, moveY;
				moveX = (int) event.getX();
				moveY = (int) event.getY();
				// The offset is measured from the last point, so each move scrolls only by what
				// the finger moved since. Down at x=100 with moves at 90 and 80 scrolls 10, then
				// 10, for 20 in total, and the content follows the finger.
				int diffX = moveX - downX;
				int diffY = moveY - downY;
				// Only drags that are more horizontal than vertical scroll.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					scrollBy(-diffX, 0);
					Log.e("超 =>", "" + getScrollX());
				}
				downX = moveX;
				downY = moveY;
				break;
		}
		// The gesture is kept after DOWN, so the moves arrive even when the layout is not
		// clickable.
		super.onTouchEvent(event);
		return true;
	}
}
