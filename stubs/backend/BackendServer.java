/*
 * Stand-in for the app's remote backend, which can't be reached here:
 *  - the start-page/ad server     GET  /dyh5/web/cinema/startapp?...&type=1|2   (HttpRequest2.CINEMA_START_URL_TYPE1/2)
 *  - the order interface          POST /Interface/MobileInterface.ashx          (HttpRequest2.INTERFACE_URL)
 *  - the user centre API          POST /API/ApiDoing.aspx                       (HttpRequest2.USER_API_URL)
 *  - the tab skin service         ANY  /v4.0/index.php?r=default/getskin        (HttpRequest2.SKIN_URL, via "film.skin.url")
 *  - the image and APK files those replies name.
 * It runs on the JDK's com.sun.net.httpserver at 127.0.0.1 and is used by the app as its HTTP proxy, so requests
 * for the fixed hosts arrive here with absolute URIs and are routed on path and query alone; nothing is forwarded.
 * It holds no data of its own: a run puts it in (addStartImage, addAd, addOrder, setVersion, addTabImages).
 */
package backend;

import cn.ellator.thmovie.film.network.HttpRequest2;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class BackendServer {

    /** System property holding the stand-in's own http address of the tab skin service. */
    public static final String SKIN_URL_PROPERTY = "film.skin.url";
    public static final String SKIN_PATH = "/v4.0/index.php?r=default/getskin";

    /** Order states. */
    public static final String OPEN = "open";
    public static final String PAID = "paid";
    public static final String CANCELLED = "cancelled";

    /** errCode values of the order interface and the user API ("0" is success). */
    public static final String ERR_REQUEST = "-1";
    public static final String ERR_VALID_CODE = "-2";
    public static final String ERR_SIGN = "-3";
    public static final String ERR_TRADE_ID = "-4";
    public static final String ERR_NO_ORDER = "-8001";
    public static final String ERR_NOT_OWNER = "-8002";
    public static final String ERR_CANCELLED = "-8078";
    public static final String ERR_PAID = "-8079";
    public static final String ERR_NO_UPDATE = "1";

    private static final String SESSION_COOKIE = "SESSIONID";
    private static final String[] PROXY_PROPERTIES = {"http.proxyHost", "http.proxyPort", "http.nonProxyHosts", SKIN_URL_PROPERTY};

    private final HttpServer server;
    private final Map<String, String> savedProperties = new HashMap<String, String>();

    private final Map<String, byte[]> images = new HashMap<String, byte[]>();
    private final List<String[]> startImages = new ArrayList<String[]>();   // {image name, link}
    private final List<Ad> ads = new ArrayList<Ad>();
    private final List<String[]> tabImages = new ArrayList<String[]>();     // {normal image name, selected image name}
    private final Map<String, Order> orders = new LinkedHashMap<String, Order>();
    private final Set<String> sessions = new HashSet<String>();
    private Version version;

    private static class Ad {
        String image, link;
        long time;
    }

    private static class Order {
        String userId, mobile, type, state;
        float price;
    }

    private static class Version {
        int code;
        String name, desc;
        boolean force;
        byte[] apk;
    }

    /** An error answer: errCode and errMsg. */
    private static class Fault extends Exception {
        final String code;

        Fault(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        server.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "backend-stand-in");
            t.setDaemon(true);
            return t;
        }));
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on any free port and makes the app reach it (see {@link #startForApp(int)}). */
    public static BackendServer startForApp() throws IOException {
        return startForApp(0);
    }

    /**
     * Starts the stand-in on the given port (0 = any free port) and points the app at it: sets http.proxyHost and
     * http.proxyPort to it, http.nonProxyHosts to the loopback names only, and "film.skin.url" to its skin address.
     */
    public static BackendServer startForApp(int port) throws IOException {
        BackendServer backend = new BackendServer(port);
        backend.server.start();
        String[] values = {"127.0.0.1", String.valueOf(backend.port()), "localhost|127.*|[::1]",
                backend.baseUrl() + SKIN_PATH};
        for (int i = 0; i < PROXY_PROPERTIES.length; i++) {
            backend.savedProperties.put(PROXY_PROPERTIES[i], System.getProperty(PROXY_PROPERTIES[i]));
            System.setProperty(PROXY_PROPERTIES[i], values[i]);
        }
        return backend;
    }

    /** Stops the server and puts back the properties startForApp replaced. */
    public void stop() {
        server.stop(0);
        for (Map.Entry<String, String> e : savedProperties.entrySet()) {
            if (e.getValue() == null) {
                System.clearProperty(e.getKey());
            } else {
                System.setProperty(e.getKey(), e.getValue());
            }
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    /** http://127.0.0.1:port */
    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** Address at which an added image (or any image name) is served. */
    public String imageUrl(String name) {
        return baseUrl() + "/img/" + name;
    }

    // ------------------------------------------------------------------ data a run puts in and reads back

    /** Adds a start-page image (served as /img/name, listed by startapp type=1) with its link. */
    public synchronized void addStartImage(String name, byte[] png, String link) {
        images.put(name, png);
        startImages.add(new String[]{name, link});
    }

    /** Adds an ad (listed by startapp type=2 and, when newer than syncTime, by syncAds); time in epoch millis. */
    public synchronized void addAd(String name, byte[] png, String link, long time) {
        images.put(name, png);
        Ad ad = new Ad();
        ad.image = name;
        ad.link = link;
        ad.time = time;
        ads.add(ad);
    }

    /** Adds one tab's skin images (the app expects four tabs). */
    public synchronized void addTabImages(String normalName, byte[] normalPng, String selectedName, byte[] selectedPng) {
        images.put(normalName, normalPng);
        images.put(selectedName, selectedPng);
        tabImages.add(new String[]{normalName, selectedName});
    }

    /** Adds (or replaces) an order; type is the app's orderType ("0" ticket, "1" meal); state OPEN, PAID or CANCELLED. */
    public synchronized void addOrder(String orderNo, String userId, String mobile, String type, float price, String state) {
        Order order = new Order();
        order.userId = userId;
        order.mobile = mobile;
        order.type = type;
        order.price = price;
        order.state = state;
        orders.put(orderNo, order);
    }

    /** State of an order, or null when it holds no such order. */
    public synchronized String orderState(String orderNo) {
        Order order = orders.get(orderNo);
        return order == null ? null : order.state;
    }

    /** Sets the newest version offered by checkUpdate; its APK bytes are served as /apk/name.apk. */
    public synchronized void setVersion(int code, String name, boolean force, String desc, byte[] apk) {
        version = new Version();
        version.code = code;
        version.name = name;
        version.force = force;
        version.desc = desc;
        version.apk = apk;
    }

    /** A solid-colour RGB PNG of the given size (rgb as 0xRRGGBB). */
    public static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream pixels = new ByteArrayOutputStream();
            DeflaterOutputStream deflater = new DeflaterOutputStream(pixels);
            for (int y = 0; y < height; y++) {
                deflater.write(0);   // filter type: none
                for (int x = 0; x < width; x++) {
                    deflater.write(rgb >> 16 & 0xff);
                    deflater.write(rgb >> 8 & 0xff);
                    deflater.write(rgb & 0xff);
                }
            }
            deflater.close();
            ByteArrayOutputStream header = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(header);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});   // 8 bits, RGB, deflate, no filter, no interlace
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream o = new DataOutputStream(out);
            o.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            pngChunk(o, "IHDR", header.toByteArray());
            pngChunk(o, "IDAT", pixels.toByteArray());
            pngChunk(o, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void pngChunk(DataOutputStream out, String type, byte[] data) throws IOException {
        byte[] typeBytes = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typeBytes);
        crc.update(data);
        out.writeInt(data.length);
        out.write(typeBytes);
        out.write(data);
        out.writeInt((int) crc.getValue());
    }

    // ------------------------------------------------------------------ routing

    private void handle(HttpExchange ex) throws IOException {
        try {
            URI uri = ex.getRequestURI();   // absolute ("http://172.16.10.18/...") when used as proxy
            String path = uri.getPath() == null ? "" : uri.getPath();
            Map<String, String> query = parseQuery(uri.getRawQuery());
            if (path.equals("/dyh5/web/cinema/startapp")) {
                sendJson(ex, startPages(query.get("type")));
            } else if (path.equals("/Interface/MobileInterface.ashx")) {
                sendJson(ex, envelopeCall(ex, false));
            } else if (path.equals("/API/ApiDoing.aspx")) {
                sendJson(ex, envelopeCall(ex, true));
            } else if (path.equals("/v4.0/index.php") && "default/getskin".equals(query.get("r"))) {
                sendJson(ex, skin());
            } else if (path.startsWith("/img/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring("/img/".length()));
                }
                sendFile(ex, image, "image/png");
            } else if (path.startsWith("/apk/")) {
                byte[] apk;
                synchronized (this) {
                    apk = version != null && path.equals(apkPath(version)) ? version.apk : null;
                }
                sendFile(ex, apk, "application/vnd.android.package-archive");
            } else {
                send(ex, 404, "text/plain", ("no such path: " + path).getBytes(StandardCharsets.UTF_8));
            }
        } finally {
            ex.close();
        }
    }

    // ------------------------------------------------------------------ start pages and skin

    private synchronized JsonObject startPages(String type) {
        JsonObject reply = new JsonObject();
        JsonArray data = new JsonArray();
        if ("1".equals(type)) {
            for (String[] start : startImages) {
                data.add(imageEntry(start[0], start[1]));
            }
        } else if ("2".equals(type)) {
            for (Ad ad : ads) {
                data.add(imageEntry(ad.image, ad.link));
            }
        } else {
            reply.addProperty("code", 1);
            reply.addProperty("msg", "unknown type: " + type);
            return reply;
        }
        reply.addProperty("code", 0);
        reply.addProperty("msg", "");
        reply.add("data", data);
        return reply;
    }

    private JsonObject imageEntry(String image, String link) {
        JsonObject entry = new JsonObject();
        entry.addProperty("img", imageUrl(image));
        entry.addProperty("url", link);
        return entry;
    }

    private synchronized JsonObject skin() {
        JsonArray normal = new JsonArray();
        JsonArray selected = new JsonArray();
        for (String[] tab : tabImages) {
            JsonObject n = new JsonObject();
            n.addProperty("url", imageUrl(tab[0]));
            normal.add(n);
            JsonObject s = new JsonObject();
            s.addProperty("url", imageUrl(tab[1]));
            selected.add(s);
        }
        JsonObject android = new JsonObject();
        android.add("unseletetedImages", normal);
        android.add("selectedImages", selected);
        JsonObject data = new JsonObject();
        data.add("android", android);
        JsonObject reply = new JsonObject();
        reply.add("data", data);
        return reply;
    }

    // ------------------------------------------------------------------ order interface and user API

    /** Reads the form "zip=false&param=" + URL-encoded {head,body}, checks the head and answers {"head":{errCode,errMsg},"body":...}. */
    private JsonObject envelopeCall(HttpExchange ex, boolean userApi) throws IOException {
        if (userApi) {
            session(ex);
        }
        String form = new String(readAll(ex.getRequestBody()), StandardCharsets.UTF_8);
        try {
            // Read as a form-reading server reads it: split on '&', each value URL-decoded.
            Map<String, String> fields;
            try {
                fields = parseQuery(form);
            } catch (IllegalArgumentException e) {
                throw new Fault(ERR_REQUEST, "参数格式错误");
            }
            String param = fields.get("param");
            if (param == null || !"POST".equals(ex.getRequestMethod())) {
                throw new Fault(ERR_REQUEST, "缺少参数param");
            }
            if ("true".equals(fields.get("zip"))) {
                throw new Fault(ERR_REQUEST, "不支持zip=true");
            }
            JsonObject request;
            JsonObject head;
            JsonObject body;
            try {
                request = JsonParser.parseString(param).getAsJsonObject();
                head = request.getAsJsonObject("head");
                body = request.has("body") ? request.getAsJsonObject("body") : new JsonObject();
            } catch (RuntimeException e) {
                throw new Fault(ERR_REQUEST, "参数格式错误");
            }
            if (head == null) {
                throw new Fault(ERR_REQUEST, "缺少head");
            }
            // Keys are read now, not at start, since a chooser screen can change them.
            String key = userApi ? HttpRequest2.USER_PASSWORD : HttpRequest2.SIGN_KEY;
            String appKey = userApi ? HttpRequest2.USER_NAME : HttpRequest2.APP_KEY;
            String timestamp = str(head, "timestamp");
            if (timestamp.isEmpty() || !str(head, "validCode").equals(encode(md5(timestamp + key)))
                    || !str(head, "appKey").equals(appKey)) {
                throw new Fault(ERR_VALID_CODE, "校验失败");
            }
            String tradeId = str(head, "tradeId");
            if (userApi) {
                if (tradeId.equals("checkUpdate")) {
                    return checkUpdate(body);
                }
            } else if (tradeId.equals("syncAds")) {
                return syncAds(body);
            } else if (tradeId.equals("cancelOrder") || tradeId.equals("canceldiscountTicketPay")
                    || tradeId.equals("cancelCouponTicketPay") || tradeId.equals("cancelCmccPay")) {
                return cancel(tradeId, body);
            }
            throw new Fault(ERR_TRADE_ID, "未知的交易: " + tradeId);
        } catch (Fault f) {
            return reply(f.code, f.getMessage(), null);
        }
    }

    /** Sessions of the user API: a request without a known session cookie gets a new one (Set-Cookie). */
    private synchronized void session(HttpExchange ex) {
        String id = null;
        String cookies = ex.getRequestHeaders().getFirst("Cookie");
        if (cookies != null) {
            for (String cookie : cookies.split(";")) {
                String[] pair = cookie.trim().split("=", 2);
                if (pair.length == 2 && pair[0].equals(SESSION_COOKIE) && sessions.contains(pair[1])) {
                    id = pair[1];
                }
            }
        }
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            sessions.add(id);
            ex.getResponseHeaders().add("Set-Cookie", SESSION_COOKIE + "=" + id + "; Path=/; HttpOnly");
        }
    }

    private synchronized JsonObject checkUpdate(JsonObject body) throws Fault {
        int verCode;
        try {
            verCode = Integer.parseInt(str(body, "verCode"));
        } catch (NumberFormatException e) {
            throw new Fault(ERR_REQUEST, "verCode无效");
        }
        if (version == null || version.code <= verCode) {
            throw new Fault(ERR_NO_UPDATE, "已是最新版本");
        }
        JsonObject update = new JsonObject();
        update.addProperty("newVerCode", version.code);
        update.addProperty("verName", version.name);
        update.addProperty("sofewareUrl", baseUrl() + apkPath(version));
        update.addProperty("forceUpdate", version.force);
        update.addProperty("desc", version.desc);
        return reply("0", "有新版本", update);
    }

    private static String apkPath(Version v) {
        return "/apk/" + v.name + ".apk";
    }

    /** Ads newer than syncTime (epoch millis as a decimal string; empty = all); the reply's syncTime is the newest sent. */
    private synchronized JsonObject syncAds(JsonObject body) throws Fault {
        long since;
        try {
            String syncTime = str(body, "syncTime");
            since = syncTime.isEmpty() ? 0 : Long.parseLong(syncTime);
        } catch (NumberFormatException e) {
            throw new Fault(ERR_REQUEST, "syncTime无效");
        }
        List<Ad> newer = new ArrayList<Ad>();
        for (Ad ad : ads) {
            if (ad.time > since) {
                newer.add(ad);
            }
        }
        newer.sort((a, b) -> Long.compare(a.time, b.time));
        JsonArray list = new JsonArray();
        long newest = since;
        for (Ad ad : newer) {
            JsonObject image = new JsonObject();
            image.addProperty("image", imageUrl(ad.image));
            image.addProperty("url", ad.link);
            list.add(image);
            newest = ad.time;
        }
        JsonObject out = new JsonObject();
        out.addProperty("syncTime", String.valueOf(newest));
        out.add("images", list);
        return reply("0", "", out);
    }

    /** cancelOrder (by userId and orderType), cancelCouponTicketPay (by userId), canceldiscountTicketPay and cancelCmccPay (by mobileNo). */
    private synchronized JsonObject cancel(String tradeId, JsonObject body) throws Fault {
        String orderNo = str(body, "orderNo");
        boolean byMobile = tradeId.equals("canceldiscountTicketPay") || tradeId.equals("cancelCmccPay");
        String owner = str(body, byMobile ? "mobileNo" : "userId");
        if (!tradeId.equals("cancelOrder")
                && !str(body, "sign").equalsIgnoreCase(md5(orderNo + owner + HttpRequest2.SIGN_KEY))) {
            throw new Fault(ERR_SIGN, "签名错误");
        }
        Order order = orders.get(orderNo);
        if (order == null) {
            throw new Fault(ERR_NO_ORDER, "订单不存在");
        }
        if (!owner.equals(byMobile ? order.mobile : order.userId)
                || (tradeId.equals("cancelOrder") && !str(body, "orderType").equals(order.type))) {
            throw new Fault(ERR_NOT_OWNER, "订单不匹配");
        }
        if (PAID.equals(order.state)) {
            throw new Fault(ERR_PAID, "订单已支付");
        }
        if (!OPEN.equals(order.state)) {
            throw new Fault(ERR_CANCELLED, "订单已取消");
        }
        order.state = CANCELLED;
        JsonObject out = null;
        if (tradeId.equals("cancelCouponTicketPay")) {
            out = new JsonObject();
            out.addProperty("orderNo", orderNo);
            out.addProperty("orderPrice", order.price);
            out.addProperty("orderStatus", 2);   // 0 open, 1 paid, 2 cancelled
            out.addProperty("sign", md5(orderNo + owner + HttpRequest2.SIGN_KEY).toUpperCase());
        } else if (tradeId.equals("cancelCmccPay")) {
            out = new JsonObject();
            out.addProperty("cancelStatus", 1);   // 1 cancelled
            out.addProperty("orderNo", orderNo);
            out.addProperty("sign", md5(orderNo + owner + HttpRequest2.SIGN_KEY).toUpperCase());
        }
        return reply("0", "订单已成功取消", out);
    }

    private static JsonObject reply(String errCode, String errMsg, JsonObject body) {
        JsonObject head = new JsonObject();
        head.addProperty("errCode", errCode);
        head.addProperty("errMsg", errMsg);
        JsonObject reply = new JsonObject();
        reply.add("head", head);
        if (body != null) {
            reply.add("body", body);
        }
        return reply;
    }

    // ------------------------------------------------------------------ helpers

    /** A member as a string ("" when missing or null). */
    private static String str(JsonObject object, String name) {
        JsonElement e = object.get(name);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Lower-case MD5 hex of the UTF-8 string, as the app's StringUtils.digest. */
    private static String md5(String text) {
        try {
            StringBuilder hex = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
                hex.append(String.format("%02x", b & 0xff));
            }
            return hex.toString();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String encode(String text) {
        try {
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Map<String, String> parseQuery(String rawQuery) throws UnsupportedEncodingException {
        Map<String, String> query = new HashMap<String, String>();
        if (rawQuery != null) {
            for (String pair : rawQuery.split("&")) {
                String[] kv = pair.split("=", 2);
                query.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void sendJson(HttpExchange ex, JsonObject reply) throws IOException {
        send(ex, 200, "application/json;charset=UTF-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** Sends a held file (404 when not held), honouring a "Range: bytes=N-" request for resumed downloads. */
    private static void sendFile(HttpExchange ex, byte[] data, String type) throws IOException {
        if (data == null) {
            send(ex, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.matches("bytes=\\d+-")) {
            int from = Integer.parseInt(range.substring("bytes=".length(), range.length() - 1));
            if (from > 0 && from < data.length) {
                ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + (data.length - 1) + "/" + data.length);
                byte[] rest = new byte[data.length - from];
                System.arraycopy(data, from, rest, 0, rest.length);
                send(ex, 206, type, rest);
                return;
            }
        }
        send(ex, 200, type, data);
    }

    private static void send(HttpExchange ex, int status, String type, byte[] data) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            ex.getResponseBody().write(data);
        }
    }
}
