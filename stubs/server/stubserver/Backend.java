// Stands in for the booking backend (HttpService): accounts, passengers, coupons, orders, payment signing, news, app version.
package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class Backend implements HttpHandler {
    /** Ticket status codes, as the app's TicketStatus reads them. */
    public static final int WAITING = 0, PAID = 1, CANCELLED = 2, REFUNDED = 3, PRINTED = 4;

    public static class User {
        public String id, telephone, password, integral = "0";
        public List<Coupon> coupons = new ArrayList<Coupon>();
        public List<Contact> contacts = new ArrayList<Contact>();
    }

    public static class Coupon {
        public String id, couponType, coupon, startDate;
        public int effectiveTime, status;
    }

    public static class Contact {
        public String id, userName, idNum;
        public int userType;
    }

    public static class Ticket {
        public String seatNo, name, idNum, couponId;
        public int type, status;
        public BigDecimal price, insurancePrice, refundFee;
    }

    public static class Order {
        public String id, bookNum, loginId, bliid, ticketDate, sendDatetime, arrivalAddress, bookDateTime;
        public int isFlow;
        public long deadline;
        public List<Ticket> tickets = new ArrayList<Ticket>();

        /** 0 while a ticket waits to be paid, else 1. */
        public int status() {
            for (Ticket t : tickets) {
                if (t.status == WAITING) {
                    return 0;
                }
            }
            return 1;
        }

        public BigDecimal amount() {
            BigDecimal sum = BigDecimal.ZERO;
            for (Ticket t : tickets) {
                sum = sum.add(t.price).add(t.insurancePrice);
            }
            return sum;
        }
    }

    // Settings and first users; the data file backend.json uses these field names.
    public int payMinutes, newestVersion;
    public BigDecimal insurancePrice, refundRate;
    public String remark, apkPath;
    public List<Coupon> newUserCoupons;
    public List<JsonObject> news;
    public List<User> users = new ArrayList<User>();
    public List<Order> orders = new ArrayList<Order>();
    private int mSeq;

    synchronized void load() throws IOException {
        Backend data = StubServers.GSON.fromJson(StubServers.read("backend.json"), Backend.class);
        payMinutes = data.payMinutes;
        newestVersion = data.newestVersion;
        insurancePrice = data.insurancePrice;
        refundRate = data.refundRate;
        remark = data.remark;
        apkPath = data.apkPath;
        newUserCoupons = data.newUserCoupons;
        news = data.news;
        mSeq = 1000;
        orders = new ArrayList<Order>();
        users = new ArrayList<User>();
        for (User user : data.users) {
            addUser(user);
            for (Contact c : user.contacts) {
                c.id = next();
            }
        }
    }

    public synchronized User findUser(String telephone) {
        for (User u : users) {
            if (u.telephone.equals(telephone)) {
                return u;
            }
        }
        return null;
    }

    public synchronized Order findOrder(String orderNo) {
        for (Order o : orders) {
            if (o.bookNum.equals(orderNo) || o.id.equals(orderNo)) {
                return o;
            }
        }
        return null;
    }

    /** Sets every ticket of the order to paid. */
    public synchronized void markPaid(String orderNo) {
        for (Ticket t : findOrder(orderNo).tickets) {
            t.status = PAID;
        }
    }

    /** Seats of that bus on that day held by unpaid, paid or printed tickets. */
    public synchronized int sold(String bliid, String date) {
        return seatsTaken(bliid, date).size();
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath().substring("/sdbusstation/".length()).replaceAll("/+", "/").replaceAll("^/", "");
        if (!path.endsWith(".action")) {
            StubServers.sendFile(ex, path);
            return;
        }
        Object answer;
        try {
            answer = answer(path.substring(0, path.length() - ".action".length()), StubServers.params(ex));
        } catch (RuntimeException e) {
            StubServers.send(ex, 500, "text/plain; charset=utf-8", String.valueOf(e).getBytes("UTF-8"));
            return;
        }
        if (answer == null) {
            StubServers.send(ex, 404, "text/plain; charset=utf-8", ("no such action: " + path).getBytes("UTF-8"));
        } else {
            StubServers.send(ex, 200, "application/json; charset=utf-8", StubServers.GSON.toJson(answer).getBytes("UTF-8"));
        }
    }

    /** The answer of one action ("loginAndroid/getLogin" ...) to the given form fields, or null for an unknown action. */
    public synchronized Map<String, Object> answer(String action, Map<String, String> p) {
        expire();
        String tel = p.get("entry.telephone") != null ? p.get("entry.telephone") : p.get("searchParam.telephone");
        User user = findUser(tel);
        switch (action) {
            case "loginAndroid/checkUser":
                return user == null ? result(true, "该手机号还未注册", null) : fail("该手机号已注册");
            case "loginAndroid/addTelephoneUser":
                if (user != null) {
                    return fail("该手机号已注册");
                }
                user = new User();
                user.telephone = tel;
                user.password = p.get("entry.password");
                addUser(user);
                return result(true, "注册成功", userInfo(user));
            case "loginAndroid/getLogin":
                if (user == null) {
                    return fail("该手机号还未注册");
                }
                return user.password.equals(p.get("searchParam.password")) ? result(true, "登录成功", userInfo(user)) : fail("密码错误");
            case "loginAndroid/resetPassword":
                if (user == null) {
                    return fail("该手机号还未注册");
                }
                user.password = p.get("searchParam.password");
                return result(true, "密码已重置", null);
            case "loginAndroid/modifyPwd":
                if (user == null || !user.password.equals(p.get("searchParam.oldPwd"))) {
                    return fail("原密码错误");
                }
                user.password = p.get("searchParam.newPwd");
                return result(true, "密码已修改", null);
            case "loginAndroid/modifyTelephone":
                user = findUser(p.get("searchParam.oldTelephone"));
                if (user == null || findUser(p.get("searchParam.newTelephone")) != null) {
                    return fail(user == null ? "该手机号还未注册" : "该手机号已注册");
                }
                user.telephone = p.get("searchParam.newTelephone");
                return result(true, "手机号已修改", null);
            case "loginAndroid/gainIntegral":
                user = userById(p.get("entry.id"));
                return user == null ? fail("用户不存在") : result(true, "", map("integral", user.integral));
            case "loginAndroid/gainCoupons":
                user = userById(p.get("entry.id"));
                if (user == null) {
                    return fail("用户不存在");
                }
                List<Object> coupons = new ArrayList<Object>();
                for (Coupon c : user.coupons) {
                    coupons.add(map("id", c.id, "loginId", user.id, "couponType", c.couponType, "coupon", c.coupon,
                            "startDate", c.startDate, "effectiveTime", c.effectiveTime, "status", c.status,
                            "isOutTime", outOfTime(c) ? 1 : 0, "dbid", Integer.parseInt(c.id)));
                }
                return map("head", head(true, ""), "data", coupons);
            case "loginAndroid/updateNewVersion":
                if (newestVersion <= number(p.get("searchParam.versionNum"))) {
                    return fail("已是最新版本");
                }
                return result(true, "", map("remark", remark, "APKPath", apkPath));
            case "useContactAndroid/list":
                user = userById(p.get("searchParam.loginId"));
                if (user == null) {
                    return result(false, "请先登录", map()); // a body without data
                }
                List<Object> contacts = new ArrayList<Object>();
                for (Contact c : user.contacts) {
                    contacts.add(map("id", c.id, "loginId", user.id, "userName", c.userName, "idNum", c.idNum, "userType", c.userType));
                }
                return result(true, "", map("data", contacts, "total", contacts.size()));
            case "useContactAndroid/addUseContact":
                user = userById(p.get("entry.loginId"));
                if (user == null) {
                    return fail("请先登录");
                }
                Contact contact = new Contact();
                contact.id = next();
                contact.userName = p.get("entry.userName");
                contact.idNum = p.get("entry.idNum");
                contact.userType = number(p.get("entry.userType"));
                user.contacts.add(contact);
                return result(true, "添加成功", null);
            case "useContactAndroid/modify":
                contact = findContact(p.get("entry.id"));
                if (contact == null) {
                    return fail("联系人不存在");
                }
                contact.userName = p.get("entry.userName");
                contact.idNum = p.get("entry.idNum");
                if (p.get("entry.userType") != null && p.get("entry.userType").length() > 0) {
                    contact.userType = number(p.get("entry.userType"));
                }
                return result(true, "修改成功", null);
            case "useContactAndroid/remove":
                for (String id : p.get("idStr").split(",")) {
                    for (User u : users) {
                        u.contacts.remove(findContact(id));
                    }
                }
                return result(true, "删除成功", null);
            case "bookTicketAndroid/addBookTicket":
                return book(p);
            case "bookTicketAndroid/list":
                return list(p);
            case "bookTicketAndroid/gainBookDetail":
                Order order = findOrder(p.get("searchParam.bookID"));
                if (order == null) {
                    return fail("订单不存在");
                }
                List<Object> tickets = new ArrayList<Object>();
                for (Ticket t : order.tickets) {
                    tickets.add(orderRow(order, "seatNum", t.seatNo, "status", t.status,
                            "customName", t.name, "customIDCardNo", t.idNum, "customType", t.type,
                            "buyprice", t.price.toPlainString(), "InsurancePrice", t.insurancePrice.toPlainString(),
                            "refundTicketFee", t.refundFee.toPlainString()));
                }
                return map("head", head(true, ""), "data", tickets);
            case "bookTicketAndroid/cancelTicket":
                order = findOrder(p.get("searchParam.bookOrderNo"));
                if (order == null) {
                    return fail("订单不存在");
                }
                List<String> flags = new ArrayList<String>();
                for (String seat : p.get("searchParam.ticketSeatNo").split(",")) {
                    Ticket t = ticket(order, seat);
                    flags.add(String.valueOf(t != null && t.status == WAITING));
                    if (t != null && t.status == WAITING) {
                        t.status = CANCELLED;
                    }
                }
                return result(true, "", map("flags", flags));
            case "bookTicketAndroid/refundTicket":
                order = findOrder(p.get("searchParam.rBookID"));
                String[] seats = p.get("searchParam.rSeatNo").split(",");
                for (String seat : seats) {
                    Ticket t = order == null ? null : ticket(order, seat);
                    if (t == null || t.status != PAID) {
                        return fail("只能退已支付的车票");
                    }
                }
                for (String seat : seats) {
                    ticket(order, seat).status = REFUNDED;
                }
                return result(true, "退票成功", null);
            case "alipayAndroidAction/encryptAndSign":
                order = findOrder(p.get("searchParam.bookNum"));
                if (order == null || order.status() != 0) {
                    return fail("订单已失效");
                }
                String amount = order.amount().toPlainString();
                String subject = URLEncoder.encode("汽车票-" + order.arrivalAddress, StandardCharsets.UTF_8);
                return result(true, "", "out_trade_no=" + order.bookNum + "&total_amount=" + amount + "&subject=" + subject
                        + "&sign=" + Integer.toHexString((order.bookNum + amount).hashCode()));
            case "homeCarouselAndroid/list":
                int rows = p.get("rows") == null ? news.size() : Math.min(number(p.get("rows")), news.size());
                return result(true, "", map("data", news.subList(0, rows), "total", news.size()));
            default:
                return null;
        }
    }

    /** One ticket per passenger of the comma-joined fields, seats from the bus's first seat number on. */
    private Map<String, Object> book(Map<String, String> p) {
        User user = userById(p.get("entry.loginId"));
        Timetable.Bus bus = StubServers.timetable().bus(p.get("entry.bliid"));
        if (user == null || bus == null) {
            return fail(user == null ? "请先登录" : "班次不存在");
        }
        String date = p.get("entry.ticketDate");
        String[] names = p.get("entry.customName").split(",");
        Set<String> taken = seatsTaken(bus.bliid, date);
        if (bus.seats - taken.size() < names.length) {
            return fail("余票不足");
        }
        Order order = new Order();
        List<Coupon> used = new ArrayList<Coupon>();
        int seat = bus.startNo;
        for (int i = 0; i < names.length; i++) {
            Ticket t = new Ticket();
            t.name = names[i];
            t.idNum = item(p, "entry.customIDCardNo", i);
            t.type = number(item(p, "entry.customType", i));
            t.price = new BigDecimal(bus.price);
            t.couponId = item(p, "entry.couponId", i);
            if (!t.couponId.equals("1") && t.couponId.length() > 0) { // "1": no coupon
                Coupon c = null;
                for (Coupon each : user.coupons) {
                    if (each.id.equals(t.couponId)) {
                        c = each;
                    }
                }
                if (c == null || c.status != 0 || outOfTime(c) || used.contains(c)) {
                    return fail("优惠券不可用");
                }
                used.add(c);
                t.price = t.price.multiply(new BigDecimal(c.coupon));
            }
            t.price = t.price.setScale(2, RoundingMode.HALF_UP);
            // the app sends "0" for a passenger who buys insurance
            t.insurancePrice = (item(p, "entry.insurance", i).equals("0") ? insurancePrice : BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP);
            t.refundFee = t.price.multiply(refundRate).setScale(2, RoundingMode.HALF_UP);
            while (taken.contains(String.valueOf(seat))) {
                seat++;
            }
            t.seatNo = String.valueOf(seat++);
            t.status = WAITING;
            order.tickets.add(t);
        }
        for (Coupon c : used) {
            c.status = 1;
        }
        long now = System.currentTimeMillis();
        order.id = next();
        order.bookNum = format("yyyyMMdd", now) + order.id;
        order.loginId = user.id;
        order.bliid = bus.bliid;
        order.ticketDate = date;
        order.sendDatetime = p.get("entry.bliidSendDatetime");
        order.arrivalAddress = p.get("entry.arrivalAddress");
        order.isFlow = bus.flow;
        order.bookDateTime = format("yyyy-MM-dd HH:mm:ss", now);
        order.deadline = now + payMinutes * 60000L;
        orders.add(order);
        return result(true, "下单成功", map("bookNum", order.bookNum, "bookId", order.id));
    }

    /** A user's orders of one status (0 unpaid, 1 finished), newest first, on one departure day when given. */
    private Map<String, Object> list(Map<String, String> p) {
        String date = p.get("searchParam.ticketDate");
        List<Object> rows = new ArrayList<Object>();
        for (int i = orders.size() - 1; i >= 0; i--) {
            Order o = orders.get(i);
            if (o.loginId.equals(p.get("searchParam.loginId")) && o.status() == number(p.get("searchParam.status"))
                    && (date == null || date.length() == 0 || date.equals(o.ticketDate))) {
                rows.add(orderRow(o, "id", o.id, "ticketDate", o.ticketDate, "ticketNum", o.tickets.size(),
                        "status", o.status(), "amount", o.amount()));
            }
        }
        int rowCount = p.get("rows") == null ? rows.size() : number(p.get("rows"));
        int from = Math.min(rows.size(), (Math.max(number(p.get("page")), 1) - 1) * rowCount);
        return result(true, "", map("data", rows.subList(from, Math.min(rows.size(), from + rowCount)), "total", rows.size()));
    }

    /** An unpaid order past its deadline counts as cancelled. */
    private void expire() {
        long now = System.currentTimeMillis();
        for (Order o : orders) {
            for (Ticket t : o.tickets) {
                if (t.status == WAITING && o.deadline < now) {
                    t.status = CANCELLED;
                }
            }
        }
    }

    private Set<String> seatsTaken(String bliid, String date) {
        expire();
        Set<String> seats = new HashSet<String>();
        for (Order o : orders) {
            for (Ticket t : o.tickets) {
                if (o.bliid.equals(bliid) && o.ticketDate.equals(date) && (t.status == WAITING || t.status == PAID || t.status == PRINTED)) {
                    seats.add(t.seatNo);
                }
            }
        }
        return seats;
    }

    /** Gives the user an id and the new user's coupons, starting today. */
    private void addUser(User user) {
        user.id = next();
        for (Coupon template : newUserCoupons) {
            Coupon c = new Coupon();
            c.id = next();
            c.couponType = template.couponType;
            c.coupon = template.coupon;
            c.effectiveTime = template.effectiveTime;
            c.startDate = format("yyyy-MM-dd", System.currentTimeMillis());
            user.coupons.add(c);
        }
        users.add(user);
    }

    private boolean outOfTime(Coupon c) {
        try {
            Calendar end = Calendar.getInstance();
            end.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(c.startDate));
            end.add(Calendar.DATE, c.effectiveTime);
            return end.getTimeInMillis() < System.currentTimeMillis();
        } catch (java.text.ParseException e) {
            return true;
        }
    }

    private User userById(String id) {
        for (User u : users) {
            if (u.id.equals(id)) {
                return u;
            }
        }
        return null;
    }

    private Contact findContact(String id) {
        for (User u : users) {
            for (Contact c : u.contacts) {
                if (c.id.equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    private static Ticket ticket(Order order, String seatNo) {
        for (Ticket t : order.tickets) {
            if (t.seatNo.equals(seatNo)) {
                return t;
            }
        }
        return null;
    }

    private String next() {
        return String.valueOf(++mSeq);
    }

    private static String item(Map<String, String> p, String key, int i) {
        String[] items = p.get(key) == null ? new String[0] : p.get(key).split(",", -1);
        return i < items.length ? items[i] : "";
    }

    private static int number(String text) {
        try {
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static String format(String pattern, long millis) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    /** The order's fields that order rows and ticket rows share, then the given ones. */
    private static Map<String, Object> orderRow(Order o, Object... more) {
        Map<String, Object> row = map("bookNum", o.bookNum, "bookDateTime", o.bookDateTime, "bliid", o.bliid,
                "bliidSendDatetime", o.sendDatetime, "bliidIsFlow", o.isFlow, "arrivalAddress", o.arrivalAddress,
                "lastGetTicketDatetime", format("yyyy-MM-dd HH:mm:ss", o.deadline));
        row.putAll(map(more));
        return row;
    }

    private static Map<String, Object> userInfo(User user) {
        return map("id", user.id, "telephone", user.telephone, "integral", user.integral);
    }

    private static Map<String, Object> head(boolean success, String msg) {
        return map("success", success, "msg", msg);
    }

    private static Map<String, Object> result(boolean success, String msg, Object body) {
        return map("head", head(success, msg), "body", body);
    }

    private static Map<String, Object> fail(String msg) {
        return result(false, msg, null);
    }

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }
}
