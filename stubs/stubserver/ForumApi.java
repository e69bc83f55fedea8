package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The forum ("嗨圈") calls of the stand-in backend: the Hi tab (my forums, recommended forums,
 * essence topics), a forum's home, intro, members and their management by the forum's king,
 * joining, leaving and the daily sign-in, forum search, the owner's edit; topics (detail, floors
 * and their replies, praise, collect, join, report, publish, delete) and the lord exchange's
 * civilian lists and share links.
 */
class ForumApi {

    static void register(StubServer s) {
        s.on("getForumRecommend", call -> {
            JsonObject channel = new JsonObject();
            JsonArray mine = new JsonArray();
            JsonArray recommend = new JsonArray();
            for (JsonElement e : s.list("forums")) {
                JsonObject forum = e.getAsJsonObject();
                if (call.uid != null && member(forum, call.uid) != null) {
                    mine.add(Views.forum(s, forum, call.uid));
                } else if (forum.get("isrecommend").getAsInt() == 1) {
                    recommend.add(Views.forum(s, forum, call.uid));
                }
            }
            channel.add("myforum", mine);
            channel.add("recommendforum", recommend);
            channel.add("topic", StubServer.page(essence(s, call.uid), 1, "topic", "hasnext").get("topic"));
            return channel;
        });
        s.on("getEssenceTopic", call -> StubServer.page(essence(s, call.uid), call.page(), "topics", "hasnext"));
        s.on("searchHi", call -> {
            JsonArray found = new JsonArray();
            String keyword = call.str("keyword");
            for (JsonElement e : s.list("forums")) {
                JsonObject forum = e.getAsJsonObject();
                JsonObject game = forum.getAsJsonArray("gids").size() == 0 ? null
                        : Views.game(s, forum.getAsJsonArray("gids").get(0).getAsString());
                String gameName = game == null ? "" : AccountApi.text(game, "name");
                if (text(forum, "name").contains(keyword) || text(forum, "tag").contains(keyword) || gameName.contains(keyword)) {
                    JsonObject bean = new JsonObject();
                    for (String field : new String[]{"fid", "name", "tag", "logopicsrc"}) {
                        bean.add(field, forum.get(field));
                    }
                    bean.addProperty("relategamename", gameName);
                    found.add(bean);
                }
            }
            return StubServer.page(found, call.page(), "forum", "hasnext");
        });
        s.on("getForumIndexData", call -> {
            JsonObject forum = forum(call);
            JsonObject index = new JsonObject();
            index.add("forum", Views.forum(s, forum, call.uid));
            index.addProperty("issignin", call.uid != null && signed(forum, call.uid, AccountApi.today()) ? 1 : 0);
            index.addProperty("signincnt", call.uid == null ? 0 : streak(forum, call.uid));
            index.add("king", members(s, forum, 3));
            JsonArray top = new JsonArray();
            for (JsonObject t : topics(s, text(forum, "fid"))) {
                if (text(t, "stickypost").equals("1")) {
                    top.add(Views.topic(s, t, call.uid));
                }
            }
            index.add("toptopic", top);
            index.add("topic", forumTopics(s, forum, 1, call.uid).get("topic"));
            return index;
        });
        s.on("getForumTopics", call -> forumTopics(s, forum(call), call.page(), call.uid));
        s.on("getForumInfo", call -> {
            JsonObject forum = forum(call);
            JsonObject info = new JsonObject();
            info.add("forum", Views.forum(s, forum, call.uid));
            JsonArray games = new JsonArray();
            for (JsonElement gid : forum.getAsJsonArray("gids")) {
                JsonObject game = Views.game(s, gid.getAsString());
                if (game != null) {
                    games.add(game);
                }
            }
            info.add("game", games);
            info.add("king", members(s, forum, 3));
            info.add("subking", members(s, forum, 2));
            info.add("master", members(s, forum, 1));
            JsonArray recent = new JsonArray();
            for (JsonObject t : topics(s, text(forum, "fid"))) {
                if (recent.size() < 3) {
                    recent.add(Views.topic(s, t, call.uid));
                }
            }
            info.add("topic", recent);
            info.add("images", forum.get("images"));
            info.add("h5url", forum.get("h5url"));
            info.add("description", forum.get("description"));
            return info;
        });
        s.on("joinForum", call -> {
            call.me();
            JsonObject forum = forum(call);
            call.check(member(forum, call.uid) == null, "你已经加入该嗨圈");
            call.check(!forum.has("banned") || !forum.getAsJsonArray("banned").contains(new JsonPrimitive(call.uid)), "你已被该嗨圈永久踢出");
            JsonObject m = new JsonObject();
            m.addProperty("fmid", "" + nextFmid(s));
            m.addProperty("uid", call.uid);
            m.addProperty("type", 0);
            forum.getAsJsonArray("members").add(m);
            return new JsonPrimitive("");
        });
        s.on("exitForum", call -> {
            call.me();
            JsonObject forum = forum(call);
            JsonObject m = member(forum, call.uid);
            call.check(m != null, "你还没有加入该嗨圈");
            call.check(m.get("type").getAsInt() != 3, "圈主不能退出嗨圈");
            forum.getAsJsonArray("members").remove(m);
            return new JsonPrimitive("");
        });
        s.on("signinForum", call -> {
            call.me();
            JsonObject forum = forum(call);
            call.check(member(forum, call.uid) != null, "请先加入该嗨圈");
            call.check(!signed(forum, call.uid, AccountApi.today()), "今天已经打过卡了");
            JsonObject signin = new JsonObject();
            signin.addProperty("uid", call.uid);
            signin.addProperty("date", AccountApi.today());
            forum.getAsJsonArray("signin").add(signin);
            JsonObject o = new JsonObject();
            o.addProperty("signincnt", "" + streak(forum, call.uid));
            return o;
        });
        s.on("submitForum", call -> {
            call.me();
            JsonObject forum = forum(call);
            JsonObject m = member(forum, call.uid);
            call.check(m != null && m.get("type").getAsInt() == 3, "只有圈主可以修改嗨圈资料");
            call.check(!call.str("name").trim().isEmpty(), "嗨圈名称不能为空");
            forum.addProperty("name", call.str("name").trim());
            forum.addProperty("description", call.str("description"));
            forum.addProperty("tag", call.str("tag"));
            if (!AccountApi.pictureName(call.str("logo")).isEmpty()) {
                forum.add("logopicsrc", s.pic(AccountApi.pictureName(call.str("logo"))));
            }
            if (!AccountApi.pictureName(call.str("banner")).isEmpty()) {
                forum.add("bannerpicsrc", s.pic(AccountApi.pictureName(call.str("banner"))));
            }
            return new JsonPrimitive("");
        });
        s.on("getForumMembers", call -> {
            JsonObject forum = forum(call);
            JsonObject list = new JsonObject();
            JsonObject mine = call.uid == null ? null : member(forum, call.uid);
            list.add("mydata", mine == null ? JsonNull.INSTANCE : memberView(s, mine));
            String[] groups = {"member", "master", "subking", "king"};
            for (int type = 3; type >= 0; type--) {
                JsonArray group = members(s, forum, type);
                list.add(groups[type], group);
                list.addProperty(groups[type] + "cnt", group.size());
            }
            list.addProperty("membercnt", forum.getAsJsonArray("members").size());
            list.addProperty("pageid", 1);
            list.addProperty("hasnext", 0);
            return list;
        });
        s.on("searchForumUser", call -> {
            JsonObject forum = forum(call);
            JsonArray found = new JsonArray();
            int masters = 0;
            for (JsonElement e : forum.getAsJsonArray("members")) {
                JsonObject m = e.getAsJsonObject();
                JsonObject user = s.user(text(m, "uid"));
                if (user != null && text(user, "nick").contains(call.str("keyword"))) {
                    found.add(memberView(s, m));
                    masters += m.get("type").getAsInt() > 0 ? 1 : 0;
                }
            }
            JsonObject o = new JsonObject();
            o.add("memberdata", found);
            o.addProperty("mastercnt", "" + masters);
            o.addProperty("membercnt", "" + found.size());
            return o;
        });
        s.on("setForumMember", call -> {
            JsonObject[] found = managed(call);
            // The app's role codes (0 normal, 1 god, 2 subking) are the member types themselves.
            call.check(call.str("type").matches("[012]"), "成员身份不正确");
            found[1].addProperty("type", call.num("type"));
            return new JsonPrimitive("");
        });
        s.on("setForumMemberDelete", call -> {
            JsonObject[] found = managed(call);
            found[0].getAsJsonArray("members").remove(found[1]);
            if (call.num("forever") == 1) {
                if (!found[0].has("banned")) {
                    found[0].add("banned", new JsonArray());
                }
                found[0].getAsJsonArray("banned").add(text(found[1], "uid"));
            }
            return new JsonPrimitive("");
        });

        s.on("getTopicInfo", call -> {
            JsonObject record = topic(call, "topicid");
            record.addProperty("viewcnt", record.get("viewcnt").getAsInt() + 1);
            JsonObject t = Views.topic(s, record, call.uid);
            t.addProperty("isjointopic", call.uid != null && Views.has(record, "joins", call.uid) ? 1 : 0);
            JsonObject author = member(s.find("forums", "fid", text(record, "fid")), text(record, "uid"));
            JsonObject landlord = new JsonObject();
            landlord.addProperty("type", author == null ? 0 : author.get("type").getAsInt());
            t.add("landlorddata", landlord);
            t.add("topicpost", floors(s, record, 1, call.uid).get("post"));
            return t;
        });
        s.on("getTopicReply", call -> {
            JsonObject page = floors(s, topic(call, "topicid"), call.page(), call.uid);
            page.addProperty("pageid", call.page());
            return page;
        });
        s.on("submitTopicPost", call -> {
            call.me();
            JsonObject record = topic(call, "topicid");
            String pid = call.str("pid").isEmpty() ? "0" : call.str("pid");
            JsonObject parent = s.find("posts", "fpid", pid);
            call.check(pid.equals("0") || parent != null && text(parent, "ftid").equals(text(record, "ftid")), "回复的楼层不存在");
            call.check(!call.str("content").trim().isEmpty(), "回复内容不能为空");
            JsonObject post = new JsonObject();
            post.addProperty("fpid", "" + s.nextId("posts", "fpid"));
            post.addProperty("ftid", text(record, "ftid"));
            post.addProperty("uid", call.uid);
            post.addProperty("pid", pid);
            post.addProperty("content", call.str("content"));
            post.add("images", Views.pictures(s, call.str("pics")));
            post.add("praise", new JsonArray());
            post.addProperty("createtime", AccountApi.now());
            s.list("posts").add(post);
            JsonObject feed = feed(s, call.uid, pid.equals("0") ? 6 : 10, "回复了帖子", text(record, "ftid"));
            feed.addProperty(pid.equals("0") ? "recommend" : "postcontent", call.str("content"));
            return postView(s, post, call.uid);
        });
        s.on("praiseTopicPost", call -> {
            call.me();
            JsonObject post = s.find("posts", "fpid", call.str("fpid"));
            call.check(post != null && text(post, "ftid").equals(call.str("topicid")), "回复不存在");
            call.addOnce(post, "praise", "你已经赞过了");
            return new JsonPrimitive("");
        });
        s.on("praiseTopic", call -> {
            call.me();
            JsonObject record = topic(call, "topicid");
            call.addOnce(record, "praise", "你已经赞过了");
            return new JsonPrimitive("");
        });
        s.on("deleteTopicPost", call -> {
            call.me();
            JsonObject post = s.find("posts", "fpid", call.str("fpid"));
            call.check(post != null, "回复不存在");
            call.check(text(post, "uid").equals(call.uid), "只能删除自己的回复");
            s.list("posts").asList().removeIf(e -> e.getAsJsonObject() == post || text(e.getAsJsonObject(), "pid").equals(text(post, "fpid")));
            return new JsonPrimitive("");
        });
        s.on("joinTopic", call -> {
            call.me();
            JsonObject record = topic(call, "ftid");
            call.check(record.get("canjoin").getAsInt() == 1, "该帖子没有可参加的活动");
            call.addOnce(record, "joins", "你已经参加过了");
            return new JsonPrimitive("");
        });
        s.on("followTopic", call -> {
            JsonObject me = call.me();
            JsonObject record = topic(call, "topicid");
            JsonPrimitive uid = new JsonPrimitive(call.uid);
            JsonPrimitive ftid = new JsonPrimitive(text(record, "ftid"));
            if (call.str("op").equals("1")) {
                call.check(!record.getAsJsonArray("followers").contains(uid), "你已经收藏过该帖子");
                record.getAsJsonArray("followers").add(uid);
                me.getAsJsonArray("followtopic").add(ftid);
            } else {
                call.check(call.str("op").equals("2") && record.getAsJsonArray("followers").contains(uid), "你还没有收藏该帖子");
                record.getAsJsonArray("followers").remove(uid);
                me.getAsJsonArray("followtopic").remove(ftid);
            }
            return new JsonPrimitive("");
        });
        s.on("submitReportTopic", call -> {
            call.me();
            JsonObject record = topic(call, "topicid");
            call.check(!call.str("reason").trim().isEmpty(), "请选择举报原因");
            JsonObject report = new JsonObject();
            report.addProperty("ftid", text(record, "ftid"));
            report.addProperty("type", call.str("type"));
            report.addProperty("reason", call.str("reason"));
            report.addProperty("uid", call.uid);
            report.addProperty("createtime", AccountApi.now());
            s.list("reports").add(report);
            return new JsonPrimitive("");
        });
        s.on("getFollowTopics", call -> {
            JsonObject me = call.me();
            JsonArray beans = new JsonArray();
            List<JsonElement> followed = new ArrayList<JsonElement>(me.getAsJsonArray("followtopic").asList());
            for (int i = followed.size() - 1; i >= 0; i--) {
                JsonObject record = s.find("topics", "ftid", followed.get(i).getAsString());
                if (record != null) {
                    JsonObject bean = new JsonObject();
                    bean.add("forumtopic", Views.topic(s, record, call.uid));
                    bean.add("forum", Views.forum(s, s.find("forums", "fid", text(record, "fid")), call.uid));
                    beans.add(bean);
                }
            }
            return StubServer.page(beans, call.page(), "topic", "hasnext");
        });
        s.on("getPublishTopics", call -> {
            String uid = call.str("uid").isEmpty() ? AccountApi.text(call.me(), "uid") : call.str("uid");
            call.check(s.find("users", "uid", uid) != null, "用户不存在");
            JsonArray topics = new JsonArray();
            for (JsonObject t : newestFirst(s.list("topics"))) {
                if (text(t, "uid").equals(uid)) {
                    topics.add(Views.topic(s, t, call.uid));
                }
            }
            return StubServer.page(topics, call.page(), "topic", "hasnext");
        });
        s.on("deleteTopic", call -> {
            call.me();
            JsonObject record = topic(call, "ftid");
            JsonObject m = member(s.find("forums", "fid", text(record, "fid")), call.uid);
            call.check(text(record, "uid").equals(call.uid) || m != null && m.get("type").getAsInt() == 3, "只能删除自己的帖子");
            s.list("topics").remove(record);
            s.list("posts").asList().removeIf(e -> text(e.getAsJsonObject(), "ftid").equals(text(record, "ftid")));
            return new JsonPrimitive("");
        });
        s.on("getTopticCategory", call -> {
            JsonObject o = new JsonObject();
            o.add("topictype", forum(call).get("topictype"));
            return o;
        });
        s.on("releaseToptic", call -> {
            call.me();
            JsonObject forum = forum(call);
            call.check(member(forum, call.uid) != null, "请先加入该嗨圈");
            JsonObject kind = null;
            for (JsonElement e : forum.getAsJsonArray("topictype")) {
                JsonObject k = e.getAsJsonObject();
                if (k.get("category").getAsInt() == call.num("category") && k.get("type").getAsInt() == call.num("type")) {
                    kind = k;
                }
            }
            call.check(kind != null, "请选择帖子类型");
            String title = call.str("title").trim();
            String content = call.str("content").trim();
            call.check(!title.isEmpty(), "帖子标题不能为空");
            call.check(!content.isEmpty(), "帖子内容不能为空");
            StringBuilder html = new StringBuilder("<p>" + content.replace("&", "&amp;").replace("<", "&lt;") + "</p>");
            List<String> pictures = new ArrayList<String>();
            for (String name : call.str("images").split(",")) {
                if (!AccountApi.pictureName(name).isEmpty()) {
                    pictures.add(AccountApi.pictureName(name));
                    html.append("<p><img src=\"").append(s.url).append("pic/orig/").append(AccountApi.pictureName(name)).append("\"/></p>");
                }
            }
            JsonObject t = new JsonObject();
            t.addProperty("ftid", "" + s.nextId("topics", "ftid"));
            t.addProperty("fid", text(forum, "fid"));
            t.addProperty("uid", call.uid);
            t.addProperty("type", "" + call.num("type"));
            t.addProperty("typestr", call.num("type") == 1 ? "活动" : "普通");
            t.addProperty("category", "" + call.num("category"));
            t.addProperty("categorystr", text(kind, "name"));
            t.addProperty("title", title);
            t.addProperty("abstract", content.length() > 50 ? content.substring(0, 50) : content);
            t.addProperty("content", html.toString());
            t.add("picsrc", s.pic(pictures.isEmpty() ? "" : pictures.get(0)));
            t.addProperty("stickypost", "0");
            t.addProperty("essence", "0");
            t.addProperty("status", "0");
            t.addProperty("viewcnt", 0);
            t.addProperty("createtime", AccountApi.now());
            t.addProperty("updatetime", AccountApi.now());
            t.addProperty("h5url", s.url + "h5/topic/" + text(t, "ftid"));
            t.addProperty("canjoin", call.num("type") == 1 ? 1 : 0);
            t.addProperty("canreward", 1);
            for (String list : new String[]{"praise", "followers", "joins", "reward"}) {
                t.add(list, new JsonArray());
            }
            s.list("topics").add(t);
            feed(s, call.uid, 5, "发表了帖子", text(t, "ftid"));
            return new JsonPrimitive("");
        });

        s.on("getRedenvelopeUrl", call -> {
            JsonObject config = s.db.getAsJsonObject("config");
            JsonObject share = new JsonObject();
            for (String field : new String[]{"redenvelopeqqurl", "redenvelopewxurl", "redenvelopewburl", "h5url", "questionh5url"}) {
                share.add(field, config.get(field));
            }
            return share;
        });
        s.on("getCivilianList", call -> {
            String date = call.str("date").isEmpty() ? text(s.db.getAsJsonObject("config"), "statdate") : call.str("date");
            call.check(date.matches("\\d{4}-\\d{2}-\\d{2}"), "日期格式不正确");
            String gid = call.str("gid").isEmpty() ? "0" : call.str("gid");
            Map<String, JsonObject> civilians = new LinkedHashMap<String, JsonObject>();
            for (JsonElement e : s.list("tuhao")) {
                JsonObject r = e.getAsJsonObject();
                if (!text(r, "statdate").equals(date) || !gid.equals("0") && !text(r, "gid").equals(gid)) {
                    continue;
                }
                JsonObject c = civilians.get(text(r, "uid"));
                if (c == null) {
                    c = new JsonObject();
                    c.add("user", s.user(text(r, "uid")));
                    c.addProperty("profit", 0);
                    c.addProperty("jointime", text(r, "joindate"));
                    c.addProperty("statdate", date);
                    civilians.put(text(r, "uid"), c);
                }
                c.addProperty("profit", c.get("profit").getAsInt() + r.get("profit").getAsInt());
                if (text(r, "joindate").compareTo(text(c, "jointime")) < 0) {
                    c.addProperty("jointime", text(r, "joindate"));
                }
            }
            JsonArray ranked = new JsonArray();
            civilians.values().stream().sorted(Comparator.comparingInt((JsonObject c) -> -c.get("profit").getAsInt()))
                    .forEach(ranked::add);
            JsonObject rank = StubServer.page(ranked, call.page(), "civilianlist", "hasnext");
            rank.addProperty("statdate", date);
            return rank;
        });
        s.on("getCivilianInfo", call -> {
            JsonObject user = s.user(call.str("uid"));
            call.check(user != null, "用户不存在");
            String date = text(s.db.getAsJsonObject("config"), "statdate");
            JsonArray games = new JsonArray();
            int profit = 0;
            for (JsonElement e : s.list("tuhao")) {
                JsonObject r = e.getAsJsonObject();
                if (text(r, "uid").equals(call.str("uid")) && text(r, "statdate").equals(date)) {
                    JsonObject game = new JsonObject();
                    game.addProperty("profit", "" + r.get("profit").getAsInt());
                    game.add("game", Views.game(s, text(r, "gid")));
                    game.addProperty("joindate", text(r, "joindate"));
                    games.add(game);
                    profit += r.get("profit").getAsInt();
                }
            }
            JsonObject info = StubServer.page(games, call.page(), "civilianlist", "hasnext");
            info.add("civilian", user);
            info.addProperty("profit", profit);
            return info;
        });
    }

    private static String text(JsonObject o, String field) {
        return AccountApi.text(o, field);
    }

    /** The forum named by the "fid" field; status 1 when there is none. */
    private static JsonObject forum(Call call) throws StubServer.ApiError {
        JsonObject forum = call.server.find("forums", "fid", call.str("fid"));
        call.check(forum != null, "嗨圈不存在");
        return forum;
    }

    /** The topic named by the field; status 1 when there is none. */
    private static JsonObject topic(Call call, String field) throws StubServer.ApiError {
        JsonObject topic = call.server.find("topics", "ftid", call.str(field));
        call.check(topic != null, "帖子不存在");
        return topic;
    }

    /** The user's member record in the forum, or null. */
    private static JsonObject member(JsonObject forum, String uid) {
        if (forum != null) {
            for (JsonElement e : forum.getAsJsonArray("members")) {
                if (text(e.getAsJsonObject(), "uid").equals(uid)) {
                    return e.getAsJsonObject();
                }
            }
        }
        return null;
    }

    /** The ForumMember model's view of a member record. */
    private static JsonObject memberView(StubServer s, JsonObject m) {
        JsonObject view = new JsonObject();
        view.add("fmid", m.get("fmid"));
        view.add("user", s.user(text(m, "uid")));
        view.add("type", m.get("type"));
        return view;
    }

    /** The forum's members of one type, as ForumMembers. */
    private static JsonArray members(StubServer s, JsonObject forum, int type) {
        JsonArray group = new JsonArray();
        for (JsonElement e : forum.getAsJsonArray("members")) {
            if (e.getAsJsonObject().get("type").getAsInt() == type) {
                group.add(memberView(s, e.getAsJsonObject()));
            }
        }
        return group;
    }

    /** {forum, member} for the "fmid" field, when the caller is that forum's king and the member is not. */
    private static JsonObject[] managed(Call call) throws StubServer.ApiError {
        call.me();
        for (JsonElement e : call.server.list("forums")) {
            JsonObject forum = e.getAsJsonObject();
            for (JsonElement m : forum.getAsJsonArray("members")) {
                if (text(m.getAsJsonObject(), "fmid").equals(call.str("fmid"))) {
                    JsonObject mine = member(forum, call.uid);
                    call.check(mine != null && mine.get("type").getAsInt() == 3, "只有圈主可以管理成员");
                    call.check(m.getAsJsonObject().get("type").getAsInt() != 3, "不能修改圈主");
                    return new JsonObject[]{forum, m.getAsJsonObject()};
                }
            }
        }
        throw new StubServer.ApiError(1, "成员不存在");
    }

    private static int nextFmid(StubServer s) {
        int max = 0;
        for (JsonElement e : s.list("forums")) {
            for (JsonElement m : e.getAsJsonObject().getAsJsonArray("members")) {
                max = Math.max(max, m.getAsJsonObject().get("fmid").getAsInt());
            }
        }
        return max + 1;
    }

    private static boolean signed(JsonObject forum, String uid, String date) {
        for (JsonElement e : forum.getAsJsonArray("signin")) {
            if (text(e.getAsJsonObject(), "uid").equals(uid) && text(e.getAsJsonObject(), "date").equals(date)) {
                return true;
            }
        }
        return false;
    }

    /** The user's run of daily sign-ins ending today (or yesterday, before today's). */
    private static int streak(JsonObject forum, String uid) {
        LocalDate day = LocalDate.parse(AccountApi.today());
        if (!signed(forum, uid, day.toString())) {
            day = day.minusDays(1);
        }
        int n = 0;
        while (signed(forum, uid, day.toString())) {
            n++;
            day = day.minusDays(1);
        }
        return n;
    }

    /** The forum's topics, newest first. */
    private static List<JsonObject> topics(StubServer s, String fid) {
        List<JsonObject> topics = new ArrayList<JsonObject>();
        for (JsonObject t : newestFirst(s.list("topics"))) {
            if (text(t, "fid").equals(fid)) {
                topics.add(t);
            }
        }
        return topics;
    }

    private static JsonObject forumTopics(StubServer s, JsonObject forum, int page, String viewer) {
        JsonArray topics = new JsonArray();
        for (JsonObject t : topics(s, text(forum, "fid"))) {
            topics.add(Views.topic(s, t, viewer));
        }
        return StubServer.page(topics, page, "topic", "hasnext");
    }

    /** Essence topics of all forums, newest first. */
    private static JsonArray essence(StubServer s, String viewer) {
        JsonArray topics = new JsonArray();
        for (JsonObject t : newestFirst(s.list("topics"))) {
            if (text(t, "essence").equals("1")) {
                topics.add(Views.topic(s, t, viewer));
            }
        }
        return topics;
    }

    private static List<JsonObject> newestFirst(JsonArray records) {
        List<JsonObject> list = new ArrayList<JsonObject>();
        for (JsonElement e : records) {
            list.add(e.getAsJsonObject());
        }
        list.sort((a, b) -> text(b, "createtime").compareTo(text(a, "createtime")));
        return list;
    }

    /** A page of the topic's floors (pid "0") in order, each with its replies. */
    private static JsonObject floors(StubServer s, JsonObject topic, int page, String viewer) {
        JsonArray floors = new JsonArray();
        for (JsonElement e : s.list("posts")) {
            JsonObject p = e.getAsJsonObject();
            if (text(p, "ftid").equals(text(topic, "ftid")) && text(p, "pid").equals("0")) {
                floors.add(postView(s, p, viewer));
            }
        }
        return StubServer.page(floors, page, "post", "hasnext");
    }

    /** The TopicPost model's view of a post record, with its replies. */
    private static JsonObject postView(StubServer s, JsonObject record, String viewer) {
        JsonObject post = record.deepCopy();
        post.add("user", s.user(text(record, "uid")));
        JsonObject topic = s.find("topics", "ftid", text(record, "ftid"));
        JsonObject author = topic == null ? null : member(s.find("forums", "fid", text(topic, "fid")), text(record, "uid"));
        post.add("forummember", author == null ? JsonNull.INSTANCE : memberView(s, author));
        post.addProperty("praisecnt", Views.size(record, "praise"));
        post.addProperty("isPraise", viewer != null && Views.has(record, "praise", viewer));
        JsonArray replies = new JsonArray();
        if (text(record, "pid").equals("0")) {
            for (JsonElement e : s.list("posts")) {
                if (text(e.getAsJsonObject(), "pid").equals(text(record, "fpid"))) {
                    replies.add(postView(s, e.getAsJsonObject(), viewer));
                }
            }
        }
        if (replies.size() > 0) {
            post.add("replypost", replies);
        }
        post.addProperty("replypostcount", "" + replies.size());
        post.remove("praise");
        post.remove("pid");
        return post;
    }

    /** Appends a feed record of the user about a topic. */
    private static JsonObject feed(StubServer s, String uid, int type, String desc, String ftid) {
        JsonObject feed = new JsonObject();
        feed.addProperty("ufid", "" + s.nextId("feeds", "ufid"));
        feed.addProperty("uid", uid);
        feed.addProperty("type", type);
        feed.addProperty("desc", desc);
        feed.addProperty("ftid", ftid);
        feed.addProperty("createtime", AccountApi.now());
        for (String list : new String[]{"praise", "comments", "reward", "repost"}) {
            feed.add(list, new JsonArray());
        }
        s.list("feeds").add(feed);
        return feed;
    }
}
