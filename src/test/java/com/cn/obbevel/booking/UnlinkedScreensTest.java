/*
 * Starts screens that nothing else opens, passing only the extras each reads, and checks them
 * against StubServers. It covers the destination list with its letter sidebar, text filter and
 * returned choice; the bus-number list paged by day; and the 500 error toast on each screen.
 * countIs and textShown are polling conditions for idleUntil, because the lists fill only after
 * the server's answers arrive.
 */
package com.cn.obbevel.booking;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.R;
import com.cn.obbevel.httpHelper.ParseXMLActivity;
import com.cn.obbevel.ui.DestinationActivity;
import com.cn.obbevel.ui.MotorCoachNumberActivity;
import com.cn.obbevel.util.DateUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServers;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens that no other screen opens, started directly with the extras they read. */
public class UnlinkedScreensTest extends AppTestBase {

    @Test
    public void destinationListSortsFiltersAndReturnsTheStation() {
        final DestinationActivity screen = start(DestinationActivity.class, new Intent());
        final ListView list = (ListView) screen.findViewById(R.id.country_lvcountry);
        // The adapter holds the 12 stations; the eight letter headings appear in the row texts
        // without adding to that count.
        idleUntil(countIs(list, 12));
        BookingJobsTest.layout(screen);
        assertEquals("[B, 北京, 滨州, D, 东营, 德州, L, 聊城, 临沂, Q, 青岛, T, 泰安, W, 潍坊, Y, 烟台, Z, 淄博, 枣庄]",
                texts(list).toString());

        // Touching the sidebar at 16 picks Q, shows it in the dialog view and selects position 6.
        // That is 青岛, after 北京, 滨州, 东营, 德州, 聊城 and 临沂.
        BookingJobsTest.touchDown(screen.findViewById(R.id.sidrbar), 16);
        assertEquals("Q", ((TextView) screen.findViewById(R.id.dialog)).getText().toString());
        assertEquals(6, list.getSelectedItemPosition());
        // On a screen-sized window the list scrolls in its frame, and Z brings the last station in.
        int screenHeight = View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY);
        BookingJobsTest.layout(screen, screenHeight);
        // At an 800-pixel height the twelve rows overflow, so the list can still scroll down
        // before Z is touched.
        assertTrue(list.canScrollVertically(1));
        BookingJobsTest.touchDown(screen.findViewById(R.id.sidrbar), 25);
        BookingJobsTest.layout(screen, screenHeight);
        // Z brings in position 11, 枣庄, the last station, so the list cannot scroll any further.
        assertEquals(11, list.getLastVisiblePosition());
        assertFalse(list.canScrollVertically(1));

        TextView filter = (TextView) screen.findViewById(R.id.filter_edit);
        // Lowercase z matches the Z stations, and 州 matches the two names that contain it.
        filter.setText("z");
        BookingJobsTest.layout(screen);
        assertEquals("[Z, 淄博, 枣庄]", texts(list).toString());
        filter.setText("州");
        BookingJobsTest.layout(screen);
        assertEquals("[B, 滨州, D, 德州]", texts(list).toString());

        // Child 1 is the 德州 row, since child 0 is 滨州 under B. The choice is written to the data
        // preferences at once, and after back it goes into a result with code 2.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("德州", context().getSharedPreferences("data", Context.MODE_PRIVATE).getString("destination", ""));
        screen.findViewById(R.id.back).performClick();
        assertEquals(2, shadowOf(screen).getResultCode());
        assertEquals("德州", shadowOf(screen).getResultIntent().getStringExtra("destination"));
    }

    @Test
    public void busNumbersForTheExtrasDayByDay() {
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // later is the day after tomorrow, so the screen can step back twice before it reaches
        // today.
        String tomorrow = DateUtil.getSpecifiedDayAfter(today);
        String later = DateUtil.getSpecifiedDayAfter(tomorrow);
        MotorCoachNumberActivity screen = start(MotorCoachNumberActivity.class,
                new Intent().putExtra("destination", "7").putExtra("time", later));
        ListView list = (ListView) screen.findViewById(R.id.lv_motorCoachNumber);
        idleUntil(countIs(list, 2));
        BookingJobsTest.layout(screen);
        assertEquals("[" + later + " 07:00, 汽车总站,  → , 青岛, QD0700, 126, " + later + " 15:30, 汽车总站,  → , 青岛, QD1530, 118]", texts(list).toString());

        // Each step waits until the first bus of the new day is shown before the next click.
        screen.findViewById(R.id.day_before).performClick();
        idleUntil(textShown(screen, tomorrow + " 07:00"));
        screen.findViewById(R.id.day_after).performClick();
        idleUntil(textShown(screen, later + " 07:00"));
        screen.findViewById(R.id.day_before).performClick();
        idleUntil(textShown(screen, tomorrow + " 07:00"));
        // The first click moves to today; the second, already on today, gives the toast, so no
        // wait is needed between them.
        screen.findViewById(R.id.day_before).performClick();
        screen.findViewById(R.id.day_before).performClick();
        assertEquals("已经是今天了", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void errorStatusIsShown() {
        // Every answer now carries status 500. The toast is reset between screens so that each
        // wait sees that screen's own message.
        StubServers.answerWithStatus(500);
        start(DestinationActivity.class, new Intent());
        idleUntilToast("服务器异常：500");
        ShadowToast.reset();
        start(MotorCoachNumberActivity.class, new Intent().putExtra("destination", "7").putExtra("time", "2030-01-01"));
        idleUntilToast("服务器异常：500");
        ShadowToast.reset();
        start(ParseXMLActivity.class, new Intent());
        idleUntilToast("服务器异常：500");
    }

    static Callable<Boolean> countIs(final ListView list, final int count) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Polled by idleUntil; it becomes true once the adapter holds exactly count items.
                return list.getAdapter().getCount() == count;
            }
        };
    }

    static Callable<Boolean> textShown(final MotorCoachNumberActivity screen, final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Laying out first lets rows added since the last layout appear in screenText.
                BookingJobsTest.layout(screen);
                return screenText(screen).contains(text);
            }
        };
    }
}
