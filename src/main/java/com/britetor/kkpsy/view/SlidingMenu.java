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
 * measured width.
 */
public class SlidingMenu extends LinearLayout {
	private View showView;
	private View hideView;
	private int measuredWidth;
	private int measuredHeight;
	
	/**
	 * Only this constructor sets showView, which onMeasure and onLayout read. A null hideView is
	 * replaced by a red placeholder label.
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
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		measuredWidth = getMeasuredWidth();
		measuredHeight = showView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		showView.layout(l, t, measuredWidth + l, measuredHeight + t);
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
				// The offset is measured from the down point, not the last move, so scrolls add
				// up. Down at x=100 with moves at 110 and 120 scrolls 10, then 20, for 30 in
				// total.
				int diffX = moveX - downX;
				int diffY = moveY - downY;
				// Only drags that are more horizontal than vertical scroll.
				if (Math.abs(diffX) > Math.abs(diffY)) {
					scrollBy(diffX, 0);
					Log.e("超 =>", "" + getScrollX());
				}
				break;
		}
		return super.onTouchEvent(event);
	}
}
