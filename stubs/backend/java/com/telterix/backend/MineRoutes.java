/*
 * Part of the backend stand-in (see BackendServer): certification state, enterprise certification,
 * profile, feedback and sign-out.
 */
package com.telterix.backend;

import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

public class MineRoutes {
    private static final String[] CORPORATE = {"organization", "code", "license", "identity", "applicant",
            "citizenIdNumber", "front", "reverse", "handheld"};

    public static void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "user/progress", call -> {
            JsonObject user = call.needUser();
            JsonObject reply = new JsonObject();
            reply.addProperty("certification", user.get("certification").getAsBoolean());
            reply.addProperty("corporateState", corporateState(user));
            throw call.ok(reply);
        });
        server.route("POST", "user/corporate/certification", call -> {
            JsonObject user = call.needUser();
            if (corporateState(user) != 0) {
                throw call.refuse("企业认证已提交");
            }
            JsonObject application = new JsonObject();
            for (String field : CORPORATE) {
                String value = call.form.get(field);
                if (value == null || value.trim().isEmpty()) {
                    throw call.refuse("资料不完整");
                }
                application.addProperty(field, value);
            }
            String identity = call.form.get("identity");
            String authorization = call.form.get("authorization");
            if (!identity.equals("1") && !identity.equals("2") || identity.equals("2") && authorization == null) {
                throw call.refuse("资料不完整");
            }
            application.addProperty("authorization", authorization);
            application.addProperty("userId", user.get("id").getAsInt());
            application.addProperty("time", Store.now());
            store.add("corporateApplications", application);
            user.addProperty("corporateState", 1);
            throw call.okEmpty();
        });
        server.route("PUT", "user/profile", call -> {
            JsonObject user = call.needUser();
            for (String field : new String[]{"nickname", "portrait"}) {
                if (call.form.containsKey(field)) {
                    user.addProperty(field, call.form.get(field));
                }
            }
            throw call.okEmpty();
        });
        server.route("PUT", "feedback", call -> {
            String content = call.form.get("content");
            if (content == null || content.trim().isEmpty()) {
                throw call.refuse("请输入反馈内容");
            }
            JsonObject user = call.user();
            JsonObject feedback = new JsonObject();
            feedback.add("userId", user == null ? JsonNull.INSTANCE : user.get("id"));
            feedback.addProperty("content", content);
            feedback.addProperty("contact", call.form.get("contact"));
            feedback.addProperty("time", Store.now());
            store.add("feedback", feedback);
            throw call.okEmpty();
        });
        server.route("POST", "user/logout", call -> {
            call.needUser();
            store.bind(call.token, null);
            throw call.okEmpty();
        });
    }

    private static int corporateState(JsonObject user) {
        return user.has("corporateState") ? user.get("corporateState").getAsInt() : 0;
    }
}
