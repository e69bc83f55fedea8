/*
 * Draws an animated level meter: six vertical bars against each side edge, with heights that
 * follow a sine wave, and red text centered between them. Attaching the view starts a background
 * thread. Every 200 ms it asks for a redraw and moves the wave's angle forward. Detaching clears
 * isShow, which ends that loop. onMeasure caches the size and padding and creates the paint, so it
 * must run before onDraw, which reads all of these.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.View;

public class LineView extends View {

	private int measuredHeight;
	private Paint paint;
	private int measuredWidth;
	private int paddingLeft;
	private int paddingRight;
	/**
	 * Bar width and the gap after it, in pixels, so each bar starts 6 px after the previous one.
	 */
	private int lineWidth = 3;
	private int lineSpace = 3;
	private int midle;
	/**
	 * Phase of the wave in degrees, advanced by the loop thread and read by onDraw on the UI
	 * thread.
	 */
	private int offset;
	private volatile boolean isShow;
	private volatile Thread loopThread;
	private String text;

	public LineView(Context context) {
		super(context, null);
	}

	public LineView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Only this constructor reads the android:text attribute; the other two leave text null,
		// which onDraw treats as an empty string.
		text = attrs.getAttributeValue("http://schemas.android.com/apk/res/android", "text");
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		isShow = true;
		loopThread = new Thread() {
			public void run() {
				// Comparing loopThread with this stops an older thread once a later attach has
				// replaced it, so only one loop keeps running.
				while (isShow && loopThread == this) {
					SystemClock.sleep(200);
					postInvalidate();
					// Two degrees per 200 ms tick turns the wave by 10 degrees each second.
					offset = offset + 2;
				}
			};
		};
		loopThread.start();
	}


	public LineView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
	}


	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		measuredHeight = getMeasuredHeight();
		measuredWidth = getMeasuredWidth();

		paddingLeft = getPaddingLeft();
		paddingRight = getPaddingRight();

		// Bars grow up and down by the same amount from this vertical center.
		midle = measuredHeight / 2;

		paint = new Paint();
		paint.setColor(Color.BLACK);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		Rect rect = null;
		paint.setColor(Color.BLACK);
		paint.setStrokeWidth(0);
		// 绘制左边条纹
		for (int i = 0; i < 6; i++) { 
			// Half the bar's height is abs(sin(angle)) times half the view height. Example with
			// offset 0, i = 0 and height 100: sin(15°) ≈ 0.259, so the half height is about 12.9
			// and the bar runs from y 37 to y 62 after int truncation.
			rect = new Rect(paddingLeft + (lineWidth + lineSpace) * i, (int) (midle - Math.abs(Math.sin(Math.toRadians((i + 1) * 15+offset)) * measuredHeight / 2)), paddingLeft + (lineWidth + lineSpace) * i + lineWidth, (int) (midle + Math.abs(Math.sin(Math.toRadians((i + 1) * 15+offset)) * measuredHeight / 2)));
			canvas.drawRect(rect, paint);
		}
		// 绘制右边的条纹
		for (int i = 0; i < 6; i++) {
			// Bars are laid out leftward from the right padding. Since sin(180° − x) equals
			// sin(x), bar i here always has the same height as left bar i, which mirrors the
			// pattern.
			rect = new Rect(measuredWidth - paddingRight - (lineWidth + lineSpace) * i - lineWidth, (int) (midle - Math.abs(Math.sin(Math.toRadians(180 - (i + 1) * 15 - offset)) * measuredHeight / 2)), measuredWidth - paddingRight - (lineWidth + lineSpace) * i, (int) (midle + Math.abs(Math.sin(Math.toRadians(180 - (i + 1) * 15 - offset)) * measuredHeight / 2)));
			canvas.drawRect(rect, paint);
		}
		//绘制文本
		String testString = text == null ? "" : text;
		paint.setStrokeWidth(3);
		paint.setTextSize(40);
		paint.setColor(Color.RED);
		paint.setTextAlign(Paint.Align.LEFT);
		Rect  bounds = new Rect();
		paint.getTextBounds(testString, 0, testString.length(), bounds);
	    // The x coordinate subtracts half the text width to center it. The baseline adds half the
	    // text height, so the glyphs sit around the vertical middle.
	    canvas.drawText(testString,getMeasuredWidth()/2-bounds.width()/2, getMeasuredHeight()/2+bounds.height()/2, paint);
	    
		super.onDraw(canvas);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// The loop sees the false flag within one 200 ms sleep and exits.
		isShow =false;
	}

}
