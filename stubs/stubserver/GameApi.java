/*
 * Registers handlers on the StubServer that read and change its JSON lists (games, users, tuhao,
 * articles, forums, topics, categories, wikis). A follow or a tuhao join made by one call changes
 * what later calls return in zones, player lists and local games. Counts such as civiliannum are
 * recounted from the tuhao records on each call rather than stored.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

/**
 * The game calls of the stand-in backend: the rank lists, a game's zone (gathered from the wikis,
 * articles, forums, topics, tuhao records and the users who follow the game), its players near a
 * position, following a game, the tuhao join and quit, game search and suggestions, the strategy
 * categories and article lists, and the package files (/files/<name>.apk) the app downloads.
 * Local games (getUserGames) are the tuhao games a user joined without following them, since a
 * screenshot from the game proves it is installed.
 */
class GameApi {

    /** The size of a generated package file, and the piece sent at a time, slowly enough to show progress. */
    static final int APK_SIZE = 800 * 1024;
    private static final int APK_PIECE = 32 * 1024;

    static void register(StubServer s) {
        s.on("getGames", call -> {
            JsonObject list = StubServer.page(counted(s, Views.games(s, call.num("type"))), call.page(), "games", "hasnext");
            list.addProperty("type", call.num("type"));
            return list;
        });
        s.on("searchGame", call -> StubServer.page(counted(s, matching(s, call.str("keyword"), true)), call.page(), "games", "hasnext"));
        s.on("searchWord", call -> {
            JsonArray words = new JsonArray();
            for (JsonElement e : matching(s, call.str("keyword"), false)) {
                if (words.size() < StubServer.PAGE_SIZE) {
                    words.add(e);
                }
            }
            JsonObject list = new JsonObject();
            list.add("games", words);
            return list;
        });
        s.on("getGameZone", call -> zone(s, call));
        s.on("getGameUser", call -> {
            JsonObject game = game(s, call);
            List<JsonObject> users = new ArrayList<JsonObject>();
            for (JsonElement e : followers(s, AccountApi.text(game, "gid"))) {
                if (!AccountApi.text(e.getAsJsonObject(), "uid").equals(call.uid)) {
                    users.add(e.getAsJsonObject());
                }
            }
            double lat = parse(call.str("lat"));
            double lon = parse(call.str("lon"));
            users.sort(Comparator.comparingDouble(u -> Views.distance(lat, lon, u)));
            JsonArray near = new JsonArray();
            for (JsonObject user : users) {
                JsonObject view = new JsonObject();
                view.add("user", s.user(AccountApi.text(user, "uid")));
                view.addProperty("uid", AccountApi.text(user, "uid"));
                view.add("games", gamesOf(s, user.getAsJsonArray("games")));
                view.addProperty("dis", String.format("%.1fkm", Views.distance(lat, lon, user)));
                view.addProperty("updatetime", AccountApi.text(user, "updatetime"));
                near.add(view);
            }
            return StubServer.page(near, call.page(), "users", "hasnext");
        });
        s.on("submitUsergame", call -> {
            JsonObject me = call.me();
            JsonPrimitive gid = new JsonPrimitive(AccountApi.text(game(s, call), "gid"));
            JsonArray games = me.getAsJsonArray("games");
            if ("1".equals(call.str("op"))) {
                call.check(!games.contains(gid), "你已关注该游戏");
                games.add(gid);
            } else {
                call.check("2".equals(call.str("op")), "操作类型错误");
                call.check(games.remove(gid), "你还没有关注该游戏");
            }
            return new JsonObject();
        });
        s.on("getUserGames", call -> {
            JsonObject me = call.me();
            JsonArray local = new JsonArray();
            for (JsonElement e : joined(s, call.uid)) {
                if (!me.getAsJsonArray("games").contains(e.getAsJsonObject().get("gid"))) {
                    local.add(e.getAsJsonObject().get("gid"));
                }
            }
            JsonObject games = new JsonObject();
            games.add("usergame", gamesOf(s, me.getAsJsonArray("games")));
            games.add("localgame", gamesOf(s, local));
            return games;
        });
        s.on("canJoinTuhao", call -> {
            JsonObject me = call.me();
            String phone = AccountApi.text(me, "phone");
            JsonObject can = new JsonObject();
            can.addProperty("verifyphone", AccountApi.text(me, "verifyphone").equals("1") ? 1 : phone.isEmpty() ? 2 : 0);
            can.addProperty("phone", phone);
            return can;
        });
        s.on("joinTuhao", call -> {
            JsonObject me = call.me();
            JsonObject game = game(s, call);
            String gid = AccountApi.text(game, "gid");
            call.check(AccountApi.text(game, "istuhao").equals("1"), "该游戏没有分土豪活动");
            call.check(AccountApi.text(me, "verifyphone").equals("1"), "请先验证手机号");
            call.check(tuhao(s, call.uid, gid) == null, "你已参加该游戏的分土豪");
            call.check(joined(s, call.uid).size() < 2, "最多只能参加两个游戏的分土豪哦");
            String picture = AccountApi.pictureName(call.str("picsrc"));
            call.check(!picture.isEmpty(), "请上传游戏截图");
            JsonObject record = new JsonObject();
            record.addProperty("uid", call.uid);
            record.addProperty("gid", gid);
            record.add("picsrc", s.pic(picture));
            record.addProperty("joindate", AccountApi.today());
            record.addProperty("profit", 0);
            record.addProperty("statdate", AccountApi.text(s.db.getAsJsonObject("config"), "statdate"));
            s.list("tuhao").add(record);
            return new JsonObject();
        });
        s.on("quitTuhao", call -> {
            call.me();
            JsonObject record = tuhao(s, call.uid, call.str("gid"));
            call.check(record != null, "你没有参加该游戏的分土豪");
            s.list("tuhao").remove(record);
            return new JsonObject();
        });
        s.on("getUserTuhaoGames", call -> {
            JsonArray mine = new JsonArray();
            for (JsonElement e : call.uid == null ? new JsonArray() : joined(s, call.uid)) {
                JsonObject record = e.getAsJsonObject();
                JsonObject game = counted(s, Views.game(s, AccountApi.text(record, "gid")));
                game.addProperty("joindate", AccountApi.text(record, "joindate"));
                game.add("userprofit", record.get("profit"));
                mine.add(game);
            }
            JsonObject all = StubServer.page(counted(s, Views.games(s, 4)), 1, "games", "hasnext");
            all.add("usergames", mine);
            return all;
        });
        s.on("getArtiCategory", call -> {
            JsonArray categories = new JsonArray();
            for (JsonElement e : s.list("categories")) {
                if (AccountApi.text(e.getAsJsonObject(), "gid").equals(call.str("gid"))) {
                    JsonObject category = new JsonObject();
                    category.add("acid", e.getAsJsonObject().get("acid"));
                    category.add("name", e.getAsJsonObject().get("name"));
                    categories.add(category);
                }
            }
            return categories;
        });
        s.on("getArticleList", call -> {
            JsonArray articles = new JsonArray();
            for (JsonObject a : articles(s, call.str("gid"), call.str("type"))) {
                if (call.str("acid").equals("0") || AccountApi.text(a, "acid").equals(call.str("acid"))) {
                    articles.add(Views.article(s, a, call.uid));
                }
            }
            return StubServer.page(articles, call.page(), "article", "hasnext");
        });
    }

    /** A game's zone, as IndexGameZone reads it, seen by the caller. */
    private static JsonObject zone(StubServer s, Call call) throws StubServer.ApiError {
        JsonObject game = game(s, call);
        String gid = AccountApi.text(game, "gid");
        JsonObject me = call.uid == null ? null : s.find("users", "uid", call.uid);
        JsonObject config = s.db.getAsJsonObject("config");
        JsonObject zone = new JsonObject();
        zone.add("game", counted(s, game.deepCopy()));
        zone.add("picsrc", game.has("pics") ? game.get("pics") : new JsonArray());
        zone.addProperty("isfollow", me != null && me.getAsJsonArray("games").contains(new JsonPrimitive(gid)) ? 1 : 0);
        JsonArray regulation = new JsonArray();
        for (JsonElement e : s.list("wikis")) {
            if (AccountApi.text(e.getAsJsonObject(), "gid").equals(gid)) {
                JsonObject wiki = new JsonObject();
                wiki.add("wid", e.getAsJsonObject().get("wid"));
                wiki.add("title", e.getAsJsonObject().get("title"));
                regulation.add(wiki);
            }
        }
        zone.add("regulation", regulation);
        JsonArray review = new JsonArray();
        JsonArray activity = new JsonArray();
        List<JsonObject> news = articles(s, gid, "1");
        for (JsonObject a : news) {
            JsonArray section = AccountApi.text(a, "category").equals("评测") ? review : activity;
            if (section.size() < 3) {
                section.add(Views.article(s, a, call.uid));
            }
        }
        zone.add("review", review);
        zone.add("activity", activity);
        zone.addProperty("newscnt", news.size());
        JsonArray strategy = new JsonArray();
        List<JsonObject> strategies = articles(s, gid, "2");
        for (JsonObject a : strategies.subList(0, Math.min(3, strategies.size()))) {
            strategy.add(Views.article(s, a, call.uid));
        }
        zone.add("strategy", strategy);
        zone.addProperty("strategycnt", strategies.size());
        String official = AccountApi.text(game, "officialfid");
        JsonArray forums = new JsonArray();
        List<JsonObject> topics = new ArrayList<JsonObject>();
        JsonArray hottopic = new JsonArray();
        for (JsonElement e : s.list("forums")) {
            JsonObject forum = e.getAsJsonObject();
            if (!forum.getAsJsonArray("gids").contains(new JsonPrimitive(gid))) {
                continue;
            }
            JsonObject view = new JsonObject();
            for (String field : new String[]{"fid", "name", "logopicsrc", "officialgid", "tag"}) {
                view.add(field, forum.get(field));
            }
            view.addProperty("membercnt", forum.getAsJsonArray("members").size());
            int today = 0;
            for (JsonElement t : s.list("topics")) {
                if (AccountApi.text(t.getAsJsonObject(), "fid").equals(AccountApi.text(forum, "fid"))) {
                    topics.add(t.getAsJsonObject());
                    today += AccountApi.text(t.getAsJsonObject(), "createtime").startsWith(AccountApi.today()) ? 1 : 0;
                }
            }
            view.addProperty("todaycnt", today);
            JsonObject wrapper = new JsonObject();
            wrapper.add("forum", view);
            forums.add(wrapper);
        }
        zone.add("forums", forums);
        zone.addProperty("forumcnt", forums.size());
        topics.sort((a, b) -> Views.size(b, "praise") - Views.size(a, "praise"));
        JsonArray hotposttopic = new JsonArray();
        for (JsonObject t : topics) {
            if (AccountApi.text(t, "fid").equals(official) && hottopic.size() < 3) {
                hottopic.add(Views.topic(s, t, call.uid));
            }
            if (hotposttopic.size() < 3) {
                hotposttopic.add(Views.topic(s, t, call.uid));
            }
        }
        zone.add("hottopic", hottopic);
        zone.add("hotposttopic", hotposttopic);
        zone.addProperty("officialfid", official);
        JsonArray players = new JsonArray();
        int playing = 0;
        for (JsonElement e : followers(s, gid)) {
            JsonObject user = e.getAsJsonObject();
            if (AccountApi.text(user, "uid").equals(call.uid)) {
                continue;
            }
            playing++;
            if (players.size() < 3) {
                JsonObject player = new JsonObject();
                player.add("user", s.user(AccountApi.text(user, "uid")));
                player.add("game", Views.game(s, gid));
                player.addProperty("starttime", AccountApi.text(user, "updatetime"));
                player.addProperty("uid", AccountApi.text(user, "uid"));
                players.add(player);
            }
        }
        zone.add("otherplayer", players);
        zone.addProperty("otherplayercnt", playing);
        zone.addProperty("istuhao", game.get("istuhao").getAsInt());
        zone.addProperty("isjoin", call.uid != null && tuhao(s, call.uid, gid) != null ? 1 : 0);
        zone.addProperty("canjointuhao", call.uid != null && joined(s, call.uid).size() >= 2 ? 1 : 0);
        JsonObject counted = zone.getAsJsonObject("game");
        zone.addProperty("civiliannum", counted.get("civiliannum").getAsInt());
        zone.addProperty("profit", counted.get("chargenum").getAsInt() / Math.max(1, counted.get("civiliannum").getAsInt()));
        zone.addProperty("statdates", AccountApi.text(config, "statdate"));
        for (String url : new String[]{"redenvelopeqqurl", "redenvelopewxurl", "redenvelopewburl"}) {
            zone.add(url, config.get(url));
        }
        return zone;
    }

    /** Serves a package file: a generated byte block of APK_SIZE, in pieces, honouring a Range request. */
    static void apk(HttpExchange ex) throws IOException {
        long from = 0;
        String range = ex.getRequestHeaders().getFirst("Range");
        if (range != null && range.startsWith("bytes=")) {
            from = Long.parseLong(range.substring(6, range.indexOf('-')));
        }
        long to = range != null && !range.endsWith("-") ? Long.parseLong(range.substring(range.indexOf('-') + 1)) : APK_SIZE - 1;
        ex.getResponseHeaders().set("Content-Type", "application/vnd.android.package-archive");
        if (range != null) {
            ex.getResponseHeaders().set("Content-Range", "bytes " + from + "-" + to + "/" + APK_SIZE);
        }
        ex.sendResponseHeaders(range != null ? 206 : 200, to - from + 1);
        try (OutputStream out = ex.getResponseBody()) {
            byte[] piece = new byte[APK_PIECE];
            for (long at = from; at <= to; at += piece.length) {
                for (int i = 0; i < piece.length; i++) {
                    piece[i] = (byte) (at + i);
                }
                out.write(piece, 0, (int) Math.min(piece.length, to - at + 1));
                out.flush();
                try {
                    Thread.sleep(40);
                } catch (InterruptedException e) {
                    return;
                }
            }
        }
    }

    /** The game named by the call's gid; status 1 when there is none. */
    private static JsonObject game(StubServer s, Call call) throws StubServer.ApiError {
        JsonObject game = s.find("games", "gid", call.str("gid"));
        call.check(game != null, "游戏不存在");
        return game;
    }

    /** Games with their civilians counted from the tuhao records. */
    private static JsonArray counted(StubServer s, JsonArray games) {
        for (JsonElement e : games) {
            counted(s, e.getAsJsonObject());
        }
        return games;
    }

    private static JsonObject counted(StubServer s, JsonObject game) {
        int civilians = 0;
        for (JsonElement e : s.list("tuhao")) {
            civilians += AccountApi.text(e.getAsJsonObject(), "gid").equals(AccountApi.text(game, "gid")) ? 1 : 0;
        }
        game.addProperty("civiliannum", civilians);
        return game;
    }

    /** Games whose name (or, for a search, category) holds the keyword. */
    private static JsonArray matching(StubServer s, String keyword, boolean category) {
        JsonArray games = new JsonArray();
        for (JsonElement e : s.list("games")) {
            JsonObject game = e.getAsJsonObject();
            if (!keyword.isEmpty() && (AccountApi.text(game, "name").contains(keyword)
                    || category && AccountApi.text(game, "category").contains(keyword))) {
                games.add(game.deepCopy());
            }
        }
        return games;
    }

    private static JsonArray gamesOf(StubServer s, JsonArray gids) {
        JsonArray games = new JsonArray();
        for (JsonElement gid : gids) {
            games.add(Views.game(s, gid.getAsString()));
        }
        return games;
    }

    /** The users who follow the game. */
    private static JsonArray followers(StubServer s, String gid) {
        JsonArray users = new JsonArray();
        for (JsonElement e : s.list("users")) {
            if (e.getAsJsonObject().getAsJsonArray("games").contains(new JsonPrimitive(gid))) {
                users.add(e);
            }
        }
        return users;
    }

    /** The game's articles of the type ("1" news and events, "2" strategy), newest first. */
    private static List<JsonObject> articles(StubServer s, String gid, String type) {
        List<JsonObject> articles = new ArrayList<JsonObject>();
        for (JsonElement e : s.list("articles")) {
            JsonObject a = e.getAsJsonObject();
            if (AccountApi.text(a, "gid").equals(gid) && AccountApi.text(a, "type").equals(type)) {
                articles.add(a);
            }
        }
        articles.sort((a, b) -> AccountApi.text(b, "createtime").compareTo(AccountApi.text(a, "createtime")));
        return articles;
    }

    /** The user's tuhao records. */
    private static JsonArray joined(StubServer s, String uid) {
        JsonArray records = new JsonArray();
        for (JsonElement e : s.list("tuhao")) {
            if (AccountApi.text(e.getAsJsonObject(), "uid").equals(uid)) {
                records.add(e);
            }
        }
        return records;
    }

    private static JsonObject tuhao(StubServer s, String uid, String gid) {
        for (JsonElement e : joined(s, uid)) {
            if (AccountApi.text(e.getAsJsonObject(), "gid").equals(gid)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static double parse(String number) {
        try {
            return Double.parseDouble(number);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

}
