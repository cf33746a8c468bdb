/*
 * Part of the backend stand-in (see BackendServer): bills, bank cards, SMS codes,
 * points, membership and invites. Recharge and join only create unpaid bills: nothing in the HTTP
 * API pays them; markPaid, called by a test on the in-process store, does what the payment
 * notification would.
 */
package com.telterix.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.UUID;

public class WalletRoutes {
    private static final String[] LEVELS = {null, "gold", "platinum", "diamond"};
    private static final Random RANDOM = new Random();

    public static void register(BackendServer server) {
        Store store = server.store();
        server.route("GET", "account/bill", call -> {
            List<JsonObject> settled = new ArrayList<>();
            for (JsonObject bill : mine(store, "bills", call.needUser())) {
                if (bill.get("paid").getAsBoolean()) {
                    settled.add(bill);
                }
            }
            throw page(call, settled);
        });
        server.route("GET", "account/benefit", call -> {
            throw page(call, mine(store, "benefits", call.needUser()));
        });
        server.route("GET", "user/bonus", call -> {
            throw page(call, mine(store, "bonuses", call.needUser()));
        });
        server.route("POST", "account/recharge", call -> {
            JsonObject user = call.needUser();
            int amount = number(call.form.get("amount"));
            if (amount <= 0) {
                throw call.refuse("金额有误");
            }
            JsonObject bill = bill(store, user, "recharge", "充值", amount, channel(call));
            throw call.ok(bill);
        });
        server.route("POST", "user/affiliate", call -> {
            JsonObject user = call.needUser();
            int level = number(call.form.get("level"));
            if (level < 1 || level > 3) {
                throw call.refuse("会员等级有误");
            }
            int fee = store.data.getAsJsonObject("memberDescribe").getAsJsonObject(LEVELS[level]).get("requirement").getAsInt();
            JsonObject bill = bill(store, user, "join", "加盟", fee, channel(call));
            bill.addProperty("level", level);
            throw call.ok(bill);
        });
        server.route("GET", "setting/member/describe", call -> {
            call.needUser();
            throw call.ok(store.data.getAsJsonObject("memberDescribe"));
        });
        server.route("POST", "account/bill/present/receive", call -> {
            JsonObject user = call.needUser();
            String[] fields = {"no", "province", "city", "district", "address", "contact", "receiver"};
            JsonObject gift = new JsonObject();
            for (String field : fields) {
                String value = call.form.get(field);
                if (value == null || value.isEmpty()) {
                    throw call.refuse("请填写完整");
                }
                gift.addProperty(field, value);
            }
            JsonObject bill = store.find("bills", "no", gift.get("no").getAsString());
            if (bill == null || bill.get("userId").getAsInt() != id(user) || !"join".equals(bill.get("kind").getAsString())) {
                throw call.refuse("订单不存在");
            }
            if (!bill.get("paid").getAsBoolean()) {
                throw call.refuse("订单未支付");
            }
            if (bill.has("gift")) {
                throw call.refuse("赠品已领取");
            }
            bill.add("gift", gift);
            throw call.okEmpty();
        });
        server.route("POST", "account/withdraw", call -> {
            JsonObject user = call.needUser();
            float amount;
            try {
                amount = Float.parseFloat(call.form.get("amount"));
            } catch (RuntimeException e) {
                amount = 0;
            }
            if (!(amount > 0)) {
                throw call.refuse("金额有误");
            }
            JsonObject account = account(store, id(user));
            if (amount > account.get("balance").getAsFloat()) {
                throw call.refuse("余额不足");
            }
            if (card(store, user, call.form.get("identity")) == null) {
                throw call.refuse("银行卡不存在");
            }
            account.addProperty("balance", account.get("balance").getAsFloat() - amount);
            JsonObject bill = bill(store, user, "withdraw", "提现", -amount, null);
            bill.addProperty("paid", true);
            throw call.okEmpty();
        });
        server.route("GET", "user/identity/certification", call -> {
            JsonObject user = call.needUser();
            JsonArray cards = new JsonArray();
            for (JsonObject card : store.objects("cards")) {
                if (card.get("userId").getAsInt() == id(user)) {
                    cards.add(card);
                }
            }
            throw call.ok(cards);
        });
        server.route("GET", "user/identity/certification/default", call -> {
            JsonObject user = call.needUser();
            JsonElement def = user.get("identityCertificationDefault");
            JsonObject card = def == null || def.isJsonNull() ? null : card(store, user, def.getAsString());
            if (card == null) {
                throw call.refuse("请先添加银行卡");
            }
            throw call.ok(card);
        });
        server.route("DELETE", "user/identity/certification/{id}", call -> {
            JsonObject user = call.needUser();
            JsonObject card = card(store, user, call.path.get("id"));
            if (card == null) {
                throw call.refuse("银行卡不存在");
            }
            store.list("cards").remove(card);
            if (card.get("id").equals(user.get("identityCertificationDefault"))) {
                JsonObject next = store.find("cards", "userId", id(user));
                user.add("identityCertificationDefault", next == null ? null : next.get("id"));
            }
            throw call.okEmpty();
        });
        server.route("POST", "third/bank/card/check", call -> {
            call.needUser();
            String number = call.form.get("number");
            String hint = checkCard(store, number);
            JsonObject reply = new JsonObject();
            reply.addProperty("validated", hint.isEmpty());
            reply.addProperty("bankName", hint.isEmpty() ? bankName(store, number) : null);
            reply.addProperty("hint", hint);
            throw call.ok(reply);
        });
        server.route("GET", "third/{mobile}/verify", call -> {
            call.needUser();
            String mobile = call.path.get("mobile");
            if (!mobile.matches("\\d{11}")) {
                throw call.refuse("手机号有误");
            }
            codes(store, "smsCodes").addProperty(mobile, String.format("%06d", RANDOM.nextInt(1000000)));
            throw call.okEmpty();
        });
        server.route("POST", "third/{mobile}/verify", call -> {
            call.needUser();
            String mobile = call.path.get("mobile");
            JsonElement code = codes(store, "smsCodes").get(mobile);
            boolean match = code != null && code.getAsString().equals(call.form.get("verify"));
            if (match) {
                codes(store, "smsCodes").remove(mobile);
                codes(store, "verifiedMobiles").addProperty(mobile, true);
            }
            JsonObject reply = new JsonObject();
            reply.addProperty("verify", match);
            throw call.ok(reply);
        });
        server.route("POST", "user/identity/certification", call -> {
            JsonObject user = call.needUser();
            String mobile = call.form.get("mobile");
            if (mobile == null || !codes(store, "verifiedMobiles").has(mobile)) {
                throw call.refuse("请先验证手机号");
            }
            String number = call.form.get("number");
            String hint = checkCard(store, number);
            if (!hint.isEmpty()) {
                throw call.refuse(hint);
            }
            if (store.find("cards", "number", number) != null) {
                throw call.refuse("该卡已绑定");
            }
            String holder = call.form.get("cardholder");
            String citizenId = call.form.get("citizenIdNumber");
            if (holder == null || holder.isEmpty() || citizenId == null || citizenId.isEmpty()) {
                if (user.get("identityCertificationHolder").isJsonNull()) {
                    throw call.refuse("请填写持卡人姓名和身份证号");
                }
            } else if (citizenId.length() != 18) {
                throw call.refuse("身份证号有误");
            } else {
                user.addProperty("identityCertificationHolder", holder);
                user.addProperty("identityCertificationCitizenIdNumber", citizenId);
                user.addProperty("certification", true);
            }
            codes(store, "verifiedMobiles").remove(mobile);
            JsonObject card = new JsonObject();
            card.addProperty("userId", id(user));
            card.addProperty("number", number);
            card.addProperty("bankName", bankName(store, number));
            card.add("logo", null);
            store.add("cards", card);
            if (user.get("identityCertificationDefault").isJsonNull()) {
                user.add("identityCertificationDefault", card.get("id"));
            }
            throw call.okEmpty();
        });
        server.route("POST", "user/senior/binding", call -> {
            JsonObject user = call.needUser();
            String senior = call.form.get("senior");
            if (senior == null || store.userByMobile(senior) == null) {
                throw call.refuse("邀请人不存在");
            }
            if (senior.equals(user.get("mobile").getAsString())) {
                throw call.refuse("不能绑定自己");
            }
            if (!user.get("senior").isJsonNull()) {
                throw call.refuse("已绑定邀请人");
            }
            user.addProperty("senior", senior);
            throw call.okEmpty();
        });
        server.route("GET", "user/senior", call -> {
            JsonObject user = call.needUser();
            JsonObject reply = counts(store, user);
            float total = 0;
            for (JsonObject benefit : mine(store, "benefits", user)) {
                total += benefit.get("amount").getAsFloat();
            }
            reply.addProperty("total", total);
            throw call.ok(reply);
        });
        server.route("GET", "user/contribution", call -> {
            JsonObject user = call.needUser();
            List<JsonObject> rows = new ArrayList<>();
            for (JsonObject invitee : invitees(store, user)) {
                JsonObject row = counts(store, invitee);
                for (String field : new String[]{"id", "nickname", "portrait", "level", "certification", "corporate"}) {
                    row.add(field, invitee.get(field));
                }
                float total = 0;
                for (JsonObject benefit : mine(store, "benefits", user)) {
                    if (benefit.get("sourceId").getAsInt() == id(invitee)) {
                        total += benefit.get("amount").getAsFloat();
                    }
                }
                row.addProperty("total", total);
                rows.add(row);
            }
            throw page(call, rows);
        });
    }

    /** What the payment notification does: settles the bill and grants its coins or level. */
    public static void markPaid(Store store, String no) {
        synchronized (store) {
            JsonObject bill = store.find("bills", "no", no);
            JsonObject user = store.user(bill.get("userId").getAsInt());
            if ("join".equals(bill.get("kind").getAsString())) {
                user.add("level", bill.get("level"));
            } else {
                JsonObject account = account(store, id(user));
                account.addProperty("coin", account.get("coin").getAsInt() + bill.get("amount").getAsInt());
            }
            bill.addProperty("paid", true);
        }
    }

    private static int id(JsonObject record) {
        return record.get("id").getAsInt();
    }

    private static int number(String value) {
        try {
            return Integer.parseInt(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static int channel(Call call) {
        int channel = number(call.form.get("channel"));
        if (channel != 1001 && channel != 1002) {
            throw call.refuse("支付方式有误");
        }
        return channel;
    }

    /** The stored account (PostRoutes serves GET account and makes one where none is kept yet). */
    private static JsonObject account(Store store, int userId) {
        PostRoutes.account(store, userId);
        return store.find("accounts", "userId", userId);
    }

    /** The user's records under that key, newest first. */
    private static List<JsonObject> mine(Store store, String key, JsonObject user) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : store.objects(key)) {
            if (o.get("userId").getAsInt() == id(user)) {
                all.add(o);
            }
        }
        Collections.reverse(all);
        return all;
    }

    private static Call.Halt page(Call call, List<JsonObject> all) {
        int pageIndex = number(call.query.get("pageIndex"));
        int pageSize = number(call.query.get("pageSize"));
        return all.isEmpty() ? call.page(all, 1, 10) : call.page(all, pageIndex, pageSize);
    }

    /** An unpaid bill with its payment order: an Alipay order string (1001) or WeChat pay fields (1002). */
    private static JsonObject bill(Store store, JsonObject user, String kind, String title, float amount, Integer channel) {
        JsonObject bill = new JsonObject();
        String no = UUID.randomUUID().toString().replace("-", "");
        bill.addProperty("userId", id(user));
        bill.addProperty("no", no);
        bill.addProperty("kind", kind);
        bill.addProperty("title", title);
        bill.addProperty("amount", amount);
        bill.addProperty("time", Store.now());
        bill.addProperty("paid", false);
        if (channel != null && channel == 1001) {
            // The order string holds only out_trade_no, subject and total_amount, with no app_id,
            // method, timestamp or sign. An Alipay app payment order string carries those fields
            // and a signature made with the merchant's RSA key, which Alipay checks, so this
            // string cannot start a real Alipay payment.
            bill.addProperty("secret", "out_trade_no=" + no + "&subject=" + title + "&total_amount=" + amount);
        } else if (channel != null) {
            JsonObject wx = new JsonObject();
            wx.addProperty("appid", "YOUR_WECHAT_APP_ID");
            wx.addProperty("partnerid", "stand-in");
            wx.addProperty("prepayid", no);
            wx.addProperty("noncestr", UUID.randomUUID().toString().replace("-", ""));
            wx.addProperty("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            wx.addProperty("package", "Sign=WXPay");
            // The sign is the hex of the Java hash code of the other fields' JSON text. WeChat Pay
            // instead checks an MD5 or HMAC-SHA256 signature computed over the sorted key=value
            // pairs with the merchant's API key, so a WeChat payment started from these fields
            // would be refused.
            wx.addProperty("sign", Integer.toHexString(wx.toString().hashCode()));
            bill.addProperty("secret", wx.toString());
        }
        store.add("bills", bill);
        return bill;
    }

    private static JsonObject card(Store store, JsonObject user, String id) {
        JsonObject card = id == null ? null : store.find("cards", "id", id);
        return card != null && card.get("userId").getAsInt() == id(user) ? card : null;
    }

    /** "" for a valid card of a known bank, else the hint: 16-19 digits passing the Luhn check. */
    private static String checkCard(Store store, String number) {
        if (number == null || !number.matches("\\d{16,19}")) {
            return "卡号有误";
        }
        int sum = 0;
        for (int i = 0; i < number.length(); i++) {
            int d = number.charAt(number.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                d = d * 2 > 9 ? d * 2 - 9 : d * 2;
            }
            sum += d;
        }
        if (sum % 10 != 0) {
            return "卡号有误";
        }
        return bankName(store, number) == null ? "暂不支持该银行" : "";
    }

    private static String bankName(Store store, String number) {
        JsonElement bank = store.data.getAsJsonObject("banks").get(number.substring(0, 6));
        return bank == null ? null : bank.getAsString();
    }

    private static JsonObject codes(Store store, String key) {
        if (!store.data.has(key)) {
            store.data.add(key, new JsonObject());
        }
        return store.data.getAsJsonObject(key);
    }

    private static List<JsonObject> invitees(Store store, JsonObject user) {
        List<JsonObject> all = new ArrayList<>();
        for (JsonObject o : store.objects("users")) {
            if (o.has("senior") && !o.get("senior").isJsonNull() && o.get("senior").getAsString().equals(user.get("mobile").getAsString())) {
                all.add(o);
            }
        }
        return all;
    }

    /** {seniors: invitees, leaguer: invitees with a level}. */
    private static JsonObject counts(Store store, JsonObject user) {
        int leaguer = 0;
        List<JsonObject> invitees = invitees(store, user);
        for (JsonObject invitee : invitees) {
            if (invitee.get("level").getAsInt() > 0) {
                leaguer++;
            }
        }
        JsonObject counts = new JsonObject();
        counts.addProperty("seniors", invitees.size());
        counts.addProperty("leaguer", leaguer);
        return counts;
    }
}
