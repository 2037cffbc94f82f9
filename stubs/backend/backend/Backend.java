/*
 * Stand-in for the SDK's backend (the real one cannot be had): a small HTTP server on 127.0.0.1
 * that speaks the SDK's own wire format (see NetCore and EncryptedRequestBuilder) at POST /asdk/api
 * for init_asdk, get_pay_list, get_product, get_config, create_order, verify, query_order,
 * get_open_info and login. Channels, products, login methods and remote config come from
 * stubs/backend/data.json; orders live in memory. It also takes Beacon uploads at /app/report and
 * plays a plain web sign-in page (/login) and web pay page (/pay, which answers unpaid). Only
 * tests call markPaid. Run alone: java backend.Backend [port] (the example's classpath).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class Backend {
    /** The init_asdk key both sides hold (NetCore.INIT_SECRET). */
    static final String INIT_SECRET = "asdk-init-key-v1";
    /** Order status as the SDK reads it: 1 paying, 3 failed, 4 paid. */
    static final int PAYING = 1, PAID = 4;

    private final HttpServer server;
    private final JSONObject data;
    private final String base;
    /** encryption.privateKey handed out by init_asdk: signs and encrypts every later call. */
    private final String privateKey = UUID.randomUUID().toString();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> signedIn = new ConcurrentHashMap<>();
    private final List<byte[]> reports = new CopyOnWriteArrayList<>();
    private final List<String> deviceReports = new CopyOnWriteArrayList<>();
    /** The channel ids get_pay_list answers with (data.json "payList"). */
    private volatile long[] payList;

    private Backend(int port, String dataFile) throws Exception {
        data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        JSONArray ids = data.getJSONArray("payList");
        payList = new long[ids.length()];
        for (int i = 0; i < payList.length; i++) payList[i] = ids.getLong(i);
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/asdk/api", ex -> handle(ex, () -> api(ex)));
        server.createContext("/app/report", ex -> handle(ex, () -> {
            reports.add(readBody(ex));
            return reply(ex, "application/json", new JSONObject().put("serverTime", System.currentTimeMillis()).toString());
        }));
        server.createContext("/login", ex -> handle(ex, () -> loginPage(ex)));
        server.createContext("/pay", ex -> handle(ex, () -> payPage(ex)));
        server.createContext("/dfp", ex -> handle(ex, () -> deviceId(ex)));
        server.createContext("/api/public/v1/orders/", ex -> handle(ex, () -> storeOrder(ex)));
    }

    /** Starts on [port] (0: any free port) with stubs/backend/data.json, or the file named by -Dbackend.data. */
    public static Backend start(int port) throws Exception {
        Backend b = new Backend(port, System.getProperty("backend.data", "stubs/backend/data.json"));
        b.server.start();
        return b;
    }

    private static Backend shared;

    /**
     * One stand-in per class loader, started on first use, with asdk.host pointing the SDK at it:
     * call this before the SDK's HostManager is first touched.
     */
    public static synchronized Backend shared() throws Exception {
        if (shared == null) {
            shared = start(0);
            System.setProperty("asdk.host", shared.url());
        }
        return shared;
    }

    /** The base URL, e.g. http://127.0.0.1:8080: the value for -Dasdk.host. */
    public String url() {
        return base;
    }

    /** Makes get_pay_list answer with these channels of data.json (e.g. one store channel). */
    public void useChannels(long... ids) {
        payList = ids.clone();
    }

    /** Test-only: the order counts as paid from now on. */
    public void markPaid(String orderId) throws JSONException {
        JSONObject o = orders.get(orderId);
        if (o != null) o.put("status", PAID);
    }

    /** The order as query_order answers it, or null. */
    public JSONObject order(String orderId) {
        return orders.get(orderId);
    }

    /** The device fingerprints libhydeviceid reported to /dfp so far. */
    public List<String> deviceReports() {
        return Collections.unmodifiableList(deviceReports);
    }

    /** The Beacon upload bodies received so far. */
    public List<byte[]> reports() {
        return Collections.unmodifiableList(reports);
    }

    public static void main(String[] args) throws Exception {
        Backend b = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("backend at " + b.url() + "  (run the SDK with -Dasdk.host=" + b.url() + ")");
    }

    // ---- /asdk/api -------------------------------------------------------------------------

    private static final class ApiError extends Exception {
        final int retcode;

        ApiError(int retcode, String errmsg) {
            super(errmsg);
            this.retcode = retcode;
        }
    }

    private boolean api(HttpExchange ex) throws Exception {
        String body = new String(readBody(ex), StandardCharsets.UTF_8);
        JSONObject out = new JSONObject().put("retcode", 0).put("errmsg", "").put("data", "");
        try {
            // {"req": Base64({method, iv, value})}, value = Base64(AES(gzip(8-byte time + JSON)))
            JSONObject req = new JSONObject(new String(Base64.getMimeDecoder().decode(new JSONObject(body).getString("req")), StandardCharsets.UTF_8));
            String method = req.getString("method");
            byte[] key = sha256(method.equals("init_asdk") ? INIT_SECRET : privateKey);
            if (!method.equals("init_asdk")) {
                String sign = Base64.getEncoder().encodeToString(hmac(privateKey, body));
                if (!sign.equals(ex.getRequestHeaders().getFirst("sign"))) throw new ApiError(10003, "sign error");
            }
            byte[] plain;
            try {
                plain = gunzip(aes(Cipher.DECRYPT_MODE, key, Base64.getDecoder().decode(req.getString("iv")), Base64.getDecoder().decode(req.getString("value"))));
            } catch (Exception e) {
                throw new ApiError(10002, "bad request encoding");
            }
            JSONObject in = new JSONObject(new String(plain, 8, plain.length - 8, StandardCharsets.UTF_8));
            JSONObject answer = call(method, in);
            byte[] iv = new byte[16];
            new SecureRandom().nextBytes(iv);
            String value = Base64.getEncoder().encodeToString(aes(Cipher.ENCRYPT_MODE, key, iv, gzip(answer.toString().getBytes(StandardCharsets.UTF_8))));
            JSONObject pack = new JSONObject().put("iv", Base64.getEncoder().encodeToString(iv)).put("value", value);
            out.put("data", Base64.getEncoder().encodeToString(pack.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (ApiError e) {
            out.put("retcode", e.retcode).put("errmsg", e.getMessage());
        }
        return reply(ex, "application/json", out.toString());
    }

    private JSONObject call(String method, JSONObject in) throws ApiError, JSONException {
        JSONObject app = data.getJSONObject("app");
        switch (method) {
            case "init_asdk": {
                if (!app.getString("appId").equals(in.optString("appId"))) throw new ApiError(10001, "unknown app");
                JSONArray hosts = new JSONArray().put(base);
                return new JSONObject()
                        .put("encryption", new JSONObject().put("privateKey", privateKey)
                                .put("apkSign", app.getString("apkSign")).put("debugApkSign", app.optString("debugApkSign")))
                        .put("loginMethodList", absolute(data.getJSONArray("loginMethods"), "url"))
                        .put("packageNames", data.getJSONArray("packageNames"))
                        .put("hosts", new JSONObject().put("biz", hosts).put("beaconReport", hosts));
            }
            case "get_pay_list": {
                JSONArray channels = new JSONArray();
                for (long id : payList) {
                    JSONObject c = channel(id);
                    if (c != null) channels.put(c);
                }
                return new JSONObject().put("channels", channels);
            }
            case "get_product": {
                JSONArray ids = in.getJSONArray("productIds");
                JSONArray all = data.getJSONArray("products");
                if (ids.length() == 0) {
                    // no ids asked: every product of the game
                    for (int i = 0; i < all.length(); i++) ids.put(all.getJSONObject(i).getString("id"));
                }
                JSONObject products = new JSONObject();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject p = product(ids.getString(i));
                    if (p != null) products.put(p.getString("id"), p);
                }
                return new JSONObject().put("products", products);
            }
            case "get_config":
                return new JSONObject().put("retcode", 0).put("config", data.getJSONObject("config"));
            case "create_order": {
                String orderId = in.getString("orderId");
                JSONObject p = product(in.getString("productId"));
                JSONObject channel = channel(in.getLong("channelId"));
                if (orders.containsKey(orderId)) throw new ApiError(20001, "order exists");
                if (p == null) throw new ApiError(20002, "product not found");
                if (channel == null) throw new ApiError(20003, "channel not found");
                orders.put(orderId, new JSONObject().put("orderId", orderId).put("productId", p.getString("id"))
                        .put("userId", in.optString("userId")).put("channelId", channel.getLong("id"))
                        .put("price", p.getString("price")).put("unit", p.getString("unit"))
                        .put("status", PAYING).put("verifyStatus", channel.optInt("verifyStatus")));
                return new JSONObject().put("orderId", orderId).put("prodId", p.getString("id"))
                        .put("payUrl", base + "/pay?order_id=" + orderId);
            }
            case "verify": {
                JSONObject o = orders.get(in.getString("orderId"));
                if (o == null) throw new ApiError(20004, "order not found");
                if (in.optString("token").isEmpty()) throw new ApiError(20005, "no purchase token");
                // The store's receipt is taken as it comes: the store stand-ins only hand one out
                // once a test has set them to paid.
                o.put("status", PAID).put("channelOrderId", in.optString("channelOrderId"));
                return new JSONObject().put("orderId", o.getString("orderId")).put("status", PAID);
            }
            case "query_order": {
                JSONArray ids = in.getJSONArray("orderIds"), info = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    JSONObject o = orders.get(ids.getString(i));
                    if (o != null) info.put(o);
                }
                return new JSONObject().put("info", info);
            }
            case "get_open_info": {
                JSONObject user = signedIn.get(in.getString("loginId"));
                if (user == null) return new JSONObject().put("retcode", 1).put("errmsg", "not signed in");
                return new JSONObject().put("retcode", 0).put("errmsg", "")
                        .put("openInfo", new JSONObject().put("openId", user.getString("openId"))
                                .put("accessToken", user.getString("accessToken")).put("unionId", user.getString("unionId")))
                        .put("userInfo", user);
            }
            case "login": {
                String account = in.optString("account_id"), token = in.optString("auth_token");
                if (account.isEmpty() || token.isEmpty()) return new JSONObject().put("retcode", 1).put("errmsg", "no account").put("token", "");
                JSONObject user = user(in.optInt("account_type") + ":" + account);
                return new JSONObject().put("retcode", 0).put("errmsg", "").put("user", user).put("token", user.getString("accessToken"));
            }
            default:
                throw new ApiError(10004, "unknown method " + method);
        }
    }

    private JSONObject product(String id) throws JSONException {
        JSONArray ps = data.getJSONArray("products");
        for (int i = 0; i < ps.length(); i++) {
            if (ps.getJSONObject(i).getString("id").equals(id)) return ps.getJSONObject(i);
        }
        return null;
    }

    private JSONObject channel(long id) throws JSONException {
        JSONArray cs = data.getJSONArray("channels");
        for (int i = 0; i < cs.length(); i++) {
            if (cs.getJSONObject(i).getLong("id") == id) return cs.getJSONObject(i);
        }
        return null;
    }

    /** The user behind an account: ids are derived from it, profile fields come from data.json. */
    private JSONObject user(String account) throws JSONException {
        String h = hex(sha256(account)).substring(0, 16);
        JSONObject u = new JSONObject(data.getJSONObject("user").toString());
        return u.put("openId", "o_" + h).put("unionId", "u_" + h).put("accessToken", UUID.randomUUID().toString());
    }

    private JSONArray absolute(JSONArray list, String field) throws JSONException {
        JSONArray out = new JSONArray(list.toString());
        for (int i = 0; i < out.length(); i++) {
            JSONObject o = out.getJSONObject(i);
            if (o.optString(field).startsWith("/")) o.put(field, base + o.getString(field));
        }
        return out;
    }

    // ---- web pages -------------------------------------------------------------------------

    /** GET /login?request_id=..&provider=..[&account=..]: signs the login id in. */
    private boolean loginPage(HttpExchange ex) throws Exception {
        Map<String, String> q = query(ex);
        String loginId = q.get("request_id");
        if (loginId == null || loginId.isEmpty()) return reply(ex, 400, "text/html", "<p>request_id missing</p>");
        signedIn.put(loginId, user(q.getOrDefault("provider", "") + ":" + q.getOrDefault("account", "player")));
        return reply(ex, "text/html", "<html><body><p>Signed in. You can return to the game.</p></body></html>");
    }

    /** GET /pay?order_id=..: the payment page. It takes no payment, so the order stays unpaid. */
    private boolean payPage(HttpExchange ex) throws Exception {
        JSONObject o = orders.get(query(ex).getOrDefault("order_id", ""));
        if (o == null) return reply(ex, 404, "text/html", "<p>order not found</p>");
        return reply(ex, "text/html", "<html><body><p>Order " + o.getString("orderId") + ": " + o.getString("price") + " "
                + o.getString("unit") + "</p><p>" + (o.getInt("status") == PAID ? "paid" : "unpaid") + "</p></body></html>");
    }

    /**
     * GET /api/public/v1/orders/{channelOrderId}: the Jalnotro store's order record, taken from the
     * order whose verify named that channel order: confirmed once the order is paid.
     */
    private boolean storeOrder(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath();
        String channelOrderId = path.substring(path.lastIndexOf('/') + 1);
        for (JSONObject o : orders.values()) {
            if (channelOrderId.equals(o.optString("channelOrderId"))) {
                JSONObject inApp = new JSONObject().put("is_confirmed", o.getInt("status") == PAID);
                return reply(ex, "application/json", new JSONObject().put("purchased_in_app", inApp).toString());
            }
        }
        return reply(ex, 404, "application/json", "{}");
    }

    /**
     * The device-id service of libhydeviceid (NativeBridge.a): {sBuffer: "{tReq: {appid, terminal,
     * codeData: [gzip bytes]}}"} answered with {sBuffer: "{tRsp: {sdid}}"}; sdid is the SHA-256 of
     * the fingerprint (first 32 hex digits), so one device keeps one id.
     */
    private boolean deviceId(HttpExchange ex) throws Exception {
        JSONObject req = new JSONObject(new JSONObject(new String(readBody(ex), StandardCharsets.UTF_8))
                .getString("sBuffer")).getJSONObject("tReq");
        JSONArray code = req.getJSONArray("codeData");
        byte[] gz = new byte[code.length()];
        for (int i = 0; i < gz.length; i++) gz[i] = (byte) code.getInt(i);
        String fingerprint = new String(gunzip(gz), StandardCharsets.UTF_8);
        deviceReports.add(fingerprint);
        String rsp = new JSONObject().put("tRsp", new JSONObject().put("sdid", hex(sha256(fingerprint)).substring(0, 32))).toString();
        return reply(ex, "application/json", new JSONObject().put("sBuffer", rsp).toString());
    }

    // ---- plumbing --------------------------------------------------------------------------

    private interface Work {
        boolean run() throws Exception;
    }

    private static void handle(HttpExchange ex, Work work) {
        try {
            work.run();
        } catch (Exception e) {
            try {
                reply(ex, 500, "text/plain", String.valueOf(e));
            } catch (IOException ignored) {
            }
        } finally {
            ex.close();
        }
    }

    private static boolean reply(HttpExchange ex, String type, String body) throws IOException {
        return reply(ex, 200, type, body);
    }

    private static boolean reply(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] b = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        ex.sendResponseHeaders(code, b.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(b);
        }
        return true;
    }

    private static byte[] readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        if ("gzip".equalsIgnoreCase(ex.getRequestHeaders().getFirst("Content-Encoding"))) in = new GZIPInputStream(in);
        return in.readAllBytes();
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String kv : raw.split("&")) {
            String[] p = kv.split("=", 2);
            q.put(URLDecoder.decode(p[0], StandardCharsets.UTF_8), p.length > 1 ? URLDecoder.decode(p[1], StandardCharsets.UTF_8) : "");
        }
        return q;
    }

    static byte[] sha256(String s) {
        try {
            return MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static byte[] hmac(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA256");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static byte[] aes(int mode, byte[] key, byte[] iv, byte[] data) throws Exception {
        Cipher c = Cipher.getInstance("AES/CBC/PKCS5Padding");
        c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return c.doFinal(data);
    }

    private static byte[] gzip(byte[] data) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (GZIPOutputStream gz = new GZIPOutputStream(out)) {
            gz.write(data);
        }
        return out.toByteArray();
    }

    private static byte[] gunzip(byte[] data) throws IOException {
        try (GZIPInputStream in = new GZIPInputStream(new ByteArrayInputStream(data))) {
            return in.readAllBytes();
        }
    }

    private static String hex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02x", x & 0xff));
        return sb.toString();
    }
}
