// Stand-in for aigestudio DatePicker (not served by any registry), written from the app's callers.
// A month grid built in code: a header to move by year (« ») and month (< >), the week days, and one
// cell per day. A tap on a day reports it as "yyyy-MM-dd" to the OnDatePickedListener. It opens on the
// current month until setDate(year, month) (month 1-12) is called; the initial date is shown in red.
package cn.aigestudio.datepicker.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.cons.DPMode;

import java.util.Calendar;
import java.util.Locale;

public class DatePicker extends LinearLayout {

    private final String mInitialDate;
    private final TextView mTitle;
    private final LinearLayout mGrid;
    private OnDatePickedListener mListener;
    private int mYear, mMonth;

    public DatePicker(Context context, AttributeSet attrs, String initialDate) {
        super(context, attrs);
        mInitialDate = initialDate;
        setOrientation(VERTICAL);
        setBackgroundColor(Color.WHITE);

        LinearLayout header = new LinearLayout(context);
        header.addView(cell("«", -12));
        header.addView(cell("<", -1));
        mTitle = cell("", 0);
        ((LinearLayout.LayoutParams) mTitle.getLayoutParams()).weight = 3;
        header.addView(mTitle);
        header.addView(cell(">", 1));
        header.addView(cell("»", 12));
        addView(header);

        LinearLayout week = new LinearLayout(context);
        for (char day : "日一二三四五六".toCharArray()) {
            week.addView(cell(String.valueOf(day), 0));
        }
        addView(week);

        mGrid = new LinearLayout(context);
        mGrid.setOrientation(VERTICAL);
        addView(mGrid);

        Calendar now = Calendar.getInstance();
        setDate(now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1);
    }

    public void setDate(int year, int month) {
        mYear = year;
        mMonth = month;
        mTitle.setText(year + "年" + month + "月");
        mGrid.removeAllViews();
        Calendar first = Calendar.getInstance();
        first.clear();
        first.set(year, month - 1, 1);
        int offset = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = first.getActualMaximum(Calendar.DAY_OF_MONTH);
        LinearLayout row = null;
        for (int i = 0; i < (offset + days + 6) / 7 * 7; i++) {
            if (i % 7 == 0) {
                row = new LinearLayout(getContext());
                mGrid.addView(row);
            }
            int day = i - offset + 1;
            if (day < 1 || day > days) {
                row.addView(cell("", 0));
                continue;
            }
            final String date = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
            TextView view = cell(String.valueOf(day), 0);
            if (date.equals(mInitialDate))
                view.setTextColor(Color.RED);
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mListener != null)
                        mListener.onDatePicked(date);
                }
            });
            row.addView(view);
        }
    }

    /** Only single picks are made. */
    public void setMode(DPMode mode) {
    }

    public void setOnDatePickedListener(OnDatePickedListener listener) {
        mListener = listener;
    }

    /** An equal-width cell; a non-zero move shifts the shown month by that many months on tap. */
    private TextView cell(String text, final int move) {
        TextView view = new TextView(getContext());
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.BLACK);
        view.setTextSize(16);
        int height = (int) (40 * getResources().getDisplayMetrics().density);
        view.setLayoutParams(new LinearLayout.LayoutParams(0, height, 1));
        if (move != 0) {
            view.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int months = mYear * 12 + mMonth - 1 + move;
                    setDate(months / 12, months % 12 + 1);
                }
            });
        }
        return view;
    }

    public interface OnDatePickedListener {
        void onDatePicked(String date);
    }
}
