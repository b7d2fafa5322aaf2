package com.cn.obbevel.tickets;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;
import com.cn.obbevel.model.BusInfo;
import com.cn.obbevel.model.Station;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.order.OrderDetailActivity;

import org.junit.After;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import stubserver.Backend;
import stubserver.StubServers;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the passenger, coupon and order tests; the screen is tall enough for an order's total row. */
@Config(qualifiers = "w360dp-h1200dp")
public abstract class TicketTestBase extends AppTestBase {

    static final String TODAY = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
    static final String TOMORROW = new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis() + 86400000L));

    /** Screens that open() and detail() started; an order detail's countdown runs until its screen is destroyed. */
    static final List<ActivityController<? extends Activity>> OPENED = new ArrayList<>();

    @After
    public void destroyScreens() {
        for (ActivityController<? extends Activity> screen : OPENED) {
            screen.destroy();
        }
        OPENED.clear();
    }

    static void addContact(String name, String idNum, int type) {
        Backend.Contact c = new Backend.Contact();
        c.id = c.userName = name;
        c.idNum = idNum;
        c.userType = type;
        StubServers.backend().findUser(PHONE).contacts.add(c);
    }

    /** Logs in, opens a row of the account page and returns the screen it starts. */
    static ActivityController<? extends Activity> accountRow(int row) {
        loggedIn();
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.layout_main_myself).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(row).performClick();
        return open(main);
    }

    /** Like next(), but keeps the controller so the test can bring the screen back. */
    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> open(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started", intent);
        try {
            OPENED.add(Robolectric.buildActivity((Class<? extends Activity>) Class.forName(intent.getComponent().getClassName()), intent).setup());
            return OPENED.get(OPENED.size() - 1);
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idleUntilText(Activity activity, String text) {
        idleUntil(() -> screenText(activity).contains(text));
    }

    /** Taps the view with that id in the latest popup. */
    static void popupTap(int id) {
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
    }

    /** The order confirmation as the bus list opens it for tomorrow's 07:00 bus to 青岛 (126 yuan). */
    static ConfirmOrderActivity confirmScreen() {
        return confirmScreen(false);
    }

    static ConfirmOrderActivity confirmScreen(boolean flow) {
        loggedIn();
        BusInfo bus = new BusInfo();
        bus.setFlow(flow);
        bus.setBusNo("QD0700");
        bus.setSendTime(TOMORROW + " 07:00");
        bus.setTicketPrice("126");
        bus.setStartSeatNo("1");
        Station to = new Station();
        to.setStationID("7");
        to.setStationName("青岛");
        bus.setToStation(to);
        Intent intent = new Intent(context(), ConfirmOrderActivity.class);
        intent.putExtra("busInfo", bus);
        intent.putExtra("outtingDate", TOMORROW);
        return start(ConfirmOrderActivity.class, intent);
    }

    /** Hands the screen's result to the one that started it for a result. */
    static void returnResult(Activity from, Activity to) {
        Intent started = shadowOf(to).getNextStartedActivityForResult().intent;
        shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Ticks every contact in the passenger picker of the confirmation screen. */
    static void pickAll(Activity confirm, String lastName) {
        confirm.findViewById(R.id.add_passenger).performClick();
        Activity picker = next(confirm);
        idleUntilText(picker, lastName);
        ListView rows = (ListView) picker.findViewById(R.id.list_select_pessengers);
        for (int i = 0; i < rows.getChildCount(); i++) {
            rows.performItemClick(rows.getChildAt(i), i, i);
        }
        picker.findViewById(R.id.sure).performClick();
        returnResult(picker, confirm);
    }

    /** Books the 07:00 bus to 青岛 (126 yuan) on that day for the data file's user; returns the order number. */
    static String book(String date, String names, String cardNos, String types, String insurance) {
        Map<String, String> form = new HashMap<String, String>();
        form.put("entry.loginId", StubServers.backend().findUser(PHONE).id);
        form.put("entry.bliid", "QD0700");
        form.put("entry.ticketDate", date);
        form.put("entry.bliidSendDatetime", date + " 07:00");
        form.put("entry.arrivalAddress", "青岛");
        form.put("entry.customName", names);
        form.put("entry.customIDCardNo", cardNos);
        form.put("entry.customType", types);
        form.put("entry.insurance", insurance);
        Map<String, Object> answer = StubServers.backend().answer("bookTicketAndroid/addBookTicket", form);
        return (String) ((Map<?, ?>) answer.get("body")).get("bookNum");
    }

    /** Two tickets for tomorrow: 张三 (adult, insured) and 李四 (child). */
    static String twoTickets() {
        return book(TOMORROW, "张三,李四", "370102199001011231,110105201006150020", "0,1", "0,1");
    }

    /** The order detail as a new order (status 0) or the finished list (status 1) opens it. */
    static OrderDetailActivity detail(String orderNo, int status) {
        Intent intent = new Intent(context(), OrderDetailActivity.class);
        intent.putExtra("orderNo", orderNo);
        intent.putExtra("sendDate", TOMORROW);
        intent.putExtra("orderStatus", status);
        OPENED.add(Robolectric.buildActivity(OrderDetailActivity.class, intent).setup());
        OrderDetailActivity detail = (OrderDetailActivity) OPENED.get(OPENED.size() - 1).get();
        idleUntilText(detail, "总计");
        return detail;
    }
}
