/*
 * Stand-in for the app's API server (https://api.app.example), written from the app's requests and
 * the callbacks that read the replies: a JDK HttpServer on a free loopback port that holds users,
 * SMS codes, products, orders, push registrations, feedback and messages in memory and computes
 * each reply from them. Instead of an SMS gateway it logs each code ("SMS to <phone>: <code>");
 * lastCode(phone) reads it back. Nothing makes an order paid (no billing service here). Phones
 * arrive encoded by AESUtils.encodePhone; Chinese messages go out escaped, a backslash, "u" and
 * 4 hex digits for each char.
 */
package server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lanrefen.gusilu.util.AESUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.time.temporal.TemporalAdjusters;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final Pattern PART_NAME = Pattern.compile("[; ]name=\"([^\"]*)\"");
    private static final String MOBILE_TAKEN = fields("mobile", "该手机号已被他人注册");
    private static final String WRONG_CODE = fields("captcha", "验证码不正确");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final SecureRandom random = new SecureRandom();
    private final String payKey = hex(16);
    private final String rememberCookie = "remember_web_" + hex(20);
    private HttpServer http;

    private final Map<Integer, Account> users = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    // Tokens whose time is over: refused everywhere but /auth/refreshToken, which renews them.
    private final java.util.Set<String> expired = new java.util.HashSet<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<Integer, Map<String, String>> products = new LinkedHashMap<>();
    private final Map<String, Order> orders = new LinkedHashMap<>();
    private final Map<String, Integer> pushIds = new HashMap<>();
    private final List<Object[]> feedback = new ArrayList<>();
    private final Map<String, byte[]> avatars = new HashMap<>();
    private final Map<Integer, List<String>> messages = new HashMap<>();
    private String version, versionDesc, train = "{\"list\":[]}";
    private boolean force;
    private byte[] apk;

    static class Account {
        int id, role;
        String name, mobile, password, avatar = "", unionid;
    }

    static class Order {
        String id, status = "paying", startAt, endAt, createdAt, pricePay;
        int uid, productId, number;
    }

    /** A reply other than 200, thrown from anywhere in a request's handling. */
    static class Reply extends RuntimeException {
        final int status;
        final String body;

        Reply(int status, String body) {
            super(null, null, false, false);
            this.status = status;
            this.body = body;
        }
    }

    public synchronized ApiServer start() throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        http.createContext("/", this::handle);
        http.start();
        return this;
    }

    public void stop() {
        http.stop(0);
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port();
    }

    /** The last code "sent" to the plain phone number, or null. */
    public synchronized String lastCode(String phone) {
        return codes.get(phone);
    }

    public synchronized int addUser(String name, String mobile, String password) {
        Account a = new Account();
        a.id = users.size() + 1;
        a.name = name;
        a.mobile = mobile;
        a.password = password;
        users.put(a.id, a);
        return a.id;
    }

    public synchronized void setRole(int userId, int role) {
        users.get(userId).role = role;
    }

    public synchronized void addProduct(int id, String title, String price, String intro,
                                        String objectType) {
        Map<String, String> p = new LinkedHashMap<>();
        p.put("title", title);
        p.put("price", price);
        p.put("intro", intro);
        p.put("object_type", objectType);
        products.put(id, p);
    }

    public synchronized void setVersion(String version, boolean force, String desc, byte[] apk) {
        this.version = version;
        this.force = force;
        this.versionDesc = desc;
        this.apk = apk;
    }

    /** The live schedule as AlarmBean JSON: {"list":[{"title":…,"start_time1":"HH:mm",…}]}. */
    public synchronized void setTrain(String alarmBeanJson) {
        this.train = alarmBeanJson;
    }

    /** Ends the token's time, as an hour passing would: it can then only be refreshed. */
    public synchronized void expireToken(String token) {
        expired.add(token);
    }

    /** Voids the token, as a sign-in elsewhere does: it can't be refreshed either. */
    public synchronized void voidToken(String token) {
        tokens.remove(token);
    }

    /** An unread message for the user holding the plain phone number. */
    public synchronized void addMessage(String mobile, String text) {
        messages.computeIfAbsent(byMobile(mobile).id, k -> new ArrayList<>()).add(text);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        int status = 200;
        String body;
        try {
            if (path.equals("/download/app.apk") && apk != null) {
                send(ex, 200, "application/vnd.android.package-archive", apk);
                return;
            }
            if (path.startsWith("/avatar/") && avatars.containsKey(path.substring(8).split("@")[0])) {
                send(ex, 200, "image/jpeg", avatars.get(path.substring(8).split("@")[0]));
                return;
            }
            Map<String, String> p = new HashMap<>();
            Map<String, byte[]> files = new HashMap<>();
            form(ex.getRequestURI().getRawQuery(), p);
            byte[] raw = ex.getRequestBody().readAllBytes();
            String type = ex.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                multipart(raw, type.substring(type.indexOf("boundary=") + 9), p, files);
            } else {
                form(new String(raw, UTF_8), p);
            }
            String auth = ex.getRequestHeaders().getFirst("Authorization");
            String token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
            body = route(ex.getRequestMethod() + " " + path, p, files, token);
        } catch (Reply r) {
            status = r.status;
            body = r.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            body = error(String.valueOf(e));
        }
        send(ex, status, "application/json; charset=utf-8", body.getBytes(UTF_8));
    }

    private String route(String request, Map<String, String> p, Map<String, byte[]> files,
                         String token) {
        Account a;
        String m;
        switch (request) {
            case "GET /version":
                if (version == null) throw new Reply(404, error("没有版本信息"));
                return json("version", version, "download_url", baseUrl() + "/download/app.apk",
                        "force", force, "info", versionDesc);
            case "GET /train":
                return train;
            case "POST /tool/regsms":
                m = phone(p);
                if (byMobile(m) != null) throw new Reply(403, MOBILE_TAKEN);
                return sms(m);
            case "POST /tool/chksms":
                m = phone(p);
                if (byMobile(m) != null) throw new Reply(403, MOBILE_TAKEN);
                if (!p.containsKey("captcha")) return sms(m);
                if (!p.get("captcha").equals(codes.get(m))) throw new Reply(403, WRONG_CODE);
                return json("result", "ok");
            case "POST /tool/sms":
                m = phone(p);
                if (token == null && byMobile(m) == null) {
                    throw new Reply(403, fields("mobile", "该手机号未注册"));
                }
                if (token != null) {
                    user(token);
                    if (byMobile(m) != null) throw new Reply(403, MOBILE_TAKEN);
                }
                return sms(m);
            case "POST /auth/signup": {
                m = phone(p);
                StringBuilder e = new StringBuilder();
                if (byName(p.get("name")) != null) field(e, "name", "该名称已被他人注册");
                if (byMobile(m) != null) field(e, "mobile", "该手机号已被他人注册");
                if (!arg(p, "captcha").equals(codes.get(m))) field(e, "captcha", "验证码不正确");
                if (arg(p, "password").length() < 6) field(e, "password", "密码长度至少6位");
                if (e.length() > 0) throw new Reply(422, "{" + e + "}");
                return gson.toJson(bean(users.get(addUser(p.get("name"), m, p.get("password")))));
            }
            case "POST /auth/login":
                a = byMobile(p.get("mobile"));
                if (a == null || !arg(p, "password").equals(a.password)) {
                    throw new Reply(401, error("手机号或者密码错误"));
                }
                return userJson(a, newToken(a));
            case "POST /auth/wechat-login":
                if (arg(p, "unionid").isEmpty()) throw new Reply(422, fields("unionid", "缺少unionid"));
                a = users.values().stream().filter(u -> p.get("unionid").equals(u.unionid))
                        .findFirst().orElse(null);
                if (a == null) {
                    a = users.get(addUser(p.get("nickname"), "", null));
                    a.unionid = p.get("unionid");
                    a.avatar = arg(p, "headimgurl");
                }
                return userJson(a, newToken(a));
            case "POST /auth/refreshToken":
                if (!tokens.containsKey(token)) throw new Reply(401, error("登录已失效"));
                a = users.get(tokens.remove(token));
                expired.remove(token);
                return json("token", newToken(a));
            case "POST /auth/refreshCookie":
                user(token);
                return "{\"cookies\":" + cookies() + "}";
            case "POST /user/find-password":
                m = phone(p);
                a = byMobile(m);
                if (a == null) throw new Reply(422, fields("mobile", "该手机号未注册"));
                checkCode(m, p);
                a.password = password(p);
                return gson.toJson(bean(a));
            case "GET /user":
                return gson.toJson(bean(user(token)));
            case "POST /user/avatar": {
                a = user(token);
                if (!files.containsKey("file")) throw new Reply(422, fields("file", "请选择文件"));
                String name = a.id + "_" + (avatars.size() + 1) + ".jpg";
                avatars.put(name, files.get("file"));
                a.avatar = baseUrl() + "/avatar/" + name;
                return json("path", a.avatar);
            }
            case "POST /user/password":
                a = user(token);
                m = phone(p);
                if (!m.equals(a.mobile)) throw new Reply(422, fields("mobile", "手机号不正确"));
                checkCode(m, p);
                a.password = password(p);
                return gson.toJson(bean(a));
            case "POST /user/name-chg":
                a = user(token);
                Account named = byName(p.get("name"));
                if (named != null && named != a) {
                    throw new Reply(422, fields("name", "该名称已被他人注册"));
                }
                a.name = p.get("name");
                return gson.toJson(bean(a));
            case "POST /user/mobile-bind":
                a = user(token);
                m = phone(p);
                Account holder = byMobile(m);
                if (holder != null && holder != a) throw new Reply(422, MOBILE_TAKEN);
                checkCode(m, p);
                a.mobile = m;
                return userJson(a, token);
            case "GET /message/noread-count":
                a = user(token);
                return json("count", messages.getOrDefault(a.id, List.of()).size());
            case "GET /order/count": {
                a = user(token);
                int pass = 0, paying = 0;
                for (Order each : orders.values()) {
                    if (each.uid == a.id && each.status.equals("paid")) pass++;
                    if (each.uid == a.id && each.status.equals("paying")) paying++;
                }
                return json("pass", pass, "paying", paying);
            }
            case "POST /order/new-time": {
                a = user(token);
                Map<String, String> product = product(p);
                LocalDateTime start = nextStart(a, Integer.parseInt(p.get("product_id")));
                return json("product", product, "start", start.format(TIME),
                        "end", end(start, 1).format(TIME));
            }
            case "POST /order/weipay": {
                a = user(token);
                product(p);
                int productId = Integer.parseInt(p.get("product_id"));
                int month = arg(p, "month").isEmpty() ? 1 : Integer.parseInt(p.get("month"));
                String start = arg(p, "start");
                return wxinfo(newOrder(a, productId, month,
                        start.isEmpty() ? nextStart(a, productId) : LocalDateTime.parse(start, TIME)));
            }
            case "POST /order/weipay2":
                return wxinfo(unpaid(user(token), p.get("order_id")));
            case "POST /order/alipay":
                return json("order_id", unpaid(user(token), p.get("order_id")).id);
            case "GET /order":
                return orderJson(order(user(token), p.get("id")));
            case "POST /order": {
                a = user(token);
                product(p);
                int productId = Integer.parseInt(p.get("product_id"));
                return alipay(newOrder(a, productId, 1, nextStart(a, productId)));
            }
            case "POST /push": {
                a = user(token);
                String id = arg(p, "registration_id");
                if (pushIds.containsKey(id)) throw new Reply(422, fields("registration_id", "已经添加过"));
                pushIds.put(id, a.id);
                return json("registration_id", id, "system", p.get("system"),
                        "build_model", p.get("build_model"));
            }
            case "POST /push/del":
                user(token);
                return json("deleted", pushIds.remove(arg(p, "registration_id")) == null ? 0 : 1);
            case "POST /feedback":
                a = user(token);
                feedback.add(new Object[]{a.id, p.get("content"), files.get("file")});
                return json("id", feedback.size());
            default:
                throw new Reply(404, error("没有这个接口"));
        }
    }

    private Account user(String token) {
        Integer id = token == null ? null : tokens.get(token);
        if (id == null || expired.contains(token)) throw new Reply(401, error("登录已失效"));
        return users.get(id);
    }

    private Account byMobile(String mobile) {
        if (mobile == null || mobile.isEmpty()) return null;
        return users.values().stream().filter(u -> mobile.equals(u.mobile)).findFirst().orElse(null);
    }

    private Account byName(String name) {
        return users.values().stream().filter(u -> u.name != null && u.name.equals(name))
                .findFirst().orElse(null);
    }

    private String newToken(Account a) {
        String token = hex(20);
        tokens.put(token, a.id);
        return token;
    }

    /** The number that AESUtils.encodePhone encoded: AES/ECB/PKCS5Padding with its KEY, Base64. */
    private static String phone(Map<String, String> p) {
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(AESUtils.KEY.getBytes(UTF_8), "AES"));
            return new String(cipher.doFinal(Base64.getDecoder().decode(p.get("mobile"))), UTF_8);
        } catch (Exception e) {
            throw new Reply(422, fields("mobile", "手机号不正确"));
        }
    }

    private String sms(String mobile) {
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        System.out.println("SMS to " + mobile + ": " + code);
        return json("result", "sent");
    }

    private void checkCode(String mobile, Map<String, String> p) {
        if (!arg(p, "captcha").equals(codes.get(mobile))) throw new Reply(422, WRONG_CODE);
    }

    private static String password(Map<String, String> p) {
        if (arg(p, "password").length() < 6) {
            throw new Reply(422, fields("password", "密码长度至少6位"));
        }
        return p.get("password");
    }

    private Map<String, Object> bean(Account a) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", a.id);
        m.put("name", a.name);
        m.put("mobile", a.mobile);
        m.put("avatar", a.avatar);
        m.put("role", a.role);
        return m;
    }

    /** User JSON ending in the cookies, which the app cuts out of the text by its last 3 chars. */
    private String userJson(Account a, String token) {
        String s = json("token", token, "user", bean(a));
        return s.substring(0, s.length() - 1) + ",\"cookies\":" + cookies() + "}";
    }

    private String cookies() {
        return json("laravel_session", hex(20), rememberCookie, hex(30));
    }

    private Map<String, String> product(Map<String, String> p) {
        Map<String, String> product = arg(p, "product_id").matches("\\d+")
                ? products.get(Integer.parseInt(p.get("product_id"))) : null;
        if (product == null) throw new Reply(422, error("产品不存在"));
        return product;
    }

    private Order order(Account a, String id) {
        Order o = orders.get(id);
        if (o == null || o.uid != a.id) throw new Reply(422, error("订单不存在"));
        return o;
    }

    private Order unpaid(Account a, String id) {
        Order o = order(a, id);
        if (o.status.equals("paid")) throw new Reply(422, error("订单已支付"));
        return o;
    }

    /** Now, or just after the end of the user's last paid period of the product. */
    private LocalDateTime nextStart(Account a, int productId) {
        LocalDateTime start = LocalDateTime.now().truncatedTo(ChronoUnit.SECONDS);
        for (Order o : orders.values()) {
            LocalDateTime end = LocalDateTime.parse(o.endAt, TIME);
            if (o.uid == a.id && o.productId == productId && o.status.equals("paid")
                    && end.isAfter(start)) {
                start = end.plusSeconds(1);
            }
        }
        return start;
    }

    /** The last day of the month (months - 1) months after start's month, as the app reckons it. */
    private static LocalDateTime end(LocalDateTime start, int months) {
        return start.toLocalDate().plusMonths(months - 1).with(TemporalAdjusters.lastDayOfMonth())
                .atTime(23, 59, 59);
    }

    private Order newOrder(Account a, int productId, int month, LocalDateTime start) {
        Order o = new Order();
        o.id = String.valueOf(orders.size() + 1);
        o.uid = a.id;
        o.productId = productId;
        o.number = month;
        o.pricePay = new BigDecimal(products.get(productId).get("price"))
                .multiply(BigDecimal.valueOf(month)).setScale(2, RoundingMode.HALF_UP).toPlainString();
        o.startAt = start.format(TIME);
        o.endAt = end(start, month).format(TIME);
        o.createdAt = LocalDateTime.now().format(TIME);
        orders.put(o.id, o);
        return o;
    }

    /** OrderStateinfo JSON; an unpaid order's text holds no "paid", which the app looks for. */
    private String orderJson(Order o) {
        Map<String, String> product = products.get(o.productId);
        return json("id", o.id, "uid", o.uid, "mobile", users.get(o.uid).mobile,
                "price", o.pricePay, "price_pay", o.pricePay, "product_id", o.productId,
                "product_type", product.get("object_type"), "number", o.number, "status", o.status,
                "start_at", o.startAt, "end_at", o.endAt, "created_at", o.createdAt,
                "updated_at", o.createdAt, "title", product.get("title"));
    }

    /** WeChat pay request fields for the order, signed the WeChat way (MD5 of the sorted pairs). */
    private String wxinfo(Order o) {
        Map<String, Object> m = new TreeMap<>();
        m.put("appid", "WECHAT_APP_ID");
        m.put("noncestr", hex(16));
        m.put("package", "Sign=WXPay");
        m.put("partnerid", "WECHAT_PARTNER_ID");
        // WeChat Pay issues prepayid from its unified-order call, but here it is "wx" followed by
        // 28 random hex chars; appid and partnerid are fixed texts rather than ids that WeChat has
        // registered.
        m.put("prepayid", "wx" + hex(14));
        m.put("timestamp", (int) (System.currentTimeMillis() / 1000));
        StringBuilder s = new StringBuilder();
        m.forEach((k, v) -> s.append(k).append('=').append(v).append('&'));
        Map<String, Object> reply = new LinkedHashMap<>(m);
        reply.put("sign", digest("MD5", s + "key=" + payKey).toUpperCase());
        reply.put("order_id", o.id);
        return gson.toJson(reply);
    }

    /** An Alipay app-pay order string for the order. */
    private String alipay(Order o) {
        String biz = json("out_trade_no", o.id, "total_amount", o.pricePay, "subject",
                products.get(o.productId).get("title"), "product_code", "QUICK_MSECURITY_PAY");
        String s = "app_id=ALIPAY_APP_ID&biz_content=" + URLEncoder.encode(biz, UTF_8)
                + "&charset=utf-8&method=alipay.trade.app.pay&sign_type=RSA2&timestamp="
                + URLEncoder.encode(LocalDateTime.now().format(TIME), UTF_8) + "&version=1.0";
        // Alipay defines sign_type RSA2 as a Base64 SHA256withRSA signature made with the
        // merchant's private key. Here, instead, sign is the lowercase hex SHA-256 of the order
        // string followed directly by payKey.
        return s + "&sign=" + digest("SHA-256", s + payKey);
    }

    private String json(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return gson.toJson(m);
    }

    private static String error(String message) {
        return "{\"error_msg\":\"" + unicode(message) + "\"}";
    }

    private static String fields(String name, String message) {
        StringBuilder e = new StringBuilder();
        field(e, name, message);
        return "{" + e + "}";
    }

    private static void field(StringBuilder e, String name, String message) {
        e.append(e.length() > 0 ? "," : "").append('"').append(name).append("\":[\"")
                .append(unicode(message)).append("\"]");
    }

    /** Each char as a backslash, "u" and 4 lowercase hex digits, as Util.string2Unicode writes it. */
    private static String unicode(String text) {
        StringBuilder s = new StringBuilder();
        for (char c : text.toCharArray()) s.append(String.format("\\u%04x", (int) c));
        return s.toString();
    }

    private static String arg(Map<String, String> p, String name) {
        return p.getOrDefault(name, "");
    }

    private String hex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) s.append(String.format("%02x", x));
        return s.toString();
    }

    private static String digest(String algorithm, String text) {
        try {
            StringBuilder s = new StringBuilder();
            for (byte x : MessageDigest.getInstance(algorithm).digest(text.getBytes(UTF_8))) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static void form(String text, Map<String, String> p) {
        if (text == null || text.isEmpty()) return;
        for (String pair : text.split("&")) {
            String[] kv = pair.split("=", 2);
            p.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
    }

    /** Fields and file parts of a multipart/form-data body. */
    private static void multipart(byte[] raw, String boundary, Map<String, String> p,
                                  Map<String, byte[]> files) {
        for (String part : new String(raw, ISO_8859_1).split(Pattern.quote("--" + boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split);
            String data = part.substring(split + 4, part.length() - (part.endsWith("\r\n") ? 2 : 0));
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            if (head.contains("filename=")) {
                files.put(name.group(1), data.getBytes(ISO_8859_1));
            } else {
                p.put(name.group(1), new String(data.getBytes(ISO_8859_1), UTF_8));
            }
        }
    }

    private static void send(HttpExchange ex, int status, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}
