/*
 * Part of the backend stand-in (see BackendServer): the user's own goods, purchases, quotes and
 * collections, editing, re-listing (paid) and deleting goods, posting quotes and paid quote reveals.
 * Posts are PostRoutes' "supplies" and "purchasings" (owner "userId", flag "off"); quotes are the
 * seed's "bids" (owner "userId", "purchasingId", "state" 未付费 / 已付费); coins are the "accounts".
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

public class MyListRoutes {
    static final String PAID = "已付费";

    public static void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "user/supply", call -> {
            int user = id(call.needUser());
            boolean off = "0".equals(call.query.get("state"));
            throw page(call, newest(store, "supplies", s -> owner(s) == user && flag(s, "off") == off));
        });
        server.route("GET", "user/purchasing", call -> {
            int user = id(call.needUser());
            boolean off = "0".equals(call.query.get("state"));
            throw page(call, purchasings(store, newest(store, "purchasings", p -> owner(p) == user && flag(p, "off") == off)));
        });
        server.route("POST", "supply/{id}/update", call -> {
            JsonObject supply = ownSupply(store, call);
            for (String field : new String[]{"title", "labels", "cover", "fruit", "variety", "province", "city", "district", "price", "unit",
                    "baseline", "price2", "unit2", "catties", "method", "delivery", "period", "location", "supplementary"}) {
                if (call.form.containsKey(field) && !field.equals("fruit")) {
                    supply.addProperty(field, call.form.get(field));
                }
            }
            for (String field : new String[]{"pictures", "specification", "service"}) {
                if (call.form.containsKey(field)) {
                    supply.add(field, new JsonParser().parse(call.form.get(field)));
                }
            }
            if (call.form.containsKey("method")) {
                supply.addProperty("method", Integer.parseInt(call.form.get("method")));
            }
            throw call.ok(PostRoutes.shape(store, "supplies", supply));
        });
        server.route("DELETE", "supply/{id}", call -> {
            store.list("supplies").remove(ownSupply(store, call));
            throw call.okEmpty();
        });
        server.route("POST", "supply/{id}/on", call -> {
            JsonObject supply = ownSupply(store, call);
            charge(store, call, "publishSupplyCoin");
            supply.addProperty("off", false);
            throw call.okEmpty();
        });
        server.route("GET", "purchasing/{id}/bid", call -> {
            JsonObject user = call.needUser();
            JsonObject purchasing = record(store, call, "purchasings", call.path.get("id"));
            if (owner(purchasing) != id(user)) {
                throw call.refuse("无权操作");
            }
            JsonArray reply = new JsonArray();
            for (JsonObject bid : newest(store, "bids", b -> b.get("purchasingId").getAsInt() == id(purchasing))) {
                if (PAID.equals(bid.get("state").getAsString())) {
                    reply.add(bid(store, bid));
                } else {
                    JsonObject hidden = new JsonObject();
                    for (String field : new String[]{"id", "purchasingId", "state"}) {
                        hidden.add(field, bid.get(field));
                    }
                    hidden.add("bidder", Store.publicUser(store.user(owner(bid))));
                    reply.add(hidden);
                }
            }
            throw call.ok(reply);
        });
        server.route("GET", "purchasing/bid/{id}", call -> {
            JsonObject user = call.needUser();
            JsonObject bid = record(store, call, "bids", call.path.get("id"));
            if (owner(store.find("purchasings", "id", bid.get("purchasingId").getAsInt())) != id(user)) {
                throw call.refuse("无权操作");
            }
            if (!PAID.equals(bid.get("state").getAsString())) {
                charge(store, call, "revealPurchasingBidCoin");
                bid.addProperty("state", PAID);
            }
            throw call.ok(bid(store, bid));
        });
        server.route("GET", "user/purchasing/bid", call -> {
            int user = id(call.needUser());
            List<JsonObject> bids = new ArrayList<>();
            newest(store, "bids", b -> owner(b) == user).forEach(b -> bids.add(bid(store, b)));
            throw page(call, bids);
        });
        server.route("POST", "purchasing/{id}/bid/publish", call -> {
            JsonObject user = call.needUser();
            JsonObject purchasing = record(store, call, "purchasings", call.path.get("id"));
            if (call.form.getOrDefault("bid", "").isEmpty() || call.form.getOrDefault("quantity", "").isEmpty()) {
                throw call.refuse("请填写报价和数量");
            }
            JsonObject bid = new JsonObject();
            bid.addProperty("purchasingId", id(purchasing));
            bid.addProperty("userId", id(user));
            for (String field : new String[]{"bid", "quantity", "supplementary"}) {
                bid.addProperty(field, call.form.get(field));
            }
            bid.add("pictures", call.form.containsKey("pictures") ? new JsonParser().parse(call.form.get("pictures")) : new JsonArray());
            bid.addProperty("unit", "元");
            bid.addProperty("state", "未付费");
            bid.addProperty("pubdate", Store.now());
            store.add("bids", bid);
            throw call.okEmpty();
        });
        server.route("GET", "user/requirement/collection", call -> {
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject item : collected(store, call, "supplies", "supplyCollection")) {
                rows.add(row("供应", "supply", item));
            }
            for (JsonObject item : purchasings(store, collected(store, call, "purchasings", "purchasingCollection"))) {
                rows.add(row("求购", "purchasing", item));
            }
            rows.sort(Comparator.comparing(MyListRoutes::inner, ORDER));
            throw page(call, rows);
        });
        server.route("GET", "user/supply/collection", call -> {
            List<JsonObject> supplies = collected(store, call, "supplies", "supplyCollection");
            supplies.sort(ORDER);
            throw page(call, supplies);
        });
        server.route("GET", "user/purchasing/collection", call -> {
            List<JsonObject> purchasings = collected(store, call, "purchasings", "purchasingCollection");
            purchasings.sort(ORDER);
            throw page(call, purchasings(store, purchasings));
        });
    }

    /** Stuck first, then newest first. */
    static final Comparator<JsonObject> ORDER = Comparator.comparing((JsonObject o) -> !flag(o, "stick"))
            .thenComparing(Comparator.comparing(MyListRoutes::pubdate).reversed());

    static int id(JsonObject o) {
        return o.get("id").getAsInt();
    }

    static int owner(JsonObject o) {
        return o.get("userId").getAsInt();
    }

    static boolean flag(JsonObject o, String field) {
        return o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsBoolean();
    }

    static String pubdate(JsonObject o) {
        return o.has("pubdate") ? o.get("pubdate").getAsString() : "";
    }

    static List<JsonObject> newest(Store store, String key, Predicate<JsonObject> which) {
        List<JsonObject> all = new ArrayList<>();
        store.objects(key).stream().filter(which).forEach(all::add);
        all.sort(ORDER);
        return all;
    }

    static Call.Halt page(Call call, List<JsonObject> all) {
        return call.page(all, Integer.parseInt(call.query.get("pageIndex")), Integer.parseInt(call.query.get("pageSize")));
    }

    static JsonObject record(Store store, Call call, String key, String id) {
        JsonObject o = store.find(key, "id", id);
        if (o == null) {
            throw call.refuse("信息不存在");
        }
        return o;
    }

    static JsonObject ownSupply(Store store, Call call) {
        JsonObject user = call.needUser();
        JsonObject supply = record(store, call, "supplies", call.path.get("id"));
        if (owner(supply) != id(user)) {
            throw call.refuse("无权操作");
        }
        return supply;
    }

    /** Takes the cost from the user's coins, or refuses when they are fewer. */
    static void charge(Store store, Call call, String cost) {
        JsonObject account = store.find("accounts", "userId", id(call.needUser()));
        int price = PostRoutes.cost(store, cost);
        if (account == null || account.get("coin").getAsInt() < price) {
            throw call.refuse("金币不足");
        }
        account.addProperty("coin", account.get("coin").getAsInt() - price);
    }

    /** Purchasings as replies show them: with the bid count. */
    static List<JsonObject> purchasings(Store store, List<JsonObject> list) {
        List<JsonObject> reply = new ArrayList<>();
        for (JsonObject p : list) {
            JsonObject copy = p.deepCopy();
            copy.addProperty("bids", newest(store, "bids", b -> b.get("purchasingId").getAsInt() == id(p)).size());
            reply.add(copy);
        }
        return reply;
    }

    static JsonObject bid(Store store, JsonObject bid) {
        JsonObject copy = bid.deepCopy();
        copy.add("bidder", Store.publicUser(store.user(owner(bid))));
        return copy;
    }

    /** The user's collected posts: the ids under that field of the user (see MarketRoutes). */
    static List<JsonObject> collected(Store store, Call call, String key, String field) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement id : MarketRoutes.ids(call.needUser(), field)) {
            JsonObject item = store.find(key, "id", id.getAsInt());
            if (item != null) {
                items.add(item);
            }
        }
        return items;
    }

    static JsonObject row(String type, String field, JsonElement item) {
        JsonObject row = new JsonObject();
        row.addProperty("type", type);
        row.add(field, item);
        return row;
    }

    static JsonObject inner(JsonObject row) {
        return row.has("supply") ? row.getAsJsonObject("supply") : row.getAsJsonObject("purchasing");
    }
}
