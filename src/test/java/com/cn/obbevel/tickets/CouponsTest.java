package com.cn.obbevel.tickets;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.obbevel.R;

import org.junit.Test;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

public class CouponsTest extends TicketTestBase {

    /** The user's coupons: 0.9 for 30 days, 0.8 for 15 days, 0.85 for 7 days, all from today. */
    static List<Backend.Coupon> coupons() {
        return StubServers.backend().findUser(PHONE).coupons;
    }

    static String day(int days) {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** The status image of a row, or 0 when it is hidden. */
    static int mark(View row) {
        ImageView status = (ImageView) row.findViewById(R.id.privilege_recycler_item_status_imageView);
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    static String discount(View row) {
        return ((TextView) row.findViewById(R.id.privilege_recycler_item_discount_textView)).getText().toString();
    }

    @Test
    public void listsValidCouponsFirst() {
        coupons().get(0).status = 1;
        coupons().get(1).startDate = day(-15); // its 15 days ended at midnight
        coupons().get(2).startDate = day(-6); // its 7 days end tomorrow
        Activity list = accountRow(R.id.coupons).get();
        idleUntilText(list, "折");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.privilege_recyclerView);
        assertEquals(3, rows.getChildCount());
        assertEquals("8.5 折", discount(rows.getChildAt(0)));
        assertEquals(0, mark(rows.getChildAt(0)));
        assertEquals("使用时间：" + day(-6) + "--" + day(1),
                ((TextView) rows.getChildAt(0).findViewById(R.id.privilege_recycler_item_time_textView)).getText().toString());
        assertEquals("9.0 折", discount(rows.getChildAt(1)));
        assertEquals(R.mipmap.privilege_status_use, mark(rows.getChildAt(1)));
        assertEquals("8.0 折", discount(rows.getChildAt(2)));
        assertEquals(R.mipmap.privilege_status_invalid, mark(rows.getChildAt(2)));
    }

    @Test
    public void noCouponsShowsEmptyView() {
        coupons().clear();
        idleUntilText(accountRow(R.id.coupons).get(), "暂无内容");
    }
}
