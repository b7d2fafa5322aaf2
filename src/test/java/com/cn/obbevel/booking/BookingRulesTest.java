/*
 * Checks the rules behind booking through the running screens and through helpers. The StubServers
 * timetable or backend is edited first, then a screen is started with the extras it reads. The
 * test idles until loading ends and compares the rendered row texts, or the orders the backend
 * recorded, with expected strings. The last two tests call PinyinComparator and DateUtil directly,
 * with no screen.
 */
package com.cn.obbevel.booking;

import android.content.Intent;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.R;
import com.cn.obbevel.city.PinyinComparator;
import com.cn.obbevel.model.Station;
import com.cn.obbevel.util.DateUtil;

import org.junit.Test;
import android.app.Activity;
import com.cn.obbevel.model.BusInfo;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.order.ConfirmOrderActivity;
import stubserver.Backend;
import com.cn.obbevel.busInfo.BusInfoListActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import stubserver.StubServers;
import stubserver.Timetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The rules the booking jobs rest on. */
public class BookingRulesTest extends AppTestBase {

    @Test
    public void busListKeepsOnlySellableBusesAndMarksFlowBuses() {
        Timetable timetable = StubServers.timetable();
        // Today's buses at the first and last minute of the day: the expected list keeps only the
        // 23:59 one.
        timetable.bus("QD0700").time = "00:00";
        timetable.bus("QD1530").time = "23:59";
        // DZ0000 and TA0000 get port "7", the id of the station started with. By the expected
        // list, DZ0000, whose end time is 00:01, is dropped. TA0000, open all day with no seats,
        // is listed as a flow bus marked 无票.
        timetable.bus("DZ0000").port = "7";
        timetable.bus("DZ0000").endTime = "00:01";
        timetable.bus("TA0000").port = "7";
        timetable.bus("TA0000").time = "00:00";
        timetable.bus("TA0000").endTime = "23:59";
        timetable.bus("TA0000").seats = 0;
        Station qingdao = new Station();
        qingdao.setStationID("7");
        BusInfoListActivity buses = start(BusInfoListActivity.class, new Intent()
                .putExtra("station", qingdao).putExtra("date", new SimpleDateFormat("yyyy-MM-dd").format(new Date())));
        idleUntil(BookingJobsTest.hudGone());
        // Each row gives its texts in order: the time or the flow mark, the coach type, the price,
        // the start station, the arrow, the destination, the bus number and the ticket state.
        assertEquals("[23:59, 大型高二, ￥118, 汽车总站,  → , 青岛, 车次QD1530, 有票, 流水车, 中型高一, ￥29, 汽车总站,  → , 泰安, 车次TA0000, 无票]",
                texts(buses.findViewById(R.id.recyclerView)).toString());
    }

    @Test
    public void orderSendsOnePassengerPerCommaJoinedPlaceAndKeepsCouponsOnRepick() {
        loggedIn();
        // day is tomorrow in yyyy-MM-dd, used both in the send time and in the outtingDate extra.
        String day = DateUtil.getSpecifiedDayAfter(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        BusInfo bus = new BusInfo();
        bus.setBusNo("QD1530");
        bus.setSendTime(day + " 15:30");
        bus.setTicketPrice("118");
        bus.setStartSeatNo("1");
        bus.setLeftTickets(45);
        Station qingdao = new Station();
        qingdao.setStationID("7");
        qingdao.setStationName("青岛");
        bus.setToStation(qingdao);
        ConfirmOrderActivity confirm = start(ConfirmOrderActivity.class,
                new Intent().putExtra("busInfo", bus).putExtra("outtingDate", day));
        confirm.findViewById(R.id.add_passenger).performClick();
        Intent request = shadowOf(confirm).getNextStartedActivity();
        // Each entry joins an id, a name, an id number and a ticket type with commas; the third
        // passenger is the only one of type 1.
        String[] passengers = {"9001,张三,370102199001011234,0", "9002,王五,370102198001011234,0", "9003,李四,370102201501011234,1"};
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, BookingJobsTest.picked(passengers));
        // Passenger 1 takes coupon 1 of the three, the 8.0 one. Passenger 0 is then offered only
        // the other two and takes the first, 9.0.
        BookingJobsTest.chooseCoupon(confirm, 1, 1);
        // a coupon that another passenger holds is not offered again
        assertEquals("[9.0 折, 8.5 折]", BookingJobsTest.chooseCoupon(confirm, 0, 0).toString());
        // Picking the same three passengers again, now with insurance for the third, must leave
        // the chosen coupons in place.
        Intent again = BookingJobsTest.picked(passengers);
        ((Contacter) ((List) again.getSerializableExtra("contacter")).get(2)).setPayInsurance(true);
        confirm.findViewById(R.id.add_passenger).performClick();
        shadowOf(confirm).receiveResult(shadowOf(confirm).getNextStartedActivity(), Activity.RESULT_OK, again);
        confirm.findViewById(R.id.btn_sure_order).performClick();
        idleUntil(BookingJobsTest.hudGone());

        Backend backend = StubServers.backend();
        List<String> tickets = new ArrayList<>();
        for (Backend.Ticket t : backend.orders.get(0).tickets) {
            tickets.add(t.name + " " + t.idNum + " " + t.type + " " + t.price + " " + t.insurancePrice);
        }
        // Worked prices from the 118 fare: 118 × 0.9 = 106.20 and 118 × 0.8 = 94.40. The type-1
        // passenger has no coupon, so pays 118.00 plus the backend's insurance price at two
        // decimals.
        assertEquals("[张三 370102199001011234 0 106.20 0.00, 王五 370102198001011234 0 94.40 0.00, 李四 370102201501011234 1 118.00 "
                + backend.insurancePrice.setScale(2) + "]", tickets.toString());
    }

    @Test
    public void pinyinComparatorPutsAtFirstAndHashLast() {
        List<Station> stations = new ArrayList<>();
        for (String code : new String[]{"#", "ZB", "@", "BZ", "BJ", "#"}) {
            Station s = new Station();
            s.setStationCode(code);
            stations.add(s);
        }
        // '@' sorts first and '#' last, although '#' comes before '@' in ASCII; the duplicate '#'
        // codes stay together at the end.
        Collections.sort(stations, new PinyinComparator());
        List<String> codes = new ArrayList<>();
        for (Station s : stations) {
            codes.add(s.getStationCode());
        }
        assertEquals("[@, BJ, BZ, ZB, #, #]", codes.toString());
    }

    @Test
    public void dayBeforeAndAfterCrossMonthsYearsAndLeapDays() {
        // 2024 is a leap year and 2023 is not, so the day before March 1 is the 29th in one and
        // the 28th in the other; the other cases cross a year end in both directions.
        assertEquals("2024-02-29", DateUtil.getSpecifiedDayBefore("2024-03-01"));
        assertEquals("2023-02-28", DateUtil.getSpecifiedDayBefore("2023-03-01"));
        assertEquals("2023-12-31", DateUtil.getSpecifiedDayBefore("2024-01-01"));
        assertEquals("2024-01-01", DateUtil.getSpecifiedDayAfter("2023-12-31"));
        assertEquals("2024-02-29", DateUtil.getSpecifiedDayAfter("2024-02-28"));
    }
}
