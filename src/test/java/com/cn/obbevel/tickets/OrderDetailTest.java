package com.cn.obbevel.tickets;

import android.app.Activity;

import com.cn.obbevel.R;
import com.cn.obbevel.order.OrderDetailActivity;

import org.junit.Test;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertTrue;

public class OrderDetailTest extends TicketTestBase {

    @Test
    public void showsUnpaidOrderWithCountdown() {
        String no = twoTickets();
        Backend.Order order = StubServers.backend().findOrder(no);
        OrderDetailActivity detail = detail(no, 0);
        String text = screenText(detail);
        assertTrue(text, text.contains("订单号:" + no) && text.contains("订单日期" + order.bookDateTime)
                && text.contains("发车时间" + TOMORROW + " 07:00") && text.contains("QD0700") && text.contains("青岛"));
        assertTrue(text, text.contains("张三, 成人, 370102199001011231, 车票:126.00元 保险:3.00元, 待支付"));
        assertTrue(text, text.contains("李四, 儿童, 110105201006150020, 车票:126.00元 保险:0.00元, 待支付, 总计:255.00元"));
        idleUntil(() -> screenText(detail).matches(".*请在1[45]分\\d{1,2}秒内完成支付.*"));
        assertTrue(detail.findViewById(R.id.btn_pay).isShown() && detail.findViewById(R.id.btn_cancel).isShown());
        assertTrue(!detail.findViewById(R.id.btn_refund).isShown());
    }

    @Test
    public void flowBusAndDeadline() {
        String no = twoTickets();
        Backend.Order order = StubServers.backend().findOrder(no);
        order.isFlow = 1;
        order.deadline = System.currentTimeMillis() + 2500;
        Activity detail = detail(no, 0);
        assertTrue(screenText(detail).contains("发车时间:" + TOMORROW + " 流水车"));
        idleUntilToast("订单已取消");
        assertTrue(detail.isFinishing());
    }
}
