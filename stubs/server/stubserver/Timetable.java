// Stands in for the station's timetable web service (WebService, an ASP.NET .asmx answering GETs with XML).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Map;

public final class Timetable implements HttpHandler {

    public static class Station {
        public String id, name;
    }

    public static class Port {
        public String id, name, code;
    }

    /** A daily bus; a flow bus (flow 1) runs from time to endTime. */
    public static class Bus {
        public String bliid, port, time, endTime, type, price, window;
        public int seats, startNo, flow;
        public List<String> stops;
    }

    // The data file timetable.json uses these field names.
    public List<Station> stations;
    public List<Port> ports;
    public List<String> often;
    public List<Bus> buses;

    void load() throws IOException {
        Timetable data = StubServers.GSON.fromJson(StubServers.read("timetable.json"), Timetable.class);
        stations = data.stations;
        ports = data.ports;
        often = data.often;
        buses = data.buses;
    }

    public Bus bus(String bliid) {
        for (Bus b : buses) {
            if (b.bliid.equals(bliid)) {
                return b;
            }
        }
        return null;
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestURI().getPath().substring("/service.asmx/".length());
        Map<String, String> p = StubServers.params(ex);
        StringBuilder xml = new StringBuilder();
        String element;
        if (method.equals("MobilGetSendStation")) {
            element = "busStationList";
            for (Station s : stations) {
                record(xml, element, "StationID", s.id, "StationName", s.name);
            }
        } else if (method.equals("MobilGetOftenPort") || method.equals("MobilGetArrivalPort")) {
            element = "portList";
            String code = p.get("portCode") == null ? "" : p.get("portCode").replace("\"", "");
            for (Port port : ports) {
                if (method.equals("MobilGetOftenPort") ? often.contains(port.id) : port.code.startsWith(code)) {
                    record(xml, element, "PortID", port.id, "PortName", port.name, "PortCode", port.code);
                }
            }
        } else if (method.equals("MobilFindArrivalBliidHaveDiscountRate")) {
            element = "MobilportBliidListHaveDiscount";
            buses(xml, p);
        } else if (method.equals("MobileGetBliidStopPort")) {
            element = "bliidPortDistance";
            Bus bus = bus(p.get("bliid"));
            for (int i = 0; bus != null && i < bus.stops.size(); i++) {
                record(xml, element, "SerialNo", i + 1, "PortName", bus.stops.get(i));
            }
        } else if (method.equals("MobilGetFlowBliidSendtime")) {
            Bus bus = bus(p.get("Bliid"));
            String text = bus == null ? "" : bus.flow == 1 ? bus.time + "-" + bus.endTime : bus.time;
            send(ex, "<string xmlns=\"http://tempuri.org/\">" + escape(text) + "</string>");
            return;
        } else {
            StubServers.send(ex, 500, "text/plain; charset=utf-8", ("Request format is unrecognized: " + method).getBytes("UTF-8"));
            return;
        }
        String root = "ArrayOf" + Character.toUpperCase(element.charAt(0)) + element.substring(1);
        send(ex, "<" + root + " xmlns=\"http://tempuri.org/\">" + xml + "</" + root + ">");
    }

    /** The buses to PortID on searchDate with the seats left; 不可售 once a bus has left by currentDate. */
    private void buses(StringBuilder xml, Map<String, String> p) {
        String date = p.get("searchDate");
        String sendStation = stations.get(0).name;
        for (Station s : stations) {
            if (s.id.equals(p.get("stationID"))) {
                sendStation = s.name;
            }
        }
        Date now = parse("yyyy-MM-dd HH:mm:ss", p.get("currentDate"), new Date());
        for (Bus b : buses) {
            if (b.port.equals(p.get("PortID"))) {
                Date last = parse("yyyy-MM-dd HH:mm", date + " " + (b.flow == 1 ? b.endTime : b.time), now);
                record(xml, "MobilportBliidListHaveDiscount", "Bliid", b.bliid, "SendStationName", sendStation,
                        "PortName", b.stops.get(b.stops.size() - 1), "BusKindName", b.type, "BliidSendTime", date + " " + b.time,
                        "BliidCheckWindowID", b.window, "PortPrice", b.price,
                        "BliidCanSellNum", b.seats - StubServers.backend().sold(b.bliid, date), "BliidIsFlow", b.flow,
                        "BliidStartNum", b.startNo, "BliidIsCanSellTicket", last.after(now) ? "可售" : "不可售");
            }
        }
    }

    private static Date parse(String pattern, String text, Date otherwise) {
        try {
            return new SimpleDateFormat(pattern).parse(text);
        } catch (ParseException | RuntimeException e) {
            return otherwise;
        }
    }

    private static void record(StringBuilder xml, String element, Object... namesAndValues) {
        xml.append('<').append(element).append('>');
        for (int i = 0; i < namesAndValues.length; i += 2) {
            xml.append('<').append(namesAndValues[i]).append('>').append(escape(String.valueOf(namesAndValues[i + 1])))
                    .append("</").append(namesAndValues[i]).append('>');
        }
        xml.append("</").append(element).append('>');
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange ex, String xml) throws IOException {
        StubServers.send(ex, 200, "text/xml; charset=utf-8", ("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n" + xml).getBytes("UTF-8"));
    }
}
