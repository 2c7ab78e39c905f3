// Stand-in for the app's backend: the HTTP server (proxy form) for api.parttime.example, api.jobs.example and sms.parttime.example.
package stub.backend;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StubServer {

    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    static final List<String> HOSTS = Arrays.asList("api.parttime.example", "api.jobs.example",
            "sms.parttime.example", "127.0.0.1", "localhost");

    private static volatile StubServer current;

    private final HttpServer server;
    private final ExecutorService executor;
    private final Map<String, Api> controllers = new HashMap<String, Api>();
    Store store;

    /** One controller of the backend: answers the method named in the URL. */
    interface Api {
        Reply call(String method, Call c);
    }

    private StubServer(int port) throws IOException {
        store = Store.load();
        controllers.put("Index", new IndexApi(this));
        controllers.put("News", new NewsApi(this));
        controllers.put("MemberLogin", new MemberLoginApi(this));
        controllers.put("MemberNews", new MemberNewsApi(this));
        controllers.put("MemberCenter", new MemberCenterApi(this));
        controllers.put("Collect", new CollectApi(this));
        controllers.put("PartTime", new PartTimeApi(this));
        controllers.put("Salary", new SalaryApi(this));
        controllers.put("Setting", new SettingApi(this));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange ex) throws IOException {
                serve(ex);
            }
        });
    }

    public static StubServer start(int port) throws IOException {
        StubServer s = new StubServer(port);
        s.server.start();
        current = s;
        return s;
    }

    public static StubServer current() {
        return current;
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Re-seeds the in-memory store from the seed file. */
    public synchronized void reset() {
        store = Store.load();
    }

    /** The last SMS code made for a phone, or null. */
    public synchronized String lastCode(String phone) {
        Store.SmsCode c = store.codes.get(phone);
        return c == null ? null : c.code;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        StubServer s = start(port);
        System.out.println("Stub backend listening on 127.0.0.1:" + s.getPort());
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(HttpExchange ex) throws IOException {
        try {
            String host = ex.getRequestURI().getHost();
            if (host == null) {
                host = ex.getRequestHeaders().getFirst("Host");
            }
            if (host != null && host.indexOf(':') > 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            String path = ex.getRequestURI().getPath();
            if (host != null && !HOSTS.contains(host)) {
                send(ex, 404, "text/plain", "unknown host".getBytes(StandardCharsets.UTF_8));
            } else if (path.startsWith("/Uploads/")) {
                serveImage(ex, path);
            } else if (path.startsWith("/index.php/Api/")) {
                Call c = parse(ex);
                String[] parts = path.substring("/index.php/Api/".length()).split("/", -1);
                Api api = parts.length == 2 ? controllers.get(parts[0]) : null;
                String json;
                synchronized (this) {
                    Reply r = api == null ? null : api.call(parts[1], c);
                    json = (r == null ? Reply.error("接口不存在") : r).json();
                }
                send(ex, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
            } else {
                send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        // one request a connection: a kept-alive connection that the server has dropped would stall the app's next request
        ex.getResponseHeaders().set("Connection", "close");
        ex.sendResponseHeaders(code, body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }

    /** Uploaded files as stored; /Uploads/gen/rrggbb[-WxH].png as a generated solid-colour PNG. */
    private void serveImage(HttpExchange ex, String path) throws IOException {
        Store.Upload up;
        synchronized (this) {
            up = store.uploads.get(path);
        }
        if (up != null) {
            send(ex, 200, up.type, up.data);
            return;
        }
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/Uploads/gen/") && name.matches("[0-9a-fA-F]{6}(-\\d{1,4}x\\d{1,4})?\\.png")) {
            int w = 160, h = 160;
            if (name.indexOf('-') > 0) {
                String[] wh = name.substring(7, name.length() - 4).split("x");
                w = Integer.parseInt(wh[0]);
                h = Integer.parseInt(wh[1]);
            }
            BufferedImage img = new BufferedImage(Math.max(w, 1), Math.max(h, 1), BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(Integer.parseInt(name.substring(0, 6), 16)));
            g.fillRect(0, 0, img.getWidth(), img.getHeight());
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            send(ex, 200, "image/png", out.toByteArray());
            return;
        }
        send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- parameters

    private static Call parse(HttpExchange ex) throws IOException {
        Call c = new Call();
        String q = ex.getRequestURI().getRawQuery();
        if (q != null) {
            parseForm(q, c.params);
        }
        byte[] body = readAll(ex.getRequestBody());
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (body.length > 0) {
            if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
                parseMultipart(body, type, c);
            } else {
                parseForm(new String(body, StandardCharsets.UTF_8), c.params);
            }
        }
        return c;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static void parseForm(String s, Map<String, String> into) throws IOException {
        for (String pair : s.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String k = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String v = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            into.put(k, v);
        }
    }

    /** multipart/form-data: text parts become parameters, parts with a file name become files. */
    private static void parseMultipart(byte[] body, String type, Call c) {
        String boundary = null;
        for (String p : type.split(";")) {
            p = p.trim();
            if (p.startsWith("boundary=")) {
                boundary = p.substring(9).replace("\"", "");
            }
        }
        if (boundary == null) {
            return;
        }
        byte[] delim = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delim, 0);
        while (pos >= 0) {
            int start = pos + delim.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                break;
            }
            start += 2; // CRLF after the boundary
            int next = indexOf(body, delim, start);
            if (next < 0) {
                break;
            }
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
            if (headEnd < 0 || headEnd > next) {
                break;
            }
            String head = new String(body, start, headEnd - start, StandardCharsets.UTF_8);
            int dataStart = headEnd + 4;
            int dataEnd = Math.max(dataStart, next - 2); // CRLF before the next boundary
            byte[] data = Arrays.copyOfRange(body, dataStart, dataEnd);
            String name = headerParam(head, "name");
            String filename = headerParam(head, "filename");
            if (name != null) {
                if (filename != null) {
                    String ctype = "application/octet-stream";
                    for (String line : head.split("\r\n")) {
                        if (line.toLowerCase().startsWith("content-type:")) {
                            ctype = line.substring(13).trim();
                        }
                    }
                    c.files.put(name, new Store.Upload(filename, ctype, data));
                } else {
                    c.params.put(name, new String(data, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static String headerParam(String head, String key) {
        Matcher m = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(head);
        return m.find() ? m.group(1) : null;
    }

    private static int indexOf(byte[] hay, byte[] needle, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= hay.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (hay[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- request and reply

    /** What the app sent: parameters (query and body) and uploaded files. */
    static class Call {
        final Map<String, String> params = new HashMap<String, String>();
        final Map<String, Store.Upload> files = new HashMap<String, Store.Upload>();

        /** A parameter; missing, bare, empty and the text "null" all read as "". */
        String p(String name) {
            String v = params.get(name);
            if (v == null || v.equals("null")) {
                return "";
            }
            return v.trim();
        }
    }

    /** The envelope of every reply: flag, message, data. */
    static class Reply {
        final String flag;
        final String message;
        final Object data;
        /** Fields beside flag, message and data at the top level (PartTime/jobInfo's status). */
        Map<String, Object> extra;

        Reply(String flag, String message, Object data) {
            this.flag = flag;
            this.message = message;
            this.data = data;
        }

        static Reply ok(String message, Object data) {
            return new Reply("success", message, data);
        }

        static Reply error(String message) {
            return new Reply("error", message, "");
        }

        static Reply error(String message, Object data) {
            return new Reply("error", message, data);
        }

        /** A list reply: an empty list is an error, as the list screens expect. */
        static Reply list(List<?> rows, String empty) {
            return rows.isEmpty() ? error(empty) : ok("获取成功", rows);
        }

        String json() {
            Map<String, Object> m = new LinkedHashMap<String, Object>();
            m.put("flag", flag);
            m.put("message", message);
            m.put("data", data);
            if (extra != null) {
                m.putAll(extra);
            }
            return GSON.toJson(m);
        }
    }

    /** An ordered map from alternating keys and values. */
    static Map<String, Object> row(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<String, Object>();
        for (int i = 0; i + 1 < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }
}
