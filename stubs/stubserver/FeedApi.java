package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The find tab's calls of the stand-in backend: nearby users (by the position the app sends, with
 * the sex and same-game filters), user search, the feeds (all users' with the recommended users,
 * one user's), praise, comment, repost and posting a feed, following users and the fan and follow
 * lists, and the collected articles of the attention screen.
 */
class FeedApi {

    static void register(StubServer s) {
        s.on("followuser", call -> {
            JsonObject me = call.me();
            String uid = call.str("uid");
            call.check(s.find("users", "uid", uid) != null, "用户不存在");
            call.check(!uid.equals(call.uid), "不能关注自己");
            JsonArray follow = me.getAsJsonArray("follow");
            if (call.num("op") == 1) {
                call.check(!follow.contains(new JsonPrimitive(uid)), "已经关注过了");
                follow.add(uid);
            } else {
                call.check(follow.remove(new JsonPrimitive(uid)), "还没有关注");
            }
            JsonObject result = new JsonObject();
            result.addProperty("reverse", AccountApi.reverse(s, call.uid, uid));
            return result;
        });
        s.on("getFanusers", call -> {
            String uid = call.str("uid").isEmpty() ? AccountApi.text(call.me(), "uid") : call.str("uid");
            call.check(s.find("users", "uid", uid) != null, "用户不存在");
            JsonArray fans = new JsonArray();
            for (JsonElement e : s.list("users")) {
                if (Views.has(e.getAsJsonObject(), "follow", uid)) {
                    fans.add(followUser(s, e.getAsJsonObject(), call.uid));
                }
            }
            JsonObject page = StubServer.page(fans, call.page(), "fansuser", "hasnext");
            page.addProperty("fancnt", fans.size());
            return page;
        });
        s.on("getFollowusers", call -> {
            String uid = call.str("uid").isEmpty() ? AccountApi.text(call.me(), "uid") : call.str("uid");
            JsonObject user = s.find("users", "uid", uid);
            call.check(user != null, "用户不存在");
            JsonArray follows = new JsonArray();
            for (JsonElement e : user.getAsJsonArray("follow")) {
                JsonObject followed = s.find("users", "uid", e.getAsString());
                if (followed != null) {
                    follows.add(followUser(s, followed, call.uid));
                }
            }
            JsonObject page = StubServer.page(follows, call.page(), "followuser", "hasnext");
            page.addProperty("followcnt", follows.size());
            return page;
        });
        s.on("getNearByUser", call -> {
            double lat = number(call.str("lat"));
            double lon = number(call.str("lon"));
            JsonObject me = call.uid == null ? null : s.find("users", "uid", call.uid);
            if (call.num("playmate") == 1) {
                me = call.me();
            }
            if (me != null && (lat != 0 || lon != 0)) {
                me.addProperty("lat", lat);
                me.addProperty("lon", lon);
                me.addProperty("updatetime", AccountApi.now());
            }
            List<JsonObject> near = new ArrayList<JsonObject>();
            for (JsonElement e : s.list("users")) {
                JsonObject user = e.getAsJsonObject();
                if (user == me || call.num("sex") != 0 && user.get("sex").getAsInt() != call.num("sex")
                        || call.num("playmate") == 1 && !sameGame(me, user)) {
                    continue;
                }
                near.add(user);
            }
            near.sort((a, b) -> Double.compare(Views.distance(lat, lon, a), Views.distance(lat, lon, b)));
            JsonArray users = new JsonArray();
            for (JsonObject user : near) {
                users.add(userNear(s, user, lat, lon));
            }
            return StubServer.page(users, call.page(), "users", "hasnext");
        });
        s.on("searchUser", call -> {
            call.check(!call.str("keyword").trim().isEmpty(), "请输入搜索关键词");
            JsonObject me = call.uid == null ? null : s.find("users", "uid", call.uid);
            JsonArray users = new JsonArray();
            for (JsonElement e : s.list("users")) {
                if (AccountApi.text(e.getAsJsonObject(), "nick").contains(call.str("keyword").trim())) {
                    users.add(me == null ? userNear(s, e.getAsJsonObject(), 0, 0)
                            : userNear(s, e.getAsJsonObject(), me.get("lat").getAsDouble(), me.get("lon").getAsDouble()));
                }
            }
            return StubServer.page(users, call.page(), "users", "hasnext");
        });
        s.on("getUsersfeed", call -> {
            JsonObject feeds = StubServer.page(feeds(s, null, call.uid), call.page(), "userfeed", "hasnext");
            JsonArray masters = new JsonArray();
            for (JsonElement e : s.list("masters")) {
                masters.add(master(s, e.getAsJsonObject(), call.uid));
            }
            feeds.add("master", masters);
            return feeds;
        });
        s.on("getUserFeed", call -> {
            call.check(s.find("users", "uid", call.str("uid")) != null, "用户不存在");
            JsonObject feeds = StubServer.page(feeds(s, call.str("uid"), call.uid), call.page(), "userfeed", "hasnext");
            feeds.add("master", new JsonArray());
            return feeds;
        });
        s.on("praiseFeed", call -> {
            JsonObject me = call.me();
            JsonObject feed = feed(call);
            call.addOnce(feed, "praise", "已经赞过了");
            JsonObject praise = new JsonObject();
            praise.add("user", s.user(AccountApi.text(me, "uid")));
            return praise;
        });
        s.on("submitFeedComment", call -> {
            call.me();
            JsonObject feed = feed(call);
            call.check(!call.str("content").trim().isEmpty(), "评论内容不能为空");
            JsonObject comment = new JsonObject();
            comment.addProperty("uid", call.uid);
            comment.addProperty("content", call.str("content"));
            comment.addProperty("createtime", AccountApi.now());
            feed.getAsJsonArray("comments").add(comment);
            return comment(s, comment);
        });
        s.on("repostFeed", call -> {
            call.me();
            JsonObject feed = feed(call);
            call.check(!AccountApi.text(feed, "uid").equals(call.uid), "不能转发自己的动态");
            call.addOnce(feed, "repost", "已经转发过了");
            JsonObject repost = feed.deepCopy();
            repost.addProperty("ufid", "" + s.nextId("feeds", "ufid"));
            repost.addProperty("uid", call.uid);
            repost.addProperty("repostufid", AccountApi.text(feed, "ufid"));
            repost.addProperty("createtime", AccountApi.now());
            for (String list : new String[]{"praise", "comments", "reward", "repost"}) {
                repost.add(list, new JsonArray());
            }
            s.list("feeds").add(repost);
            return new JsonPrimitive("");
        });
        s.on("releaseDynamic", call -> {
            call.me();
            call.check(!call.str("content").trim().isEmpty(), "请输入内容");
            JsonObject feed = new JsonObject();
            feed.addProperty("ufid", "" + s.nextId("feeds", "ufid"));
            feed.addProperty("uid", call.uid);
            boolean voice = !call.str("sound").isEmpty();
            feed.addProperty("type", voice ? 9 : 8);
            feed.addProperty("desc", voice ? "发布了语音动态" : "发布了动态");
            feed.addProperty("content", call.str("content"));
            feed.add("images", Views.pictures(s, call.str("images")));
            JsonObject sound = new JsonObject();
            sound.addProperty("file", call.str("sound"));
            sound.addProperty("prefix", voice ? s.url + "files" : "");
            feed.add("sound", sound);
            feed.addProperty("second", voice ? call.num("duration") : 0);
            feed.addProperty("createtime", AccountApi.now());
            for (String list : new String[]{"praise", "comments", "reward", "repost"}) {
                feed.add(list, new JsonArray());
            }
            s.list("feeds").add(feed);
            return new JsonPrimitive("");
        });
        s.on("getAttentionArticle", call -> {
            JsonObject me = call.me();
            JsonArray collection = new JsonArray();
            for (JsonElement aid : me.getAsJsonArray("collect")) {
                JsonObject article = s.find("articles", "aid", aid.getAsString());
                if (article != null) {
                    JsonObject item = new JsonObject();
                    for (String field : new String[]{"aid", "title", "category", "createtime", "viewcnt"}) {
                        item.add(field, article.get(field));
                    }
                    item.addProperty("commentcnt", Views.comments(s, "1", aid.getAsString()));
                    collection.add(item);
                }
            }
            return StubServer.page(collection, call.page(), "collection", "hasnext");
        });
    }

    /** The feed named by the call's ufid, written by the call's uid; status 1 otherwise. */
    private static JsonObject feed(Call call) throws StubServer.ApiError {
        JsonObject feed = call.server.find("feeds", "ufid", call.str("ufid"));
        call.check(feed != null && AccountApi.text(feed, "uid").equals(call.str("uid")), "动态不存在");
        return feed;
    }

    /** The feeds of uid (all users' when null), newest first, as FeedInfo seen by viewer. */
    private static JsonArray feeds(StubServer s, String uid, String viewer) {
        List<JsonObject> records = new ArrayList<JsonObject>();
        for (JsonElement e : s.list("feeds")) {
            if (uid == null || AccountApi.text(e.getAsJsonObject(), "uid").equals(uid)) {
                records.add(e.getAsJsonObject());
            }
        }
        records.sort((a, b) -> AccountApi.text(b, "createtime").compareTo(AccountApi.text(a, "createtime")));
        JsonArray feeds = new JsonArray();
        for (JsonObject record : records) {
            feeds.add(feedInfo(s, record, viewer));
        }
        return feeds;
    }

    /** A feed record as the FeedInfo model reads it; a repost keeps its first author in FeedInfo.user. */
    private static JsonObject feedInfo(StubServer s, JsonObject record, String viewer) {
        String uid = AccountApi.text(record, "uid");
        int type = record.get("type").getAsInt();
        JsonObject feed = new JsonObject();
        feed.addProperty("type", type);
        feed.add("user", s.user(uid));
        feed.addProperty("uid", uid);
        for (String field : new String[]{"ufid", "desc", "createtime"}) {
            feed.add(field, record.get(field));
        }
        feed.add("images", record.has("images") ? record.get("images") : new JsonArray());
        if (type == 2) {
            JsonObject forum = s.find("forums", "fid", AccountApi.text(record, "fid"));
            JsonObject view = new JsonObject();
            for (String field : new String[]{"fid", "name", "logopicsrc", "description"}) {
                view.add(field, forum.get(field));
            }
            feed.add("forum", view);
        } else if (type == 3) {
            feed.add("userinfo", s.user(AccountApi.text(record, "fuid")));
        } else if (type == 4) {
            feed.add("game", Views.game(s, AccountApi.text(record, "gid")));
        } else if (type == 5 || type == 6 || type == 10) {
            feed.add("topic", Views.topic(s, s.find("topics", "ftid", AccountApi.text(record, "ftid")), viewer));
        } else if (type == 7) {
            feed.add("article", Views.article(s, s.find("articles", "aid", AccountApi.text(record, "aid")), viewer));
        }
        JsonObject message = new JsonObject();
        for (String field : new String[]{"content", "recommend", "postcontent", "sound", "second"}) {
            if (record.has(field)) {
                message.add(field, record.get(field));
            }
        }
        feed.add("message", message);

        JsonObject info = new JsonObject();
        JsonObject first = record.has("repostufid") ? s.find("feeds", "ufid", AccountApi.text(record, "repostufid")) : null;
        info.add("user", s.user(first == null ? uid : AccountApi.text(first, "uid")));
        info.addProperty("repostfeed", first == null ? 0 : 1);
        info.add("userfeed", feed);
        // A feed without praise, comments or rewards has no such list at all.
        JsonArray praise = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("praise")) {
            JsonObject p = new JsonObject();
            p.add("user", s.user(e.getAsString()));
            praise.add(p);
        }
        JsonArray comments = new JsonArray();
        for (JsonElement e : record.getAsJsonArray("comments")) {
            comments.add(comment(s, e.getAsJsonObject()));
        }
        JsonArray rewards = Views.rewards(s, record);
        if (praise.size() > 0) {
            info.add("praise", praise);
        }
        if (comments.size() > 0) {
            info.add("comment", comments);
        }
        if (rewards.size() > 0) {
            info.add("reward", rewards);
        }
        info.addProperty("totalreward", Views.total(record));
        info.addProperty("isPraise", viewer != null && Views.has(record, "praise", viewer));
        info.addProperty("isrepost", viewer != null && Views.has(record, "repost", viewer) ? 1 : 0);
        info.addProperty("canrepost", uid.equals(viewer) ? 0 : 1);
        info.addProperty("canreward", type == 8 || type == 9 ? 1 : 0);
        info.addProperty("reverse", uid.equals(viewer) ? 1 : AccountApi.reverse(s, viewer, uid));
        return info;
    }

    /** A stored feed comment {uid, content, createtime} as the Comment model reads it. */
    private static JsonObject comment(StubServer s, JsonObject record) {
        JsonObject comment = record.deepCopy();
        comment.add("user", s.user(AccountApi.text(record, "uid")));
        return comment;
    }

    /** A recommended user {uid, type} as the Master model reads it, seen by viewer. */
    private static JsonObject master(StubServer s, JsonObject record, String viewer) {
        String uid = AccountApi.text(record, "uid");
        JsonObject user = s.find("users", "uid", uid);
        JsonObject master = new JsonObject();
        master.add("user", s.user(uid));
        master.add("type", record.get("type"));
        master.addProperty("followusercnt", user.getAsJsonArray("follow").size());
        master.addProperty("fansusercnt", fans(s, uid));
        int topics = 0;
        for (JsonElement e : s.list("topics")) {
            topics += AccountApi.text(e.getAsJsonObject(), "uid").equals(uid) ? 1 : 0;
        }
        master.addProperty("topiccnt", topics);
        master.add("games", games(s, user));
        master.addProperty("isfollow", AccountApi.reverse(s, viewer, uid) > 0 ? 1 : 0);
        return master;
    }

    /** A user as a row of the fan and follow lists (FollowUsers.FollowUser), seen by viewer. */
    private static JsonObject followUser(StubServer s, JsonObject user, String viewer) {
        String uid = AccountApi.text(user, "uid");
        JsonObject row = new JsonObject();
        row.add("user", s.user(uid));
        row.addProperty("reverse", AccountApi.reverse(s, viewer, uid));
        row.add("usergame", games(s, user));
        row.add("master", new JsonArray());
        row.add("medal", user.get("medal"));
        return row;
    }

    /** A user as a row of the nearby and search lists (UserNear), its distance from lat, lon. */
    private static JsonObject userNear(StubServer s, JsonObject user, double lat, double lon) {
        String uid = AccountApi.text(user, "uid");
        JsonObject near = new JsonObject();
        near.add("user", s.user(uid));
        near.addProperty("uid", uid);
        near.add("games", games(s, user));
        StringBuilder types = new StringBuilder();
        for (JsonElement e : s.list("forums")) {
            for (JsonElement member : e.getAsJsonObject().getAsJsonArray("members")) {
                String type = AccountApi.text(member.getAsJsonObject(), "type");
                if (AccountApi.text(member.getAsJsonObject(), "uid").equals(uid) && !type.equals("0") && types.indexOf(type) < 0) {
                    types.append(type);
                }
            }
        }
        near.addProperty("forumType", types.toString());
        double km = Views.distance(lat, lon, user);
        near.addProperty("dis", km < 1 ? (int) (km * 1000) + "m" : String.format("%.1fkm", km));
        near.add("updatetime", user.get("updatetime"));
        return near;
    }

    private static JsonArray games(StubServer s, JsonObject user) {
        JsonArray games = new JsonArray();
        for (JsonElement gid : user.getAsJsonArray("games")) {
            JsonObject game = Views.game(s, gid.getAsString());
            if (game != null) {
                games.add(game);
            }
        }
        return games;
    }

    private static int fans(StubServer s, String uid) {
        int fans = 0;
        for (JsonElement e : s.list("users")) {
            fans += Views.has(e.getAsJsonObject(), "follow", uid) ? 1 : 0;
        }
        return fans;
    }

    private static boolean sameGame(JsonObject me, JsonObject user) {
        for (JsonElement gid : user.getAsJsonArray("games")) {
            if (me.getAsJsonArray("games").contains(gid)) {
                return true;
            }
        }
        return false;
    }


    private static double number(String text) {
        try {
            return Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
