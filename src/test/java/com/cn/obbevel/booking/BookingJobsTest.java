/*
 * Robolectric tests that walk the booking jobs from the home screen: the news banner and tabs,
 * picking a destination from the grouped station list, picking dates on the calendar, listing
 * buses day by day, the popup of stops, choosing a bus, and confirming an order with passengers
 * and a coupon. Activity results are passed back by hand: a caller's intent is taken with
 * peekNextStartedActivity before next opens the child, and the child's result code and intent are
 * fed to receiveResult. StubServers' timetable and backend are changed between steps to alter the
 * next answer. The helpers at the end build on each other: tomorrowsBuses calls chooseDestination
 * and waits with hudGone, and touch calls touchDown.
 */
package com.cn.obbevel.booking;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.cn.obbevel.AppTestBase;
import com.cn.obbevel.MainActivity;
import com.cn.obbevel.R;
import com.cn.obbevel.base.BaseActivity;
import com.cn.obbevel.busInfo.BusInfoListActivity;
import com.cn.obbevel.contacter.PassengerListActivity;
import com.cn.obbevel.customView.IndexSideBar;
import com.cn.obbevel.home.NewsDetailActivity;
import com.cn.obbevel.model.Contacter;
import com.cn.obbevel.order.ConfirmOrderActivity;
import com.cn.obbevel.order.OrderDetailActivity;
import com.cn.obbevel.registerAndLogin.LoginActivity;
import com.cn.obbevel.stationList.StationListActivity;
import com.cn.obbevel.util.DateUtil;
import com.cn.obbevel.view.ImageCycleView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.othershe.calendarview.weiget.CalendarView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Backend;
import stubserver.StubServers;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The booking jobs, each run from the screen a user starts it on. */
public class BookingJobsTest extends AppTestBase {

    @Test
    public void homeShowsNewsBannerAndSwitchesTabs() {
        // Empties the image memory cache so that the count of two keys below counts only this
        // screen's banner pictures. The guard skips this before the loader is initialised.
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().clearMemoryCache();
        }
        final MainActivity main = start(MainActivity.class, null);
        ImageCycleView banner = (ImageCycleView) main.findViewById(R.id.index_lunbo);
        // The banner's first child is taken to be its ViewPager.
        final ViewPager pager = (ViewPager) banner.getChildAt(0);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until exactly two images are cached, which means both banner pages have
                // loaded.
                return ImageLoader.getInstance().getMemoryCache().keys().size() == 2;
            }
        });
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().toString().contains("/sdbusstation/upload/news1.png"));
        assertTrue(screenText(main).contains("(今天)"));

        // job 2: a tap on a banner page opens that item's content
        pager.getChildAt(0).performClick();
        Activity news = next(main);
        assertTrue(news instanceof NewsDetailActivity);
        assertTrue(news.getIntent().getStringExtra("content").startsWith("春运期间"));

        main.findViewById(R.id.layout_main_myself).performClick();
        // Without a login, the "myself" tab starts LoginActivity instead of switching tabs.
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        loggedIn();
        main.findViewById(R.id.layout_main_myself).performClick();
        // Runs the posted tab switch before visibility is read. The two tabs show opposite sets of
        // btn_exit and btn_inquiry.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.findViewById(R.id.btn_exit).isShown() && !main.findViewById(R.id.btn_inquiry).isShown());
        main.findViewById(R.id.layout_main_homepage).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(!main.findViewById(R.id.btn_exit).isShown() && main.findViewById(R.id.btn_inquiry).isShown());
    }

    @Test
    public void chooseDestinationFromSortedGroupedSearchableList() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.destination).performClick();
        // Peeking leaves the intent queued, so next can still open the list, and keeps it as the
        // request for receiveResult below.
        Intent request = shadowOf(main).peekNextStartedActivity();
        final StationListActivity list = (StationListActivity) next(main);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        idleUntil(hudGone());
        // texts reads only the rows that are attached, eight here. Letter headers come before
        // their stations.
        assertEquals("[B, 北京, 滨州, D, 东营, 德州, L, 聊城]", texts(rows).toString());
        // Header rows are light grey and station rows are white.
        assertEquals(Color.LTGRAY, ((ColorDrawable) rows.getChildAt(0).getBackground()).getColor());
        assertEquals(Color.WHITE, ((ColorDrawable) rows.getChildAt(1).getBackground()).getColor());

        // the side bar's letters are the headers; touching Z scrolls to its header
        IndexSideBar bar = (IndexSideBar) list.findViewById(R.id.indexSideBar);
        assertEquals("[B, D, L, Q, T, W, Y, Z]", bar.getIndexList().toString());
        // Z is index 7. After the scroll the attached rows end at the Z header, with 青岛 just
        // before T.
        touch(bar, 7);
        assertEquals("[青岛, T, 泰安, W, 潍坊, Y, 烟台, Z]", texts(rows).toString());
        // Index 0 brings the B header back to the top row.
        touch(bar, 0);
        assertEquals("B", texts(rows.getChildAt(0)).get(0));

        SearchView search = (SearchView) list.findViewById(R.id.searchView);
        // false filters without submitting the query. The wait ends when two rows match "州".
        search.setQuery("州", false);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getAdapter().getItemCount() == 2;
            }
        });
        assertEquals("[滨州, 德州]", texts(rows).toString());
        // Picking 德州 sets the list's result, which is then handed back to the home screen.
        rows.getChildAt(1).performClick();
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        assertEquals("德州", ((EditText) main.findViewById(R.id.destination)).getText().toString());
    }

    @Test
    public void chooseDateOnTheCalendar() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.kalendar).performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        Activity calendar = next(main);
        CalendarView view = (CalendarView) calendar.findViewById(R.id.calendar);
        TextView title = (TextView) calendar.findViewById(R.id.title);
        Calendar now = Calendar.getInstance();
        // The first text inside the calendar is the shown month's title, in the form that month
        // builds.
        assertEquals(month(now, 0), texts(view).get(0));
        // Cells are found by their day-of-month tag, and today's is drawn in white.
        assertEquals(Color.WHITE, ((TextView) view.findViewWithTag(now.get(Calendar.DATE))).getCurrentTextColor());
        String[] buttons = {"下个月", "上一年", "下一年", "最早", "最晚", "上个月"};
        // Each offset counts from today, not from the previous click. The fourth is the distance
        // back to January 2018: for month index M of year Y it is 2018*12 − 12Y − M, so adding it
        // to today lands on month index 0 of 2018. 最晚 is two months ahead.
        int[] months = {1, -11, 1, 2018 * 12 - now.get(Calendar.YEAR) * 12 - now.get(Calendar.MONTH), 2, 1};
        for (int i = 0; i < buttons.length; i++) {
            click(calendar, buttons[i]);
            // The button text is the assertion message, so a failure names the button.
            assertEquals(buttons[i], month(now, months[i]), title.getText().toString());
        }
        // A blank month is refused, a day before January 2018 is out of range, and a valid date
        // jumps the view to its month.
        someday(calendar, "2019", "", "1");
        assertEquals("请完善日期！", ShadowToast.getTextOfLatestToast());
        someday(calendar, "2017", "12", "31");
        assertEquals("日期越界！", ShadowToast.getTextOfLatestToast());
        someday(calendar, "2018", "2", "3");
        assertEquals("2018年2月", texts(view).get(0));
        click(calendar, "今天");
        assertEquals(month(now, 0), texts(view).get(0));

        click(calendar, "多选");
        Activity multi = next(calendar);
        CalendarView days = (CalendarView) multi.findViewById(R.id.calendar);
        days.findViewWithTag(3).performClick();
        days.findViewWithTag(4).performClick();
        // Tapping day 3 a second time deselects it, so only day 4 stays chosen.
        days.findViewWithTag(3).performClick();
        assertEquals(now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1) + "月4日",
                ((TextView) multi.findViewById(R.id.chosen_days)).getText().toString());

        // Here the single calendar is back on the current month after 今天, so this shows next
        // month. Tapping day 5 sets the result.
        click(calendar, "下个月");
        view.findViewWithTag(5).performClick();
        shadowOf(main).receiveResult(request, shadowOf(calendar).getResultCode(), shadowOf(calendar).getResultIntent());
        // now is changed in place, so every later month(now, 0) means the chosen month.
        now.add(Calendar.MONTH, 1);
        now.set(Calendar.DATE, 5);
        assertEquals(new SimpleDateFormat("yyyy-MM-dd").format(now.getTime()),
                ((EditText) main.findViewById(R.id.kalendar)).getText().toString());
        main.findViewById(R.id.kalendar).performClick();
        view = (CalendarView) next(main).findViewById(R.id.calendar);
        // On reopening, the calendar starts on the chosen month with day 5 drawn as selected.
        assertEquals(month(now, 0), texts(view).get(0));
        assertEquals(Color.WHITE, ((TextView) view.findViewWithTag(5)).getCurrentTextColor());
    }

    /** Types the date into the dialog of the calendar's "选日期" button and confirms it. */
    static void someday(Activity calendar, String year, String month, String day) {
        click(calendar, "选日期");
        // The latest alert dialog is the one the button has just opened.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) dialog.findViewById(R.id.year)).setText(year);
        ((EditText) dialog.findViewById(R.id.month)).setText(month);
        ((EditText) dialog.findViewById(R.id.day)).setText(day);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Lets the confirm click's toast or month change land before the caller checks it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The calendar's title for the month that many months from the given one. */
    static String month(Calendar from, int months) {
        // Works on a clone so the caller's Calendar stays the same. add carries into the year, so
        // month index 11 plus 1 gives year+1 and month 1.
        Calendar c = (Calendar) from.clone();
        c.add(Calendar.MONTH, months);
        return c.get(Calendar.YEAR) + "年" + (c.get(Calendar.MONTH) + 1) + "月";
    }

    /** Clicks the view showing that text. */
    static void click(Activity activity, String text) {
        ArrayList<View> found = new ArrayList<>();
        // The match is case-insensitive containment, so the first view whose text contains the
        // string is clicked. If no view matches, the call throws.
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void queryListsSellableBusesDayByDay() {
        MainActivity main = start(MainActivity.class, null);
        main.findViewById(R.id.btn_inquiry).performClick();
        // Querying before a destination is chosen is refused with a toast.
        assertEquals("请选择目的站点", ShadowToast.getTextOfLatestToast());
        chooseDestination(main, "青岛");
        main.findViewById(R.id.btn_inquiry).performClick();
        BusInfoListActivity buses = (BusInfoListActivity) next(main);
        idleUntil(hudGone());
        buses.findViewById(R.id.btn_pre).performClick();
        // The list opens on today, so going back one day is refused.
        assertEquals("已经是今天了", ShadowToast.getTextOfLatestToast());

        // The expected date is worked out from today's yyyy-MM-dd by DateUtil, as the screen shows
        // it.
        String tomorrow = DateUtil.getSpecifiedDayAfter(new SimpleDateFormat("yyyy-MM-dd").format(new Date()));
        buses.findViewById(R.id.btn_next).performClick();
        idleUntil(hudGone());
        RecyclerView rows = (RecyclerView) buses.findViewById(R.id.recyclerView);
        assertEquals(tomorrow, ((TextView) buses.findViewById(R.id.textView_date)).getText().toString());
        assertEquals("[07:00, 大型高一, ￥126, 汽车总站,  → , 青岛, 车次QD0700, 有票, 15:30, 大型高二, ￥118, 汽车总站,  → , 青岛, 车次QD1530, 有票]",
                texts(rows).toString());

        // An empty timetable makes the next day's list show child_layout instead of the rows.
        StubServers.timetable().buses.clear();
        buses.findViewById(R.id.btn_next).performClick();
        idleUntil(hudGone());
        assertTrue(buses.findViewById(R.id.child_layout).isShown() && !rows.isShown());
    }

    @Test
    public void busStopsShowInPopup() {
        BusInfoListActivity buses = tomorrowsBuses("青岛");
        ((RecyclerView) buses.findViewById(R.id.recyclerView)).getChildAt(1).findViewById(R.id.station_point).performClick();
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
                // The popup hangs off the application. The wait needs it shown with all three
                // stops loaded.
                return popup != null && popup.isShowing() && ((ListView) popup.getContentView().findViewById(R.id.list_station_point)).getCount() == 3;
            }
        });
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView stops = (ListView) popup.getContentView().findViewById(R.id.list_station_point);
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < stops.getCount(); i++) {
            // Reads every row through the adapter's getView, so rows that are not attached as
            // views are still counted.
            shown.addAll(texts(stops.getAdapter().getView(i, null, stops)));
        }
        assertEquals("[1, 济南, 2, 潍坊, 3, 青岛]", shown.toString());
        popup.getContentView().findViewById(R.id.btn_cancel).performClick();
        assertTrue(!popup.isShowing());

        // an error status for the stops, then for the next day's list, which leaves no rows behind
        RecyclerView rows = (RecyclerView) buses.findViewById(R.id.recyclerView);
        StubServers.answerWithStatus(500);
        rows.getChildAt(0).findViewById(R.id.station_point).performClick();
        idleUntilToast("服务器异常：500");
        ShadowToast.reset();
        buses.findViewById(R.id.btn_next).performClick();
        idleUntilToast("服务器异常：500");
        // The failed reload leaves no rows from the previous day.
        assertEquals(0, rows.getChildCount());
    }

    @Test
    public void stationListShowsAnErrorStatusAndItsSideBarWaitsForLetters() {
        StubServers.answerWithStatus(500);
        StationListActivity list = start(StationListActivity.class, new Intent());
        idleUntilToast("服务器异常：500");
        // With the list failed, the side bar has no letters yet still reports a down touch as
        // handled.
        assertTrue(list.findViewById(R.id.indexSideBar).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0)));
    }

    @Test
    public void chooseBusNeedsLoginAndSeatsThenConfirmsTheFlowTrip() {
        BusInfoListActivity buses = tomorrowsBuses("德州");
        RecyclerView rows = (RecyclerView) buses.findViewById(R.id.recyclerView);
        // 德州's first row is a flow bus, and opening it without a login starts LoginActivity.
        assertEquals("流水车", texts(rows.getChildAt(0)).get(0));
        rows.getChildAt(0).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(buses).getNextStartedActivity().getComponent().getClassName());

        loggedIn();
        // Zero seats on DZ0000 show as 无票 on the day after tomorrow, and opening it only gives a
        // toast.
        StubServers.timetable().bus("DZ0000").seats = 0;
        buses.findViewById(R.id.btn_next).performClick();
        idleUntil(hudGone());
        assertTrue(texts(rows).contains("无票"));
        rows.getChildAt(0).performClick();
        assertEquals("该车次没有票了", ShadowToast.getTextOfLatestToast());

        StubServers.timetable().bus("DZ0000").seats = 35;
        // With seats restored, btn_pre returns to tomorrow before the bus is opened.
        buses.findViewById(R.id.btn_pre).performClick();
        idleUntil(hudGone());
        rows.getChildAt(0).performClick();
        Activity confirm = next(buses);
        idleUntil(hudGone());
        // Tomorrow's date is today plus 86400000 ms, the form the confirm screen prints.
        String day = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 86400000L));
        // Compares the screen text only up to the passenger section, whose content changes.
        assertEquals("[" + day + "06:00-19:00 发车, 济南, DZ0000, 德州, 始发站：, 汽车总站, 终点站：, 德州, 票价(元)：, 38, 检票口：, 1",
                screenText(confirm).substring(0, screenText(confirm).indexOf(", + 添加乘车人")));
    }

    @Test
    public void confirmOrderWithPassengersAndCoupon() {
        loggedIn();
        BusInfoListActivity buses = tomorrowsBuses("青岛");
        ((RecyclerView) buses.findViewById(R.id.recyclerView)).getChildAt(0).performClick();
        final ConfirmOrderActivity confirm = (ConfirmOrderActivity) next(buses);
        String day = new SimpleDateFormat("MM月dd日").format(new Date(System.currentTimeMillis() + 86400000L));
        assertEquals(day + " 07:00发车", texts(confirm.findViewById(R.id.date_of_departure)).get(0));
        confirm.findViewById(R.id.btn_sure_order).performClick();
        assertEquals("请先选择乘车人", ShadowToast.getTextOfLatestToast());

        confirm.findViewById(R.id.add_passenger).performClick();
        Intent request = shadowOf(confirm).getNextStartedActivity();
        assertEquals(PassengerListActivity.class.getName(), request.getComponent().getClassName());
        // The first contact reuses the id of PHONE's first stored contact. The last field is
        // userType: 0 shows as 成人 and 1 as 儿童.
        shadowOf(confirm).receiveResult(request, Activity.RESULT_OK, picked(
                StubServers.backend().findUser(PHONE).contacts.get(0).id + ",张三,370102199001011215,0",
                "9001,李四,370102201501011234,1", "9002,王五,370102198001011234,0"));
        ListView passengers = (ListView) confirm.findViewById(R.id.list_passenger);
        // Lays the screen out so the list rows exist as views. Row 2 (王五) is then deleted, and
        // layout runs again to see the change.
        layout(confirm);
        passengers.getChildAt(2).findViewById(R.id.confirmOrder_list_item_delete_imageView).performClick();
        layout(confirm);
        assertEquals("[张三(成人), 370102199001011215, 优惠券, 李四(儿童), 370102201501011234]", texts(passengers).toString());

        // Three coupons are offered and index 0, 9.0 折, is taken for the first passenger.
        assertEquals("[9.0 折, 8.0 折, 8.5 折]", chooseCoupon(confirm, 0, 0).toString());
        layout(confirm);
        assertEquals("优惠券:9.0 折", texts(passengers.getChildAt(0)).get(2));

        // One seat is too few for two passengers, so the order is refused with 余票不足.
        StubServers.timetable().bus("QD0700").seats = 1;
        confirm.findViewById(R.id.btn_sure_order).performClick();
        idleUntilToast("余票不足");
        StubServers.timetable().bus("QD0700").seats = 45;
        confirm.findViewById(R.id.btn_sure_order).performClick();
        idleUntil(hudGone());
        final Activity detail = next(confirm);
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                // The detail screen counts as loaded once its list holds three items.
                return ((RecyclerView) detail.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == 3;
            }
        });
        layout(detail);
        assertTrue(detail instanceof OrderDetailActivity && screenText(detail).contains("QD0700"));
        assertTrue(screenText(detail).contains("张三") && screenText(detail).contains("李四"));
        Backend.Ticket adult = StubServers.backend().orders.get(0).tickets.get(0);
        // The adult fare is QD0700's ¥126 at 9.0 折: 126 × 0.9 = 113.40.
        assertEquals("张三 113.40", adult.name + " " + adult.price);
    }

    /** Chooses the coupon at that index for the passenger at that row; gives the coupons listed. */
    static List<String> chooseCoupon(final ConfirmOrderActivity confirm, int row, int index) {
        ListView passengers = (ListView) confirm.findViewById(R.id.list_passenger);
        layout(confirm);
        passengers.getChildAt(row).findViewById(R.id.confirmOrder_list_item_coupon_textView).performClick();
        // Peeked, so next still opens the coupon screen, and kept as the request for
        // receiveResult.
        Intent request = shadowOf(confirm).peekNextStartedActivity();
        final BaseActivity coupons = (BaseActivity) next(confirm);
        final RecyclerView rows = (RecyclerView) coupons.findViewById(R.id.useablePrivilegeList_recyclerView);
        idleUntil(hudGone());
        layout(coupons);
        List<String> listed = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Each attached row adds its first text, the discount label.
            listed.add(texts(rows.getChildAt(i)).get(0));
        }
        rows.getChildAt(index).findViewById(R.id.privilege_recycler_item_radio_imageView).performClick();
        // The screen's menu text view confirms the choice, which sets the result handed back
        // below.
        coupons.getMenu1TextView().performClick();
        shadowOf(confirm).receiveResult(request, shadowOf(coupons).getResultCode(), shadowOf(coupons).getResultIntent());
        return listed;
    }

    /** The picker's result: the chosen contacts ("id,name,card,type"), as PassengerListActivity returns them. */
    static Intent picked(String... contacts) {
        ArrayList<Contacter> list = new ArrayList<>();
        for (String contact : contacts) {
            String[] f = contact.split(",");
            // Gson parses this lenient JSON with unquoted keys and single quotes.
            // "9001,李四,370102201501011234,1" becomes
            // {id:'9001',userName:'李四',idNum:'370102201501011234',userType:1}. A comma inside a
            // field would shift the split.
            Contacter c = new Gson().fromJson("{id:'" + f[0] + "',userName:'" + f[1] + "',idNum:'" + f[2] + "',userType:" + f[3] + "}", Contacter.class);
            // Each contact is marked as chosen, as the picker's result holds them.
            c.setChoose(true);
            list.add(c);
        }
        return new Intent().putExtra("contacter", list);
    }

    /** Lays the screen out, so that list rows exist as views. */
    static void layout(Activity activity) {
        // Lets the screen grow up to 4000 px tall, so long lists lay out rows instead of being cut
        // off by a screen-sized height.
        layout(activity, View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.AT_MOST));
    }

    static void layout(Activity activity, int heightSpec) {
        // Runs pending posts first so adapter changes are in place before measuring.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        // The width is fixed at exactly 480 px, and the root is then laid out at whatever height
        // it measured.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), heightSpec);
        root.layout(0, 0, 480, root.getMeasuredHeight());
    }

    /** The bus list for tomorrow to that destination, as the home screen's query opens it. */
    static BusInfoListActivity tomorrowsBuses(String destination) {
        // The query opens on today's list, and btn_next moves it to tomorrow. Each step waits for
        // its request to finish.
        MainActivity main = start(MainActivity.class, null);
        chooseDestination(main, destination);
        main.findViewById(R.id.btn_inquiry).performClick();
        BusInfoListActivity buses = (BusInfoListActivity) next(main);
        idleUntil(hudGone());
        buses.findViewById(R.id.btn_next).performClick();
        idleUntil(hudGone());
        return buses;
    }

    /** Picks the station of that name on the station list opened from the home screen. */
    static void chooseDestination(MainActivity main, String name) {
        main.findViewById(R.id.destination).performClick();
        Intent request = shadowOf(main).peekNextStartedActivity();
        StationListActivity list = (StationListActivity) next(main);
        final RecyclerView rows = (RecyclerView) list.findViewById(R.id.recyclerView);
        idleUntil(hudGone());
        ((SearchView) list.findViewById(R.id.searchView)).setQuery(name, false);
        // The name must narrow the list to a single row, because the wait ends only at exactly one
        // attached row.
        idleUntil(new Callable<Boolean>() {
            public Boolean call() {
                return rows.getChildCount() == 1;
            }
        });
        rows.getChildAt(0).performClick();
        shadowOf(main).receiveResult(request, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
    }

    /** True once the screen's request has been answered (the progress dialog is gone). */
    static Callable<Boolean> hudGone() {
        return new Callable<Boolean>() {
            public Boolean call() {
                Dialog hud = ShadowDialog.getLatestDialog();
                // This is also true when no dialog was ever shown, so it does not prove that a
                // request was made.
                return hud == null || !hud.isShowing();
            }
        };
    }

    /** Touches the side bar in the middle of the given letter's slot. */
    static void touch(View bar, int letter) {
        float y = touchDown(bar, letter);
        // Releases at the same point as the press, and idles so the scroll has happened before the
        // caller reads the rows.
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    static float touchDown(View bar, int letter) {
        // The height is split into one more slot than there are letters, and the touch goes to the
        // centre of the letter's slot. A 900 px bar with 8 letters and letter 7 gives 900 × 7.5 /
        // 9 = 750.
        float y = bar.getHeight() * (letter + 0.5f) / (((IndexSideBar) bar).getIndexList().size() + 1);
        bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
        return y;
    }
}
