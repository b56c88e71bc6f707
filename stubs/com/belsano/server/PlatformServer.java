/*
 * Stand-in for the platform's sign-in and billing server (API host and event host), which can't be
 * had here. A small HTTP server on loopback, started by the tests and the example on the address
 * the manifest's NB_API_HOST names. It checks each request's sign with the game key, knows one game,
 * gives platform uids and tokens, makes unpaid orders and keeps every request it got.
 */
package com.belsano.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class PlatformServer {

    private final HttpServer server;
    private final String gameId;
    private final String gameKey;
    private final Map<String, List<Map<String, String>>> requests = new ConcurrentHashMap<>();
    private final Map<String, String> uidByOpenid = new ConcurrentHashMap<>();
    private final Map<String, String> uidByToken = new ConcurrentHashMap<>();
    private final Set<String> paidCpOrders = ConcurrentHashMap.newKeySet();
    private final AtomicInteger nextId = new AtomicInteger();

    private PlatformServer(String host, String gameId, String gameKey) throws IOException {
        URI uri = URI.create(host);
        this.gameId = gameId;
        this.gameKey = gameKey;
        server = HttpServer.create(new InetSocketAddress(uri.getHost(), uri.getPort()), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static PlatformServer start(String host, String gameId, String gameKey) throws IOException {
        return new PlatformServer(host, gameId, gameKey);
    }

    public void stop() {
        server.stop(0);
    }

    /** Every request made to a path, oldest first. */
    public List<Map<String, String>> requests(String path) {
        return requests.computeIfAbsent(path, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** For tests only: the platform has this game order paid already. */
    public void setPaid(String cpOrderId) {
        paidCpOrders.add(cpOrderId);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> params = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int equals = pair.indexOf('=');
            if (equals > 0) {
                params.put(URLDecoder.decode(pair.substring(0, equals), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
            }
        }
        requests(path).add(params);
        JSONObject answer = new JSONObject();
        JSONObject data = new JSONObject();
        int code = 0;
        String msg = "";
        try {
            if (!gameId.equals(params.get("game_id")) || !sign(params).equals(params.get("sign"))) {
                code = 1;
                msg = "sign error";
            } else if (path.equals("/user/login")) {
                if (params.getOrDefault("session", "").isEmpty()) {
                    code = 2;
                    msg = "empty session";
                } else {
                    String uid = uidByOpenid.computeIfAbsent(params.get("openid"), k -> String.valueOf(10000 + nextId.incrementAndGet()));
                    String token = UUID.randomUUID().toString();
                    uidByToken.put(token, uid);
                    data.put("uid", uid).put("token", token);
                }
            } else if (path.equals("/pay/order")) {
                int amount = parseAmount(params.get("order_amount"));
                if (!uidByToken.containsKey(params.getOrDefault("token", ""))) {
                    code = 3;
                    msg = "unknown token";
                } else if (amount <= 0) {
                    code = 4;
                    msg = "bad amount";
                } else {
                    data.put("order_id", "NB" + System.currentTimeMillis() + nextId.incrementAndGet())
                            .put("goods_id", params.get("goods_id")).put("order_amount", String.valueOf(amount))
                            .put("paid", paidCpOrders.contains(params.get("cp_order_id")) ? "1" : "0");
                }
            } else if (!path.equals("/game/check") && !path.startsWith("/belsano/")) {
                code = 404;
                msg = "no such path";
            }
            answer.put("code", code).put("msg", msg).put("data", data);
        } catch (Exception e) {
            throw new IOException(e);
        }
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static int parseAmount(String amount) {
        try {
            return Integer.parseInt(amount);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** md5 of every param but sign, sorted by name as "k=v&k=v", then the game key. */
    private String sign(Map<String, String> params) throws Exception {
        Map<String, String> sorted = new TreeMap<>(params);
        sorted.remove("sign");
        StringBuilder text = new StringBuilder();
        for (Map.Entry<String, String> entry : sorted.entrySet()) {
            text.append(text.length() > 0 ? "&" : "").append(entry.getKey()).append('=').append(entry.getValue());
        }
        byte[] digest = MessageDigest.getInstance("MD5").digest((text + gameKey).getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }
}
