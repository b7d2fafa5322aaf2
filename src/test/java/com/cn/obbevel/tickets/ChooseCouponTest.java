package com.cn.obbevel.tickets;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.order.OrderDetailActivity;

import org.junit.Test;

import java.util.List;

import stubserver.Backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseCouponTest extends TicketTestBase {

    static RecyclerView openCoupons(Activity confirm, int passenger) {
        ListView rows = (ListView) confirm.findViewById(R.id.list_passenger);
        rows.getChildAt(passenger).findViewById(R.id.confirmOrder_list_item_coupon_textView).performClick();
        Activity coupons = next(confirm);
        idleUntilText(coupons, "折");
        return (RecyclerView) coupons.findViewById(R.id.useablePrivilegeList_recyclerView);
    }

    static void tapRadio(RecyclerView rows, int i) {
        rows.getChildAt(i).findViewById(R.id.privilege_recycler_item_radio_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int radio(RecyclerView rows, int i) {
        ImageView radio = (ImageView) rows.getChildAt(i).findViewById(R.id.privilege_recycler_item_radio_imageView);
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    static void confirm(RecyclerView rows, Activity confirm) {
        Activity coupons = (Activity) rows.getContext();
        ((BaseActivity) coupons).getMenu1TextView().performClick();
        returnResult(coupons, confirm);
    }

    @Test
    public void choosesCouponPerPassenger() {
        PassengerPickTest.addContact("李四", "110105201006150020", 0);
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "李四");
        RecyclerView rows = openCoupons(confirm, 0);
        assertEquals(3, rows.getChildCount());
        tapRadio(rows, 0);
        confirm(rows, confirm);
        assertTrue(screenText(confirm).contains("优惠券:9.0 折"));

        // the other passenger sees only the coupons nobody holds; the radio marks one at a time
        rows = openCoupons(confirm, 1);
        assertEquals(2, rows.getChildCount());
        tapRadio(rows, 0);
        tapRadio(rows, 1);
        assertEquals(R.mipmap.insurance_normal, radio(rows, 0));
        assertEquals(R.mipmap.insurance_select, radio(rows, 1));
        confirm(rows, confirm);
        assertTrue(screenText(confirm).contains("优惠券:8.5 折"));

        confirm.findViewById(R.id.btn_sure_order).performClick();
        idleUntil(confirm::isFinishing);
        assertTrue(open(confirm).get() instanceof OrderDetailActivity);
        List<Backend.Coupon> coupons = CouponsTest.coupons();
        assertTrue(coupons.get(0).status == 1 && coupons.get(1).status == 0 && coupons.get(2).status == 1);
    }

    @Test
    public void offersOnlyValidUnusedCoupons() {
        List<Backend.Coupon> coupons = CouponsTest.coupons();
        coupons.get(0).status = 1;
        coupons.get(1).startDate = CouponsTest.day(-15); // its 15 days ended at midnight
        coupons.get(2).startDate = CouponsTest.day(-6); // its 7 days end tomorrow
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "张三");
        RecyclerView rows = openCoupons(confirm, 0);
        assertEquals(1, rows.getChildCount());
        assertTrue(screenText((Activity) rows.getContext()).contains("8.5 折"));
    }
}
