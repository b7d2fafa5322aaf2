// Stand-in for the othershe CalendarView library's date helpers (not served by any registry).
package com.othershe.calendarview.utils;

import java.util.Calendar;

public class CalendarUtil {

    /**
     * Today as year, month (1 to 12) and day.
     */
    public static int[] getCurrentDate() {
        Calendar calendar = Calendar.getInstance();
        return new int[]{calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)};
    }
}
