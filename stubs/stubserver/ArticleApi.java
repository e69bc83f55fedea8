package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.List;

/**
 * The article and wiki calls of the stand-in backend: an article or wiki entry with its first page
 * of comments (getArticleInfo, getWikInfo), the comments paged, posted with pictures and replies,
 * praised and deleted, the article's "useful" and collect marks, a wiki's "useful", a report, the
 * share to the user's own feed (recommend), the article search of a game, a user's old home page
 * (getUserHome) and my collected or published articles (getUsercollection).
 * Comments of both kinds live in "comments" (type "1" article, "3" wiki); the lists show the top-level
 * ones newest first, each with its replies oldest first.
 */
class ArticleApi {

    static void register(StubServer s) {
        s.on("getArticleInfo", call -> {
            JsonObject record = article(call, call.str("aid"));
            record.addProperty("viewcnt", record.get("viewcnt").getAsInt() + 1);
            JsonObject a = Views.article(s, record, call.uid);
            JsonObject me = call.uid == null ? null : s.find("users", "uid", call.uid);
            a.addProperty("isfollow", me != null && Views.has(me, "games", text(record, "gid")) ? 1 : 0);
            a.add("comment", StubServer.page(comments(s, "1", text(record, "aid"), call.uid), 1, "c", "n").get("c"));
            JsonArray relate = new JsonArray();
            for (JsonObject other : newestFirst(s.list("articles"))) {
                if (text(other, "gid").equals(text(record, "gid")) && other != record && relate.size() < 3) {
                    relate.add(Views.article(s, other, call.uid));
                }
            }
            a.add("relate", relate);
            return a;
        });
        s.on("getArticleComments", call -> {
            JsonObject record = article(call, call.str("aid"));
            JsonObject list = StubServer.page(comments(s, "1", text(record, "aid"), call.uid), call.page(), "articlecomment", "hasnext");
            list.addProperty("commentcnt", Views.comments(s, "1", text(record, "aid")));
            return list;
        });
        s.on("addUsefulcnt", call -> {
            call.me();
            JsonObject record = article(call, call.str("aid"));
            call.addOnce(record, "useful", "您已经赞过了");
            return new JsonPrimitive("");
        });
        s.on("collectArticle", call -> {
            JsonObject me = call.me();
            JsonObject record = article(call, call.str("aid"));
            JsonPrimitive aid = new JsonPrimitive(text(record, "aid"));
            if (call.str("op").equals("1")) {
                call.check(!me.getAsJsonArray("collect").contains(aid), "您已经收藏过了");
                me.getAsJsonArray("collect").add(aid);
            } else {
                call.check(me.getAsJsonArray("collect").remove(aid), "您还没有收藏这篇文章");
            }
            return new JsonPrimitive("");
        });
        s.on("subArticleComment", call -> {
            call.me();
            String type = call.str("type");
            call.check(type.equals("1") || type.equals("3"), "评论类型错误");
            call.check(type.equals("1") ? s.find("articles", "aid", call.str("id")) != null
                    : s.find("wikis", "wid", call.str("id")) != null, "评论的内容不存在");
            call.check(!call.str("content").trim().isEmpty(), "评论内容不能为空");
            String pid = call.str("pid").isEmpty() ? "0" : call.str("pid");
            JsonObject parent = s.find("comments", "acid", pid);
            call.check(pid.equals("0") || parent != null && text(parent, "id").equals(call.str("id")) && text(parent, "type").equals(type), "回复的评论不存在");
            JsonObject comment = new JsonObject();
            comment.addProperty("acid", "" + s.nextId("comments", "acid"));
            comment.addProperty("type", type);
            comment.addProperty("id", call.str("id"));
            comment.addProperty("pid", pid);
            comment.addProperty("uid", call.uid);
            comment.addProperty("content", call.str("content"));
            comment.add("images", Views.pictures(s, call.str("pics")));
            comment.add("praise", new JsonArray());
            comment.addProperty("createtime", AccountApi.now());
            s.list("comments").add(comment);
            return comment(s, comment, call.uid);
        });
        s.on("praiseArticleComment", call -> {
            call.me();
            JsonObject comment = s.find("comments", "acid", call.str("acid"));
            call.check(comment != null, "评论不存在");
            call.addOnce(comment, "praise", "您已经赞过了");
            return new JsonPrimitive("");
        });
        s.on("deleteArticleComment", call -> {
            call.me();
            JsonObject comment = s.find("comments", "acid", call.str("acid"));
            call.check(comment != null, "评论不存在");
            call.check(text(comment, "uid").equals(call.uid), "只能删除自己的评论");
            s.list("comments").remove(comment);
            JsonObject reply;
            while ((reply = s.find("comments", "pid", text(comment, "acid"))) != null) {
                s.list("comments").remove(reply);
            }
            return new JsonPrimitive("");
        });
        s.on("reportArticleComment", call -> {
            if ("3".equals(call.str("type"))) {
                wiki(call, call.str("aid"));
            } else {
                article(call, call.str("aid"));
            }
            call.check(!call.str("reason").isEmpty(), "请选择举报原因");
            JsonObject report = new JsonObject();
            report.addProperty("aid", call.str("aid"));
            report.addProperty("type", call.str("type"));
            report.addProperty("reason", call.str("reason"));
            report.addProperty("uid", call.uid);
            report.addProperty("createtime", AccountApi.now());
            s.list("reports").add(report);
            return new JsonPrimitive("");
        });
        s.on("recommend", call -> {
            call.me();
            String id = call.str("id");
            JsonObject feed = new JsonObject();
            feed.addProperty("ufid", "" + s.nextId("feeds", "ufid"));
            feed.addProperty("uid", call.uid);
            if (call.str("type").equals("7")) {
                call.check(s.find("articles", "aid", id) != null, "文章不存在");
                feed.addProperty("type", 7);
                feed.addProperty("desc", "分享了文章");
                feed.addProperty("aid", id);
            } else {
                call.check(call.str("type").equals("6") && s.find("topics", "ftid", id) != null, "帖子不存在");
                feed.addProperty("type", 6);
                feed.addProperty("desc", "分享了帖子");
                feed.addProperty("ftid", id);
            }
            feed.addProperty("recommend", "");
            feed.addProperty("createtime", AccountApi.now());
            for (String list : new String[]{"praise", "comments", "reward", "repost"}) {
                feed.add(list, new JsonArray());
            }
            s.list("feeds").add(feed);
            return new JsonPrimitive("");
        });
        s.on("searchArticle", call -> {
            JsonArray found = new JsonArray();
            for (JsonObject a : newestFirst(s.list("articles"))) {
                if ((call.str("gid").isEmpty() || text(a, "gid").equals(call.str("gid")))
                        && (call.str("type").isEmpty() || text(a, "type").equals(call.str("type")))
                        && (text(a, "title").contains(call.str("keyword")) || text(a, "description").contains(call.str("keyword")))) {
                    found.add(Views.article(s, a, call.uid));
                }
            }
            return StubServer.page(found, call.page(), "articles", "hasnext");
        });
        s.on("getWikInfo", call -> {
            JsonObject wiki = wiki(call, call.str("wid"));
            wiki.addProperty("viewcnt", wiki.get("viewcnt").getAsInt() + 1);
            JsonObject w = new JsonObject();
            for (String field : new String[]{"wid", "title", "createtime", "viewcnt", "content"}) {
                w.add(field, wiki.get(field));
            }
            w.add("userinfo", s.user(text(wiki, "uid")));
            w.add("game", Views.game(s, text(wiki, "gid")));
            w.addProperty("usefulcnt", Views.size(wiki, "useful"));
            w.addProperty("commentcnt", Views.comments(s, "3", text(wiki, "wid")));
            w.addProperty("h5url", s.url + "h5/wiki/" + text(wiki, "wid"));
            w.add("comment", StubServer.page(comments(s, "3", text(wiki, "wid"), call.uid), 1, "c", "n").get("c"));
            return w;
        });
        s.on("getWikiComment", call -> {
            wiki(call, call.str("wid"));
            JsonObject list = StubServer.page(comments(s, "3", call.str("wid"), call.uid), call.page(), "articlecomment", "hasnext");
            list.addProperty("commentcnt", Views.comments(s, "3", call.str("wid")));
            return list;
        });
        s.on("wikiSetUseful", call -> {
            call.me();
            JsonObject wiki = wiki(call, call.str("wid"));
            call.addOnce(wiki, "useful", "您已经赞过了");
            return new JsonPrimitive("");
        });
        s.on("getUserHome", call -> {
            JsonObject user = s.find("users", "uid", call.str("uid"));
            call.check(user != null, "用户不存在");
            JsonObject home = new JsonObject();
            for (String field : new String[]{"nick", "goldenbeannum", "experience", "maxexperience", "picsrc", "medal"}) {
                home.add(field, user.get(field));
            }
            JsonObject viewer = call.uid == null ? null : s.find("users", "uid", call.uid);
            JsonArray mygame = new JsonArray();
            JsonArray samegame = new JsonArray();
            for (JsonElement gid : user.getAsJsonArray("games")) {
                mygame.add(Views.game(s, gid.getAsString()));
                if (viewer != null && viewer != user && viewer.getAsJsonArray("games").contains(gid)) {
                    samegame.add(Views.game(s, gid.getAsString()));
                }
            }
            home.add("mygame", mygame);
            home.add("samegame", samegame);
            JsonArray publish = published(s, text(user, "uid"), call.uid);
            home.add("publish", publish);
            home.addProperty("publishnum", publish.size());
            return home;
        });
        s.on("getUsercollection", call -> {
            JsonObject me = call.me();
            JsonArray articles;
            if (call.str("type").equals("1")) {
                articles = new JsonArray();
                List<JsonElement> collect = new ArrayList<JsonElement>(me.getAsJsonArray("collect").asList());
                for (int i = collect.size() - 1; i >= 0; i--) {
                    JsonObject a = s.find("articles", "aid", collect.get(i).getAsString());
                    if (a != null) {
                        articles.add(Views.article(s, a, call.uid));
                    }
                }
            } else {
                articles = published(s, call.uid, call.uid);
            }
            return StubServer.page(articles, call.page(), "collection", "hasnext");
        });
    }

    private static JsonObject article(Call call, String aid) throws StubServer.ApiError {
        JsonObject record = call.server.find("articles", "aid", aid);
        call.check(record != null, "文章不存在");
        return record;
    }

    private static JsonObject wiki(Call call, String wid) throws StubServer.ApiError {
        JsonObject record = call.server.find("wikis", "wid", wid);
        call.check(record != null, "词条不存在");
        return record;
    }

    /** The articles written by uid, newest first. */
    private static JsonArray published(StubServer s, String uid, String viewer) {
        JsonArray published = new JsonArray();
        for (JsonObject a : newestFirst(s.list("articles"))) {
            if (text(a, "uid").equals(uid)) {
                published.add(Views.article(s, a, viewer));
            }
        }
        return published;
    }

    /** The top-level comments of the type on id, newest first, as the Comment model reads them. */
    private static JsonArray comments(StubServer s, String type, String id, String viewer) {
        JsonArray comments = new JsonArray();
        for (JsonObject c : newestFirst(s.list("comments"))) {
            if (text(c, "type").equals(type) && text(c, "id").equals(id) && text(c, "pid").equals("0")) {
                comments.add(comment(s, c, viewer));
            }
        }
        return comments;
    }

    /** A comment record with its author, praise count and flag, and its replies oldest first. */
    private static JsonObject comment(StubServer s, JsonObject record, String viewer) {
        JsonObject c = new JsonObject();
        for (String field : new String[]{"acid", "uid", "content", "createtime", "images"}) {
            c.add(field, record.get(field));
        }
        c.add("user", s.user(text(record, "uid")));
        c.addProperty("usefulcnt", Views.size(record, "praise"));
        c.addProperty("isPraise", viewer != null && Views.has(record, "praise", viewer));
        JsonArray reply = new JsonArray();
        for (JsonElement e : s.list("comments")) {
            if (text(e.getAsJsonObject(), "pid").equals(text(record, "acid"))) {
                reply.add(comment(s, e.getAsJsonObject(), viewer));
            }
        }
        c.add("reply", reply);
        return c;
    }

    private static List<JsonObject> newestFirst(JsonArray records) {
        // Reversed first, so that of two records of the same second the later one comes first.
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : records) {
            list.add(0, e.getAsJsonObject());
        }
        list.sort((a, b) -> text(b, "createtime").compareTo(text(a, "createtime")));
        return list;
    }

    private static String text(JsonObject o, String field) {
        return AccountApi.text(o, field);
    }
}
