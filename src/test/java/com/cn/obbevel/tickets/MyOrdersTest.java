package com.cn.obbevel.tickets;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.calendar.CalendarActivity;
import com.cn.obbevel.order.OrderDetailActivity;

import org.junit.Test;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MyOrdersTest extends TicketTestBase {

    @Test
    public void listsOrdersByState() {
        String unpaid = book(TOMORROW, "张三", "370102199001011231", "0", "1");
        String paid = book(TODAY, "张三", "370102199001011231", "0", "1");
        String paidTomorrow = book(TOMORROW, "李四", "110105201006150020", "1", "1");
        StubServers.backend().markPaid(paid);
        StubServers.backend().markPaid(paidTomorrow);
        Activity orders = accountRow(R.id.myorder).get();
        idleUntilText(orders, paid);
        String text = screenText(orders);
        assertTrue(text, text.contains("订票编号：" + paidTomorrow) && text.contains("发车时间：" + TODAY + " 07:00"));
        assertTrue(text.contains("目的站：青岛") && text.contains("班次：QD0700") && text.contains("张数：1"));
        assertFalse(text.contains(unpaid));

        // the date field filters to a day; its clear icon drops the filter
        EditText date = (EditText) orders.findViewById(R.id.select_time);
        date.performClick();
        Activity calendar = next(orders);
        assertTrue(calendar instanceof CalendarActivity);
        calendar.findViewById(R.id.calendar).findViewWithTag(Integer.parseInt(TODAY.substring(8))).performClick();
        returnResult(calendar, orders);
        assertEquals(TODAY, date.getText().toString());
        idleUntil(() -> !screenText(orders).contains(paidTomorrow));
        assertTrue(screenText(orders).contains(paid));
        long t = SystemClock.uptimeMillis();
        date.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, date.getWidth() - 1, 1, 0));
        idleUntilText(orders, paidTomorrow);

        orders.findViewById(R.id.btn_uncomplish).performClick();
        idleUntilText(orders, unpaid);
        assertFalse(screenText(orders).contains(paid));
        ListView rows = (ListView) orders.findViewById(R.id.uncomplish);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = open(orders).get();
        assertTrue(detail instanceof OrderDetailActivity);
        idleUntilText(detail, "订单号:" + unpaid);

        orders.findViewById(R.id.sc_back).performClick();
        assertTrue(orders.isFinishing());
    }

    @Test
    public void noOrdersShowsEmptyViews() {
        Activity orders = accountRow(R.id.myorder).get();
        idleUntilText(orders, "暂无已完成订单");
        orders.findViewById(R.id.btn_uncomplish).performClick();
        idleUntilText(orders, "暂无未完成订单");
    }
}
