/*
 * Stand-in for the wine shop's server (its PHP endpoints index.php?act=…&op=…), which cannot be
 * had here. It serves the app on 127.0.0.1:80 from the seed data in stubs/shop-data.json and keeps
 * its changes in memory; the JVM setting -Djdk.net.hosts.file=stubs/hosts points the app's host
 * names at it. Run it alone with its main, or start it from a test with ShopServer.start().
 */
package shopserver;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class ShopServer {
    public static final String DATA_FILE = "stubs/shop-data.json";
    private static ShopServer instance;

    private final Gson gson = new Gson();
    private JsonObject data;
    // login key -> session {account, expires (epoch seconds)}
    private final Map<String, String[]> sessions = new HashMap<>();
    // account -> registration id sent by register_device
    public final Map<String, String> devices = new HashMap<>();
    // op -> Host header of its last request, as the app addressed it
    public final Map<String, String> hosts = new HashMap<>();
    // uploaded pictures, by file name
    private final Map<String, byte[]> uploads = new HashMap<>();

    /** Starts the server once per JVM on port 80 and returns it. */
    public static synchronized ShopServer start() throws IOException {
        if (instance == null) {
            ShopServer server = new ShopServer();
            server.reset();
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 50);
            http.createContext("/", server::handle);
            http.start();
            instance = server;
        }
        return instance;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("shop server stub listening on http://127.0.0.1:80 (" + DATA_FILE + ")");
    }

    /** Reloads the seed data and forgets every session, device and upload. */
    public synchronized void reset() throws IOException {
        data = JsonParser.parseString(new String(Files.readAllBytes(new File(DATA_FILE).toPath()),
                StandardCharsets.UTF_8)).getAsJsonObject();
        sessions.clear();
        devices.clear();
        hosts.clear();
        uploads.clear();
    }

    /** The seed data as the server now holds it. */
    public synchronized JsonObject data() {
        return data;
    }

    /** The row of a table (orders, notices, users, ...) whose field has the value, or null. */
    public synchronized JsonObject find(String table, String field, String value) {
        for (JsonElement e : data.getAsJsonArray(table)) {
            if (str(e.getAsJsonObject(), field).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    public synchronized boolean isLoggedIn(String key) {
        return accountOf(key) != null;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/files/")) {
                serveFile(exchange, path.substring("/files/".length()));
                return;
            }
            Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
            Map<String, byte[]> files = new HashMap<>();
            byte[] body = exchange.getRequestBody().readAllBytes();
            String type = exchange.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("multipart/form-data")) {
                parseMultipart(body, type.replaceAll(".*boundary=([^;]+).*", "$1"), params, files);
            } else {
                params.putAll(parse(new String(body, StandardCharsets.ISO_8859_1)));
            }
            Object[] reply;
            synchronized (this) {
                hosts.put(params.getOrDefault("op", ""), exchange.getRequestHeaders().getFirst("Host"));
                reply = dispatch(params, files);
            }
            Map<String, Object> json = new LinkedHashMap<>();
            json.put("code", reply[0]);
            json.put("datas", reply[1]);
            // the version check is read by the app as GBK, everything else as UTF-8
            Charset charset = "app_version".equals(params.get("op")) ? Charset.forName("GBK") : StandardCharsets.UTF_8;
            send(exchange, 200, "application/json; charset=" + charset.name(), gson.toJson(json).getBytes(charset));
        } catch (Exception e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private Object[] dispatch(Map<String, String> p, Map<String, byte[]> files) throws Exception {
        String act = p.get("act"), op = p.getOrDefault("op", "");
        if ("deliver_index".equals(act) && "getserveraddress".equals(op)) {
            return ok(find("users", "account", p.get("username")) == null ? "" : str(data, "base_url"));
        }
        if ("deliver_index".equals(act) && "app_version".equals(op)) {
            JsonObject v = data.getAsJsonObject("version");
            Map<String, Object> datas = new LinkedHashMap<>();
            datas.put("has_update", older(p.get("version"), str(v, "new_version")) ? "1" : "0");
            for (String field : new String[] { "force_update", "download_url", "new_version", "size", "feature_description" }) {
                datas.put(field, str(v, field));
            }
            return ok(datas);
        }
        if ("deliver_login".equals(act) && op.isEmpty()) {
            return login(p.get("username"), p.get("password"));
        }
        String account = accountOf(p.get("key"));
        if (account == null) {
            return new Object[] { "400", "登录已失效，请重新登录" };
        }
        switch (act + "/" + op) {
        case "deliver_login/register_device":
            devices.put(account, p.get("device_id"));
            return ok("1");
        case "deliver_login/logout":
            sessions.remove(p.get("key"));
            devices.remove(account);
            return ok("1");
        case "deliver_notice/notice_list":
            List<Object> notices = new ArrayList<>();
            for (JsonElement n : data.getAsJsonArray("notices")) {
                if (account.equals(str(n.getAsJsonObject(), "account"))) {
                    notices.add(n);
                }
            }
            return ok(page(notices, p.get("page"), p.get("curpage")));
        case "deliver_notice/read_notice":
            JsonObject notice = find("notices", "notice_id", p.get("notice_id"));
            if (notice == null || !account.equals(str(notice, "account"))) {
                return new Object[] { "400", "公告不存在" };
            }
            notice.addProperty("isRead", "1");
            return ok(notice);
        case "deliver_order/order_goods_list":
            return ok(orderList(page(orders(p.get("order_state")), p.get("pagesize"), p.get("pagenum"))));
        case "deliver_order/order_goods_group":
            return ok(orderList(page(group(p.get("order_state"), "goods_id"), p.get("pagesize"), p.get("pagenum"))));
        case "deliver_order/order_address_group":
            return ok(orderList(page(group(p.get("order_state"), "address_id"), p.get("pagesize"), p.get("pagenum"))));
        case "deliver_order/order_goods_detail":
        case "deliver_order/order_address_detail":
            List<Object> matching = new ArrayList<>();
            for (Object o : orders(p.get("order_state"))) {
                Map<?, ?> bean = (Map<?, ?>) o;
                if (p.containsKey("goods_id") ? bean.get("goods_id").equals(p.get("goods_id"))
                        : bean.get("member_id").equals(p.get("member_id")) && bean.get("address_id").equals(p.get("address_id"))) {
                    matching.add(bean);
                }
            }
            return ok(orderList(matching));
        case "deliver_order/update_order_state":
            JsonObject order = find("orders", "order_id", p.get("order_id"));
            if (order == null || !str(order, "goods_id").equals(p.get("goods_id"))) {
                return ok("0");
            }
            order.addProperty("order_state", p.get("state"));
            return ok("1");
        case "deliver_profile/update_profile":
            JsonObject user = find("users", "account", account);
            user.addProperty("name", p.get("username"));
            user.addProperty("phone_num", p.get("phone_num"));
            return ok("1");
        case "deliver_profile/update_password":
            JsonObject self = find("users", "account", account);
            if (!passwordMd5OfUser(self).equals(p.get("old_password"))) {
                return ok("0");
            }
            self.addProperty("password_md5", p.get("new_password"));
            return ok("1");
        case "deliver_profile/update_photo":
            if (!files.containsKey("image")) {
                return new Object[] { "400", "没有上传图片" };
            }
            String name = "upload-" + account + "-" + (uploads.size() + 1) + ".jpg";
            uploads.put(name, files.get("image"));
            find("users", "account", account).addProperty("picture", name);
            Map<String, Object> picture = new LinkedHashMap<>();
            picture.put("picture_url", str(data, "files_url") + name);
            picture.put("picture_thumb_url", str(data, "files_url") + name);
            return ok(picture);
        default:
            return new Object[] { "404", "未知接口" };
        }
    }

    private Object[] login(String account, String passwordMd5) throws Exception {
        JsonObject user = find("users", "account", account);
        if (user == null || !passwordMd5OfUser(user).equals(passwordMd5)) {
            return new Object[] { "400", "用户名或密码错误" };
        }
        String key = UUID.randomUUID().toString().replace("-", "");
        long expires = System.currentTimeMillis() / 1000 + 7 * 24 * 3600;
        sessions.put(key, new String[] { account, Long.toString(expires) });
        Map<String, Object> datas = new LinkedHashMap<>();
        datas.put("username", str(user, "name"));
        datas.put("key", key);
        datas.put("expired_time", Long.toString(expires));
        String picture = str(user, "picture").isEmpty() ? "" : str(data, "files_url") + str(user, "picture");
        datas.put("picture_url", picture);
        datas.put("picture_thumb_url", picture);
        datas.put("phone_num", str(user, "phone_num"));
        return ok(datas);
    }

    private String passwordMd5OfUser(JsonObject user) throws Exception {
        return user.has("password_md5") ? str(user, "password_md5") : md5(str(user, "password"));
    }

    private String accountOf(String key) {
        String[] session = key == null ? null : sessions.get(key);
        if (session == null || Long.parseLong(session[1]) <= System.currentTimeMillis() / 1000) {
            return null;
        }
        return session[0];
    }

    /** The orders in a state, as the app's OrderBean fields. */
    private List<Object> orders(String state) {
        List<Object> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("orders")) {
            JsonObject o = e.getAsJsonObject();
            if (!str(o, "order_state").equals(state)) {
                continue;
            }
            JsonObject g = find("goods", "goods_id", str(o, "goods_id"));
            JsonObject a = find("addresses", "address_id", str(o, "address_id"));
            Map<String, Object> bean = new LinkedHashMap<>();
            for (String field : new String[] { "order_id", "goods_id", "goods_num", "order_state", "order_date",
                    "order_message", "cancel_reason", "reason_detail", "address_id" }) {
                bean.put(field, str(o, field));
            }
            for (String field : new String[] { "goods_name", "goods_price" }) {
                bean.put(field, str(g, field));
            }
            for (String field : new String[] { "member_id", "member_name", "true_name", "province", "city", "area",
                    "street", "mobile" }) {
                bean.put(field, str(a, field));
            }
            String image = str(g, "image").isEmpty() ? "" : str(data, "files_url") + str(g, "image");
            bean.put("goods_thumb_url", image);
            bean.put("goods_image_url", image);
            bean.put("goods_image", image);
            bean.put("picture_url", str(a, "picture").isEmpty() ? "" : str(data, "files_url") + str(a, "picture"));
            bean.put("buyer_id", str(a, "member_id"));
            bean.put("mob_phone", str(a, "mobile"));
            bean.put("phone", str(a, "mobile"));
            bean.put("address", str(a, "province") + str(a, "city") + str(a, "area") + str(a, "street"));
            bean.put("order_amount", String.format("%.2f",
                    Double.parseDouble(str(g, "goods_price")) * Integer.parseInt(str(o, "goods_num"))));
            result.add(bean);
        }
        return result;
    }

    /** One row per value of the field (goods or address), with the goods numbers summed. */
    @SuppressWarnings("unchecked")
    private List<Object> group(String state, String field) {
        Map<String, Map<String, Object>> rows = new LinkedHashMap<>();
        for (Object o : orders(state)) {
            Map<String, Object> bean = (Map<String, Object>) o;
            Map<String, Object> row = rows.get((String) bean.get(field));
            if (row == null) {
                rows.put((String) bean.get(field), new LinkedHashMap<>(bean));
            } else {
                row.put("goods_num", Integer.toString(Integer.parseInt((String) row.get("goods_num"))
                        + Integer.parseInt((String) bean.get("goods_num"))));
            }
        }
        return new ArrayList<Object>(rows.values());
    }

    private static List<Object> page(List<Object> all, String size, String number) {
        int pageSize = Integer.parseInt(size), from = Integer.parseInt(number) * pageSize;
        return new ArrayList<>(all.subList(Math.min(from, all.size()), Math.min(from + pageSize, all.size())));
    }

    private static Map<String, Object> orderList(List<Object> orders) {
        Map<String, Object> datas = new LinkedHashMap<>();
        datas.put("order_list", orders);
        return datas;
    }

    private static Object[] ok(Object datas) {
        return new Object[] { "200", datas };
    }

    private static String str(JsonObject o, String field) {
        return o.has(field) ? o.get(field).getAsString() : "";
    }

    /** True when version a is older than b, comparing dotted numbers. */
    private static boolean older(String a, String b) {
        String[] x = (a == null ? "0" : a).split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int c = Integer.compare(i < x.length ? Integer.parseInt(x[i]) : 0, i < y.length ? Integer.parseInt(y[i]) : 0);
            if (c != 0) {
                return c < 0;
            }
        }
        return false;
    }

    static String md5(String text) throws Exception {
        StringBuilder sb = new StringBuilder();
        for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }

    private static Map<String, String> parse(String form) throws IOException {
        Map<String, String> params = new HashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return params;
    }

    /** Splits a multipart body into text fields and file parts. */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> params, Map<String, byte[]> files) {
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + boundary)) {
            int headerEnd = part.indexOf("\r\n\r\n");
            int nameAt = part.indexOf("name=\"");
            if (headerEnd < 0 || nameAt < 0 || nameAt > headerEnd) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            String name = headers.substring(nameAt + 6, headers.indexOf('"', nameAt + 6));
            String value = part.substring(headerEnd + 4, part.length() - 2);
            if (headers.contains("filename=")) {
                files.put(name, value.getBytes(StandardCharsets.ISO_8859_1));
            } else {
                params.put(name, new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
    }

    private void serveFile(HttpExchange exchange, String name) throws IOException {
        byte[] bytes;
        synchronized (this) {
            bytes = uploads.get(name);
        }
        File file = new File("stubs/files", name);
        if (bytes == null && file.isFile() && !name.contains("..")) {
            bytes = Files.readAllBytes(file.toPath());
        }
        if (bytes == null) {
            send(exchange, 404, "text/plain", new byte[0]);
        } else {
            send(exchange, 200, name.endsWith(".apk") ? "application/vnd.android.package-archive" : "image/png", bytes);
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }
}
