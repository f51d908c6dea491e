/*
 * A stand-in for the game's user-center server (the real one is a game's server that cannot be had here),
 * for the start command and the tests: it listens on 127.0.0.1 and answers the SDK's HTTP requests
 * (SMS codes, code/visitor/token login) with the same JSON shape, keeping its state in memory.
 */

package com.lanbero.standin;

import com.google.gson.Gson;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import static java.nio.charset.StandardCharsets.UTF_8;

public final class UserCenterServer {
    private record User(String userId, String mobile) {}

    private static final Gson GSON = new Gson();
    private static final Random RANDOM = new Random();
    private static final Map<String, String> CODES = new ConcurrentHashMap<>();
    private static final Set<String> IDENTITIES = ConcurrentHashMap.newKeySet();
    private static final Map<String, User> TOKENS = new ConcurrentHashMap<>();
    private static HttpServer server;

    private UserCenterServer() {}

    /** Starts the server on 127.0.0.1 at the port of host (e.g. "http://127.0.0.1:18089"), once. */
    public static synchronized void start(String host) {
        if (server != null) return;
        try {
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", URI.create(host).getPort()), 0);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        server.createContext("/", UserCenterServer::handle);
        server.start();
    }

    /** The last SMS code sent to that mobile (what the phone would receive), or null. */
    public static String codeSentTo(String mobile) {
        return mobile == null ? null : CODES.get(mobile);
    }

    private static void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        Map<String, Object> reply = switch (ex.getRequestURI().getPath()) {
            case "/ucenter-app-server/api/v1/account/verifycode" -> sendCode(q.get("accountNum"));
            case "/h5app/api/v1/sms/send", "/haidao/api/v1/sms/send" -> sendCode(q.get("mobile"));
            case "/ucenter-app-server/api/v3/login" -> codeLogin(q);
            case "/ucenter-app-server/api/v3/visitor/login" -> visitorLogin(q.get("deviceId"));
            case "/ucenter-app-server/api/v3/token/login" -> tokenLogin(q.get("token"));
            default -> null;
        };
        if (reply == null) {
            ex.sendResponseHeaders(404, -1);
            ex.close();
            return;
        }
        byte[] body = GSON.toJson(reply).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, Object> sendCode(String mobile) {
        if (mobile == null || !mobile.matches("1\\d{10}")) return reply(10011, "手机号格式错误", null);
        CODES.put(mobile, String.valueOf(1000 + RANDOM.nextInt(9000)));
        return reply(0, "ok", Map.of("mobile", mobile));
    }

    private static Map<String, Object> codeLogin(Map<String, String> q) {
        String mobile = q.get("mobile"), smsCode = q.get("smsCode"), code = q.get("code");
        if (smsCode != null) {
            if (mobile == null || !CODES.remove(mobile, smsCode)) return reply(10031, "验证码错误", null);
            return login("mobile:" + mobile, mobile);
        }
        if (code == null || code.isEmpty()) return reply(10032, "授权码无效", null);
        return login(q.get("tp") + ":" + code, null);
    }

    private static Map<String, Object> visitorLogin(String deviceId) {
        if (deviceId == null || deviceId.isEmpty()) return reply(10033, "设备号无效", null);
        return login("visitor:" + deviceId, null);
    }

    private static Map<String, Object> tokenLogin(String token) {
        User user = token == null ? null : TOKENS.get(token);
        if (user == null) return reply(10049, "登录已失效", null);
        return issue(user, false);
    }

    private static Map<String, Object> login(String identity, String mobile) {
        String userId = UUID.nameUUIDFromBytes(identity.getBytes(UTF_8)).toString();
        return issue(new User(userId, mobile), IDENTITIES.add(identity));
    }

    private static Map<String, Object> issue(User user, boolean isNewUser) {
        String token = UUID.randomUUID().toString();
        TOKENS.put(token, user);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.userId());
        data.put("token", token);
        if (user.mobile() != null) data.put("mobile", user.mobile());
        data.put("isNewUser", isNewUser);
        return reply(0, "ok", data);
    }

    private static Map<String, Object> reply(int errCode, String message, Object data) {
        Map<String, Object> meta = new LinkedHashMap<>();
        meta.put("errCode", errCode);
        meta.put("message", message);
        Map<String, Object> reply = new LinkedHashMap<>();
        reply.put("meta", meta);
        if (data != null) reply.put("data", data);
        return reply;
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> params = new HashMap<>();
        if (raw == null || raw.isEmpty()) return params;
        for (String pair : raw.split("&")) {
            String[] kv = pair.split("=", 2);
            params.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return params;
    }
}
