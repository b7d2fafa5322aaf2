/*
 * Pays for an order booked straight on the stub backend by going from the order detail to the
 * payment-method screen and tapping the Alipay entry, then checks the toasts and which screens
 * close. unpaidAnswerShowsFailure runs against the stub PayTask, which answers not paid, and also
 * covers an expired order and a server failure. onlyCode9000Pays swaps in ShadowPayTask through
 * @Config, so the test sets each result code and reads back the order string and the thread payV2
 * ran on. The last test checks the three buttons of the order payment screen.
 */
package com.cn.obbevel.tickets;

import android.app.Activity;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.cn.obbevel.R;
import com.cn.obbevel.contacter.ContacterListActivity;
import com.cn.obbevel.order.OrderDetailActivity;
import com.cn.obbevel.order.PaymentActivity;
import com.cn.obbevel.ui.PaymentOrderActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 7 jobs 3, 6: paying through the payment-method screen, the order payment screen. */
public class PayTest extends TicketTestBase {

    /** A billing service that answers the code a test sets, and keeps what it was asked to pay. */
    @Implements(PayTask.class)
    public static class ShadowPayTask {
        /**
         * The result code payV2 answers. It is static, so a test sets it before tapping and it
         * holds across later calls.
         */
        static String status;
        static String order;
        static boolean onMainThread;

        @Implementation
        protected Map<String, String> payV2(String orderInfo, boolean show) {
            order = orderInfo;
            // Recorded so the test can assert that the payment call ran off the main thread.
            onMainThread = Looper.getMainLooper().isCurrentThread();
            Map<String, String> result = new HashMap<String, String>();
            result.put("resultStatus", status);
            return result;
        }
    }

    static Activity paymentScreen(Activity detail) {
        detail.findViewById(R.id.btn_pay).performClick();
        Activity payment = next(detail);
        assertTrue(payment instanceof PaymentActivity);
        return payment;
    }

    @Test
    public void unpaidAnswerShowsFailure() {
        String no = twoTickets();
        Activity payment = paymentScreen(detail(no, 0));
        // The order total reaches the payment screen as a string extra with two decimals.
        assertEquals("255.00", payment.getIntent().getStringExtra("totalAmount"));
        payment.findViewById(R.id.alipay_pay).performClick();
        idleUntilToast("支付失败");
        assertFalse(payment.isFinishing());

        // an order that can no longer be paid is refused by the backend
        StubServers.backend().findOrder(no).tickets.get(0).status = 2;
        StubServers.backend().findOrder(no).tickets.get(1).status = 2;
        payment.findViewById(R.id.alipay_pay).performClick();
        idleUntilToast("订单已失效");
        // Every request from here gets HTTP 500, and the screen shows the code in its toast.
        StubServers.answerWithStatus(500);
        payment.findViewById(R.id.alipay_pay).performClick();
        idleUntilToast("服务器异常：500");
    }

    @Test
    @Config(shadows = ShadowPayTask.class, instrumentedPackages = "com.alipay.sdk")
    public void onlyCode9000Pays() {
        String no = twoTickets();
        OrderDetailActivity detail = detail(no, 0);
        Activity payment = paymentScreen(detail);
        // Each code other than 9000 gives the same failure toast; the payment screen stays open
        // between tries.
        for (String code : new String[]{"8000", "4000", "6002"}) {
            ShadowPayTask.status = code;
            ShadowToast.reset();
            payment.findViewById(R.id.alipay_pay).performClick();
            idleUntilToast("支付失败");
        }
        // Checks the order string the app built: order number first, then the total with two
        // decimals.
        assertTrue(ShadowPayTask.order, ShadowPayTask.order.startsWith("out_trade_no=" + no + "&total_amount=255.00&"));
        assertFalse(ShadowPayTask.onMainThread);
        ShadowPayTask.status = "9000";
        payment.findViewById(R.id.alipay_pay).performClick();
        idleUntilToast("支付成功");
        // A successful payment closes both the payment screen and the order detail under it.
        assertTrue(payment.isFinishing());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void payOpensMethodsAndCancelCloses() {
        Activity screen = start(PaymentOrderActivity.class, null);
        screen.findViewById(R.id.select_passengers).performClick();
        // The tap only records the started intent here, so only the target class is compared.
        assertEquals(ContacterListActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        screen.findViewById(R.id.btn_pay).performClick();
        assertTrue(next(screen) instanceof PaymentActivity);
        screen.findViewById(R.id.btn_pay_cancle).performClick();
        assertTrue(screen.isFinishing());
    }
}
