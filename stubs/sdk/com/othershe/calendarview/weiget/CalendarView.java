// Stand-in for the othershe CalendarView library (not served by any registry): a month title and a grid of day TextViews, one month at a time.
package com.othershe.calendarview.weiget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;

import java.util.Calendar;

/**
 * This stub extends LinearLayout, unlike the library's CalendarView, which is a ViewPager. So no
 * month can be reached by swiping here, only through the navigation methods, and each change
 * redraws the one day grid.
 */
public class CalendarView extends LinearLayout {
    private static final String WEEK = "日一二三四五六";

    // Months are counted as year * 12 + month - 1.
    private int mStartMonth = 1900 * 12;
    private int mEndMonth = 2100 * 12 + 11;
    private int mShownMonth = -1;
    private int[] mChosen;
    private TextView mTitleTextView;
    private LinearLayout mDaysLayout;
    private OnPagerChangeListener mOnPagerChangeListener;
    private OnSingleChooseListener mOnSingleChooseListener;

    public CalendarView(Context context) {
        this(context, null);
    }

    /**
     * attrs is only passed on to LinearLayout; this stub reads none of the library's own XML
     * attributes, so a layout that sets them gets the fixed look built below.
     */
    public CalendarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        mTitleTextView = new TextView(context);
        mTitleTextView.setGravity(Gravity.CENTER);
        mTitleTextView.setTextSize(18);
        addView(mTitleTextView);
        LinearLayout weekRow = newRow();
        for (int i = 0; i < 7; i++) {
            weekRow.addView(newCell(String.valueOf(WEEK.charAt(i))));
        }
        addView(weekRow);
        mDaysLayout = new LinearLayout(context);
        mDaysLayout.setOrientation(VERTICAL);
        addView(mDaysLayout);
    }

    /** Dates as "yyyy.M". */
    public CalendarView setStartEndDate(String start, String end) {
        mStartMonth = toMonth(start.split("\\."));
        mEndMonth = toMonth(end.split("\\."));
        return this;
    }

    /** The month first shown, "yyyy.M". */
    public CalendarView setInitDate(String date) {
        mShownMonth = toMonth(date.split("\\."));
        return this;
    }

    /** The chosen day, "yyyy.M.d". */
    public CalendarView setSingleDate(String date) {
        String[] parts = date.split("\\.");
        mChosen = new int[]{Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2])};
        return this;
    }

    public void init() {
        if (mShownMonth < 0) {
            mShownMonth = mStartMonth;
        }
        mShownMonth = Math.max(mStartMonth, Math.min(mEndMonth, mShownMonth));
        showDays();
    }

    public void setOnPagerChangeListener(OnPagerChangeListener listener) {
        mOnPagerChangeListener = listener;
    }

    public void setOnSingleChooseListener(OnSingleChooseListener listener) {
        mOnSingleChooseListener = listener;
    }

    /**
     * Shows and highlights that day; false, and nothing changes, when it lies outside the range.
     */
    public boolean toSpecifyDate(int year, int month, int day) {
        int target = year * 12 + month - 1;
        if (month < 1 || month > 12 || target < mStartMonth || target > mEndMonth
                || day < 1 || day > daysIn(target)) {
            return false;
        }
        mChosen = new int[]{year, month, day};
        if (target == mShownMonth) {
            showDays();
        } else {
            moveTo(target);
        }
        return true;
    }

    public void today() {
        int[] date = CalendarUtil.getCurrentDate();
        toSpecifyDate(date[0], date[1], date[2]);
    }

    public void lastMonth() {
        moveTo(mShownMonth - 1);
    }

    public void nextMonth() {
        moveTo(mShownMonth + 1);
    }

    public void toStart() {
        moveTo(mStartMonth);
    }

    public void toEnd() {
        moveTo(mEndMonth);
    }

    public void lastYear() {
        moveTo(mShownMonth - 12);
    }

    public void nextYear() {
        moveTo(mShownMonth + 12);
    }

    // Stays within the range; tells the listener only when the month really changes.
    private void moveTo(int month) {
        month = Math.max(mStartMonth, Math.min(mEndMonth, month));
        if (month == mShownMonth) {
            return;
        }
        mShownMonth = month;
        showDays();
        if (mOnPagerChangeListener != null) {
            mOnPagerChangeListener.onPagerChanged(new int[]{month / 12, month % 12 + 1});
        }
    }

    private void showDays() {
        final int year = mShownMonth / 12;
        final int month = mShownMonth % 12 + 1;
        mTitleTextView.setText(year + "年" + month + "月");
        mDaysLayout.removeAllViews();

        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(year, month - 1, 1);
        int blanks = calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
        int days = daysIn(mShownMonth);
        LinearLayout row = null;
        for (int cell = 0; cell < blanks + days || cell % 7 != 0; cell++) {
            if (cell % 7 == 0) {
                row = newRow();
                mDaysLayout.addView(row);
            }
            final int day = cell - blanks + 1;
            if (day < 1 || day > days) {
                row.addView(newCell(""));
                continue;
            }
            TextView dayTextView = newCell(String.valueOf(day));
            dayTextView.setTag(day);
            if (mChosen != null && mChosen[0] == year && mChosen[1] == month && mChosen[2] == day) {
                dayTextView.setBackgroundColor(Color.rgb(0x3F, 0x8E, 0xF5));
                dayTextView.setTextColor(Color.WHITE);
            }
            dayTextView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    mChosen = new int[]{year, month, day};
                    showDays();
                    if (mOnSingleChooseListener != null) {
                        mOnSingleChooseListener.onSingleChoose(v, new DateBean(year, month, day));
                    }
                }
            });
            row.addView(dayTextView);
        }
    }

    private LinearLayout newRow() {
        LinearLayout row = new LinearLayout(getContext());
        row.setOrientation(HORIZONTAL);
        return row;
    }

    private TextView newCell(String text) {
        TextView cell = new TextView(getContext());
        cell.setText(text);
        cell.setGravity(Gravity.CENTER);
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        cell.setPadding(0, padding, 0, padding);
        cell.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        return cell;
    }

    private static int toMonth(String[] parts) {
        return Integer.parseInt(parts[0]) * 12 + Integer.parseInt(parts[1]) - 1;
    }

    private static int daysIn(int month) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(month / 12, month % 12, 1);
        return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
    }
}
