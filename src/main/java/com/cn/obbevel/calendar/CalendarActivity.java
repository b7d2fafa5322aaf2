/*
 * Shows a month calendar so the user can pick a travel date, and returns the picked day to the
 * caller. onCreate reads the caller's "outingDate" extra, limits the calendar to January 2018
 * through two months ahead, and preselects that day. Choosing a day writes it back into the same
 * intent as "yyyy-MM-dd", sets RESULT_OK and finishes. The other public methods take a View and
 * move the calendar or update the label; cDate, read once in the constructor, is the today the
 * label shows.
 */
package com.cn.obbevel.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.othershe.calendarview.bean.DateBean;
import com.othershe.calendarview.listener.OnPagerChangeListener;
import com.othershe.calendarview.listener.OnSingleChooseListener;
import com.othershe.calendarview.utils.CalendarUtil;
import com.othershe.calendarview.weiget.CalendarView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

public class CalendarActivity extends BaseActivity implements View.OnClickListener {

    private CalendarView mCalendarView;
    /**
     * Today's date as year, month and day at indexes 0 to 2; it is read once when the activity is
     * constructed, so it does not advance while the activity stays open.
     */
    private int[] cDate;
    private TextView mChooseDateTextView;

    public CalendarActivity() {
        cDate = CalendarUtil.getCurrentDate();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calendar);
        getTitleTextView().setText("日期");

        final TextView title = (TextView) findViewById(R.id.title);
        mChooseDateTextView = (TextView) findViewById(R.id.choose_date);

        String outingDate = getIntent().getStringExtra("outingDate");

        mCalendarView = (CalendarView) findViewById(R.id.calendar);
        Calendar calendar = Calendar.getInstance();
        // start/end dates are given as "year.month"
        DateFormat dateFormat = new SimpleDateFormat("yyyy.M");

        // The end month is two months after the current one; e.g. in November 2018 the add rolls
        // into the next year and formats as "2019.1".
        calendar.add(Calendar.MONTH,2);
        String strEndDate = dateFormat.format(calendar.getTime());

        // The caller must pass outingDate as year-month-day joined by "-"; e.g. "2018-03-05" opens
        // on "2018.03" with "2018.03.05" selected. A missing extra or fewer than three parts fails
        // before init runs.
        String[] components = outingDate.split("-");
        mCalendarView
                .setStartEndDate("2018.1", strEndDate)
                .setInitDate(components[0] + "." + components[1])
                .setSingleDate(components[0]+"."+components[1]+"."+components[2])
                .init();
        // Until a day is chosen, the label shows today from cDate, not the preselected outingDate.
        mChooseDateTextView.setText("当前日期为：" + cDate[0] + "年" + cDate[1] + "月" + cDate[2] + "日");
        Log.d("时间1", "" + mChooseDateTextView);

        mCalendarView.setOnPagerChangeListener(new OnPagerChangeListener() {
            @Override
            public void onPagerChanged(int[] date) {
                title.setText(date[0] + "年" + date[1] + "月");
            }
        });

        mCalendarView.setOnSingleChooseListener(new OnSingleChooseListener() {
            @Override
            public void onSingleChoose(View view, DateBean date) {
                title.setText(date.getSolar()[0] + "年" + date.getSolar()[1] + "月");
                mChooseDateTextView.setText(date.getSolar()[0] + "年" + date.getSolar()[1] + "月" + date.getSolar()[2] + "日");
                int year = date.getSolar()[0];
                int month = date.getSolar()[1];
                int day = date.getSolar()[2];

                // Reuses the launching intent, so any extras the caller put on it come back with
                // the result.
                Intent intent = getIntent();
                // Month and day are zero-padded to two digits, e.g. 2018, 3, 5 gives "2018-03-05",
                // the same form onCreate splits.
                intent.putExtra("outingDate", year + "-" + (month < 10 ? "0" + month : month) + "-"+(day<10?"0"+day:day));
                setResult(Activity.RESULT_OK, intent);
                finish();
            }
        });
    }

    /**
     * Asks for a year, month and day in a dialog and jumps the calendar there; unlike a tap on a
     * day, it neither returns a result nor finishes.
     */
    public void someday(View v) {
        View view = LayoutInflater.from(this).inflate(R.layout.input_layout, null);
        final EditText year = (EditText) view.findViewById(R.id.year);
        final EditText month = (EditText) view.findViewById(R.id.month);
        final EditText day = (EditText) view.findViewById(R.id.day);
        new AlertDialog.Builder(this)
                .setView(view)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // All three fields must be filled; otherwise only a toast is shown and the
                        // calendar does not move.
                        if (TextUtils.isEmpty(year.getText()) || TextUtils.isEmpty(month.getText()) || TextUtils.isEmpty(day.getText())) {
                            Toast.makeText(CalendarActivity.this, "请完善日期！", Toast.LENGTH_SHORT).show();
                            return;
                        }

                        boolean result = mCalendarView.toSpecifyDate(Integer.valueOf(year.getText().toString()), Integer.valueOf(month.getText().toString()), Integer.valueOf(day.getText().toString()));

                        // A false result from toSpecifyDate is reported as out of range, and the
                        // label keeps its old text.
                        if (!result) {
                            Toast.makeText(CalendarActivity.this, "日期越界！", Toast.LENGTH_SHORT).show();
                        } else {
                            mChooseDateTextView.setText("当前选中的日期为：" + year.getText() + "年" + month.getText() + "月" + day.getText() + "日");
                            Log.d("时间2", "" + mChooseDateTextView);
                        }
                        dialog.dismiss();

                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public void today(View v) {
        mCalendarView.today();
        // The label uses cDate rather than reading the date again.
        mChooseDateTextView.setText("当前选中的日期为：" + cDate[0] + "年" + cDate[1] + "月" + cDate[2] + "日");
        Log.d("时间3", "" + mChooseDateTextView);
    }

    /**
     * These handlers take a View so they can serve as click targets; the argument is ignored and
     * each call only moves the calendar.
     */
    public void lastMonth(View v) {
        mCalendarView.lastMonth();
    }

    public void nextMonth(View v) {
        mCalendarView.nextMonth();
    }

    public void start(View v) {
        mCalendarView.toStart();
    }

    public void end(View v) {
        mCalendarView.toEnd();
    }

    public void lastYear(View v) {
        mCalendarView.lastYear();
    }

    public void nextYear(View v) {
        mCalendarView.nextYear();
    }

    public void multiChoose(View v) {
        // Opens the multi-select screen with no extras and expects no result back.
        startActivity(new Intent(this, MultiChooseActivity.class));
    }


    @Override
    public void onClick(View v) {
        v.getId();
    }
}
