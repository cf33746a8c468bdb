/*
 * Part of the backend stand-in (see BackendServer): one request and its reply.
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Call {
    /** Thrown once the reply is sent, to end the route. */
    public static class Halt extends RuntimeException {
        Halt() {
            super(null, null, false, false);
        }
    }

    public final String verb;
    public final String token;
    public final Map<String, String> path;
    public final Map<String, String> query;
    public final Map<String, String> form;
    public final byte[] body;
    public final HttpExchange exchange;
    private final Store store;

    Call(HttpExchange exchange, Store store, Map<String, String> path) throws IOException {
        this.exchange = exchange;
        this.store = store;
        this.verb = exchange.getRequestMethod();
        this.token = exchange.getRequestHeaders().getFirst("token");
        this.path = path;
        this.query = parse(exchange.getRequestURI().getRawQuery());
        this.body = readAll(exchange.getRequestBody());
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        this.form = type != null && type.startsWith("application/x-www-form-urlencoded")
                ? parse(new String(body, StandardCharsets.UTF_8)) : new HashMap<>();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static Map<String, String> parse(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null || raw.isEmpty()) {
            return map;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                map.put(URLDecoder.decode(key, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (java.io.UnsupportedEncodingException e) {
                throw new IllegalStateException(e);
            }
        }
        return map;
    }

    /** The user bound to the token, or null. */
    public JsonObject user() {
        Integer id = token == null ? null : store.tokens.get(token);
        return id == null ? null : store.user(id);
    }

    /** The user bound to the token; a 402 reply when there is none. */
    public JsonObject needUser() {
        JsonObject user = user();
        if (user == null) {
            throw send(402, null, null);
        }
        return user;
    }

    public Halt ok(JsonElement json) {
        throw send(200, "application/json; charset=utf-8", json.toString().getBytes(StandardCharsets.UTF_8));
    }

    public Halt okEmpty() {
        throw send(200, null, null);
    }

    /** 400 with the message as one msg_ascii header per character code. */
    public Halt refuse(String msg) {
        List<String> codes = exchange.getResponseHeaders().computeIfAbsent("msg_ascii", k -> new java.util.ArrayList<>());
        msg.chars().forEach(c -> codes.add(String.valueOf(c)));
        throw send(400, null, null);
    }

    /** One page of the list: {"pageIndex","pageCount","data"}. */
    public Halt page(List<JsonObject> all, int pageIndex, int pageSize) {
        JsonObject page = new JsonObject();
        page.addProperty("pageIndex", pageIndex);
        page.addProperty("pageCount", (all.size() + pageSize - 1) / pageSize);
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (pageIndex - 1) * pageSize); i < Math.min(all.size(), pageIndex * pageSize); i++) {
            data.add(all.get(i));
        }
        page.add("data", data);
        return ok(page);
    }

    public Halt send(int code, String type, byte[] bytes) {
        try {
            if (type != null) {
                exchange.getResponseHeaders().set("Content-Type", type);
            }
            exchange.sendResponseHeaders(code, bytes == null ? -1 : bytes.length);
            if (bytes != null) {
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return new Halt();
    }
}
