/*
 * Part of the backend stand-in (see BackendServer): posting. The user's posts (发布中 / 历史 / 模板),
 * ending, sticking and templates, publishing supplies and purchase requests, the account with its
 * coin costs, the fruit catalogue, the area lists, and the Qiniu upload token with the Qiniu form
 * upload itself (POST / with token, key, file), whose files are served under /files/ beside the
 * seed's pictures.
 * Posts are the seed's "supplies" and "purchasings": the owner in "userId", the top-level fruit in
 * "fruitId", and the flags "off", "stick", "templated". Besides the form's names a post holds the
 * names the screens read, derived from them (see shape).
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class PostRoutes {
    static final String ACCESS_KEY = "telterix-ak";
    static final String SECRET_KEY = "telterix-sk";
    /** Uploaded files by key. */
    public static final Map<String, byte[]> FILES = new HashMap<>();

    public static void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "user/requirement", call -> {
            int me = call.needUser().get("id").getAsInt();
            int state = Integer.parseInt(call.query.getOrDefault("state", "1"));
            List<JsonObject> rows = new ArrayList<>();
            for (String kind : new String[]{"purchasings", "supplies"}) {
                for (JsonObject post : store.objects(kind)) {
                    if (post.get("userId").getAsInt() != me || !inState(post, state)) {
                        continue;
                    }
                    JsonObject copy = post.deepCopy();
                    copy.addProperty("matches", matches(store, kind, post));
                    JsonObject row = new JsonObject();
                    row.addProperty("type", kind.equals("purchasings") ? "求购" : "供应");
                    row.add(kind.equals("purchasings") ? "purchasing" : "supply", copy);
                    rows.add(row);
                }
            }
            rows.sort(Comparator.comparing((JsonObject r) -> !flag(post(r), "stick"))
                    .thenComparing(r -> post(r).get("pubdate").getAsString(), Comparator.reverseOrder())
                    .thenComparing(r -> post(r).get("id").getAsInt(), Comparator.reverseOrder()));
            throw call.page(rows, Integer.parseInt(call.query.getOrDefault("pageIndex", "1")),
                    Integer.parseInt(call.query.getOrDefault("pageSize", "10")));
        });
        server.route("GET", "account", call -> {
            throw call.ok(account(store, call.needUser().get("id").getAsInt()));
        });
        for (String kind : new String[]{"purchasings", "supplies"}) {
            String path = kind.equals("purchasings") ? "purchasing" : "supply";
            server.route("POST", path + "/{id}/off", call -> {
                JsonObject post = mine(store, call, kind);
                post.addProperty("off", true);
                post.addProperty("reason", call.form.get("reason"));
                throw call.okEmpty();
            });
            server.route("POST", path + "/{id}/stick", call -> {
                JsonObject post = mine(store, call, kind);
                JsonObject account = store.find("accounts", "userId", post.get("userId").getAsInt());
                int cost = cost(store, "stickPublishCoin");
                if (account == null || account.get("coin").getAsInt() < cost) {
                    throw call.refuse("金币不足");
                }
                account.addProperty("coin", account.get("coin").getAsInt() - cost);
                post.addProperty("stick", true);
                throw call.okEmpty();
            });
            server.route("POST", path + "/{id}/templated", call -> {
                mine(store, call, kind).addProperty("templated", true);
                throw call.okEmpty();
            });
            server.route("DELETE", path + "/{id}/templated", call -> {
                mine(store, call, kind).addProperty("templated", false);
                throw call.okEmpty();
            });
        }
        server.route("GET", "fruit", call -> {
            JsonArray dtos = new JsonArray();
            JsonArray hottings = new JsonArray();
            for (JsonObject f : store.objects("fruits")) {
                if (!f.has("parent")) {
                    JsonObject dto = fruitDto(store, f);
                    dtos.add(dto);
                    if (flag(f, "hot")) {
                        hottings.add(dto);
                    }
                }
            }
            throw call.ok(fruitList(dtos, hottings));
        });
        server.route("GET", "fruit/{id}/varity", call -> {
            JsonObject parent = store.find("fruits", "id", call.path.get("id"));
            if (parent == null || parent.has("parent")) {
                throw call.refuse("品种不存在");
            }
            JsonArray dtos = new JsonArray();
            JsonArray hottings = new JsonArray();
            for (JsonObject f : store.objects("fruits")) {
                if (f.has("parent") && f.get("parent").getAsInt() == parent.get("id").getAsInt()) {
                    JsonObject dto = fruitDto(store, f);
                    dtos.add(dto);
                    if (flag(f, "hot")) {
                        hottings.add(dto);
                    }
                }
            }
            throw call.ok(fruitList(dtos, hottings));
        });
        server.route("GET", "area/province", call -> {
            throw call.ok(names(store.list("areas")));
        });
        server.route("GET", "area/province/{id}/city", call -> {
            JsonObject province = byId(store.list("areas"), call.path.get("id"));
            throw call.ok(province == null ? new JsonArray() : names(province.getAsJsonArray("cities")));
        });
        server.route("GET", "area/district", call -> {
            for (JsonElement p : store.list("areas")) {
                JsonObject city = byId(p.getAsJsonObject().getAsJsonArray("cities"), call.query.get("id"));
                if (city != null) {
                    throw call.ok(names(city.getAsJsonArray("districts")));
                }
            }
            throw call.ok(new JsonArray());
        });
        server.route("POST", "third/qiniu/upload/refresh", call -> {
            call.needUser();
            JsonObject policy = new JsonObject();
            policy.addProperty("scope", "telterix");
            policy.addProperty("deadline", System.currentTimeMillis() / 1000 + 3600);
            String encoded = base64(policy.toString().getBytes(StandardCharsets.UTF_8));
            JsonObject reply = new JsonObject();
            reply.addProperty("domain", "http://127.0.0.1:" + server.port() + "/files/");
            reply.addProperty("auth", ACCESS_KEY + ":" + sign(encoded) + ":" + encoded);
            throw call.ok(reply);
        });
        server.route("POST", "/", call -> {
            Map<String, byte[]> parts = multipart(call);
            String token = parts.containsKey("token") ? new String(parts.get("token"), StandardCharsets.UTF_8) : "";
            String[] t = token.split(":");
            String error = null;
            // The upload token is split as Qiniu's is: access key, then the HMAC-SHA1 signature,
            // then the URL-safe Base64 put policy. Only the signature and the deadline are
            // checked; the policy's scope is never compared with anything.
            if (t.length != 3 || !t[0].equals(ACCESS_KEY) || !t[1].equals(sign(t[2]))) {
                error = "bad token";
            } else {
                JsonObject policy = new JsonParser().parse(new String(Base64.getUrlDecoder().decode(t[2]), StandardCharsets.UTF_8)).getAsJsonObject();
                if (policy.get("deadline").getAsLong() < System.currentTimeMillis() / 1000) {
                    error = "token out of date";
                }
            }
            // A missing key is refused here. Qiniu's form upload accepts a file without a key and,
            // when the policy sets no save key, stores the file under its hash.
            if (error == null && (!parts.containsKey("file") || !parts.containsKey("key"))) {
                error = "file or key missing";
            }
            JsonObject reply = new JsonObject();
            if (error != null) {
                reply.addProperty("error", error);
                throw call.send(401, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            }
            String key = new String(parts.get("key"), StandardCharsets.UTF_8);
            FILES.put(key, parts.get("file"));
            reply.addProperty("key", key);
            // The hash here is the plain URL-safe Base64 of the whole file's SHA-1 digest. Qiniu's
            // etag puts a prefix byte before the digest, and for files over 4 MB it hashes the
            // digests of the 4 MB blocks instead.
            reply.addProperty("hash", hash(parts.get("file")));
            throw call.send(200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
        server.route("GET", "/files/{key}", call -> {
            String key = call.path.get("key");
            Path seeded = store.files().resolve(key);
            byte[] bytes = FILES.containsKey(key) ? FILES.get(key) : Files.isRegularFile(seeded) ? Files.readAllBytes(seeded) : null;
            throw bytes == null ? call.send(404, null, null) : call.send(200, key.endsWith(".png") ? "image/png" : "image/jpeg", bytes);
        });
        server.route("POST", "supply/publish", call -> {
            int me = call.needUser().get("id").getAsInt();
            Map<String, String> f = call.form;
            JsonObject account = store.find("accounts", "userId", me);
            int cost = cost(store, "publishSupplyCoin");
            if (account == null || account.get("coin").getAsInt() < cost) {
                throw call.refuse("金币不足");
            }
            JsonArray pictures = f.get("pictures") == null ? new JsonArray() : new JsonParser().parse(f.get("pictures")).getAsJsonArray();
            if (pictures.size() == 0) {
                throw call.refuse("请上传图片");
            }
            JsonObject fruit = catalogue(store, f.get("fruit"), f.get("variety"));
            if (fruit == null) {
                throw call.refuse("品种不存在");
            }
            if (empty(f.get("location"))) {
                throw call.refuse("请填写发货地址");
            }
            JsonObject post = newPost(me, f, fruit);
            post.add("pictures", pictures);
            post.addProperty("cover", f.get("cover"));
            post.add("service", f.get("service") == null ? new JsonArray() : new JsonParser().parse(f.get("service")));
            for (String k : new String[]{"price", "unit", "baseline", "price2", "unit2", "catties", "method", "delivery", "period"}) {
                post.addProperty(k, f.get(k));
            }
            post.addProperty("express", false);
            shape(store, "supplies", post);
            throw call.ok(publish(store, account, cost, "supplies", post));
        });
        server.route("POST", "purchasing/publish", call -> {
            int me = call.needUser().get("id").getAsInt();
            Map<String, String> f = call.form;
            JsonObject account = store.find("accounts", "userId", me);
            int cost = cost(store, "publishPurchasingCoin");
            if (account == null || account.get("coin").getAsInt() < cost) {
                throw call.refuse("金币不足");
            }
            if (empty(f.get("quantity"))) {
                throw call.refuse("请填写采购量");
            }
            if (f.get("specification") != null) {
                for (JsonElement g : new JsonParser().parse(f.get("specification")).getAsJsonArray()) {
                    JsonObject group = g.getAsJsonObject();
                    if ("true".equals(group.get("required").getAsString()) && group.getAsJsonArray("items").size() == 0) {
                        throw call.refuse("请选择品质要求");
                    }
                }
            }
            JsonObject fruit = catalogue(store, f.get("fruit"), f.get("variety"));
            if (fruit == null) {
                throw call.refuse("品种不存在");
            }
            JsonObject post = newPost(me, f, fruit);
            post.add("pictures", new JsonArray());
            for (String k : new String[]{"requirement", "quantity", "delivery", "deadline", "labels", "frequency",
                    "originProvince", "originCity", "originDistrict"}) {
                post.addProperty(k, f.get(k));
            }
            shape(store, "purchasings", post);
            throw call.ok(publish(store, account, cost, "purchasings", post));
        });
    }

    private static JsonObject post(JsonObject row) {
        return row.has("purchasing") ? row.getAsJsonObject("purchasing") : row.getAsJsonObject("supply");
    }

    private static boolean flag(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() && o.get(key).getAsBoolean();
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    private static boolean inState(JsonObject post, int state) {
        return state == 1 ? !flag(post, "off") : state == 2 ? flag(post, "off") : flag(post, "templated");
    }

    /** Other users' posts of the other side that are on, for the same fruit. */
    private static int matches(Store store, String kind, JsonObject post) {
        int n = 0;
        for (JsonObject other : store.objects(kind.equals("purchasings") ? "supplies" : "purchasings")) {
            if (other.get("userId").getAsInt() != post.get("userId").getAsInt() && !flag(other, "off")
                    && other.get("fruitId").getAsInt() == post.get("fruitId").getAsInt()) {
                n++;
            }
        }
        return n;
    }

    private static JsonObject mine(Store store, Call call, String kind) {
        int me = call.needUser().get("id").getAsInt();
        JsonObject post = store.find(kind, "id", call.path.get("id"));
        if (post == null || post.get("userId").getAsInt() != me) {
            throw call.refuse("信息不存在");
        }
        return post;
    }

    static int cost(Store store, String key) {
        return store.data.getAsJsonObject("costs").get(key).getAsInt();
    }

    /** The account with the costs of publishing and sticking. */
    static JsonObject account(Store store, int userId) {
        JsonObject account = store.find("accounts", "userId", userId);
        if (account == null) {
            account = new JsonObject();
            account.addProperty("userId", userId);
            account.addProperty("coin", 0);
            account.addProperty("bonus", 0);
            account.addProperty("balance", 0f);
            account.addProperty("total", 0f);
            store.list("accounts").add(account);
        }
        JsonObject reply = account.deepCopy();
        for (String k : new String[]{"publishSupplyCoin", "publishPurchasingCoin", "stickPublishCoin", "revealPurchasingBidCoin"}) {
            reply.addProperty(k, cost(store, k));
        }
        return reply;
    }

    private static JsonObject fruitDto(Store store, JsonObject f) {
        JsonObject top = f.has("parent") ? store.find("fruits", "id", f.get("parent").getAsInt()) : f;
        JsonObject dto = new JsonObject();
        dto.addProperty("id", f.get("id").getAsInt());
        dto.addProperty("name", f.get("name").getAsString());
        dto.addProperty("initial", top.get("initial").getAsString());
        dto.add("parent", f.has("parent") ? f.get("parent") : JsonNull.INSTANCE);
        dto.addProperty("level", f.has("parent") ? 2 : 1);
        dto.add("specification", top.has("specification") ? top.get("specification").deepCopy() : new JsonArray());
        dto.add("service", top.has("service") ? top.get("service").deepCopy() : new JsonArray());
        return dto;
    }

    private static JsonObject fruitList(JsonArray dtos, JsonArray hottings) {
        JsonObject reply = new JsonObject();
        reply.add("dtos", dtos);
        reply.add("hottings", hottings);
        return reply;
    }

    /** The catalogue entry of the variety when sent, else of the fruit; null when unknown. */
    private static JsonObject catalogue(Store store, String fruit, String variety) {
        JsonObject top = fruit == null ? null : store.find("fruits", "id", fruit);
        if (top == null || top.has("parent")) {
            return null;
        }
        if (empty(variety)) {
            return top;
        }
        JsonObject v = store.find("fruits", "id", variety);
        return v != null && v.has("parent") && v.get("parent").getAsInt() == top.get("id").getAsInt() ? v : null;
    }

    private static JsonObject newPost(int userId, Map<String, String> f, JsonObject fruit) {
        JsonObject post = new JsonObject();
        post.addProperty("userId", userId);
        post.addProperty("title", f.get("title"));
        post.addProperty("fruitId", fruit.has("parent") ? fruit.get("parent").getAsInt() : fruit.get("id").getAsInt());
        for (String k : new String[]{"variety", "province", "city", "district", "location", "supplementary", "labels"}) {
            post.addProperty(k, f.get(k));
        }
        post.add("specification", f.get("specification") == null ? new JsonArray() : new JsonParser().parse(f.get("specification")));
        post.addProperty("pubdate", Store.now());
        post.addProperty("off", false);
        post.addProperty("stick", false);
        post.addProperty("templated", false);
        post.addProperty("matches", 0);
        return post;
    }

    /**
     * Adds the names the screens read, derived from the form's names as the server does: a supply's
     * fruit (its variety, else its fruit), price (the wholesale pair, else the retail one) and least
     * batch as quantity, with the unit less the 元/ the form puts before it, and its time fields as
     * dhint; a purchase's quantity split into number and unit, its delivery days and its frequency
     * as dhint; for both the chosen specification items as sFruitNorms and the address as
     * shipAddress. A name whose source the post lacks is left as it is.
     */
    static JsonObject shape(Store store, String kind, JsonObject post) {
        if (!post.has("specification") || post.get("specification").isJsonNull()) {
            post.add("specification", new JsonArray());
        }
        List<String> norms = new ArrayList<>();
        for (JsonElement group : post.getAsJsonArray("specification")) {
            group.getAsJsonObject().getAsJsonArray("items").forEach(item -> norms.add(item.getAsString()));
        }
        if (!norms.isEmpty()) {
            post.addProperty("sFruitNorms", String.join(",", norms));
        }
        copy(post, "location", "shipAddress");
        if (kind.equals("supplies")) {
            post.add("fruit", fruitDto(store, catalogue(store, text(post, "fruitId"), text(post, "variety"))));
            String pair = text(post, "price") == null && text(post, "price2") != null ? "2" : "";
            copy(post, "price" + pair, "price1");
            if (text(post, "unit" + pair) != null) {
                post.addProperty("priceUnit", text(post, "unit" + pair).replaceFirst("^元/", ""));
                if (pair.isEmpty() && copy(post, "baseline", "quantity1")) {
                    post.addProperty("quantityUnit", text(post, "priceUnit"));
                }
            }
            String month = text(post, "delivery") == null ? "" : text(post, "delivery").replaceFirst("^(\\d+)-(\\d+)$", "$1年$2月");
            String method = text(post, "method");
            if ("1".equals(method) || "3".equals(method)) {
                post.addProperty("dhint", method.equals("1") ? "现货" : "非售");
            } else if ("2".equals(method)) {
                post.addProperty("dhint", "期货：" + month + (text(post, "period") == null ? "" : text(post, "period")));
            }
        } else {
            Matcher quantity = Pattern.compile("(\\d+)(.*)").matcher(String.valueOf(text(post, "quantity")));
            if (quantity.matches()) {
                post.addProperty("quantity1", quantity.group(1));
                post.addProperty("quantityUnit", quantity.group(2));
            }
            copy(post, "delivery", "deliveryDays");
            copy(post, "frequency", "dhint");
        }
        return post;
    }

    /** The field as a string, null when absent or null. */
    private static String text(JsonObject o, String key) {
        return o.has(key) && !o.get(key).isJsonNull() ? o.get(key).getAsString() : null;
    }

    /** Sets the field to the other when that one is there; tells whether it was. */
    private static boolean copy(JsonObject o, String from, String to) {
        if (text(o, from) == null) {
            return false;
        }
        o.addProperty(to, text(o, from));
        return true;
    }

    private static JsonObject publish(Store store, JsonObject account, int cost, String kind, JsonObject post) {
        int bonus = cost(store, "publishBonus");
        account.addProperty("coin", account.get("coin").getAsInt() - cost);
        account.addProperty("bonus", (account.has("bonus") ? account.get("bonus").getAsInt() : 0) + bonus);
        post.addProperty("bonus", bonus);
        return store.add(kind, post).deepCopy();
    }

    private static JsonArray names(JsonArray all) {
        JsonArray out = new JsonArray();
        for (JsonElement e : all) {
            JsonObject o = new JsonObject();
            o.add("id", e.getAsJsonObject().get("id"));
            o.add("name", e.getAsJsonObject().get("name"));
            out.add(o);
        }
        return out;
    }

    private static JsonObject byId(JsonArray all, String id) {
        for (JsonElement e : all) {
            if (e.getAsJsonObject().get("id").getAsString().equals(id)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    static String base64(byte[] bytes) {
        return Base64.getUrlEncoder().encodeToString(bytes);
    }

    static String sign(String data) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(SECRET_KEY.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
            return base64(mac.doFinal(data.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String hash(byte[] bytes) {
        try {
            return base64(MessageDigest.getInstance("SHA-1").digest(bytes));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** The parts of a multipart/form-data body by name. */
    private static Map<String, byte[]> multipart(Call call) {
        Map<String, byte[]> parts = new HashMap<>();
        String type = call.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return parts;
        }
        byte[] boundary = ("--" + type.substring(at + 9).replace("\"", "").split(";")[0].trim()).getBytes(StandardCharsets.ISO_8859_1);
        byte[] body = call.body;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headStart = start + boundary.length + 2;
            int headEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headStart);
            int next = indexOf(body, boundary, headStart);
            if (headEnd < 0 || next < 0) {
                break;
            }
            String head = new String(body, headStart, headEnd - headStart, StandardCharsets.UTF_8);
            int n = head.indexOf("name=\"");
            if (n >= 0) {
                String name = head.substring(n + 6, head.indexOf('"', n + 6));
                byte[] value = new byte[next - 2 - (headEnd + 4)];
                System.arraycopy(body, headEnd + 4, value, 0, value.length);
                parts.put(name, value);
            }
            start = next;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - part.length; i++) {
            for (int j = 0; j < part.length; j++) {
                if (data[i + j] != part[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
