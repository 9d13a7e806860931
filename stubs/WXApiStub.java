/*
 * Stand-in for WeChat's API server, which can't be reached from here: the three endpoints the SDK
 * calls, for the apps and users of a data file. Run alone: java stubs/WXApiStub.java <port> <file>
 */
package org.zj2.sdk.wx.stub;

import static java.nio.charset.StandardCharsets.UTF_8;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.util.*;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.*;

public class WXApiStub {
    private final Properties data = new Properties();

    // issued token to its expiry, epoch ms
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();

    private final HttpServer server;

    public WXApiStub(int port, String dataFile) throws IOException {
        try (Reader reader = new FileReader(dataFile, UTF_8)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    public static void main(String[] args) throws IOException {
        System.out.println("WeChat API stand-in on port " + new WXApiStub(Integer.parseInt(args[0]), args[1]).port());
    }

    public int port() {
        return server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<>();
        for (String pair : Objects.toString(exchange.getRequestURI().getRawQuery(), "").split("&")) {
            String[] nameValue = pair.split("=", 2);
            query.put(nameValue[0], URLDecoder.decode(nameValue.length < 2 ? "" : nameValue[1], UTF_8));
        }
        Matcher code = Pattern.compile("\"code\"\\s*:\\s*\"([^\"]*)\"").matcher(new String(exchange.getRequestBody().readAllBytes(), UTF_8));

        byte[] body = answer(exchange.getRequestURI().getPath(), query, code.find() ? code.group(1) : "").getBytes(UTF_8);
        exchange.sendResponseHeaders(200, body.length);
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    private String answer(String path, Map<String, String> query, String code) {
        String secret = data.getProperty("app." + query.get("appid"));
        // A login code here can be traded any number of times, unlike WeChat, where each js_code
        // works only once.
        String[] user = data.getProperty("login." + query.get("js_code"), "").split(",");
        String[] phone = data.getProperty("phone." + code, "").split(",");
        Long expireAt = tokens.get(Objects.toString(query.get("access_token")));
        boolean tokenCall = path.equals("/cgi-bin/token");
        if (path.equals("/wxa/business/getuserphonenumber")) {
            if (expireAt == null || expireAt < System.currentTimeMillis()) {
                return error(40001, "invalid access_token");
            }
            return phone.length < 2 ? error(40029, "invalid code") : String.format("{\"errcode\":0,\"errmsg\":\"ok\",\"phone_info\":"
                    + "{\"phoneNumber\":\"+%s %s\",\"purePhoneNumber\":\"%2$s\",\"countryCode\":\"%1$s\"}}", phone[1], phone[0]);
        } else if (!query.getOrDefault("grant_type", "").equals(tokenCall ? "client_credential" : "authorization_code")) {
            return error(40002, "invalid grant_type");
        } else if (secret == null || !secret.equals(query.get("secret"))) {
            return secret == null ? error(40013, "invalid appid") : error(40125, "invalid appsecret");
        } else if (tokenCall) {
            String token = UUID.randomUUID().toString();
            // In this stub, earlier tokens stay valid until their own expiry, while WeChat lets a
            // previous token lapse a few minutes after a new one is issued.
            tokens.put(token, System.currentTimeMillis() + 7200 * 1000L);
            return "{\"access_token\":\"" + token + "\",\"expires_in\":7200}";
        }
        return user.length < 2 ? error(40029, "invalid code")
                : String.format("{\"session_key\":\"%s\",\"openid\":\"%s\",\"unionid\":\"%s\"}", UUID.randomUUID(), user[0], user[1]);
    }

    private static String error(int errcode, String errmsg) {
        return "{\"errcode\":" + errcode + ",\"errmsg\":\"" + errmsg + "\"}";
    }
}
