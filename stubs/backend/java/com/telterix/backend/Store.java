/*
 * Part of the backend stand-in (see BackendServer): the in-memory data, seeded from a JSON file.
 * Records are Gson JsonObjects as the seed holds them; dates are "yyyy-MM-dd HH:mm:ss" strings.
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Store {
    /** token -> id of the user it is bound to, or null for a token bound to no user. */
    public final Map<String, Integer> tokens = new HashMap<>();
    /** The seed's top-level keys, each as loaded. */
    public JsonObject data;
    private Path seed;

    public synchronized void load(Path seed) throws IOException {
        this.seed = seed;
        data = new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)).getAsJsonObject();
        tokens.clear();
        if (data.has("sessions")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("sessions").entrySet()) {
                tokens.put(e.getKey(), e.getValue().getAsInt());
            }
        }
    }

    /** Reloads the seed and drops the tokens issued since. */
    public synchronized void reset() throws IOException {
        load(seed);
    }

    public synchronized String issueToken() {
        String token = UUID.randomUUID().toString().replace("-", "");
        tokens.put(token, null);
        return token;
    }

    public synchronized void bind(String token, Integer userId) {
        tokens.put(token, userId);
    }

    /** The records under a top-level key of the seed (an empty list is made when absent). */
    public synchronized JsonArray list(String key) {
        if (!data.has(key)) {
            data.add(key, new JsonArray());
        }
        return data.getAsJsonArray(key);
    }

    public synchronized List<JsonObject> objects(String key) {
        List<JsonObject> all = new ArrayList<>();
        list(key).forEach(e -> all.add(e.getAsJsonObject()));
        return all;
    }

    /** The record of that key whose field has that value, or null. */
    public synchronized JsonObject find(String key, String field, Object value) {
        for (JsonObject o : objects(key)) {
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(String.valueOf(value))) {
                return o;
            }
        }
        return null;
    }

    /** Adds the record with the next free "id" of its list. */
    public synchronized JsonObject add(String key, JsonObject record) {
        int max = 0;
        for (JsonObject o : objects(key)) {
            max = Math.max(max, o.get("id").getAsInt());
        }
        record.addProperty("id", max + 1);
        list(key).add(record);
        return record;
    }

    public JsonObject user(int id) {
        return find("users", "id", id);
    }

    public JsonObject userByMobile(String mobile) {
        return find("users", "mobile", mobile);
    }

    public synchronized JsonObject dictionary() {
        return data.getAsJsonObject("dictionary");
    }

    /** The user as replies show it: without password and cid. */
    public static JsonObject publicUser(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("password");
        copy.remove("cid");
        return copy;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
