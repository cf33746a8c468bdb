/*
 * Part of the backend stand-in (see BackendServer): news, banners, the supply and purchase market,
 * their details, collections, phone reveals and matches, and the user's notifications.
 * Seed keys: "news", "banners", "supplies" and "purchasings" (as PostRoutes keeps them: the publisher
 * in "userId", "fruitId", on shelf / open unless "off"), "notifications" ("userId"); a user's
 * collections are the id lists "supplyCollection" and "purchasingCollection" on the user, a purchase's revealers its
 * "contactUsers".
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;
import java.util.stream.Collectors;

public class MarketRoutes {
    private static final String MISSING = "信息不存在";

    public static void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "setting/banner", call -> {
            JsonArray all = new JsonArray();
            store.objects("banners").forEach(all::add);
            throw call.ok(all);
        });
        server.route("POST", "news/search", call -> {
            String text = call.form.get("text");
            List<JsonObject> found = store.objects("news").stream()
                    .filter(n -> text == null || n.get("title").getAsString().contains(text))
                    .sorted(newest()).collect(Collectors.toList());
            throw page(call, found, call.form);
        });
        server.route("GET", "news/{id}", call -> {
            throw call.ok(record(call, store, "news"));
        });
        server.route("POST", "supply/search", call -> {
            String text = call.form.get("text");
            throw page(call, posts(store, "supplies", s -> on(s)
                    && (text == null || s.get("title").getAsString().contains(text))), call.form);
        });
        server.route("GET", "supply/{id}", call -> {
            JsonObject supply = record(call, store, "supplies").deepCopy();
            supply.addProperty("collected", collected(call.user(), "supplyCollection", supply));
            throw call.ok(supply);
        });
        collection(server, "supply/{id}/collect", "supplies", "supplyCollection");
        collection(server, "purchasing/{id}/collect", "purchasings", "purchasingCollection");
        server.route("GET", "supply/{id}/reveal", call -> {
            call.needUser();
            throw call.ok(mobile(store, record(call, store, "supplies")));
        });
        server.route("GET", "purchasing/{id}", call -> {
            JsonObject purchase = record(call, store, "purchasings");
            JsonObject reply = purchase.deepCopy();
            reply.remove("contactUsers");
            reply.addProperty("contacts", ids(purchase, "contactUsers").size());
            reply.addProperty("collected", collected(call.user(), "purchasingCollection", purchase));
            JsonObject publisher = Store.publicUser(store.user(purchase.get("userId").getAsInt()));
            int releases = 0;
            for (String key : new String[]{"supplies", "purchasings"}) {
                releases += posts(store, key, p -> p.get("userId").equals(publisher.get("id"))).size();
            }
            publisher.addProperty("releases", releases);
            reply.add("publisher", publisher);
            throw call.ok(reply);
        });
        server.route("GET", "purchasing/{id}/reveal", call -> {
            JsonObject user = call.needUser();
            JsonObject purchase = record(call, store, "purchasings");
            if (!ids(purchase, "contactUsers").contains(user.get("id"))) {
                ids(purchase, "contactUsers").add(user.get("id"));
            }
            throw call.ok(mobile(store, purchase));
        });
        server.route("GET", "purchasing/{id}/match", call -> {
            JsonObject purchase = record(call, store, "purchasings");
            throw page(call, posts(store, "supplies", s -> on(s) && matches(purchase, s)), call.query);
        });
        server.route("GET", "supply/{id}/match", call -> {
            JsonObject supply = record(call, store, "supplies");
            throw page(call, posts(store, "purchasings", p -> on(p) && matches(supply, p)), call.query);
        });
        server.route("GET", "user/notification", call -> {
            JsonObject user = call.needUser();
            throw page(call, store.objects("notifications").stream().filter(n -> n.get("userId").equals(user.get("id")))
                    .sorted(newest()).collect(Collectors.toList()), call.query);
        });
    }

    /** Newest "pubdate" first. */
    static Comparator<JsonObject> newest() {
        return Comparator.comparing((JsonObject o) -> o.get("pubdate").getAsString()).reversed();
    }

    /** The posts of that key passing the filter: stuck ones first, then newest. */
    static List<JsonObject> posts(Store store, String key, Predicate<JsonObject> filter) {
        return store.objects(key).stream().filter(filter)
                .sorted(Comparator.comparing((JsonObject o) -> !(o.has("stick") && o.get("stick").getAsBoolean())).thenComparing(newest()))
                .collect(Collectors.toList());
    }

    /** Another user's post of the same fruit. */
    private static boolean matches(JsonObject mine, JsonObject other) {
        return !other.get("userId").equals(mine.get("userId"))
                && other.get("fruitId").equals(mine.get("fruitId"));
    }

    private static boolean on(JsonObject post) {
        return !(post.has("off") && post.get("off").getAsBoolean());
    }

    /** The record of that key whose id is the path's {id}; 400 信息不存在 when there is none. */
    static JsonObject record(Call call, Store store, String key) {
        JsonObject found = call.path.get("id").matches("\\d+") ? store.find(key, "id", call.path.get("id")) : null;
        if (found == null) {
            throw call.refuse(MISSING);
        }
        return found;
    }

    static Call.Halt page(Call call, List<JsonObject> all, java.util.Map<String, String> fields) {
        int pageIndex = Math.max(1, Integer.parseInt(fields.getOrDefault("pageIndex", "1")));
        return call.page(all, pageIndex, Integer.parseInt(fields.getOrDefault("pageSize", "10")));
    }

    /** The id list under that field of the record, made when absent. */
    static JsonArray ids(JsonObject record, String field) {
        if (!record.has(field)) {
            record.add(field, new JsonArray());
        }
        return record.getAsJsonArray(field);
    }

    private static boolean collected(JsonObject user, String field, JsonObject post) {
        return user != null && ids(user, field).contains(post.get("id"));
    }

    /** PUT adds the post to the user's collection (a set), DELETE removes it. */
    private static void collection(BackendServer server, String path, String key, String field) {
        Store store = server.store();
        server.route("PUT", path, call -> {
            JsonObject user = call.needUser();
            JsonElement id = record(call, store, key).get("id");
            if (!ids(user, field).contains(id)) {
                ids(user, field).add(id);
            }
            throw call.okEmpty();
        });
        server.route("DELETE", path, call -> {
            JsonObject user = call.needUser();
            ids(user, field).remove(record(call, store, key).get("id"));
            throw call.okEmpty();
        });
    }

    private static JsonObject mobile(Store store, JsonObject post) {
        JsonObject reply = new JsonObject();
        reply.add("mobile", store.user(post.get("userId").getAsInt()).get("mobile"));
        return reply;
    }
}
