// Stand-in for the othershe CalendarView library's month-change callback (not served by any registry).
package com.othershe.calendarview.listener;

public interface OnPagerChangeListener {
    /**
     * date holds the year and the month (1 to 12) now shown.
     */
    void onPagerChanged(int[] date);
}
