package com.valnonor.sdk.stub;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.TreeMap;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * Stand-in for the SDK's platform server (a replacement written for the tests and the example; not
 * the vendor's server). It listens on loopback and is reached through the JVM's http proxy setting,
 * so every http:// URL of the SDK arrives here whatever its host; requests are routed by URL path.
 * State lives in memory, seeded from stubs/server-data.json on each start.
 *
 * API for route files (PayRoutes):
 * - route(path, r): r.handle(req) answers a request on that path (e.g. "/sdkapicoupon/Commonpayv6/pay").
 *   req holds the parameters of either body form (gunzip+base64 JSON, or key=value&) plus the query;
 *   the answer is sent as Gson JSON (a String as is), gzip'd when the request was. Handlers run one
 *   at a time.
 * - data(): the mutable state tree; user(name), game(gameid): its entries or null.
 * - str(o, key) ("" when absent), num(o, key) (0 when absent or not a number), fmt(v) ("5", "5.5"),
 *   obj(o, key) / arr(o, key) (the child, added empty when absent).
 * - addChargeRecord(user, gameid, paytype, money): appends to user.chargerecords
 *   ({time, paytype, money, gameid}), which ChargeRecord, fanliList and charge gifts read.
 * - State keys: users.{name}: password, money (platform coins), starcoin, phone ("" = unbound),
 *   isreal, trumpets [{username, nickname}], trumpet (current), coupons [{cid, used}],
 *   chargerecords, fanli_apply; games.{gameid}: service_*, nrz/frz/lmit, gamename, spped, jia_ratio,
 *   pure_version_android, url_gold_center, news, gifts, coupons, messages, servers; orders.{orderid}
 *   (markPaid sets paid: true).
 */
public class PlatformServer {

    public interface Route {
        Object handle(JsonObject req);
    }

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private HttpServer server;
    private JsonObject data;

    public static PlatformServer start(int port) throws IOException {
        PlatformServer ps = new PlatformServer();
        File file = new File(System.getProperty("basedir", "."), "stubs/server-data.json");
        ps.data = JsonParser.parseString(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8)).getAsJsonObject();
        ps.registerRoutes();
        PayRoutes.register(ps);
        ps.server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        ps.server.createContext("/", ps::handle);
        ps.server.start();
        return ps;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        start(port);
        System.out.println("PlatformServer on 127.0.0.1:" + port + " (use it as the http proxy)");
    }

    public void stop() {
        server.stop(0);
    }

    public synchronized void markPaid(String orderid) {
        JsonObject orders = obj(data, "orders");
        if (!orders.has(orderid)) {
            orders.add(orderid, new JsonObject());
        }
        orders.getAsJsonObject(orderid).addProperty("paid", true);
    }

    public void route(String path, Route r) {
        routes.put(path, r);
    }

    public JsonObject data() {
        return data;
    }

    public JsonObject user(String username) {
        JsonElement u = obj(data, "users").get(username == null ? "" : username);
        return u == null ? null : u.getAsJsonObject();
    }

    public JsonObject game(String gameid) {
        JsonElement g = obj(data, "games").get(gameid == null ? "" : gameid);
        return g == null ? null : g.getAsJsonObject();
    }

    public static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    public static double num(JsonObject o, String key) {
        try {
            return Double.parseDouble(str(o, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public void addChargeRecord(JsonObject user, String gameid, String paytype, double money) {
        JsonObject r = new JsonObject();
        r.addProperty("time", now());
        r.addProperty("paytype", paytype);
        r.addProperty("money", fmt(money));
        r.addProperty("gameid", gameid);
        arr(user, "chargerecords").add(r);
    }

    public static JsonObject obj(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonObject());
        }
        return o.getAsJsonObject(key);
    }

    public static JsonArray arr(JsonObject o, String key) {
        if (!o.has(key)) {
            o.add(key, new JsonArray());
        }
        return o.getAsJsonArray(key);
    }

    private void handle(HttpExchange ex) throws IOException {
        byte[] body = readAll(ex.getRequestBody());
        boolean gzip = body.length > 1 && (body[0] & 0xff) == 0x1f && (body[1] & 0xff) == 0x8b;
        JsonObject req = new JsonObject();
        if (gzip) {
            String b64 = new String(readAll(new GZIPInputStream(new ByteArrayInputStream(body))), StandardCharsets.UTF_8);
            req = JsonParser.parseString(new String(Base64.getDecoder().decode(b64.trim()), StandardCharsets.UTF_8)).getAsJsonObject();
        } else {
            form(new String(body, StandardCharsets.UTF_8), false, req);
        }
        if (ex.getRequestURI().getRawQuery() != null) {
            form(ex.getRequestURI().getRawQuery(), true, req);
        }
        Route r = routes.get(ex.getRequestURI().getPath());
        int status = 200;
        String text;
        if (r == null) {
            status = 404;
            text = "no route " + ex.getRequestURI().getPath();
        } else {
            try {
                Object answer;
                synchronized (this) {
                    answer = r.handle(req);
                }
                text = answer instanceof String ? (String) answer : GSON.toJson(answer);
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                text = String.valueOf(e);
            }
        }
        byte[] out = text.getBytes(StandardCharsets.UTF_8);
        if (gzip && status == 200) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            GZIPOutputStream gz = new GZIPOutputStream(bos);
            gz.write(out);
            gz.close();
            out = bos.toByteArray();
        }
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        OutputStream os = ex.getResponseBody();
        os.write(out);
        os.close();
    }

    private static void form(String s, boolean urlDecode, JsonObject into) throws IOException {
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                String v = pair.substring(i + 1);
                into.addProperty(pair.substring(0, i), urlDecode ? URLDecoder.decode(v, "UTF-8") : v);
            }
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        int n;
        while ((n = in.read(buf)) > 0) {
            bos.write(buf, 0, n);
        }
        return bos.toByteArray();
    }

    // --- the account and user-centre calls of GetDataImpl ---

    private static final String P = "/sdkapicoupon/";

    private void registerRoutes() {
        route(P + "User/login", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            if (u == null || !str(u, "password").equals(str(req, "password"))) {
                return rc(0, "用户名或密码错误");
            }
            if (g == null) {
                return rc(0, "游戏不存在");
            }
            JsonObject a = rc(1, "登录成功");
            a.addProperty("username", str(req, "username"));
            a.addProperty("trumpetusername", str(u, "trumpet"));
            for (String k : new String[]{"service_qq", "service_wx", "service_wx1", "service_tel", "nrz", "frz", "lmit"}) {
                a.addProperty(k, str(g, k));
            }
            a.addProperty("isreal", (int) num(u, "isreal"));
            return a;
        });
        route(P + "User/sendcode", req -> {
            String phone = str(req, "b");
            if (!phone.matches("\\d{5,15}")) {
                return rc(0, "手机号格式错误");
            }
            if ("5".equals(str(req, "c")) && byPhone(phone) == null) {
                return rc(0, "该手机号未绑定账号");
            }
            String code = String.format("%06d", random.nextInt(1000000));
            smsCodes.put(phone, code);
            System.out.println("SMS code for " + phone + ": " + code);
            return rc(1, "验证码已发送");
        });
        route(P + "User/bindphone", req -> {
            JsonObject u = user(str(req, "username"));
            String phone = str(req, "phone");
            if (u == null) {
                return abc("0", "请先登录");
            }
            if (byPhone(phone) != null) {
                return abc("0", "该手机号已绑定账号");
            }
            if (!codeOk(phone, str(req, "code"))) {
                return abc("0", "验证码错误");
            }
            u.addProperty("phone", phone);
            smsCodes.remove(phone);
            return abc("1", "绑定成功");
        });
        route(P + "User/checkbind", req -> {
            JsonObject u = user(str(req, "username"));
            if (u == null || str(u, "phone").isEmpty() || !str(u, "phone").equals(str(req, "phone"))) {
                return abc("0", "原手机号不符");
            }
            return codeOk(str(req, "phone"), str(req, "code")) ? abc("1", "验证通过") : abc("0", "验证码错误");
        });
        route(P + "User/changephone", req -> {
            JsonObject u = user(str(req, "username"));
            String phone = str(req, "phone");
            String newphone = str(req, "newphone");
            if (u == null || str(u, "phone").isEmpty() || !str(u, "phone").equals(phone)) {
                return abc("0", "原手机号不符");
            }
            if (!codeOk(phone, str(req, "code"))) {
                return abc("0", "原手机验证码错误");
            }
            if (byPhone(newphone) != null) {
                return abc("0", "该手机号已绑定账号");
            }
            if (!codeOk(newphone, str(req, "newcode"))) {
                return abc("0", "验证码错误");
            }
            u.addProperty("phone", newphone);
            smsCodes.remove(phone);
            smsCodes.remove(newphone);
            return abc("1", "修改成功");
        });
        route(P + "User/forgetpassword", req -> {
            JsonObject u = byPhone(str(req, "phone"));
            if (u == null) {
                return abc("0", "该手机号未绑定账号");
            }
            if (!codeOk(str(req, "phone"), str(req, "code"))) {
                return abc("0", "验证码错误");
            }
            if (str(req, "password").isEmpty()) {
                return abc("0", "请输入密码");
            }
            u.addProperty("password", str(req, "password"));
            smsCodes.remove(str(req, "phone"));
            return abc("1", "密码重置成功");
        });
        route(P + "User/changepassword", req -> {
            JsonObject u = user(str(req, "username"));
            if (u == null || !str(u, "password").equals(str(req, "oldpassword"))) {
                return abc("0", "原密码错误");
            }
            if (str(req, "password").isEmpty()) {
                return abc("0", "请输入新密码");
            }
            u.addProperty("password", str(req, "password"));
            return abc("1", "修改成功");
        });
        route(P + "User/identify", req -> {
            JsonObject u = user(str(req, "i"));
            JsonObject g = game(str(req, "g"));
            String fail = u == null ? "请先登录" : g == null ? "游戏不存在" : str(req, "r").trim().isEmpty() ? "请输入真实姓名"
                    : !idCardOk(str(req, "id")) ? "身份证号码格式错误" : null;
            if (fail != null) {
                JsonObject a = rc(0, fail);
                a.addProperty("data", fail);
                return a;
            }
            u.addProperty("isreal", 1);
            u.addProperty("realname", str(req, "r"));
            u.addProperty("idcard", str(req, "id"));
            JsonObject a = rc(1, "认证成功");
            for (String k : new String[]{"nrz", "frz", "lmit"}) {
                a.addProperty(k, str(g, k));
            }
            return a;
        });
        route(P + "Trumpet/lists", req -> trumpets(user(str(req, "z")), "1", ""));
        route(P + "Trumpet/add", req -> {
            JsonObject u = user(str(req, "z"));
            String name = str(req, "x").trim();
            if (u == null || name.isEmpty()) {
                return trumpets(u, "0", u == null ? "请先登录" : "请输入小号名称");
            }
            JsonArray list = arr(u, "trumpets");
            int n = list.size() + 1;
            while (hasTrumpet(list, str(req, "z") + "_" + n)) {
                n++;
            }
            JsonObject t = new JsonObject();
            t.addProperty("username", str(req, "z") + "_" + n);
            t.addProperty("nickname", name);
            list.add(t);
            return trumpets(u, "1", "添加成功");
        });
        route(P + "Trumpet/nickname", req -> {
            JsonObject u = user(str(req, "username"));
            if (u == null || str(req, "nickname").trim().isEmpty()) {
                return abc("0", u == null ? "请先登录" : "请输入小号名称");
            }
            for (JsonElement e : arr(u, "trumpets")) {
                if (str(e.getAsJsonObject(), "username").equals(str(req, "xiaohao"))) {
                    e.getAsJsonObject().addProperty("nickname", str(req, "nickname").trim());
                    return abc("1", "修改成功");
                }
            }
            return abc("0", "小号不存在");
        });
        route(P + "Home/index", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            if (u == null || g == null) {
                return abc("0", u == null ? "请先登录" : "游戏不存在");
            }
            JsonObject ginfo = new JsonObject();
            for (String k : new String[]{"spped", "jia_ratio", "pure_version_android", "gamename"}) {
                ginfo.add(k, g.get(k));
            }
            int last = 0;
            for (JsonElement m : arr(g, "messages")) {
                last = Math.max(last, (int) num(m.getAsJsonObject(), "id"));
            }
            JsonObject other = new JsonObject();
            other.addProperty("last_new_id", last);
            other.addProperty("url_gold_center", str(g, "url_gold_center"));
            String phone = str(u, "phone");
            JsonObject uinfo = new JsonObject();
            uinfo.addProperty("money", fmt(num(u, "money")));
            uinfo.addProperty("starcoin", fmt(num(u, "starcoin")));
            uinfo.addProperty("avatar", str(u, "avatar"));
            uinfo.addProperty("phone", phone.length() >= 7 ? phone.substring(0, 3) + "****" + phone.substring(7) : phone);
            uinfo.addProperty("phone2", phone);
            uinfo.addProperty("mobile", phone.isEmpty() ? "0" : "1");
            uinfo.addProperty("id_card", num(u, "isreal") == 1 ? "1" : "0");
            JsonObject c = new JsonObject();
            c.add("ginfo", ginfo);
            c.add("other", other);
            c.add("uinfo", uinfo);
            c.add("news", arr(g, "news"));
            JsonObject a = abc("1", "");
            a.add("c", c);
            return a;
        });
        route(P + "Message/lists", req -> {
            JsonObject g = game(str(req, "gameid"));
            JsonObject p = page(g == null ? new JsonArray() : arr(g, "messages"), req);
            JsonObject a = new JsonObject();
            a.addProperty("a", g == null ? 0 : 1);
            a.add("c", p.get("lists"));
            a.add("allnum", p.get("total_page"));
            a.add("nowpage", p.get("now_page"));
            return a;
        });
        route(P + "Pay/record", req -> {
            JsonObject u = user(str(req, "username"));
            if (u == null) {
                return rc(0, "请先登录");
            }
            JsonArray list = arr(u, "chargerecords");
            JsonArray newest = new JsonArray();
            for (int i = list.size() - 1; i >= 0; i--) {
                newest.add(list.get(i));
            }
            JsonObject a = rc(1, "");
            a.add("data", page(newest, req));
            return a;
        });
        route(P + "Coupon/lists", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            JsonArray list = new JsonArray();
            for (JsonElement e : g == null ? new JsonArray() : arr(g, "coupons")) {
                JsonObject c = e.getAsJsonObject().deepCopy();
                c.addProperty("gamename", str(g, "gamename"));
                c.addProperty("getstatus", claimedCoupon(u, str(c, "cid")) != null ? 1 : 0);
                list.add(c);
            }
            return page(list, req);
        });
        route(P + "Coupon/receive", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            JsonObject a = new JsonObject();
            a.addProperty("a", 0);
            if (u == null || g == null || find(arr(g, "coupons"), "cid", str(req, "cid")) == null) {
                a.addProperty("b", u == null ? "请先登录" : "代金券不存在");
            } else if (claimedCoupon(u, str(req, "cid")) != null) {
                a.addProperty("b", "已领取过该代金券");
            } else {
                JsonObject c = new JsonObject();
                c.addProperty("cid", str(req, "cid"));
                c.addProperty("used", false);
                arr(u, "coupons").add(c);
                a.addProperty("a", 1);
                a.addProperty("b", "领取成功");
            }
            return a;
        });
        route(P + "Rebate/lists", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            JsonObject a = abc(u == null || g == null ? "0" : "1", "");
            if (u == null || g == null) {
                return a;
            }
            JsonArray list = new JsonArray();
            if ("0".equals(str(req, "type"))) {
                for (Map.Entry<String, Double> day : rebateDays(u, str(req, "gameid")).entrySet()) {
                    JsonObject r = new JsonObject();
                    r.addProperty("date", day.getKey());
                    r.addProperty("time", day.getKey());
                    r.addProperty("money", fmt(day.getValue()));
                    r.addProperty("user_amount", fmt(day.getValue()));
                    r.addProperty("state", -1);
                    list.add(r);
                }
            } else {
                JsonArray applied = arr(u, "fanli_apply");
                for (int i = applied.size() - 1; i >= 0; i--) {
                    if (str(applied.get(i).getAsJsonObject(), "gameid").equals(str(req, "gameid"))) {
                        list.add(applied.get(i).getAsJsonObject().deepCopy());
                    }
                }
            }
            for (JsonElement e : list) {
                e.getAsJsonObject().addProperty("gamename", str(g, "gamename"));
                e.getAsJsonObject().addProperty("image", str(g, "icon"));
            }
            a.add("c", list);
            return a;
        });
        route(P + "Rebate/apply", req -> {
            JsonObject u = user(str(req, "username"));
            Double money = u == null ? null : rebateDays(u, str(req, "gameid")).get(str(req, "date"));
            if (money == null) {
                return abc("0", u == null ? "请先登录" : "该日期没有可申请返利的充值");
            }
            if (str(req, "servername").isEmpty() || str(req, "rolename").isEmpty()) {
                return abc("0", "请填写区服名和角色名");
            }
            JsonObject r = new JsonObject();
            for (String k : new String[]{"gameid", "date", "servername", "roleid", "rolename"}) {
                r.addProperty(k, str(req, k));
            }
            r.addProperty("money", fmt(money));
            r.addProperty("user_amount", fmt(money));
            r.addProperty("state", 0);
            r.addProperty("uptime", now());
            if (!str(req, "remark").isEmpty()) {
                r.addProperty("ext_pt", str(req, "remark"));
            }
            arr(u, "fanli_apply").add(r);
            return abc("1", "提交成功,请等待审核");
        });
        route(P + "Gift/lists", req -> gifts(req, false));
        route(P + "Gift/paylists", req -> gifts(req, true));
        route(P + "Gift/mylists", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            JsonArray list = new JsonArray();
            for (JsonElement e : g == null || u == null ? new JsonArray() : arr(g, "gifts")) {
                JsonObject gift = e.getAsJsonObject();
                String code = str(obj(gift, "claimed"), str(req, "username"));
                if (!code.isEmpty()) {
                    JsonObject m = new JsonObject();
                    m.addProperty("card_info", code);
                    m.addProperty("name", str(gift, "name"));
                    m.addProperty("excerpt", str(gift, "excerpt"));
                    list.add(m);
                }
            }
            JsonObject a = new JsonObject();
            a.add("c", page(list, req));
            return a;
        });
        route(P + "Gift/receive", req -> {
            JsonObject u = user(str(req, "username"));
            JsonObject g = game(str(req, "gameid"));
            JsonObject gift = g == null ? null : find(arr(g, "gifts"), "id", str(req, "id"));
            if (u == null || gift == null) {
                return abc("0", u == null ? "请先登录" : "礼包不存在");
            }
            JsonObject claimed = obj(gift, "claimed");
            JsonArray codes = arr(gift, "codes");
            if (claimed.has(str(req, "username"))) {
                return abc("0", "您已领取过该礼包");
            }
            if (charged(u, str(req, "gameid")) < num(gift, "charge")) {
                return abc("0", "累计充值满" + fmt(num(gift, "charge")) + "元可领取");
            }
            if (codes.size() == 0) {
                return abc("0", "礼包已领完");
            }
            String code = codes.remove(0).getAsString();
            claimed.addProperty(str(req, "username"), code);
            JsonObject a = abc("1", "领取成功");
            a.addProperty("c", code);
            return a;
        });
        route(P + "Server/lists", req -> {
            JsonObject g = game(str(req, "gameid"));
            JsonArray list = new JsonArray();
            for (JsonElement e : g == null ? new JsonArray() : arr(g, "servers")) {
                if (str(e.getAsJsonObject(), "is_display").equals(str(req, "is_display"))) {
                    list.add(e);
                }
            }
            return page(list, req);
        });
    }

    public static String fmt(double v) {
        return v == Math.floor(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    private static JsonObject rc(int code, String msg) {
        JsonObject a = new JsonObject();
        a.addProperty("code", code);
        a.addProperty("msg", msg);
        return a;
    }

    private static JsonObject abc(String a, String b) {
        JsonObject o = new JsonObject();
        o.addProperty("a", a);
        o.addProperty("b", b);
        return o;
    }

    /** One page of the list: {lists, now_page, total_page}, page_size items a page. */
    private JsonObject page(JsonArray all, JsonObject req) {
        int size = (int) num(data, "page_size");
        int page = Math.max(1, (int) num(req, "page"));
        JsonArray lists = new JsonArray();
        for (int i = (page - 1) * size; i < Math.min(all.size(), page * size); i++) {
            lists.add(all.get(i));
        }
        JsonObject o = new JsonObject();
        o.add("lists", lists);
        o.addProperty("now_page", page);
        o.addProperty("total_page", Math.max(1, (all.size() + size - 1) / size));
        return o;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject byPhone(String phone) {
        for (Map.Entry<String, JsonElement> e : obj(data, "users").entrySet()) {
            if (!phone.isEmpty() && str(e.getValue().getAsJsonObject(), "phone").equals(phone)) {
                return e.getValue().getAsJsonObject();
            }
        }
        return null;
    }

    private boolean codeOk(String phone, String code) {
        return !code.isEmpty() && code.equals(smsCodes.get(phone));
    }

    /** A mainland ID number: 17 digits and the ISO 7064 check character. */
    private static boolean idCardOk(String id) {
        if (!id.matches("\\d{17}[\\dXx]")) {
            return false;
        }
        int[] w = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (id.charAt(i) - '0') * w[i];
        }
        return "10X98765432".charAt(sum % 11) == Character.toUpperCase(id.charAt(17));
    }

    private static boolean hasTrumpet(JsonArray list, String username) {
        return find(list, "username", username) != null;
    }

    /** ResultCode of the sub-account calls: datas {code, msg} and the list mdatas. */
    private static JsonObject trumpets(JsonObject u, String code, String msg) {
        JsonObject a = rc(u == null ? 0 : 1, msg);
        JsonObject datas = new JsonObject();
        datas.addProperty("code", u == null ? "0" : code);
        datas.addProperty("msg", u == null ? "用户不存在" : msg);
        a.add("datas", datas);
        a.add("mdatas", u == null ? new JsonArray() : arr(u, "trumpets"));
        return a;
    }

    private static JsonObject claimedCoupon(JsonObject u, String cid) {
        return u == null ? null : find(arr(u, "coupons"), "cid", cid);
    }

    /**
     * The charged money of this game by day (yyyy-MM-dd) that has no rebate application, or only
     * rejected ones (state -1), which may be submitted again.
     */
    private static Map<String, Double> rebateDays(JsonObject u, String gameid) {
        Map<String, Double> days = new TreeMap<>(Collections.reverseOrder());
        for (JsonElement e : arr(u, "chargerecords")) {
            JsonObject r = e.getAsJsonObject();
            if (str(r, "gameid").equals(gameid) && str(r, "time").length() >= 10) {
                days.merge(str(r, "time").substring(0, 10), num(r, "money"), Double::sum);
            }
        }
        for (JsonElement e : arr(u, "fanli_apply")) {
            if (num(e.getAsJsonObject(), "state") != -1) {
                days.remove(str(e.getAsJsonObject(), "date"));
            }
        }
        return days;
    }

    private static double charged(JsonObject u, String gameid) {
        double sum = 0;
        for (JsonElement e : arr(u, "chargerecords")) {
            if (str(e.getAsJsonObject(), "gameid").equals(gameid)) {
                sum += num(e.getAsJsonObject(), "money");
            }
        }
        return sum;
    }

    /** Normal gifts (charge 0) with the user's claim, or the charge gifts. */
    private JsonObject gifts(JsonObject req, boolean charge) {
        JsonObject g = game(str(req, "gameid"));
        JsonArray list = new JsonArray();
        for (JsonElement e : g == null ? new JsonArray() : arr(g, "gifts")) {
            JsonObject gift = e.getAsJsonObject();
            if ((num(gift, "charge") > 0) != charge) {
                continue;
            }
            int left = arr(gift, "codes").size();
            int taken = obj(gift, "claimed").size();
            JsonObject m = new JsonObject();
            for (String k : new String[]{"id", "name", "excerpt"}) {
                m.addProperty(k, str(gift, k));
            }
            m.addProperty("part_num", taken);
            if (charge) {
                m.addProperty("charge", fmt(num(gift, "charge")));
            } else {
                String code = str(obj(gift, "claimed"), str(req, "username"));
                int pct = left + taken == 0 ? 0 : left * 100 / (left + taken);
                m.addProperty("getstatus", code.isEmpty() ? "0" : "1");
                m.addProperty("code", code);
                m.addProperty("instructions", str(gift, "instructions"));
                m.addProperty("percentage", String.valueOf(left > 0 ? Math.max(1, pct) : 0));
            }
            list.add(m);
        }
        return page(list, req);
    }
}
