package com.cn.obbevel.tickets;

import android.app.Activity;

import com.cn.obbevel.R;
import com.cn.obbevel.order.PaymentActivity;
import com.cn.obbevel.ui.PaymentOrderActivity;

import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class PaymentOrderTest extends TicketTestBase {

    @Test
    public void payOpensMethodsAndCancelCloses() {
        Activity screen = start(PaymentOrderActivity.class, null);
        screen.findViewById(R.id.btn_pay).performClick();
        assertTrue(next(screen) instanceof PaymentActivity);
        screen.findViewById(R.id.btn_pay_cancle).performClick();
        assertTrue(screen.isFinishing());
    }
}
