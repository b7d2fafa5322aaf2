/*
 * Shows a calendar from the first month of 2018 to two months past the current month, opened on
 * the current month. Each tap on a day toggles that day's string in mChosenDays. The text view is
 * then rewritten with one day per line, in the order the days were added.
 */
package com.cn.obbevel.calendar;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.weiget.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Lists the days tapped on the calendar; tapping a listed day again removes it.
 */
public class MultiChooseActivity extends BaseActivity {
    /**
     * Days are stored as year, month and day numbers joined by 年, 月 and 日, without leading zeros.
     * Plain string equality is what lets a second tap find and remove a day.
     */
    private List<String> mChosenDays = new ArrayList<>();
    private TextView mChosenDaysTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_multi_choose);
        getTitleTextView().setText("多选日期");
        mChosenDaysTextView = (TextView) findViewById(R.id.chosen_days);

        // The pattern gives the year, a dot and the unpadded month, the form that setStartEndDate
        // and setInitDate receive here.
        DateFormat dateFormat = new SimpleDateFormat("yyyy.M");
        Calendar calendar = Calendar.getInstance();
        String initDate = dateFormat.format(calendar.getTime());
        // Calendar.add carries over into the next year, so late in a year the end of the range
        // falls in the following year.
        calendar.add(Calendar.MONTH, 2);
        CalendarView calendarView = (CalendarView) findViewById(R.id.calendar);
        calendarView.setStartEndDate("2018.1", dateFormat.format(calendar.getTime()))
                .setInitDate(initDate)
                .init();
        calendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                int[] solar = date.getSolar();
                String day = solar[0] + "年" + solar[1] + "月" + solar[2] + "日";
                // remove returns false when the day was not listed, and only then is the day
                // added, so each tap flips its state.
                if (!mChosenDays.remove(day)) {
                    mChosenDays.add(day);
                }
                mChosenDaysTextView.setText(TextUtils.join("\n", mChosenDays));
            }
        });
    }
}
