// Stand-in for the app's API server: a small in-memory server for local runs (JDK only).
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import static java.nio.charset.StandardCharsets.UTF_8;

/** Usage: java stubs/ApiServer.java PORT (0: any free port). Seed data is read from data/ beside this file. */
public class ApiServer {
    static String config, tasks, seed;
    static final List<String> exchanges = new ArrayList<>(); // one JSON object each
    static final Map<String, Account> byToken = new HashMap<>(), byDevice = new HashMap<>();
    static final List<String> events = new ArrayList<>();
    static int orderSeq;

    static class Account {
        String token = UUID.randomUUID().toString().replace("-", ""), name = str(seed, "name"), headUrl;
        boolean wx;
        long coins = num(seed, "coins");
        final Map<Long, Long> remain = new HashMap<>();
        final LinkedList<String> orders = new LinkedList<>();

        Account() {
            for (String e : exchanges) remain.put(num(e, "exchange_id"), num(e, "remain_times"));
        }
    }

    /** An error answer: HTTP status, envelope code and message. */
    static class Fail extends RuntimeException {
        final int status, code;

        Fail(int status, int code, String msg) {
            super(msg);
            this.status = status;
            this.code = code;
        }
    }

    public static void main(String[] args) throws Exception {
        Path dir = Path.of(ApiServer.class.getProtectionDomain().getCodeSource().getLocation().toURI())
                .resolveSibling("data");
        config = Files.readString(dir.resolve("config.json")).trim();
        tasks = Files.readString(dir.resolve("tasks.json")).trim();
        seed = Files.readString(dir.resolve("account.json"));
        Matcher m = Pattern.compile("\\{[^{}]*\\}").matcher(Files.readString(dir.resolve("exchanges.json")));
        while (m.find()) exchanges.add(m.group());
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", Integer.parseInt(args[0])), 0);
        s.createContext("/api/v1/", ApiServer::handle);
        s.start();
        System.out.println("ApiServer on http://127.0.0.1:" + s.getAddress().getPort());
    }

    static long num(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*(-?\\d+)").matcher(json);
        return m.find() ? Long.parseLong(m.group(1)) : 0;
    }

    static String str(String json, String key) {
        Matcher m = Pattern.compile("\"" + key + "\"\\s*:\\s*\"((?:[^\"\\\\]|\\\\.)*)\"").matcher(json);
        return m.find() ? m.group(1) : null;
    }

    static String q(String s) {
        return s == null ? "null" : "\"" + s + "\"";
    }

    static Map<String, String> form(String s) {
        Map<String, String> map = new HashMap<>();
        if (s != null) for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            if (i > 0) map.put(URLDecoder.decode(kv.substring(0, i), UTF_8), URLDecoder.decode(kv.substring(i + 1), UTF_8));
        }
        return map;
    }

    static void handle(HttpExchange x) throws IOException {
        String path = x.getRequestURI().getPath().substring("/api/v1/".length());
        String body = new String(x.getRequestBody().readAllBytes(), UTF_8);
        Map<String, String> p = form(x.getRequestURI().getRawQuery());
        if (!path.equals("event/report")) p.putAll(form(body));
        int status = 200;
        String out;
        try {
            Account a = byToken.get(x.getRequestHeaders().getFirst("token"));
            if (a == null && !path.startsWith("visitor/")) throw new Fail(401, 401, "登录状态无效");
            out = "{\"code\":200,\"msg\":\"ok\",\"data\":" + route(x.getRequestMethod() + " " + path, a, p, body) + "}";
        } catch (Fail f) {
            status = f.status;
            out = "{\"code\":" + f.code + ",\"msg\":" + q(f.getMessage()) + "}";
        } catch (RuntimeException e) {
            out = "{\"code\":400,\"msg\":\"bad request: " + e.getClass().getSimpleName() + "\"}";
        }
        byte[] bytes = out.getBytes(UTF_8);
        x.getResponseHeaders().set("Content-Type", "application/json;charset=utf-8");
        x.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = x.getResponseBody()) {
            os.write(bytes);
        }
    }

    static String route(String route, Account a, Map<String, String> p, String body) {
        long now = System.currentTimeMillis();
        switch (route) {
            case "POST visitor/login": {
                Account n = byDevice.computeIfAbsent(p.get("device_id"), d -> new Account());
                byToken.put(n.token, n);
                return "{\"token\":" + q(n.token) + "}";
            }
            case "POST visitor/check_token":
                return "{\"available\":" + byToken.containsKey(p.get("token")) + "}";
            case "GET global/config":
                return "{\"timestamp\":" + now + "," + config.substring(1);
            case "GET tasks":
                return tasks;
            case "GET users/self":
                if (Math.abs(Long.parseLong(p.getOrDefault("t", "0")) - now) > 5 * 60_000)
                    throw new Fail(402, 402, "客户端时间异常");
                return "{\"name\":" + q(a.name) + ",\"head_url\":" + q(a.headUrl) + ",\"wx_binding\":" + a.wx + "}";
            case "GET accounts/self":
                return "{\"coins\":" + a.coins + "}";
            case "GET accounts/exchanges": {
                List<String> list = new ArrayList<>();
                for (String e : exchanges)
                    list.add(e.replaceFirst("\"remain_times\"\\s*:\\s*-?\\d+",
                            "\"remain_times\": " + a.remain.get(num(e, "exchange_id"))));
                return "[" + String.join(",", list) + "]";
            }
            case "POST accounts/exchange_orders": {
                long id = Long.parseLong(p.get("exchange_id"));
                String e = exchanges.stream().filter(it -> num(it, "exchange_id") == id).findFirst()
                        .orElseThrow(() -> new Fail(200, 400, "提现项不存在"));
                long gold = num(e, "gold");
                if (a.coins < gold) throw new Fail(200, 400, "金币不足");
                if (a.remain.get(id) <= 0) throw new Fail(200, 400, "提现次数不足");
                a.coins -= gold;
                a.remain.merge(id, -1L, Long::sum);
                a.orders.addFirst("{\"order_id\":" + ++orderSeq + ",\"rmb\":" + num(e, "rmb") + ",\"gold\":" + gold
                        + ",\"status\":\"审核中\",\"created_at\":" + now + "}");
                return "{}";
            }
            case "GET accounts/exchange_orders":
                return "[" + String.join(",", a.orders) + "]";
            case "POST wechat/login":
                a.wx = true;
                a.name = "微信用户";
                a.headUrl = null;
                return "{}";
            case "POST event/report":
                events.add(body);
                System.out.println("event: " + body.replaceAll("\\s+", " "));
                return "{}";
            default:
                throw new Fail(404, 404, "not found");
        }
    }
}
