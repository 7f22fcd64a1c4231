// Stand-in for the app's back end (api/api2/api3/sdk/gamesdk hosts): one local HTTP server, routes by path.
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

/**
 * Every host the app names is pointed at {@link #baseUrl()}. JSON answers are {"status","msg","data"};
 * status "1" is success, failures carry the codes the app branches on (401, 1003, 501, ...).
 * Index.php endpoints are routed by their query m/c/a; files under files/ and img/ are generated.
 */
public final class StubServer {

    /** One request, already parsed: query + form/multipart/json fields, headers. */
    public static final class Req {
        public final String method;
        public final String path;
        public final Map<String, String> params = new LinkedHashMap<>();
        public final Map<String, Integer> files = new LinkedHashMap<>();
        final HttpExchange ex;

        Req(HttpExchange ex, String path) {
            this.ex = ex;
            this.method = ex.getRequestMethod();
            this.path = path;
        }

        public String p(String name) {
            String v = params.get(name);
            return v == null ? "" : v;
        }

        public String p(String name, String def) {
            String v = params.get(name);
            return v == null || v.isEmpty() ? def : v;
        }

        public int i(String name, int def) {
            try {
                return Integer.parseInt(p(name).trim());
            } catch (NumberFormatException e) {
                return def;
            }
        }

        public String header(String name) {
            String v = ex.getRequestHeaders().getFirst(name);
            return v == null ? "" : v;
        }
    }

    /** A failed answer: the app reads status and msg. */
    public static final class Fail extends RuntimeException {
        public final String status;

        public Fail(String status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    /** A handler's answer is the {@code data} of a success reply (or a {@link Raw} body). */
    public interface Route {
        Object handle(Req r) throws Exception;
    }

    /** A body sent as is (the SDK centre answers in its own JSON shape). */
    public static final class Raw {
        final Object body;

        public Raw(Object body) {
            this.body = body;
        }
    }

    static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

    private static StubServer running;

    /** Settings the operator changes: the splash ad type (register-setting) and whether the app update is forced. */
    public volatile int appAdType;
    public volatile boolean forceUpdate;
    /** files/: names that answer 404 (a package taken down), and a hold that stops each file after its first half until released (a slow link). */
    public final java.util.Set<String> missingFiles = ConcurrentHashMap.newKeySet();
    public volatile java.util.concurrent.CountDownLatch fileHold;

    private final HttpServer http;
    final Map<String, Route> routes = new HashMap<>();
    final StubData data;
    private final Map<String, byte[]> fileCache = new ConcurrentHashMap<>();
    private final ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
        Thread t = new Thread(r, "stand-in-server");
        t.setDaemon(true);
        return t;
    });

    private StubServer(HttpServer http) {
        this.http = http;
        this.data = new StubData(this);
        GameRoutes.register(this);
        CommunityRoutes.register(this);
        UserRoutes.register(this);
        SdkRoutes.register(this);
        http.createContext("/", this::serve);
        http.setExecutor(executor);
    }

    /** Starts (once) on a free 127.0.0.1 port and returns the running server. */
    public static synchronized StubServer start() {
        if (running != null) return running;
        try {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
            running = new StubServer(http);
            http.start();
            return running;
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server did not start", e);
        }
    }

    public static synchronized StubServer get() {
        return running;
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public void stop() {
        synchronized (StubServer.class) {
            http.stop(0);
            executor.shutdownNow();
            if (running == this) running = null;
        }
    }

    /** The last SMS code issued to a mobile for a purpose (login, register, pwd_reset), for tests. */
    public String smsCode(String mobile, String type) {
        synchronized (data) {
            return data.smsCodes.get(type + ":" + mobile);
        }
    }

    /** How many times a statistic such as "install:ID" has been reported, for tests. */
    public int statCount(String key) {
        synchronized (data) {
            return data.counters.getOrDefault(key, 0);
        }
    }

    /** What was reported of a kind ("game", "download", ...), as "target|content|note", oldest first, for tests. */
    public List<String> reports(String kind) {
        synchronized (data) {
            List<String> out = new ArrayList<>();
            for (Map<String, Object> r : data.reports) if (kind.equals(r.get("kind"))) out.add(r.get("target") + "|" + r.get("content") + "|" + r.get("note"));
            return out;
        }
    }

    void on(String key, Route route) {
        routes.put(key, route);
    }

    // ---- dispatch ----

    private void serve(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            while (path.startsWith("/")) path = path.substring(1);
            if (path.startsWith("files/")) {
                sendFile(ex, path.substring(6));
                return;
            }
            if (path.startsWith("img/")) {
                send(ex, 200, "image/png", png(path.substring(4)));
                return;
            }
            Req r = new Req(ex, path);
            parseQuery(ex.getRequestURI().getRawQuery(), r.params);
            readBody(ex, r);
            String key = path.endsWith("index.php") ? "index.php:" + r.p("m") + "/" + r.p("c") + "/" + r.p("a") : path;
            Route route = routes.get(key);
            Object answer;
            if (route == null) {
                send(ex, 404, "application/json; charset=utf-8", json(reply("404", "no such endpoint: " + key, null)));
                return;
            }
            try {
                Object d;
                synchronized (data) {
                    d = route.handle(r);
                }
                answer = d instanceof Raw ? ((Raw) d).body : reply("1", "success", d);
            } catch (Fail f) {
                answer = reply(f.status, f.getMessage(), null);
            }
            send(ex, 200, "application/json; charset=utf-8", json(answer));
        } catch (Exception e) {
            send(ex, 500, "application/json; charset=utf-8", json(reply("500", String.valueOf(e), null)));
        } finally {
            ex.close();
        }
    }

    static Map<String, Object> reply(String status, String msg, Object d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("msg", msg);
        m.put("data", d);
        return m;
    }

    private static byte[] json(Object o) {
        return GSON.toJson(o).getBytes(StandardCharsets.UTF_8);
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(body);
        }
    }

    // ---- request parsing ----

    static void parseQuery(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) return;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq);
            String v = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(decode(k), decode(v));
        }
    }

    static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            return s;
        }
    }

    private static void readBody(HttpExchange ex, Req r) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        if (body.length == 0) return;
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        type = type == null ? "" : type;
        if (type.startsWith("multipart/")) {
            parseMultipart(body, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""), r);
        } else if (type.contains("json")) {
            Object o = GSON.fromJson(new String(body, StandardCharsets.UTF_8), Object.class);
            if (o instanceof Map) {
                for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) r.params.put(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        } else {
            parseQuery(new String(body, StandardCharsets.UTF_8), r.params);
        }
    }

    private static void parseMultipart(byte[] body, String boundary, Req r) {
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                r.files.merge(name.group(1), content.length(), Integer::sum);
            } else {
                r.params.put(name.group(1), new String(content.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    // ---- generated files ----

    /** files/game_ID.apk or .zip (game_ID_mod.apk its MOD edition): a small valid zip (an apk is a zip) naming the game; files/video_ID.mp4 a tiny video; honours Range. */
    private void sendFile(HttpExchange ex, String name) throws IOException {
        byte[] bytes = missingFiles.contains(name) ? null : fileCache.computeIfAbsent(name, n -> n.matches("video_\\d+\\.mp4") ? video(n) : zipFor(n));
        if (bytes == null) {
            send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        String range = ex.getRequestHeaders().getFirst("Range");
        int from = 0;
        if (range != null && range.startsWith("bytes=")) {
            try {
                // Only the first offset of a Range header is read, unlike HTTP, which sends just
                // the bytes asked for: bytes=100-199 is answered from byte 100 to the end of the
                // file, and a suffix range such as bytes=-500 fails to parse here, so the whole
                // file is sent.
                from = Integer.parseInt(range.substring(6, range.indexOf('-')));
            } catch (RuntimeException ignored) {
                from = 0;
            }
        }
        String type = name.endsWith(".apk") ? "application/vnd.android.package-archive" : name.endsWith(".mp4") ? "video/mp4" : "application/zip";
        // A start at or past the end of the file falls through to the branches below and gets the
        // whole file with status 200, where HTTP answers such an unsatisfiable range with 416.
        if (from > 0 && from < bytes.length) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (bytes.length - 1) + "/" + bytes.length);
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(206, bytes.length - from);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes, from, bytes.length - from);
            }
        } else if (fileHold != null) {
            ex.getResponseHeaders().set("Content-Type", type);
            ex.sendResponseHeaders(200, bytes.length);
            try (OutputStream os = ex.getResponseBody()) {
                os.write(bytes, 0, bytes.length / 2);
                os.flush();
                fileHold.await(20, java.util.concurrent.TimeUnit.SECONDS);
                os.write(bytes, bytes.length / 2, bytes.length - bytes.length / 2);
            } catch (InterruptedException | IOException ignored) {
                // the client went away (a paused download)
            }
        } else {
            send(ex, 200, type, bytes);
        }
    }

    private byte[] zipFor(String name) { // game_N_mod.apk: the game's MOD edition
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("game_(\\d+)(?:_mod)?\\.(apk|zip)").matcher(name);
        if (!m.matches()) return null;
        Map<String, Object> g = data.game(m.group(1));
        if (g == null) return null;
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try (ZipOutputStream zip = new ZipOutputStream(out)) {
                String info = "name=" + g.get("title") + "\npackage=" + g.get("package_name") + "\nversion=" + g.get("version") + "\n";
                if (m.group(2).equals("zip")) {
                    zip.putNextEntry(new ZipEntry(g.get("package_name") + ".apk"));
                    zip.write(zipFor("game_" + m.group(1) + ".apk"));
                    zip.closeEntry();
                    zip.putNextEntry(new ZipEntry("Android/obb/" + g.get("package_name") + "/main.obb"));
                } else {
                    zip.putNextEntry(new ZipEntry("assets/game.properties"));
                }
                zip.write(info.getBytes(StandardCharsets.UTF_8));
                zip.closeEntry();
            }
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** files/video_N.mp4: a one-second H.264 (baseline) video of one 16x16 frame in the name's colour, its one macroblock stored raw (I_PCM). */
    private static byte[] video(String name) {
        int c = name.hashCode();
        byte[] pcm = new byte[384]; // 256 luma, 64 Cb, 64 Cr samples
        java.util.Arrays.fill(pcm, 0, 256, (byte) (0x40 | c & 0x7F));
        java.util.Arrays.fill(pcm, 256, 320, (byte) (0x40 | c >> 8 & 0x7F));
        java.util.Arrays.fill(pcm, 320, 384, (byte) (0x40 | c >> 16 & 0x7F));
        byte[] matrix = hex("00010000" + "0".repeat(24) + "00010000" + "0".repeat(24) + "40000000");
        byte[] ftyp = box("ftyp", hex("69736f6d0000020069736f6d61766331")); // isom, avc1
        // the sample: one IDR slice NAL (I slice, frame 0, mb_type I_PCM), length-prefixed
        byte[] mdat = box("mdat", hex("000001866588848680"), pcm, hex("80"));
        byte[] stbl = box("stbl",
                box("stsd", hex("0000000000000001"), box("avc1", hex("0000000000000001"), new byte[16], hex("001000100048000000480000000000000001"
                        + "0".repeat(64) + "0018ffff"), box("avcC", hex("0142c00affe10006" + "6742c00adde4" + "010004" + "68ce3880")))),
                box("stts", hex("0000000000000001" + "00000001000003e8")), box("stsc", hex("0000000000000001" + "000000010000000100000001")),
                box("stsz", hex("0000000000000000" + "000000010000018a")), box("stco", hex("0000000000000001" + "00000020")));
        byte[] moov = box("moov", box("mvhd", hex("00000000" + "00000000" + "00000000" + "000003e8" + "000003e8" + "00010000" + "0100"), new byte[10], matrix,
                new byte[24], hex("00000002")), box("trak", box("tkhd", hex("00000003" + "0".repeat(16) + "00000001" + "00000000" + "000003e8"), new byte[16],
                matrix, hex("0010000000100000")), box("mdia", box("mdhd", hex("000000000000000000000000000003e8000003e855c40000")),
                box("hdlr", hex("000000000000000076696465"), new byte[13]), box("minf", box("vmhd", hex("00000001"), new byte[8]),
                box("dinf", box("dref", hex("0000000000000001"), box("url ", hex("00000001")))), stbl))));
        return box("", ftyp, mdat, moov);
    }

    /** An MP4 box of the given type holding the parts; type "" joins the parts alone. */
    private static byte[] box(String type, byte[]... parts) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int size = 8;
        for (byte[] p : parts) size += p.length;
        if (!type.isEmpty()) out.write(new byte[] {(byte) (size >> 24), (byte) (size >> 16), (byte) (size >> 8), (byte) size}, 0, 4);
        out.write(type.getBytes(StandardCharsets.ISO_8859_1), 0, type.length());
        for (byte[] p : parts) out.write(p, 0, p.length);
        return out.toByteArray();
    }

    private static byte[] hex(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    /** img/NAME.png: a 64x64 square whose colour comes from the name. */
    private byte[] png(String name) {
        return fileCache.computeIfAbsent("img:" + name, k -> {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            Graphics2D g = img.createGraphics();
            g.setColor(new Color(0x404040 | (name.hashCode() & 0xBFBFBF)));
            g.fillRect(0, 0, 64, 64);
            g.setColor(Color.WHITE);
            g.fillOval(16, 16, 32, 32);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            try {
                ImageIO.write(img, "png", out);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            return out.toByteArray();
        });
    }

    // ---- helpers shared by the route groups ----

    /** Builds a JSON object from key, value pairs. */
    public static Map<String, Object> o(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i + 1 < kv.length; i += 2) m.put(String.valueOf(kv[i]), kv[i + 1]);
        return m;
    }

    /** ListPagerEntity of one page: page from 1, pageSize items. */
    public static Map<String, Object> page(List<?> all, int page, int pageSize) {
        page = Math.max(page, 1);
        int from = Math.min((page - 1) * pageSize, all.size());
        int to = Math.min(from + pageSize, all.size());
        return o("total", all.size(), "no_read_total", 0, "list", new ArrayList<>(all.subList(from, to)),
                "has_more", to < all.size() ? 1 : 0, "update_date", System.currentTimeMillis() / 1000);
    }

    public static Map<String, Object> page(List<?> all, Req r) {
        return page(all, r.i("page", 1), r.i("page_size", r.i("pageSize", 10)));
    }

    public static String md5(String s) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8));
            StringBuilder sb = new StringBuilder();
            for (byte b : d) sb.append(String.format("%02x", b & 0xff));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Standalone: java -cp ... stubserver.StubServer prints the base url and serves until killed. */
    public static void main(String[] args) throws InterruptedException {
        System.out.println(start().baseUrl());
        Thread.currentThread().join();
    }
}
