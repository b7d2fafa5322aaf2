package com.cn.obbevel.tickets;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v7.widget.RecyclerView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.order.OrderDetailActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.math.BigDecimal;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class CancelRefundTest extends TicketTestBase {

    static Backend.Order order(String no) {
        return StubServers.backend().findOrder(no);
    }

    static void tick(Activity detail, int ticket) {
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recyclerView);
        ((CheckBox) rows.getChildAt(ticket).findViewById(R.id.checkBox)).setChecked(true);
    }

    static AlertDialog refundDialog(Activity detail) {
        detail.findViewById(R.id.btn_refund).performClick();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void cancelsUnpaidOrder() {
        String no = twoTickets();
        Activity detail = detail(no, 0);
        detail.findViewById(R.id.btn_cancel).performClick();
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
        assertEquals("请先选中车票", ShadowToast.getTextOfLatestToast());
        tick(detail, 0);
        tick(detail, 1);
        AlertDialog dialog = refundDialog(detail);
        assertEquals("确定要退票？退票手续费为：25.20元", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idleUntil(() -> !dialog.isShowing());
        refundDialog(detail).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntilToast("退票成功");
        assertTrue(detail.isFinishing());
        assertTrue(screenText(detail(no, 1)).matches(".*已退票.*已退票.*"));
    }

    @Test
    public void refundFeeIsSumOfTickedPaidTickets() {
        String no = twoTickets();
        StubServers.backend().markPaid(no);
        order(no).tickets.get(0).refundFee = new BigDecimal("11.34");
        order(no).tickets.get(1).status = Backend.PRINTED;
        Activity detail = detail(no, 1);
        RecyclerView rows = (RecyclerView) detail.findViewById(R.id.recyclerView);
        assertFalse(rows.getChildAt(1).findViewById(R.id.checkBox).isShown());
        tick(detail, 0);
        assertEquals("确定要退票？退票手续费为：11.34元", shadowOf(refundDialog(detail)).getMessage().toString());
    }
}
