// Stand-in for the game's server (the update and order endpoints at the hosts the app names), for
// the tests and the start. It listens on 127.0.0.1 and points the JVM's http and https proxy
// settings at itself, so that every request of the app, and Bugly's uploads, stay on this machine.
package host;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class GameServer {
    private final HttpServer server;
    private final String channel;
    private final int newestCode;
    private final byte[] apk;

    /** Serves channel, offering newestCode (versionName newestCode.0.0) as apk; a null apk has no url. */
    public GameServer(String channel, int newestCode, byte[] apk) throws IOException {
        this.channel = channel;
        this.newestCode = newestCode;
        this.apk = apk;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::answer);
        server.start();
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", "" + server.getAddress().getPort());
        }
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        URI uri = exchange.getRequestURI();
        Map<String, String> query = new HashMap<>();
        if (uri.getRawQuery() != null) {
            for (String pair : uri.getRawQuery().split("&")) {
                String[] keyValue = pair.split("=", 2);
                query.put(keyValue[0], keyValue.length < 2 ? "" : URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8));
            }
        }
        String apkPath = "/apk/" + newestCode + ".apk";
        try {
            if (uri.getPath().equals("/update/get/")) {
                reply(exchange, update(query, apkPath).toString().getBytes(StandardCharsets.UTF_8));
            } else if (uri.getPath().equals(apkPath) && apk != null) {
                reply(exchange, apk);
            } else if (uri.getPath().equals("/apppay/aliunifiedorder")) {
                reply(exchange, aliOrder(query).toString().getBytes(StandardCharsets.UTF_8));
            } else if (uri.getPath().equals("/apppay/weixinunifiedorder")) {
                reply(exchange, weiXinOrder(query).toString().getBytes(StandardCharsets.UTF_8));
            } else {
                exchange.sendResponseHeaders(404, -1);
            }
        } catch (Exception e) {
            exchange.sendResponseHeaders(500, -1);
        }
        exchange.close();
    }

    private JSONObject update(Map<String, String> query, String apkPath) throws Exception {
        if (!channel.equals(query.get("channel"))) {
            return new JSONObject().put("result", "fail").put("content", "渠道" + query.get("channel") + "暂无更新服务。");
        }
        boolean need = Integer.parseInt(query.get("versioncode")) < newestCode;
        return new JSONObject().put("versionCode", "" + newestCode).put("versionName", newestCode + ".0.0")
                .put("result", need ? "need" : "ok")
                .put("url", apk == null ? "" : "http://update.example" + apkPath);
    }

    private static long priceFen(Map<String, String> query) {
        try {
            return Long.parseLong(query.get("pricefen"));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static JSONObject aliOrder(Map<String, String> query) throws Exception {
        long price = priceFen(query);
        if (price <= 0) {
            return new JSONObject().put("code", -1).put("msg", "订单金额有误");
        }
        // The order string has only these four fields and no sign, while an order string that
        // Alipay accepts also carries the app id and a sign made with the merchant's key.
        return new JSONObject().put("code", 0).put("orderinfo", "out_trade_no=" + query.get("orderid")
                + "&total_amount=" + price / 100.0 + "&subject=" + query.get("title") + "&body=" + query.get("titledetail"));
    }

    private static JSONObject weiXinOrder(Map<String, String> query) throws Exception {
        long price = priceFen(query);
        if (price <= 0) {
            return new JSONObject().put("code", -1).put("alert", "订单金额有误");
        }
        String prepayId = "wx" + query.get("orderid");
        String nonce = UUID.randomUUID().toString().replace("-", "");
        String timestamp = "" + System.currentTimeMillis() / 1000;
        // The sign is only the hex hash code of four values, while WeChat Pay checks an MD5 or
        // HMAC-SHA256 sign made with the merchant key.
        return new JSONObject().put("code", 0).put("alert", "")
                .put("appid", "YOUR_WECHAT_APP_ID").put("partnerid", query.get("pid")).put("prepayid", prepayId)
                .put("noncestr", nonce).put("timestamp", timestamp).put("package", "Sign=WXPay")
                .put("sign", Integer.toHexString((prepayId + nonce + timestamp + price).hashCode()));
    }

    private static void reply(HttpExchange exchange, byte[] body) throws IOException {
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
