// Stands in for the app's two servers: starts the booking backend and the timetable service on 127.0.0.1.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;

public final class StubServers {
    /** The data files; relative to the working directory (the project's root under Maven). */
    static final File DATA = new File(System.getProperty("obbevel.stub.data", "stubs/data"));
    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static Backend sBackend;
    private static Timetable sTimetable;
    private static volatile int sErrorStatus;

    private StubServers() {
    }

    /** Starts both servers once per JVM on free ports of 127.0.0.1 and sets the app's two URL properties. */
    public static synchronized void start() {
        if (sBackend != null) {
            return;
        }
        try {
            sBackend = new Backend();
            sTimetable = new Timetable();
            sBackend.load();
            sTimetable.load();
            System.setProperty("obbevel.server.url", "http://127.0.0.1:" + serve("/sdbusstation/", sBackend) + "/sdbusstation/");
            System.setProperty("obbevel.station.url", "http://127.0.0.1:" + serve("/service.asmx/", sTimetable) + "/service.asmx/");
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Restores both servers' state from the data files. */
    public static synchronized void reset() {
        start();
        sErrorStatus = 0;
        try {
            sBackend.load();
            sTimetable.load();
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    /** Until reset(), both servers answer every request with this HTTP status, as a server in trouble does. */
    public static void answerWithStatus(int status) {
        sErrorStatus = status;
    }

    public static Backend backend() {
        return sBackend;
    }

    public static Timetable timetable() {
        return sTimetable;
    }

    public static void main(String[] args) {
        start();
        System.out.println("backend:   " + System.getProperty("obbevel.server.url"));
        System.out.println("timetable: " + System.getProperty("obbevel.station.url"));
        // the servers' dispatcher threads keep the JVM running
    }

    private static int serve(String context, final com.sun.net.httpserver.HttpHandler handler) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(context, new com.sun.net.httpserver.HttpHandler() {
            @Override
            public void handle(HttpExchange ex) throws IOException {
                if (sErrorStatus != 0) {
                    send(ex, sErrorStatus, "text/plain; charset=utf-8", ("status " + sErrorStatus).getBytes("UTF-8"));
                } else {
                    handler.handle(ex);
                }
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    static String read(String name) throws IOException {
        return new String(Files.readAllBytes(new File(DATA, name).toPath()), "UTF-8");
    }

    /** The query's and the form body's parameters, decoded. */
    static Map<String, String> params(HttpExchange ex) throws IOException {
        Map<String, String> map = new HashMap<String, String>();
        addPairs(map, ex.getRequestURI().getRawQuery());
        addPairs(map, new String(ex.getRequestBody().readAllBytes(), "UTF-8"));
        return map;
    }

    private static void addPairs(Map<String, String> map, String text) throws IOException {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int i = pair.indexOf('=');
            String key = i < 0 ? pair : pair.substring(0, i);
            map.put(URLDecoder.decode(key, "UTF-8"), i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Serves a file of the data directory (news images, the app package, the insurance page). */
    static void sendFile(HttpExchange ex, String path) throws IOException {
        File file = new File(DATA, path);
        if (path.contains("..") || !file.isFile()) {
            send(ex, 404, "text/plain; charset=utf-8", ("no such file: " + path).getBytes("UTF-8"));
            return;
        }
        String type = path.endsWith(".png") ? "image/png"
                : path.endsWith(".html") ? "text/html; charset=utf-8" : "application/vnd.android.package-archive";
        send(ex, 200, type, Files.readAllBytes(file.toPath()));
    }
}
