package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * The home tab's calls of the stand-in backend: the index (banner ads, focus game, the newest
 * strategy, news and activity article, today's topic, hot topics and the rank lists) and the hot
 * topics paged.
 */
class HomeApi {

    static void register(StubServer s) {
        s.on("getIndexData", call -> {
            JsonObject config = s.db.getAsJsonObject("config");
            JsonObject index = new JsonObject();
            JsonObject me = call.uid == null ? null : s.find("users", "uid", call.uid);
            index.addProperty("hassignin", me != null && AccountApi.text(me, "lastsign").equals(AccountApi.today()) ? 1 : 0);
            index.add("adv", s.list("adv"));
            index.add("focusgame", Views.game(s, AccountApi.text(config, "focusgid")));
            index.add("strategy", newest(s, "攻略", call.uid));
            index.add("news", newest(s, "新闻", call.uid));
            index.add("activity", newest(s, "活动", call.uid));
            index.add("todaytopic", Views.topic(s, s.find("topics", "ftid", AccountApi.text(config, "todayftid")), call.uid));
            index.add("hottopic", StubServer.page(hotTopics(s, call.uid), 1, "hottopic", "hasnext").get("hottopic"));
            index.addProperty("hasnext", hotTopics(s, call.uid).size() > StubServer.PAGE_SIZE ? 1 : 0);
            index.add("recommendgame", Views.games(s, 1));
            index.add("hotgame", Views.games(s, 2));
            index.add("newgame", Views.games(s, 3));
            index.add("tuhaogame", Views.games(s, 4));
            return index;
        });
        s.on("getHotTopic", call -> StubServer.page(hotTopics(s, call.uid), call.page(), "hottopic", "hasnext"));
    }

    /** Topics with the most praise first. */
    private static JsonArray hotTopics(StubServer s, String viewer) {
        JsonArray topics = new JsonArray();
        s.list("topics").asList().stream()
                .sorted((a, b) -> Views.size(b.getAsJsonObject(), "praise") - Views.size(a.getAsJsonObject(), "praise"))
                .forEach(t -> topics.add(Views.topic(s, t.getAsJsonObject(), viewer)));
        return topics;
    }

    /** The newest article of the category, or null. */
    private static JsonObject newest(StubServer s, String category, String viewer) {
        JsonObject newest = null;
        for (JsonElement e : s.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (AccountApi.text(a, "category").equals(category)
                    && (newest == null || AccountApi.text(a, "createtime").compareTo(AccountApi.text(newest, "createtime")) > 0)) {
                newest = a;
            }
        }
        return newest == null ? null : Views.article(s, newest, viewer);
    }
}
