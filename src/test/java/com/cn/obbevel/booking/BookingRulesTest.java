package com.cn.obbevel.booking;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;
import com.cn.obbevel.city.PinyinComparator;
import com.cn.obbevel.model.Station;
import com.cn.obbevel.stationList.StationListActivity;
import com.cn.obbevel.util.DateUtil;

import org.junit.Test;
import com.cn.obbevel.busInfo.BusInfoListActivity;
import java.text.SimpleDateFormat;
import java.util.Date;
import stubserver.StubServers;
import stubserver.Timetable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;

/** The rules the booking jobs rest on. */
public class BookingRulesTest extends AppTestBase {

    @Test
    public void searchThatMatchesNothingEmptiesTheStationList() {
        StationListActivity list = start(StationListActivity.class, new Intent());
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        SearchView search = (SearchView) list.findViewById(R.id.searchView);
        idleUntil(UnlinkedScreensTest.adapterHas(rows, 20));
        search.setQuery("州", false);
        idleUntil(UnlinkedScreensTest.adapterHas(rows, 2));
        search.setQuery("上海", false);
        idleUntil(UnlinkedScreensTest.adapterHas(rows, 0));
        assertEquals(0, rows.getChildCount());
        search.setQuery("", false);
        idleUntil(UnlinkedScreensTest.adapterHas(rows, 20));
    }

    @Test
    public void busListKeepsOnlySellableBusesAndMarksFlowBuses() {
        Timetable timetable = StubServers.timetable();
        timetable.bus("QD0700").time = "00:00";
        timetable.bus("QD1530").time = "23:59";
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
        assertEquals("[23:59, 大型高二, ￥118, 汽车总站,  → , 青岛, 车次QD1530, 有票, 流水车, 中型高一, ￥29, 汽车总站,  → , 泰安, 车次TA0000, 无票]",
                texts(buses.findViewById(R.id.recyclerView)).toString());
    }

    @Test
    public void pinyinComparatorPutsAtFirstAndHashLast() {
        List<Station> stations = new ArrayList<>();
        for (String code : new String[]{"#", "ZB", "@", "BZ", "BJ", "#"}) {
            Station s = new Station();
            s.setStationCode(code);
            stations.add(s);
        }
        Collections.sort(stations, new PinyinComparator());
        List<String> codes = new ArrayList<>();
        for (Station s : stations) {
            codes.add(s.getStationCode());
        }
        assertEquals("[@, BJ, BZ, ZB, #, #]", codes.toString());
    }

    @Test
    public void dayBeforeAndAfterCrossMonthsYearsAndLeapDays() {
        assertEquals("2024-02-29", DateUtil.getSpecifiedDayBefore("2024-03-01"));
        assertEquals("2023-02-28", DateUtil.getSpecifiedDayBefore("2023-03-01"));
        assertEquals("2023-12-31", DateUtil.getSpecifiedDayBefore("2024-01-01"));
        assertEquals("2024-01-01", DateUtil.getSpecifiedDayAfter("2023-12-31"));
        assertEquals("2024-02-29", DateUtil.getSpecifiedDayAfter("2024-02-28"));
    }
}
