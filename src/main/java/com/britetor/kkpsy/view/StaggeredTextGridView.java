/*
 * Scrolling list that flows text labels left to right into rows of the measured width, opening a
 * new row when the next label would not fit and optionally stopping after a maximum number of
 * rows. XML attributes set colors, sizes and spacings before init() builds one vertical container
 * inside the scroll view. setArray stores the labels and builds the rows at once, and onMeasure
 * rebuilds them whenever the exact width given by the parent changes, since row breaks depend on
 * that width. Taps report the label's index to the OnItemClickListener.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.britetor.kkpsy.R;

import java.util.ArrayList;
import java.util.List;

public class StaggeredTextGridView extends ScrollView {
    /**
     * Available width for rows, taken from an exact width measure spec; it is 0 before the first
     * such measure.
     */
    private int mDeviceWidth;
    /**
     * Sum of the item widths placed in the current row, reset to 0 when a row opens.
     */
    private int mRowWidth;
    /**
     * Vertical container holding the rows and, when horizontalSpacing is positive, one divider
     * line after each row.
     */
    private LinearLayout mParent;
    /**
     * Row receiving new items; replaced each time a row opens.
     */
    private LinearLayout mRow;

    private ArrayList<String> textArray;
    private OnItemClickListener onItemClickListener;
    private Context mContext;

    /**
     * maxLines is the row limit; horizontalSpacing is the height of the line between rows and
     * verticalSpacing the width of the line between items in a row; padding is added on each side
     * of a label's text width.
     */
    private int maxLines, horizontalSpacing, verticalSpacing, padding;
    private int dividerColor, dividerHeight;
    /**
     * textSize is in pixels and is converted when applied to each label.
     */
    private int textColor = Color.BLACK, textSize = 15, cellHeight, cellColor;

    public void setOnItemClickListener(OnItemClickListener mOnItemClickListener) {
        onItemClickListener = mOnItemClickListener;
    }

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    /**
     * Built in code, every attribute keeps its initial value, so the container background color is
     * 0.
     */
    public StaggeredTextGridView(Context context) {
        super(context);
        mContext = context;
        init();
    }

    public StaggeredTextGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init(attrs);
    }

    public StaggeredTextGridView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mContext = context;
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs,
                R.styleable.StaggeredTextGridView);
        // Only attributes present in XML are returned by getIndex, so the defaults given below
        // never apply. Unset fields keep their initial values (black 15px text, else 0), and
        // maxLines 0 means no limit.
        if (typedArray != null) {
            int len = typedArray.getIndexCount();
            int attr;
            for (int i = 0; i < len; i++) {
                attr = typedArray.getIndex(i);
                // indices into R.styleable.StaggeredTextGridView
                switch (attr) {
                    case 8:
                        cellHeight = typedArray.getDimensionPixelSize(attr, 0);
                        break;
                    case 9:
                        cellColor = typedArray.getColor(attr, 0);
                        break;
                    case 2:
                        verticalSpacing = typedArray.getDimensionPixelSize(attr, 0);
                        break;
                    case 1:
                        horizontalSpacing = typedArray.getDimensionPixelSize(attr, 0);
                        break;
                    case 4:
                        dividerColor = typedArray.getColor(attr, 0);
                        break;
                    case 5:
                        dividerHeight = typedArray.getDimensionPixelSize(attr, 0);
                        break;
                    case 6:
                        textColor = typedArray.getColor(attr, Color.BLACK);
                        break;
                    case 7:
                        textSize = typedArray.getDimensionPixelSize(attr, 15);
                        break;
                    case 3:
                        padding = typedArray.getDimensionPixelSize(attr, 0);
                        break;
                    case 0:
                        maxLines = typedArray.getInt(attr, -1);
                        break;
                }
            }
            typedArray.recycle();
        }
        // Runs after the attributes are read because init() applies cellColor to the container.
        init();
    }

    private void init() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // The scroll view asks to fill its parent.
        setLayoutParams(params);
        mParent = new LinearLayout(mContext);
        mParent.setBackgroundColor(cellColor);
        mParent.setOrientation(LinearLayout.VERTICAL);
        FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        mParent.setLayoutParams(params1);
        // This container is the scroll view's only direct child, as a ScrollView holds one.
        addView(mParent);
    }

    /**
     * Each call replaces the items and lays them out again from index 0. Tags hold indices into
     * the given list.
     */
    public void setArray(List<String> mArray) {
        // One list is reused; items are copied, so later changes to the caller's list do not show
        // until the next setArray.
        if (textArray == null)
            textArray = new ArrayList<>();
        textArray.clear();
        textArray.addAll(mArray);
        // Old rows are removed before rebuilding, so rows never accumulate across calls.
        mParent.removeAllViews();
        generateSpannableTextGridView();
    }

    private void generateSpannableTextGridView() {
        int len = textArray.size();
        String text;
        TextView textView;
        int itemWidth;
        for (int i = 0; i < len; i++) {
            text = textArray.get(i);
            textView = new TextView(mContext);
            // The pixel size is divided by density because setTextSize(float) takes scaled pixels;
            // at density 2, 30px gives 15, which draws at 30px when the font scale is 1.
            float size = textSize / textView.getPaint().density;
            textView.setTextSize(size);
            textView.setTextColor(textColor);
            textView.setGravity(Gravity.CENTER);
            textView.setText(text);
            textView.setTag(i);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        // The tag holds the item's index, so the callback gets its position in the
                        // list.
                        onItemClickListener.onItemClick((Integer) v.getTag());
                    }
                }
            });
            // Measured with the size just set, plus padding on both sides; text 40px wide with
            // padding 10 gives an item width of 60.
            itemWidth = (int) textView.getPaint().measureText(text) + 2 * padding;

            // The first item always opens a row. mDeviceWidth stays 0 until an exact-width
            // measure, which lays the items out again. The maxLines check counts rows only, not
            // row dividers. When the limit is reached, all remaining items are dropped.
            if (i != 0 && (mRowWidth + itemWidth) <= mDeviceWidth) {
                // With verticalSpacing positive, each item after the first in a row is separated
                // from the previous one by a line.
                addVDivider();			//与上一元素间隔
            } else {						//超过一行宽度
                //maxLines
                if (maxLines > 0 && maxLines <= (horizontalSpacing > 0
                        ? mParent.getChildCount() / 2 : mParent.getChildCount()))
                    return;

                //新增一行
                mRow = getRow();
                // The limit check above treats each row as two children when horizontalSpacing is
                // positive, since every row is followed by its divider: with maxLines 2 and two
                // rows the container has 4 children, 4 / 2 = 2, so the build returns before a
                // third row.
                mParent.addView(mRow);
                mRowWidth = 0;
                // The divider is added right after the new row, so it sits below that row.
                addHDivider();			//与上一行间隔
            }
            // The item gets its measured label width and cellHeight as its height.
            addChildView(textView, itemWidth);
        }
    }

    private void addVDivider() { // Add gap between two elements in the row
        if (verticalSpacing > 0) {
            // The line between items takes dividerHeight if set, otherwise the cell height.
            int i = (dividerHeight > 0) ? dividerHeight : cellHeight;
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    verticalSpacing, i);
            View line = new View(mContext);
            line.setBackgroundColor(dividerColor);
            mRow.addView(line, params);
        }
    }

    private void addHDivider() { // Add gap between two rows
        if (horizontalSpacing > 0) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    mDeviceWidth, horizontalSpacing);
            View line = new View(mContext);
            line.setBackgroundColor(dividerColor);
            mParent.addView(line, params);
        }
    }

    private void addChildView(View view, int newWidth) { // Add view to Row
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                newWidth, cellHeight);
        mRow.addView(view, params);
        // Counting the item keeps the next fit check current.
        mRowWidth += newWidth;
    }

    private LinearLayout getRow() { // Get new row
        // The caller adds the row without params, so the vertical container gives it full width
        // and wrapped height; its children are centered vertically.
        LinearLayout lRow = new LinearLayout(getContext());
        lRow.setGravity(Gravity.CENTER_VERTICAL);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                android.widget.LinearLayout.LayoutParams.MATCH_PARENT, cellHeight);
        lRow.setOrientation(LinearLayout.HORIZONTAL);
        return lRow;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int wMode = MeasureSpec.getMode(widthMeasureSpec);
        // The width is only captured when the parent gives an exact size. A changed width lays
        // the items out again.
        if (wMode == MeasureSpec.EXACTLY) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            // A null textArray means setArray has not run, so there is nothing to rebuild yet.
            if (width != mDeviceWidth && textArray != null) {
                mDeviceWidth = width;
                mParent.removeAllViews();
                generateSpannableTextGridView();
            }
            mDeviceWidth = width;
        }
        // Rebuilding before the superclass measure lets the new rows be measured in this same
        // pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
