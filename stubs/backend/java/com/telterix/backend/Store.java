/*
 * Part of the backend stand-in (see BackendServer): the in-memory data, seeded from a JSON file.
 * Records are Gson JsonObjects as the seed holds them; dates are "yyyy-MM-dd HH:mm:ss" strings.
 * A seed string that starts with /files/ names a picture of the folder files/ beside the seed, and is
 * loaded as an address on this stand-in; seeded posts are stored in the shape that publishing gives.
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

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
    /** The stand-in's own address, e.g. http://127.0.0.1:8080. */
    private final String origin;
    /** The last id given per list: ids of a list only grow. */
    private final Map<String, Integer> lastIds = new HashMap<>();

    public Store(String origin) {
        this.origin = origin;
    }

    public synchronized void load(Path seed) throws IOException {
        this.seed = seed;
        data = resolve(new JsonParser().parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8))).getAsJsonObject();
        for (String kind : new String[]{"supplies", "purchasings"}) {
            objects(kind).forEach(post -> PostRoutes.shape(this, kind, post));
        }
        tokens.clear();
        lastIds.clear();
        if (data.has("sessions")) {
            for (Map.Entry<String, JsonElement> e : data.getAsJsonObject("sessions").entrySet()) {
                tokens.put(e.getKey(), e.getValue().getAsInt());
            }
        }
    }

    /** The seed with each /files/ string made an address on this stand-in. */
    private JsonElement resolve(JsonElement e) {
        if (e.isJsonPrimitive() && e.getAsJsonPrimitive().isString() && e.getAsString().startsWith("/files/")) {
            return new JsonPrimitive(origin + e.getAsString());
        }
        if (e.isJsonArray()) {
            JsonArray copy = new JsonArray();
            e.getAsJsonArray().forEach(i -> copy.add(resolve(i)));
            return copy;
        }
        if (e.isJsonObject()) {
            JsonObject copy = new JsonObject();
            e.getAsJsonObject().entrySet().forEach(f -> copy.add(f.getKey(), resolve(f.getValue())));
            return copy;
        }
        return e;
    }

    /** The folder of the seed's pictures. */
    public Path files() {
        return seed.resolveSibling("files");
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

    /** Adds the record with an id above every id its list has had. */
    public synchronized JsonObject add(String key, JsonObject record) {
        int max = lastIds.getOrDefault(key, 0);
        for (JsonObject o : objects(key)) {
            max = Math.max(max, o.get("id").getAsInt());
        }
        lastIds.put(key, max + 1);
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
