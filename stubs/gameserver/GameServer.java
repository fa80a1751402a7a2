package gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Stand-in for the game's server and YSDK's balance service (stubs/): one HTTP server on loopback,
 * JDK only. It issues orders for the products in its table (getgameorder), checks the signed
 * purchase report against the orders it issued (yingyongbaocheck) and answers balance queries
 * (get_balance_m) with nothing paid. Requests are matched by the last segment of their path.
 * Run it by itself with {@code java stubs/gameserver/GameServer.java PORT}.
 */
public class GameServer {
    /** The key that HttpUtil.yingYongBaoCheck signs with. */
    static final String SIGN_KEY = "YOUR_SIGN_KEY";
    /** type -> name, remark, price (in tenths of what YSDK is asked for). */
    static final Map<String, String[]> PRODUCTS = new HashMap<>();

    static {
        PRODUCTS.put("1", new String[]{"60 钻石", "购买 60 颗钻石", "60"});
        PRODUCTS.put("2", new String[]{"300 钻石", "购买 300 颗钻石", "300"});
        PRODUCTS.put("3", new String[]{"月卡", "30 天每日领取钻石", "250"});
    }

    /** The key that signs purchase reports; a test may set another to see a report refused. */
    public String signKey = SIGN_KEY;
    /** Every request received, as "METHOD path?query", in order. */
    public final List<String> requests = new CopyOnWriteArrayList<>();
    private final Map<String, String> orderUsers = new ConcurrentHashMap<>();
    private final AtomicLong nextOrder = new AtomicLong(System.currentTimeMillis());
    private HttpServer server;

    public static void main(String[] args) throws IOException {
        GameServer gameServer = new GameServer();
        gameServer.start(Integer.parseInt(args[0]));
        System.out.println("GameServer listening on http://127.0.0.1:" + gameServer.getPort() + "/");
    }

    /** Starts on 127.0.0.1 at port, or at a free port where port is 0. */
    public void start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        String line = exchange.getRequestMethod() + " " + path + (query == null ? "" : "?" + query);
        requests.add(line);
        System.out.println("GameServer: " + line);
        String body;
        switch (path.substring(path.lastIndexOf('/') + 1)) {
            case "getgameorder":
                body = order(parseForm(readBody(exchange.getRequestBody())));
                break;
            case "yingyongbaocheck":
                body = check(parseForm(readBody(exchange.getRequestBody())));
                break;
            case "get_balance_m":
                body = balance(parseForm(query));
                break;
            default:
                exchange.sendResponseHeaders(404, -1);
                exchange.close();
                return;
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private String order(Map<String, String> form) {
        String[] product = PRODUCTS.get(form.get("type"));
        String user = form.get("user");
        if (product == null || user == null || user.isEmpty())
            return "{\"Result\":1}";
        String orderId = "LH" + nextOrder.incrementAndGet();
        orderUsers.put(orderId, user);
        return "{\"Result\":0,\"OrderId\":" + quote(orderId) + ",\"name\":" + quote(product[0])
                + ",\"remark\":" + quote(product[1]) + ",\"price\":" + product[2] + "}";
    }

    private String check(Map<String, String> form) {
        String orderId = form.get("cp_order_id");
        String user = form.get("user_id");
        String expected = md5(signKey + user + form.get("price") + form.get("num") + form.get("name")
                + form.get("desc") + orderId);
        boolean issued = orderId != null && user != null && user.equals(orderUsers.get(orderId));
        return "{\"result\":" + (issued && expected.equals(form.get("sign")) ? 0 : 1) + "}";
    }

    /**
     * Only checks that the four parameters are present and always reports save_amt 0, whereas
     * YSDK's balance service also verifies sig and returns the account's real balance.
     */
    private String balance(Map<String, String> query) {
        for (String name : new String[]{"openid", "openkey", "ts", "sig"}) {
            String value = query.get(name);
            if (value == null || value.isEmpty())
                return "{\"ret\":1018,\"msg\":\"missing " + name + "\"}";
        }
        return "{\"ret\":0,\"save_amt\":0}";
    }

    private static String readBody(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toString(StandardCharsets.UTF_8);
    }

    private static Map<String, String> parseForm(String text) {
        Map<String, String> form = new HashMap<>();
        if (text == null)
            return form;
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                form.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
        }
        return form;
    }

    private static String md5(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String quote(String text) {
        return "\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\"";
    }
}
