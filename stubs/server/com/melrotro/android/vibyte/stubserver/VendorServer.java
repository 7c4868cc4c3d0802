/*
 * Stands in for the app's vendor server, which can't be had: a small working HTTP server (JDK
 * com.sun.net.httpserver only) for every /vibyte_app/ path the app calls. It keeps accounts, profiles,
 * device bindings, synced history, logs, error reports and avatars in plain files, and serves version
 * info and update files from its data folder. Requests are dispatched by URI path only, whatever the host,
 * so the app's hard-coded hosts reach it through the JVM's http.proxyHost/http.proxyPort settings.
 *
 * Start alone:
 *   javac -d out VendorServer.java
 *   java -cp out com.melrotro.android.vibyte.stubserver.VendorServer [dataDir [port]]   (./target/server-data, 8080)
 * From code: VendorServer.start(dataDir, port) (port 0 = any free port), getPort(), stop().
 *
 * Data folder:
 *   users.txt profiles.txt bindings.txt history.txt motion.txt active.txt location.txt devicelog.txt errors.txt
 *       one record a line, form-encoded (key=value&..., UTF-8 percent-encoding); profiles.txt "tester" = 0/1/2
 *   avatars/<file>                         uploaded heads, served at .../user/image_head/<file>
 *   update/<fileType>-<versionType>.properties   fileType app|dfu|touch, versionType release|beta|alpha
 *       (UTF-8; keys version, filename, uptime, extral, optional min_master_version; beta/alpha fall back to release)
 *   update/device_file/<file> (dfu zip), update/firmware_file/<file> (touch bin), update/<dir>/<file> (e.g. app_file/)
 *       .../update/device_file/ without a name serves the file named in dfu-<versionType|release>.properties
 *   help.html                              optional, replaces the built-in help page
 */
package com.melrotro.android.vibyte.stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class VendorServer implements HttpHandler {

    private static final String BASE = "/vibyte_app/", CTRL = BASE + "app/controllor/";
    private static final String LOGIN_OK = "{'status':'success','code':'0'}";
    private static final String TEXT = "text/plain; charset=utf-8";
    private static final String[] DAY = {"hid", "userId", "year", "month", "day", "step", "distance", "calories",
            "activetime", "hr288Content"};
    private static final String[] MOTION = {"pid", "userId", "year", "month", "day", "motionData"};
    private static final String[] ACTIVE = {"pid", "userId", "startYear", "startMonth", "startDay", "startHour",
            "startMinute", "startSecond", "endYear", "endMonth", "endDay", "endHour", "endMinute", "endSecond",
            "measureInterval", "step", "distance", "calories", "hrsAndSteps", "location", "version", "gpsFlag",
            "activeData", "stepLength"};
    private static final String[] LOCATION = {"userId", "year", "month", "day", "startHour", "startMinute",
            "startSecond", "endHour", "endMinute", "endSecond", "content"};
    private static final String[] DATE_KEY = {"userId", "year", "month", "day"};
    private static final String[] ACTIVE_KEY = {"userId", "startYear", "startMonth", "startDay", "startHour",
            "startMinute", "startSecond"};
    private static final String[] LOCATION_KEY = {"userId", "year", "month", "day", "startHour", "startMinute",
            "startSecond"};
    private static final String[] PROFILE = {"userId", "name", "tester", "sex", "birthday", "height", "weight",
            "headImageName", "stepLength"};
    private static final String[] PROFILE_DEFAULT = {"", "", "0", "1", "1990", "170", "60", "", "0.75"};
    private static final String HELP = "<!DOCTYPE html><html><head><meta charset=\"utf-8\">"
            + "<meta name=\"viewport\" content=\"width=device-width\"><title>帮助</title></head><body><h3>帮助</h3>"
            + "<p>绑定手环：在设备页点击添加设备，选择扫描到的手环。</p>"
            + "<p>同步数据：打开应用并联网后，历史数据自动上传和下载。</p>"
            + "<p>固件升级：在设备页进入升级，按提示保持手环靠近手机。</p></body></html>";

    private final File dir;
    private final HttpServer http;
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private final Map<String, List<Map<String, String>>> tables = new HashMap<>();

    private VendorServer(File dataDir, int port) throws IOException {
        dir = dataDir;
        dir.mkdirs();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this);
        http.setExecutor(pool);
        http.start();
    }

    public static VendorServer start(File dataDir, int port) {
        try { return new VendorServer(dataDir, port); } catch (IOException e) { throw new UncheckedIOException(e); }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public void stop() {
        http.stop(0);
        pool.shutdown();
    }

    public static void main(String[] args) {
        VendorServer s = start(new File(args.length > 0 ? args[0] : "target/server-data"),
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Vendor server on 127.0.0.1:" + s.getPort() + ", data in " + s.dir.getAbsolutePath());
    }

    // ---------------------------------------------------------------- dispatch

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            // A proxy-form request line carries an absolute URI; only its path counts.
            String path = ex.getRequestURI().getPath();
            path = path == null ? "/" : path;
            Map<String, String> q = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            readParams(ex, q, files);
            if (path.equals(BASE + "help.html")) {
                File f = new File(dir, "help.html");
                send(ex, 200, "text/html; charset=utf-8", f.isFile() ? null : utf8(HELP), f.isFile() ? f : null);
            } else if (path.startsWith(CTRL + "user/image_head/")) {
                sendFile(ex, new File(dir, "avatars"), path.substring(CTRL.length() + 16));
            } else if (path.startsWith(CTRL + "update/") && !path.endsWith(".php")) {
                String rest = path.substring(CTRL.length() + 7);
                if (rest.equals("device_file/") || rest.equals("device_file")) {
                    Properties p = versionInfo("dfu", word(q.get("versionType"), "release"));
                    rest = "device_file/" + (p == null ? "" : p.getProperty("filename", ""));
                }
                sendFile(ex, new File(dir, "update"), rest);
            } else {
                String reply = null;
                if (path.startsWith(BASE)) synchronized (this) { reply = api(path.substring(BASE.length()), q, files); }
                send(ex, reply == null ? 404 : 200, TEXT, utf8(reply == null ? "not found" : reply), null);
            }
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, TEXT, utf8("server error"), null);
        }
    }

    private String api(String p, Map<String, String> q, Map<String, byte[]> files) throws IOException {
        String t = g(q, "request_type");
        switch (p) {
            case "imserver/userManager.php": return account(t, q);
            case "app/controllor/user/userInfoManager.php": return profile(t, q);
            case "app/controllor/user/headUpload.php": return avatar(q, files);
            case "app/controllor/device/deviceManager.php": return device(t, q);
            case "app/controllor/history/historyManager.php": return history(t, q);
            case "app/controllor/log/deviceLogManager.php":
                insert("devicelog", pick(q, new String[]{"userId", "content"}, "", "time", now()));
                return "true";
            case "app/controllor/error/errorManager.php":
                insert("errors", pick(q, new String[]{"device", "userId", "page", "reason", "extral"}, "", "time", now()));
                return "true";
            case "app/controllor/update/versionManager.php": return version(q);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- endpoints

    private String account(String t, Map<String, String> q) throws IOException {
        Map<String, String> u = first("users", kv(q, "mobile"));
        String pw = g(q, "password");
        if (t.equals("login")) {
            return u != null && !pw.isEmpty() && pw.equalsIgnoreCase(u.get("password")) ? LOGIN_OK : "账号或密码错误";
        } else if (t.equals("register")) {
            if (g(q, "mobile").isEmpty() || pw.isEmpty()) return "false:mobile and password required";
            if (u != null) return "手机号已经注册";
            String id = q.containsKey("userid") ? g(q, "userid") : "sjjl_" + g(q, "mobile");
            insert("users", pick(q, new String[]{"mobile", "password", "nick"}, "", "userid", id, "time", now()));
            if (first("profiles", "userId", id) == null) insert("profiles", defaultProfile(id));
            return LOGIN_OK;
        } else if (t.equals("findPassword")) {
            if (u == null) return "手机号没有注册";
            if (pw.isEmpty()) return "false:password required";
            u.put("password", pw);
            save("users");
            return "密码修改成功";
        }
        return "false:unknown request_type";
    }

    private String profile(String t, Map<String, String> q) throws IOException {
        String id = g(q, "userId");
        Map<String, String> p = first("profiles", "userId", id);
        if (t.equals("find")) {
            Map<String, String> out = defaultProfile(id);
            if (p != null) out.putAll(p);
            StringBuilder sb = new StringBuilder("{");
            for (String k : PROFILE) {
                String v = out.get(k) == null ? "" : out.get(k);
                boolean num = !k.equals("userId") && !k.equals("name") && !k.equals("headImageName")
                        && v.matches("-?\\d+(\\.\\d+)?");
                sb.append(sb.length() > 1 ? "," : "").append(quote(k)).append(':').append(num ? v : quote(v));
            }
            return sb.append('}').toString();
        }
        String[] fields = t.equals("add") ? new String[]{"name", "sex", "birthday", "height", "weight"}
                : t.equals("updateStepLength") ? new String[]{"stepLength"} : null;
        if (fields == null) return "false:unknown request_type";
        if (p == null) insert("profiles", p = defaultProfile(id));
        for (String k : fields) if (q.containsKey(k)) p.put(k, q.get(k));
        save("profiles");
        return "true";
    }

    private String avatar(Map<String, String> q, Map<String, byte[]> files) throws IOException {
        String name = new File(g(q, "attach")).getName();
        if (files.get("attach") == null || !name.matches("[\\w.\\-]+") || name.startsWith(".")) return "false:no file";
        File f = new File(dir, "avatars/" + name);
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), files.get("attach"));
        String id = g(q, "userId");
        Map<String, String> p = first("profiles", "userId", id);
        if (p == null) insert("profiles", p = defaultProfile(id));
        p.put("headImageName", name);
        save("profiles");
        return "true";
    }

    private String device(String t, Map<String, String> q) throws IOException {
        Map<String, String> b = first("bindings", kv(q, "deviceName"));
        String me = g(q, "userId");
        if (t.equals("bind")) {
            if (b != null && !me.equals(b.get("userId"))) return "false:has binded";
            if (b == null) insert("bindings", pick(q, new String[]{"deviceName", "userId"}, "", "time", now()));
            return "true";
        } else if (t.equals("unBind")) {
            if (b != null && !me.equals(b.get("userId"))) return "false:binded by another account";
            if (b != null && rows("bindings").remove(b)) save("bindings");
            return "true";
        }
        return "false:unknown request_type";
    }

    private String history(String t, Map<String, String> q) throws IOException {
        switch (t) {
            case "addHistory": return add("history", q, DAY, DATE_KEY);
            case "addMontion": return add("motion", q, MOTION, DATE_KEY);
            case "addActive": return add("active", q, ACTIVE, ACTIVE_KEY);
            case "addLocation": return add("location", q, LOCATION, LOCATION_KEY);
            case "getAllHistory": return array(select("history", kv(q, "userId")), DAY);
            case "getMontionByDate": return array(select("motion", kv(q, DATE_KEY)), MOTION);
            case "getLocationByDate": return array(select("location", kv(q, DATE_KEY)), LOCATION);
            case "getActiveListByDate":
                return array(select("active", "userId", g(q, "userId"), "startYear", g(q, "year"),
                        "startMonth", g(q, "month"), "startDay", g(q, "day")), ACTIVE);
            case "deleteActive":
                if (rows("active").removeAll(select("active", kv(q, ACTIVE_KEY)))) save("active");
                return "success";
            case "updateActiveStepLength":
                List<Map<String, String>> found = select("active", kv(q, ACTIVE_KEY));
                if (found.isEmpty()) return "false:no data";
                for (String k : new String[]{"stepLength", "distance"}) {
                    for (Map<String, String> r : found) if (q.containsKey(k)) r.put(k, q.get(k));
                }
                save("active");
                return "success";
            default: return "false:unknown request_type";
        }
    }

    private String add(String table, Map<String, String> q, String[] fields, String[] key) throws IOException {
        if (first(table, kv(q, key)) != null) return "false:repeat";
        insert(table, pick(q, fields, "0"));
        return "true";
    }

    private String version(Map<String, String> q) throws IOException {
        if (q.containsKey("requestType") && !"query".equals(q.get("requestType"))) return "false:unknown requestType";
        Properties p = versionInfo(word(q.get("fileType"), "dfu"), word(q.get("versionType"), "release"));
        if (p == null) return "{\"version\":\"\",\"filename\":\"\",\"uptime\":\"\",\"extral\":\"\",\"min_master_version\":null}";
        StringBuilder sb = new StringBuilder("{");
        for (String k : new String[]{"version", "filename", "uptime", "extral"}) {
            sb.append(quote(k)).append(':').append(quote(p.getProperty(k, "").trim())).append(',');
        }
        String min = p.getProperty("min_master_version");
        return sb.append("\"min_master_version\":").append(min == null ? "null" : quote(min.trim())).append('}').toString();
    }

    private Properties versionInfo(String fileType, String versionType) throws IOException {
        File f = new File(dir, "update/" + fileType + "-" + versionType + ".properties");
        if (!f.isFile() && !versionType.equals("release")) f = new File(dir, "update/" + fileType + "-release.properties");
        if (!f.isFile()) return null;
        Properties p = new Properties();
        try (Reader r = new InputStreamReader(new FileInputStream(f), StandardCharsets.UTF_8)) { p.load(r); }
        return p;
    }

    // ---------------------------------------------------------------- storage (one form-encoded record a line)

    private List<Map<String, String>> rows(String table) throws IOException {
        List<Map<String, String>> r = tables.get(table);
        if (r == null) {
            r = new ArrayList<>();
            File f = new File(dir, table + ".txt");
            if (f.isFile()) {
                for (String line : Files.readAllLines(f.toPath(), StandardCharsets.UTF_8)) {
                    if (!line.trim().isEmpty()) r.add(form(line.trim(), new LinkedHashMap<String, String>()));
                }
            }
            tables.put(table, r);
        }
        return r;
    }

    private List<Map<String, String>> select(String table, String... kv) throws IOException {
        List<Map<String, String>> out = new ArrayList<>();
        next:
        for (Map<String, String> r : rows(table)) {
            for (int i = 0; i < kv.length; i += 2) if (!kv[i + 1].equals(g(r, kv[i]))) continue next;
            out.add(r);
        }
        return out;
    }

    private Map<String, String> first(String table, String... kv) throws IOException {
        List<Map<String, String>> l = select(table, kv);
        return l.isEmpty() ? null : l.get(0);
    }

    private void insert(String table, Map<String, String> row) throws IOException {
        rows(table).add(row);
        Files.write(new File(dir, table + ".txt").toPath(), utf8(line(row) + "\n"),
                StandardOpenOption.CREATE, StandardOpenOption.APPEND);
    }

    private void save(String table) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (Map<String, String> r : rows(table)) sb.append(line(r)).append('\n');
        File tmp = new File(dir, table + ".txt.tmp");
        Files.write(tmp.toPath(), utf8(sb.toString()));
        Files.move(tmp.toPath(), new File(dir, table + ".txt").toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    private Map<String, String> defaultProfile(String id) throws IOException {
        Map<String, String> p = new LinkedHashMap<>();
        for (int i = 0; i < PROFILE.length; i++) p.put(PROFILE[i], PROFILE_DEFAULT[i]);
        Map<String, String> u = first("users", "userid", id);
        p.put("userId", id);
        p.put("name", u == null ? "" : g(u, "nick"));
        return p;
    }

    // ---------------------------------------------------------------- helpers

    private static String g(Map<String, String> m, String k) {
        return m.get(k) == null ? "" : m.get(k);
    }

    private static String[] kv(Map<String, String> q, String... keys) {
        String[] out = new String[keys.length * 2];
        for (int i = 0; i < keys.length; i++) {
            out[2 * i] = keys[i];
            out[2 * i + 1] = g(q, keys[i]);
        }
        return out;
    }

    /** The given fields from the request (missing ones as dflt), then extra key/value pairs. */
    private static Map<String, String> pick(Map<String, String> q, String[] fields, String dflt, String... extra) {
        Map<String, String> r = new LinkedHashMap<>();
        for (String k : fields) r.put(k, q.get(k) == null ? dflt : q.get(k));
        for (int i = 0; i < extra.length; i += 2) r.put(extra[i], extra[i + 1]);
        return r;
    }

    private static String word(String s, String dflt) {
        return s == null || !s.matches("\\w+") ? dflt : s;
    }

    private static String now() {
        return new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static byte[] utf8(String s) {
        return s.getBytes(StandardCharsets.UTF_8);
    }

    private static String array(List<Map<String, String>> rows, String[] fields) {
        StringBuilder sb = new StringBuilder("[");
        for (Map<String, String> r : rows) {
            sb.append(sb.length() > 1 ? ",{" : "{");
            for (int i = 0; i < fields.length; i++) {
                sb.append(i > 0 ? "," : "").append(quote(fields[i])).append(':').append(quote(g(r, fields[i])));
            }
            sb.append('}');
        }
        return sb.append(']').toString();
    }

    private static String quote(String s) {
        StringBuilder sb = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '"' || c == '\\') sb.append('\\').append(c);
            else if (c < 0x20) sb.append(String.format("\\u%04x", (int) c));
            else sb.append(c);
        }
        return sb.append('"').toString();
    }

    private static String line(Map<String, String> row) throws UnsupportedEncodingException {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : row.entrySet()) {
            sb.append(sb.length() > 0 ? "&" : "").append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static Map<String, String> form(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) return into;
        for (String pair : s.split("&")) {
            int eq = pair.indexOf('=');
            into.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return into;
    }

    private static String decode(String s) {
        try { return URLDecoder.decode(s, "UTF-8"); } catch (Exception e) { return s; }
    }

    /** Query string first, then the body (form-urlencoded or multipart/form-data) on top. */
    private static void readParams(HttpExchange ex, Map<String, String> q, Map<String, byte[]> files) throws IOException {
        form(ex.getRequestURI().getRawQuery(), q);
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        InputStream in = ex.getRequestBody();
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        byte[] b = bo.toByteArray();
        String ct = ex.getRequestHeaders().getFirst("Content-Type");
        Matcher bm = Pattern.compile("boundary=\"?([^\";]+)").matcher(ct == null ? "" : ct);
        if (ct != null && ct.toLowerCase().startsWith("multipart/") && bm.find()) {
            multipart(b, bm.group(1), q, files);
        } else {
            form(new String(b, StandardCharsets.UTF_8).trim(), q);
        }
    }

    private static void multipart(byte[] b, String boundary, Map<String, String> q, Map<String, byte[]> files) {
        byte[] delim = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int i = indexOf(b, Arrays.copyOfRange(delim, 2, delim.length), 0);
        while (i >= 0) {
            int s = i + delim.length - 2;
            if (s + 1 < b.length && b[s] == '-' && b[s + 1] == '-') break;
            int h = indexOf(b, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), s);
            int e = h < 0 ? -1 : indexOf(b, delim, h + 4);
            if (e < 0) break;
            String head = new String(b, s, h - s, StandardCharsets.UTF_8);
            Matcher name = Pattern.compile(";\\s*name=\"([^\"]*)\"").matcher(head);
            Matcher file = Pattern.compile(";\\s*filename=\"([^\"]*)\"").matcher(head);
            byte[] v = Arrays.copyOfRange(b, h + 4, e);
            if (name.find()) {
                boolean isFile = file.find();
                q.put(name.group(1), isFile ? file.group(1) : new String(v, StandardCharsets.UTF_8));
                if (isFile) files.put(name.group(1), v);
            }
            i = e + 2;
        }
    }

    private static int indexOf(byte[] b, byte[] p, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= b.length - p.length; i++) {
            for (int j = 0; j < p.length; j++) if (b[i + j] != p[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static void sendFile(HttpExchange ex, File root, String rel) throws IOException {
        File f = new File(root, rel);
        boolean inside = f.getCanonicalPath().startsWith(root.getCanonicalPath() + File.separator);
        if (inside && f.isFile()) send(ex, 200, "application/octet-stream", null, f);
        else send(ex, 404, TEXT, utf8("file not found"), null);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body, File file) throws IOException {
        long len = file != null ? file.length() : body.length;
        boolean head = "HEAD".equalsIgnoreCase(ex.getRequestMethod());
        ex.getResponseHeaders().set("Content-Type", type);
        if (head) ex.getResponseHeaders().set("Content-Length", Long.toString(len));
        ex.sendResponseHeaders(code, head || len == 0 ? -1 : len);
        if (!head) {
            OutputStream o = ex.getResponseBody();
            if (file != null) Files.copy(file.toPath(), o);
            else o.write(body);
        }
        ex.close();
    }
}
