package com.cn.obbevel.tickets;

import android.app.Activity;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.order.OrderDetailActivity;

import org.junit.Test;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ChooseCouponTest extends TicketTestBase {

    static Activity openCoupons(Activity confirm, int passenger) {
        ListView rows = (ListView) confirm.findViewById(R.id.list_passenger);
        rows.getChildAt(passenger).findViewById(R.id.confirmOrder_list_item_coupon_textView).performClick();
        Activity coupons = next(confirm);
        idleUntilText(coupons, "折");
        return coupons;
    }

    static void tapRadio(RecyclerView rows, int i) {
        rows.getChildAt(i).findViewById(R.id.privilege_recycler_item_radio_imageView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int radio(RecyclerView rows, int i) {
        ImageView radio = (ImageView) rows.getChildAt(i).findViewById(R.id.privilege_recycler_item_radio_imageView);
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void choosesCouponPerPassenger() {
        PassengerPickTest.addContact("李四", "110105201006150020", 0);
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "李四");
        Activity coupons = openCoupons(confirm, 0);
        RecyclerView rows = (RecyclerView) coupons.findViewById(R.id.useablePrivilegeList_recyclerView);
        assertEquals(3, rows.getChildCount());
        tapRadio(rows, 0);
        ((BaseActivity) coupons).getMenu1TextView().performClick();
        returnResult(coupons, confirm);
        assertTrue(screenText(confirm).contains("优惠券:9.0 折"));

        // the other passenger sees only the coupons nobody holds; the radio marks one at a time
        coupons = openCoupons(confirm, 1);
        rows = (RecyclerView) coupons.findViewById(R.id.useablePrivilegeList_recyclerView);
        assertEquals(2, rows.getChildCount());
        tapRadio(rows, 0);
        tapRadio(rows, 1);
        assertEquals(R.mipmap.insurance_normal, radio(rows, 0));
        assertEquals(R.mipmap.insurance_select, radio(rows, 1));
        ((BaseActivity) coupons).getMenu1TextView().performClick();
        returnResult(coupons, confirm);
        assertTrue(screenText(confirm).contains("优惠券:8.5 折"));

        confirm.findViewById(R.id.btn_sure_order).performClick();
        idleUntil(confirm::isFinishing);
        assertTrue(next(confirm) instanceof OrderDetailActivity);
        Backend.User user = StubServers.backend().findUser(PHONE);
        assertEquals(1, user.coupons.get(0).status);
        assertEquals(0, user.coupons.get(1).status);
        assertEquals(1, user.coupons.get(2).status);
    }
}
