/*
 * Checks the order screens against the StubServers backend. Tests book orders through helpers and
 * mark some paid or change their tickets and deadlines in the backend. They then open my orders or
 * an order's detail and read the rendered text. tick and refundDialog are the two steps of a
 * refund: check ticket boxes, then open the confirmation dialog. answerWithStatus forces the
 * status of the server's answers, and the tests pass 0 to return to normal answers, so each
 * failing case wraps only the step it tests.
 */
package com.cn.obbevel.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.calendar.CalendarActivity;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.order.OrderDetailActivity;
import com.cn.obbevel.ui.MyOrderActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 jobs 1, 2, 4, 5: my orders, the order detail, cancelling, refunds. */
public class OrdersTest extends TicketTestBase {

    @Test
    public void listsOrdersByState() {
        String unpaid = book(TOMORROW, "张三", "370102199001011231", "0", "1");
        String paid = book(TODAY, "张三", "370102199001011231", "0", "1");
        String paidTomorrow = book(TOMORROW, "李四", "110105201006150020", "1", "1");
        // Only paid orders appear on the first tab, so the unpaid one must be missing from it.
        StubServers.backend().markPaid(paid);
        StubServers.backend().markPaid(paidTomorrow);
        Activity orders = accountRow(R.id.myorder).get();
        idleUntilText(orders, paid);
        String text = screenText(orders);
        // The screen text is passed as the assertion message, so a failure prints what was shown.
        assertTrue(text, text.contains("订票编号：" + paidTomorrow) && text.contains("发车时间：" + TODAY + " 07:00"));
        assertTrue(text.contains("目的站：青岛") && text.contains("班次：QD0700") && text.contains("张数：1"));
        assertFalse(text.contains(unpaid));

        // the date field filters to a day; its clear icon drops the filter
        EditText date = (EditText) orders.findViewById(R.id.select_time);
        date.performClick();
        Activity calendar = next(orders);
        assertTrue(calendar instanceof CalendarActivity);
        // Calendar days are found by a tag holding the day of month as an int, so a "05" in the
        // date string parses to 5.
        calendar.findViewById(R.id.calendar).findViewWithTag(Integer.parseInt(TODAY.substring(8))).performClick();
        returnResult(calendar, orders);
        assertEquals(TODAY, date.getText().toString());
        // the list is emptied while the filtered answer is on its way
        idleUntil(() -> screenText(orders).contains(paid) && !screenText(orders).contains(paidTomorrow));
        long t = SystemClock.uptimeMillis();
        // An ACTION_UP at the field's right edge, width minus 1, lands on the clear icon. The date
        // filter drops, and the other paid order comes back.
        date.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, date.getWidth() - 1, 1, 0));
        idleUntilText(orders, paidTomorrow);

        // The unfinished tab lists only the unpaid order, and its row opens that order's detail.
        orders.findViewById(R.id.btn_uncomplish).performClick();
        idleUntilText(orders, unpaid);
        assertFalse(screenText(orders).contains(paid));
        ListView rows = (ListView) orders.findViewById(R.id.uncomplish);
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        Activity detail = open(orders).get();
        assertTrue(detail instanceof OrderDetailActivity);
        idleUntilText(detail, "订单号:" + unpaid);

        orders.findViewById(R.id.sc_back).performClick();
        // The back arrow finishes the orders screen.
        assertTrue(orders.isFinishing());
    }

    @Test
    public void noOrdersShowsEmptyViews() {
        Activity orders = accountRow(R.id.myorder).get();
        // Each tab has its own empty text.
        idleUntilText(orders, "暂无已完成订单");
        orders.findViewById(R.id.btn_uncomplish).performClick();
        idleUntilText(orders, "暂无未完成订单");
    }

    @Test
    public void showsUnpaidOrderWithCountdown() {
        // By the detail text, twoTickets gives one order for 张三 as an adult and 李四 as a child.
        String no = twoTickets();
        Backend.Order order = StubServers.backend().findOrder(no);
        OrderDetailActivity detail = detail(no, 0);
        String text = screenText(detail);
        assertTrue(text, text.contains("订单号:" + no) && text.contains("订单日期" + order.bookDateTime)
                && text.contains("发车时间" + TOMORROW + " 07:00") && text.contains("QD0700") && text.contains("青岛"));
        assertTrue(text, text.contains("张三, 成人, 370102199001011231, 车票:126.00元 保险:3.00元, 待支付"));
        // Worked total: 126.00 + 3.00 for the adult and 126.00 + 0.00 for the child gives 255.00.
        assertTrue(text, text.contains("李四, 儿童, 110105201006150020, 车票:126.00元 保险:0.00元, 待支付, 总计:255.00元"));
        // The pattern accepts 14 or 15 minutes with any seconds, allowing for the time passed
        // since booking.
        idleUntil(() -> screenText(detail).matches(".*请在1[45]分\\d{1,2}秒内完成支付.*"));
        // An unpaid order offers pay and cancel but not refund.
        assertTrue(detail.findViewById(R.id.btn_pay).isShown() && detail.findViewById(R.id.btn_cancel).isShown());
        assertTrue(!detail.findViewById(R.id.btn_refund).isShown());
        // leaving the screen lets go of its close receiver
        OPENED.remove(0).destroy();
        assertFalse(shadowOf(RuntimeEnvironment.getApplication()).hasReceiverForIntent(new Intent("close_current_boundary")));
    }

    @Test
    public void flowBusAndDeadline() {
        String no = twoTickets();
        Backend.Order order = StubServers.backend().findOrder(no);
        order.isFlow = 1;
        // The deadline is four seconds away, so the unpaid detail cancels itself shortly after it
        // opens.
        order.deadline = System.currentTimeMillis() + 4000;
        // a paid order of the same deadline stays open
        String paid = twoTickets();
        StubServers.backend().markPaid(paid);
        // The paid order gets the same deadline, so only its paid state can keep its screen open.
        order(paid).deadline = order.deadline;
        Activity paidDetail = detail(paid, 1);
        Activity detail = detail(no, 0);
        assertTrue(screenText(detail).contains("发车时间:" + TOMORROW + " 流水车"));
        idleUntilToast("订单已取消");
        assertTrue(detail.isFinishing());
        // Waiting until 1.5 s past the deadline gives the paid screen time in which it could have
        // closed.
        idleUntil(() -> System.currentTimeMillis() > order.deadline + 1500);
        assertFalse(paidDetail.isFinishing());
    }

    @Test
    public void orderScreensShowServerErrors() {
        loggedIn();
        MyOrderActivity orders;
        // the backend, held until the finished tab is left, fails on a broken order row with 500
        synchronized (StubServers.backend()) {
            // A null order makes the backend fail with 500 when it lists orders.
            StubServers.backend().orders.add(null);
            orders = start(MyOrderActivity.class, null);
            orders.findViewById(R.id.btn_uncomplish).performClick();
            // Committing the tab's fragment while the backend is still held makes its request wait
            // until the block ends.
            orders.getSupportFragmentManager().executePendingTransactions();
        }
        idleUntilToast("服务器异常：500");
        ShadowToast.reset();
        orders.findViewById(R.id.btn_complish).performClick();
        // Returning to the finished tab loads again and hits the same null row.
        idleUntilToast("服务器异常：500");

        StubServers.backend().orders.clear();
        // The null row is cleared first, so only the forced status causes the failures that
        // follow.
        StubServers.answerWithStatus(500);
        ShadowToast.reset();
        // This confirm screen is opened while answers fail, and reports the 500 as it loads.
        ConfirmOrderActivity flow = confirmScreen(true);
        idleUntilToast("服务器异常：500");
        StubServers.answerWithStatus(0);
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "张三");
        // The failure is forced only after the passengers are picked, so it hits the order
        // submission.
        StubServers.answerWithStatus(500);
        ShadowToast.reset();
        confirm.findViewById(R.id.btn_sure_order).performClick();
        idleUntilToast("服务器异常：500");
        // Neither confirm screen closes after a failure.
        assertFalse(confirm.isFinishing() || flow.isFinishing());

        String no = twoTickets();
        StubServers.answerWithStatus(0);
        Activity unpaid = detail(no, 0);
        StubServers.answerWithStatus(500);
        // A failed cancel gives its own message and keeps the detail open.
        unpaid.findViewById(R.id.btn_cancel).performClick();
        idleUntilToast("取消订单失败");
        assertFalse(unpaid.isFinishing());
        StubServers.answerWithStatus(0);
        StubServers.backend().markPaid(no);
        Activity paid = detail(no, 1);
        tick(paid, 0);
        StubServers.answerWithStatus(500);
        ShadowToast.reset();
        // A refund confirmed while answers fail reports the status.
        refundDialog(paid).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilToast("服务器异常：500");
        ShadowToast.reset();
        // A second detail screen built from the same intent loads while answers fail, so its load
        // error is reported as well.
        OPENED.add(Robolectric.buildActivity(OrderDetailActivity.class, paid.getIntent()).setup());
        idleUntilToast("服务器异常：500");
        assertFalse(paid.isFinishing());
    }

    static Backend.Order order(String no) {
        return StubServers.backend().findOrder(no);
    }

    static void tick(Activity detail, int ticket) {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recyclerView);
        ((CheckBox) rows.getChildAt(ticket).findViewById(R.id.checkBox)).setChecked(true);
    }

    static AlertDialog refundDialog(Activity detail) {
        detail.findViewById(R.id.btn_refund).performClick();
        // Robolectric's latest dialog is the one this click showed.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cancelsUnpaidOrder() {
        String no = twoTickets();
        Activity detail = detail(no, 0);
        detail.findViewById(R.id.btn_cancel).performClick();
        // A successful cancel closes the detail and marks the second ticket cancelled in the
        // backend; the order still appears on the orders screen.
        idleUntilToast("取消订单成功");
        assertTrue(detail.isFinishing());
        assertEquals(Backend.CANCELLED, order(no).tickets.get(1).status);
        idleUntilText(accountRow(R.id.myorder).get(), no);
    }

    @Test
    public void refusedCancelFails() {
        String no = twoTickets();
        Activity detail = detail(no, 0);
        // a ticket that is no longer waiting gives a false flag
        order(no).tickets.get(0).status = Backend.PAID;
        detail.findViewById(R.id.btn_cancel).performClick();
        idleUntilToast("取消订单失败");
        assertFalse(detail.isFinishing());
        // an order the backend does not know
        StubServers.backend().orders.clear();
        ShadowToast.reset();
        detail.findViewById(R.id.btn_cancel).performClick();
        idleUntilToast("取消订单失败");
        // The detail stays open after each refusal.
        assertFalse(detail.isFinishing());
    }

    @Test
    public void refundsTickedTickets() {
        String no = twoTickets();
        StubServers.backend().markPaid(no);
        Activity orders = accountRow(R.id.myorder).get();
        idleUntilText(orders, no);
        ListView list = (ListView) orders.findViewById(R.id.complish_order_list);
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity detail = open(orders).get();
        idleUntilText(detail, "总计");
        detail.findViewById(R.id.btn_refund).performClick();
        // With no ticket ticked, the button only asks for one.
        assertEquals("请先选中车票", ShadowToast.getTextOfLatestToast());
        tick(detail, 0);
        tick(detail, 1);
        AlertDialog dialog = refundDialog(detail);
        // The fee is the two ticked paid tickets' backend refund fees added together, 25.20 in
        // all.
        assertEquals("确定要退票？退票手续费为：25.20元", shadowOf(dialog).getMessage().toString());
        // Cancelling the dialog refunds nothing, and the next click opens a fresh dialog.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        refundDialog(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilToast("退票成功");
        assertTrue(detail.isFinishing());
        // Reopened, the detail shows both tickets as refunded.
        assertTrue(screenText(detail(no, 1)).matches(".*已退票.*已退票.*"));
    }

    @Test
    public void refundFeeIsSumOfTickedPaidTickets() {
        String no = twoTickets();
        StubServers.backend().markPaid(no);
        order(no).tickets.get(0).refundFee = new BigDecimal("11.34");
        // A printed ticket shows no check box, so only ticket 0 can be ticked and the fee is just
        // its 11.34.
        order(no).tickets.get(1).status = Backend.PRINTED;
        Activity detail = detail(no, 1);
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recyclerView);
        assertFalse(rows.getChildAt(1).findViewById(R.id.checkBox).isShown());
        tick(detail, 0);
        assertEquals("确定要退票？退票手续费为：11.34元", shadowOf(refundDialog(detail)).getMessage().toString());
    }
}
