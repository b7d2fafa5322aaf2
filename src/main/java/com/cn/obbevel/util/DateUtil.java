/*
 * Moves a yyyy-MM-dd date one day back or forward. Both public methods go through addDays, which
 * parses the text, lets Calendar step the day and formats the result back with the same pattern.
 */
package com.cn.obbevel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * Steps a yyyy-MM-dd date by one day.
 */
public class DateUtil {

    public static String getSpecifiedDayBefore(String specifiedDay) {
        return addDays(specifiedDay, -1);
    }

    public static String getSpecifiedDayAfter(String specifiedDay) {
        return addDays(specifiedDay, 1);
    }

    private static String addDays(String day, int days) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        Calendar c = Calendar.getInstance();
        try {
            // Calendar.add rolls over month and year ends. If the text does not parse, the trace
            // is printed and the calendar keeps the current time, so the result is then the day
            // before or after today.
            c.setTime(format.parse(day));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        c.add(Calendar.DATE, days);
        return format.format(c.getTime());
    }
}
