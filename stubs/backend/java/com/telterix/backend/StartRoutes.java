/*
 * Part of the backend stand-in (see BackendServer): token, login, user and dictionary endpoints.
 */
package com.telterix.backend;

import com.google.gson.JsonObject;

public class StartRoutes {
    public static void register(BackendServer server) {
        Store store = server.store();
        server.route("POST", "third/token/refresh", call -> {
            String version = call.form.get("version");
            if (version == null || !version.matches("\\d+")) {
                throw call.refuse("版本号错误");
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("refresh_token", store.issueToken());
            throw call.ok(reply);
        });
        server.route("POST", "third/token/exist", call -> {
            boolean known = call.token != null && store.tokens.containsKey(call.token);
            JsonObject reply = new JsonObject();
            reply.addProperty("exist", known);
            reply.addProperty("authorized", known && store.tokens.get(call.token) != null);
            throw call.ok(reply);
        });
        server.route("POST", "user/login", call -> {
            if (call.token == null || !store.tokens.containsKey(call.token)) {
                throw call.refuse("令牌无效");
            }
            String mobile = call.form.get("mobile");
            String password = call.form.get("password");
            if (mobile == null || mobile.isEmpty() || password == null || password.isEmpty()) {
                throw call.refuse("请输入手机号和密码");
            }
            JsonObject user = store.userByMobile(mobile);
            if (user == null || !password.equals(user.get("password").getAsString())) {
                throw call.refuse("手机号或密码错误");
            }
            store.bind(call.token, user.get("id").getAsInt());
            user.addProperty("cid", call.form.get("cid"));
            throw call.ok(Store.publicUser(user));
        });
        server.route("GET", "user", call -> {
            throw call.ok(Store.publicUser(call.needUser()));
        });
        server.route("GET", "setting/dictionary", call -> {
            throw call.ok(store.dictionary());
        });
    }
}
