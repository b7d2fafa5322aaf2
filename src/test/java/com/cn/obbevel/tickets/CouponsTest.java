/*
 * Checks the coupon screens against the StubServers backend. Tests first alter the user's coupons
 * in place, then open the coupon list, either from the account row or from a passenger row on the
 * confirm screen. They read each row's discount, status image and radio image. openCoupons,
 * tapRadio, radio and confirm trace a passenger's choice: open the offered list, mark a row, then
 * send the result back to the confirm screen.
 */
package com.cn.obbevel.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.order.OrderDetailActivity;
import com.cn.obbevel.personal.privilege.PrivilegeListActivity;
import com.cn.obbevel.personal.privilege.UseablePrivilegeListActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 6 jobs 6-7: the coupon list and choosing a coupon for a passenger. */
public class CouponsTest extends TicketTestBase {

    /** The user's coupons: 0.9 for 30 days, 0.8 for 15 days, 0.85 for 7 days, all from today. */
    static List<Backend.Coupon> coupons() {
        // This is the backend's own list, so changes made through it are what the screens load.
        return StubServers.backend().findUser(PHONE).coupons;
    }

    static String day(int days) {
        // Adds whole days of 86,400,000 ms each as a long, so negative days give past dates and
        // day(0) is today.
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + days * 86400000L));
    }

    /** The status image of a row, or 0 when it is hidden. */
    static int mark(View row) {
        ImageView status = (ImageView) row.findViewById(R.id.privilege_recycler_item_status_imageView);
        // getCreatedFromResId gives the resource the drawable was loaded from, which is compared
        // with R.mipmap ids.
        return status.getVisibility() == View.VISIBLE ? shadowOf(status.getDrawable()).getCreatedFromResId() : 0;
    }

    static String discount(View row) {
        return ((TextView) row.findViewById(R.id.privilege_recycler_item_discount_textView)).getText().toString();
    }

    @Test
    public void listsValidCouponsFirst() {
        // Coupon 0 becomes used, coupon 1 expired, and coupon 2 valid until tomorrow.
        coupons().get(0).status = 1;
        coupons().get(1).startDate = day(-15); // its 15 days ended at midnight
        coupons().get(2).startDate = day(-6); // its 7 days end tomorrow
        Activity list = accountRow(R.id.coupons).get();
        idleUntilText(list, "折");
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.privilege_recyclerView);
        // All three are listed. The valid 8.5 coupon comes first with no status image, then the
        // used 9.0 and the expired 8.0, each with its image.
        assertEquals(3, rows.getChildCount());
        assertEquals("8.5 折", discount(rows.getChildAt(0)));
        assertEquals(0, mark(rows.getChildAt(0)));
        // The range is worked from day(-6) plus the coupon's 7 days, which gives an end of day(1).
        assertEquals("使用时间：" + day(-6) + "--" + day(1),
                ((TextView) rows.getChildAt(0).findViewById(R.id.privilege_recycler_item_time_textView)).getText().toString());
        assertEquals("9.0 折", discount(rows.getChildAt(1)));
        assertEquals(R.mipmap.privilege_status_use, mark(rows.getChildAt(1)));
        assertEquals("8.0 折", discount(rows.getChildAt(2)));
        assertEquals(R.mipmap.privilege_status_invalid, mark(rows.getChildAt(2)));
    }

    @Test
    public void serverErrorsAreReported() {
        loggedIn();
        StubServers.answerWithStatus(500);
        start(PrivilegeListActivity.class, null);
        // Both screens report the status in the same toast; the reset lets the second wait see a
        // fresh one.
        idleUntilToast("服务器异常：500");
        ShadowToast.reset();
        start(UseablePrivilegeListActivity.class, new Intent());
        idleUntilToast("服务器异常：500");
    }

    @Test
    public void noCouponsShowsEmptyView() {
        coupons().clear();
        // With no coupons the list screen shows its empty text instead of rows.
        idleUntilText(accountRow(R.id.coupons).get(), "暂无内容");
    }

    static RecyclerView openCoupons(Activity confirm, int passenger) {
        ListView rows = (ListView) confirm.findViewById(R.id.list_passenger);
        // The coupon field of the chosen passenger's row opens the offered coupons as a new
        // activity.
        rows.getChildAt(passenger).findViewById(R.id.confirmOrder_list_item_coupon_textView).performClick();
        Activity coupons = next(confirm);
        // Waiting for a discount to appear makes sure the offered list has loaded before its rows
        // are read.
        idleUntilText(coupons, "折");
        return (RecyclerView) coupons.findViewById(R.id.useablePrivilegeList_recyclerView);
    }

    static void tapRadio(RecyclerView rows, int i) {
        rows.getChildAt(i).findViewById(R.id.privilege_recycler_item_radio_imageView).performClick();
        // Idling the main looper runs the work the click posts before the radio images are
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int radio(RecyclerView rows, int i) {
        ImageView radio = (ImageView) rows.getChildAt(i).findViewById(R.id.privilege_recycler_item_radio_imageView);
        return shadowOf(radio.getDrawable()).getCreatedFromResId();
    }

    static void confirm(RecyclerView rows, Activity confirm) {
        // The coupon screen is the context the recycler view was inflated with.
        Activity coupons = (Activity) rows.getContext();
        ((BaseActivity) coupons).getMenu1TextView().performClick();
        returnResult(coupons, confirm);
    }

    @Test
    public void choosesCouponPerPassenger() {
        addContact("李四", "110105201006150020", 0);
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "李四");
        RecyclerView rows = openCoupons(confirm, 0);
        assertEquals(3, rows.getChildCount());
        // Passenger 0 marks the first of the three, 9.0.
        tapRadio(rows, 0);
        confirm(rows, confirm);
        assertTrue(screenText(confirm).contains("优惠券:9.0 折"));

        // the other passenger sees only the coupons nobody holds; the radio marks one at a time
        rows = openCoupons(confirm, 1);
        // With 9.0 held, passenger 1 sees the other two. Marking row 0 and then row 1 leaves only
        // row 1, the 8.5, selected.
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
        List<Backend.Coupon> coupons = coupons();
        // Submitting uses the held coupons: 9.0 and 8.5 get status 1, while the unchosen 8.0 stays
        // at 0.
        assertTrue(coupons.get(0).status == 1 && coupons.get(1).status == 0 && coupons.get(2).status == 1);
    }

    @Test
    public void offersOnlyValidUnusedCoupons() {
        List<Backend.Coupon> coupons = coupons();
        coupons.get(0).status = 1;
        coupons.get(1).startDate = day(-15); // its 15 days ended at midnight
        coupons.get(2).startDate = day(-6); // its 7 days end tomorrow
        ConfirmOrderActivity confirm = confirmScreen();
        pickAll(confirm, "张三");
        RecyclerView rows = openCoupons(confirm, 0);
        // Only the 8.5 coupon is both unused and within its dates, so it is the only one offered.
        assertEquals(1, rows.getChildCount());
        assertTrue(screenText((Activity) rows.getContext()).contains("8.5 折"));
    }
}
