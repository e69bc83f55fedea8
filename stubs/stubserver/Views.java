package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

/**
 * Turns seeded records into the JSON the app's models read: references (uid, gid, fid) become the
 * nested objects, id lists (useful, praise, followers, reward) become counts and the viewer's flags.
 */
class Views {

    /** The kinds of record an h5/<kind>/<id> page shows: collection, id field, title field, content field. */
    private static final String[][] H5_KINDS = {
            {"article", "articles", "aid", "title", "content"},
            {"topic", "topics", "ftid", "title", "content"},
            {"wiki", "wikis", "wid", "title", "content"},
            {"game", "games", "gid", "name", "description"},
            {"forum", "forums", "fid", "name", "description"}};

    /**
     * The plain HTML page a site shows at an h5/ path: h5/<kind>/<id> shows that record's title and
     * content, another path the title of the web-page ad that links to it. Null when no record is named.
     */
    static String h5(StubServer s, String path) {
        String[] part = path.split("/");
        String title = null;
        String content = "";
        for (String[] kind : H5_KINDS) {
            JsonObject record = part.length == 3 && part[1].equals(kind[0]) ? s.find(kind[1], kind[2], part[2]) : null;
            if (record != null) {
                title = AccountApi.text(record, kind[3]);
                content = AccountApi.text(record, kind[4]);
            }
        }
        JsonObject ad = title == null ? s.find("adv", "content", s.url + path) : null;
        if (ad != null) {
            title = AccountApi.text(ad, "title");
        }
        return title == null ? null : "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + title
                + "</title></head><body><h1>" + title + "</h1>" + content + "</body></html>";
    }

    /** A copy of the game record, or null. */
    static JsonObject game(StubServer s, String gid) {
        JsonObject game = s.find("games", "gid", gid);
        return game == null ? null : game.deepCopy();
    }

    /** The games whose types hold type, in seed order. */
    static JsonArray games(StubServer s, int type) {
        JsonArray games = new JsonArray();
        for (JsonElement e : s.list("games")) {
            if (e.getAsJsonObject().getAsJsonArray("types").contains(new com.google.gson.JsonPrimitive(type))) {
                games.add(e.getAsJsonObject().deepCopy());
            }
        }
        return games;
    }

    /** An article as the Article model reads it, seen by viewer (may be null). */
    static JsonObject article(StubServer s, JsonObject record, String viewer) {
        JsonObject a = record.deepCopy();
        a.add("user", s.user(AccountApi.text(record, "uid")));
        a.add("game", game(s, AccountApi.text(record, "gid")));
        a.addProperty("usefulcnt", size(record, "useful"));
        a.addProperty("commentcnt", comments(s, "1", AccountApi.text(record, "aid")));
        JsonObject me = viewer == null ? null : s.find("users", "uid", viewer);
        a.addProperty("iscollect", me != null && has(me, "collect", AccountApi.text(record, "aid")) ? 1 : 0);
        a.add("reward", rewards(s, record));
        a.addProperty("rewardcnt", size(record, "reward"));
        a.addProperty("totalgoldenbeannum", total(record));
        a.remove("useful");
        return a;
    }

    /** A topic as the Topic model reads it, seen by viewer (may be null). */
    static JsonObject topic(StubServer s, JsonObject record, String viewer) {
        JsonObject t = record.deepCopy();
        t.add("user", s.user(AccountApi.text(record, "uid")));
        JsonObject forum = s.find("forums", "fid", AccountApi.text(record, "fid"));
        if (forum != null) {
            t.addProperty("forumname", AccountApi.text(forum, "name"));
            t.add("forum", forum(s, forum, viewer));
        }
        t.addProperty("praisecnt", size(record, "praise"));
        t.addProperty("followcnt", "" + size(record, "followers"));
        t.addProperty("isfollow", viewer != null && has(record, "followers", viewer) ? 1 : 0);
        int posts = 0;
        for (JsonElement e : s.list("posts")) {
            if (AccountApi.text(e.getAsJsonObject(), "ftid").equals(AccountApi.text(record, "ftid"))) {
                posts++;
            }
        }
        t.addProperty("postcnt", posts);
        t.add("reward", rewards(s, record));
        t.addProperty("rewardcnt", size(record, "reward"));
        t.addProperty("rewardgoldenbeannum", total(record));
        t.remove("praise");
        t.remove("followers");
        t.remove("joins");
        return t;
    }

    /** The number of comments of the given type ("1" article, "3" wiki) on id. */
    static int comments(StubServer s, String type, String id) {
        int n = 0;
        for (JsonElement e : s.list("comments")) {
            JsonObject c = e.getAsJsonObject();
            if (AccountApi.text(c, "type").equals(type) && AccountApi.text(c, "id").equals(id)) {
                n++;
            }
        }
        return n;
    }

    /** [{uid, num}] → [Reward {user, num}]. */
    static JsonArray rewards(StubServer s, JsonObject record) {
        JsonArray rewards = new JsonArray();
        if (record.has("reward")) {
            for (JsonElement e : record.getAsJsonArray("reward")) {
                JsonObject reward = new JsonObject();
                reward.add("user", s.user(AccountApi.text(e.getAsJsonObject(), "uid")));
                reward.add("num", e.getAsJsonObject().get("num"));
                rewards.add(reward);
            }
        }
        return rewards;
    }

    static int total(JsonObject record) {
        int total = 0;
        if (record.has("reward")) {
            for (JsonElement e : record.getAsJsonArray("reward")) {
                total += e.getAsJsonObject().get("num").getAsInt();
            }
        }
        return total;
    }

    static int size(JsonObject record, String list) {
        return record.has(list) ? record.getAsJsonArray(list).size() : 0;
    }

    static boolean has(JsonObject record, String list, String value) {
        if (record.has(list)) {
            for (JsonElement e : record.getAsJsonArray(list)) {
                if (e.getAsString().equals(value)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A forum as the Forum model reads it (counts and the viewer's isjoin derived), without members, sign-ins or categories. */
    static JsonObject forum(StubServer s, JsonObject record, String viewer) {
        JsonObject f = record.deepCopy();
        JsonArray members = f.getAsJsonArray("members");
        int girls = 0;
        boolean joined = false;
        for (JsonElement e : members) {
            String uid = AccountApi.text(e.getAsJsonObject(), "uid");
            JsonObject user = s.find("users", "uid", uid);
            girls += user != null && AccountApi.text(user, "sex").equals("2") ? 1 : 0;
            joined |= uid.equals(viewer);
        }
        int topics = 0;
        int today = 0;
        for (JsonElement e : s.list("topics")) {
            if (AccountApi.text(e.getAsJsonObject(), "fid").equals(AccountApi.text(record, "fid"))) {
                topics++;
                today += AccountApi.text(e.getAsJsonObject(), "createtime").startsWith(AccountApi.today()) ? 1 : 0;
            }
        }
        int signins = 0;
        for (JsonElement e : f.getAsJsonArray("signin")) {
            signins += AccountApi.text(e.getAsJsonObject(), "date").equals(AccountApi.today()) ? 1 : 0;
        }
        f.addProperty("membercnt", members.size());
        f.addProperty("girlcnt", girls);
        // hundredths of a percent: 4166 is 41.66%
        f.addProperty("girlratio", members.size() == 0 ? 0 : girls * 10000 / members.size());
        f.addProperty("topiccnt", topics);
        f.addProperty("todaycnt", today);
        f.addProperty("topicupdatecnt", today);
        f.addProperty("signincnt", signins);
        f.addProperty("isjoin", joined ? 1 : 0);
        f.remove("members");
        f.remove("signin");
        f.remove("topictype");
        f.remove("gids");
        f.remove("banned");
        return f;
    }

    /** The Pic objects of the picture names (or URLs) in a comma-joined list, skipping empty ones. */
    static JsonArray pictures(StubServer s, String names) {
        JsonArray pictures = new JsonArray();
        for (String name : names.split(",")) {
            if (!AccountApi.pictureName(name).isEmpty()) {
                pictures.add(s.pic(AccountApi.pictureName(name)));
            }
        }
        return pictures;
    }

    /** Kilometres from lat, lon to the user's position. */
    static double distance(double lat, double lon, JsonObject user) {
        double lat1 = Math.toRadians(lat);
        double lat2 = Math.toRadians(user.get("lat").getAsDouble());
        double dlon = Math.toRadians(user.get("lon").getAsDouble() - lon);
        double h = Math.pow(Math.sin((lat2 - lat1) / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dlon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(h));
    }
}
