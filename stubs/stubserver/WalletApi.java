package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;

/**
 * The wallet calls of the stand-in backend: the logs of golden beans (豆币), cash and experience,
 * kept in "logs" and listed newest first; the shop (products) and exchanging a product against
 * beans; the daily tuhao sign-in with its seven-day reward; and rewarding the author of an article,
 * topic or feed, which moves beans from the giver to the author. Exchanges are kept in
 * "exchanges" ({uid, pid, num, name, address, phone, createtime}).
 */
class WalletApi {

    /** Beans given on every seventh day in a row of tuhao sign-ins. */
    private static final int SEVEN_DAY_BEANS = 30;

    static void register(StubServer s) {
        // 豆币 logs, type 0 all, 1 tuhao, 2 in, 3 out; the app shows num as it comes.
        s.on("getGoldenbeanLog", call -> getLog(logs(s, call.me(), "goldenbean", call.num("type")), call.page()));
        s.on("getCionBiLog", call -> cashLog(logs(s, call.me(), "goldenbean", call.num("type")), call.page(), false));
        // Cash logs, type 0 all, 1 in, 2 out (no tuhao filter), shown in yuan.
        s.on("getCionLog", call -> cashLog(logs(s, call.me(), "cash", call.num("type") == 0 ? 0 : call.num("type") + 1), call.page(), true));
        // The old cash log screen always asks for type 1: every cash record, num in cents.
        s.on("getCashLog", call -> getLog(logs(s, call.me(), "cash", 0), call.page()));
        s.on("getGradeLog", call -> getLog(logs(s, call.me(), "grade", 0), call.page()));

        s.on("getProductlist", call -> StubServer.page(s.list("products"), call.page(), "product", "hasnext"));
        s.on("getProductInfo", call -> {
            JsonObject product = s.find("products", "pid", call.str("pid"));
            call.check(product != null, "商品不存在");
            return product;
        });
        s.on("exchangeProduct", call -> {
            JsonObject me = call.me();
            JsonObject product = s.find("products", "pid", call.str("pid"));
            call.check(product != null, "商品不存在");
            call.check(call.num("num") > 0, "兑换数量错误");
            call.check(!call.str("phone").isEmpty(), "手机号不能为空");
            call.check(product.get("type").getAsInt() != 2 || !call.str("name").isEmpty() && !call.str("address").isEmpty(), "请填写收货人和收货地址");
            int cost = product.get("goldenbeannum").getAsInt() * call.num("num");
            call.check(beans(me) >= cost, "你的豆币不够");
            me.addProperty("goldenbeannum", beans(me) - cost);
            log(s, AccountApi.text(me, "uid"), "goldenbean", "2", 0, cost, "兑换" + AccountApi.text(product, "name"));
            JsonObject exchange = new JsonObject();
            exchange.addProperty("uid", AccountApi.text(me, "uid"));
            for (String field : new String[]{"pid", "num", "name", "address", "phone"}) {
                exchange.addProperty(field, call.str(field));
            }
            exchange.addProperty("createtime", AccountApi.now());
            s.list("exchanges").add(exchange);
            return new JsonPrimitive(beans(me));
        });

        s.on("getSignInInfo", call -> signInInfo(call.me(), 0));
        s.on("tuHaoSignIn", call -> {
            JsonObject me = call.me();
            String last = AccountApi.text(me, "lastsign");
            call.check(!last.equals(AccountApi.today()), "今天已经签到过了");
            int keep = last.equals(LocalDate.now().minusDays(1).toString()) ? me.get("keepsigncnt").getAsInt() + 1 : 1;
            me.addProperty("keepsigncnt", keep);
            me.addProperty("signcnt", me.get("signcnt").getAsInt() + 1);
            me.addProperty("lastsign", AccountApi.today());
            if (keep % 7 != 0) {
                return signInInfo(me, 0);
            }
            me.addProperty("goldenbeannum", beans(me) + SEVEN_DAY_BEANS);
            log(s, AccountApi.text(me, "uid"), "goldenbean", "1", 1, SEVEN_DAY_BEANS, "土豪签到七天奖励");
            return signInInfo(me, SEVEN_DAY_BEANS);
        });

        s.on("rewardarticle", call -> reward(s, call, s.find("articles", "aid", call.str("aid")), "文章"));
        s.on("rewardTopic", call -> reward(s, call, s.find("topics", "ftid", call.str("topicid")), "帖子"));
        s.on("rewardFeed", call -> reward(s, call, s.find("feeds", "ufid", call.str("ufid")), "动态"));
    }

    /**
     * The giver pays num beans to the author of the record, which keeps the reward as {uid, num}.
     * The uid sent must be the record's author.
     */
    private static JsonElement reward(StubServer s, Call call, JsonObject record, String what) throws StubServer.ApiError {
        JsonObject me = call.me();
        int num = call.num("num");
        call.check(record != null, "该" + what + "不存在");
        String author = AccountApi.text(record, "uid");
        call.check(author.equals(call.str("uid")), "打赏对象错误");
        call.check(!author.equals(AccountApi.text(me, "uid")), "不能打赏自己");
        call.check(num > 0, "请选择打赏额度");
        call.check(beans(me) >= num, "你的豆币不够");
        JsonObject to = s.find("users", "uid", author);
        me.addProperty("goldenbeannum", beans(me) - num);
        to.addProperty("goldenbeannum", beans(to) + num);
        log(s, AccountApi.text(me, "uid"), "goldenbean", "2", 0, num, "打赏" + what);
        log(s, author, "goldenbean", "1", 0, num, what + "获得打赏");
        JsonObject reward = new JsonObject();
        reward.addProperty("uid", AccountApi.text(me, "uid"));
        reward.addProperty("num", num);
        if (!record.has("reward")) {
            record.add("reward", new JsonArray());
        }
        record.getAsJsonArray("reward").add(reward);
        return new JsonPrimitive("");
    }

    private static JsonObject signInInfo(JsonObject me, int praise) {
        String last = AccountApi.text(me, "lastsign");
        boolean going = last.equals(AccountApi.today()) || last.equals(LocalDate.now().minusDays(1).toString());
        JsonObject info = new JsonObject();
        info.addProperty("hassign", last.equals(AccountApi.today()) ? 1 : 0);
        info.addProperty("keepsigncnt", going ? me.get("keepsigncnt").getAsString() : "0");
        info.addProperty("signcnt", me.get("signcnt").getAsString());
        info.addProperty("has7daypraise", praise > 0 ? 1 : 0);
        info.addProperty("goldenbeannum7day", praise);
        return info;
    }

    private static int beans(JsonObject user) {
        return user.get("goldenbeannum").getAsInt();
    }

    private static void log(StubServer s, String uid, String kind, String balancetype, int tuhao, int num, String desc) {
        JsonObject log = new JsonObject();
        log.addProperty("uid", uid);
        log.addProperty("kind", kind);
        log.addProperty("balancetype", balancetype);
        log.addProperty("tuhao", tuhao);
        log.addProperty("num", num);
        log.addProperty("desc", desc);
        log.addProperty("createtime", AccountApi.now());
        s.list("logs").add(log);
    }

    /** The user's logs of a kind, newest first; filter 0 all, 1 tuhao, 2 in, 3 out. */
    private static JsonArray logs(StubServer s, JsonObject me, String kind, int filter) {
        JsonArray logs = new JsonArray();
        s.list("logs").asList().stream()
                .map(JsonElement::getAsJsonObject)
                .filter(l -> AccountApi.text(l, "uid").equals(AccountApi.text(me, "uid")) && AccountApi.text(l, "kind").equals(kind))
                .filter(l -> filter == 0 || filter == 1 && l.get("tuhao").getAsInt() == 1
                        || filter == 2 && AccountApi.text(l, "balancetype").equals("1")
                        || filter == 3 && AccountApi.text(l, "balancetype").equals("2"))
                .sorted((a, b) -> AccountApi.text(b, "createtime").compareTo(AccountApi.text(a, "createtime")))
                .forEach(logs::add);
        return logs;
    }

    /** GetLog: {hasnext, log: [{desc, num (negative when spent), createtime}]}. */
    private static JsonObject getLog(JsonArray logs, int page) {
        JsonArray view = new JsonArray();
        for (JsonElement e : logs) {
            JsonObject l = e.getAsJsonObject();
            JsonObject item = new JsonObject();
            item.addProperty("desc", AccountApi.text(l, "desc"));
            item.addProperty("num", AccountApi.text(l, "balancetype").equals("1") ? l.get("num").getAsInt() : -l.get("num").getAsInt());
            item.addProperty("createtime", AccountApi.text(l, "createtime"));
            view.add(item);
        }
        return StubServer.page(view, page, "log", "hasnext");
    }

    /** CashLog: {hasnext, log: [{createtime, balancetype, num (text, yuan for cash), desc}]}. */
    private static JsonObject cashLog(JsonArray logs, int page, boolean yuan) {
        JsonArray view = new JsonArray();
        for (JsonElement e : logs) {
            JsonObject l = e.getAsJsonObject();
            int num = l.get("num").getAsInt();
            JsonObject item = new JsonObject();
            item.addProperty("createtime", AccountApi.text(l, "createtime"));
            item.addProperty("balancetype", AccountApi.text(l, "balancetype"));
            item.addProperty("num", yuan ? String.format("%d.%02d", num / 100, num % 100) : "" + num);
            item.addProperty("desc", AccountApi.text(l, "desc"));
            view.add(item);
        }
        return StubServer.page(view, page, "log", "hasnext");
    }
}
