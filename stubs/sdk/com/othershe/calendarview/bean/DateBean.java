// Stand-in for the othershe CalendarView library's day (not served by any registry): a solar date.
package com.othershe.calendarview.bean;

public class DateBean {
    private int[] mSolar;

    public DateBean(int year, int month, int day) {
        mSolar = new int[]{year, month, day};
    }

    /**
     * Year, month (1 to 12) and day.
     */
    public int[] getSolar() {
        return mSolar;
    }
}
