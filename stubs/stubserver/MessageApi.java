package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * The notify tab's and the chat's calls of the stand-in backend: private messages between two users
 * (sendMessage, the session list getMessageList, one chat getMessageInfo, setSealed), the system
 * notices (getNoticeList, setNoticeSealed) and the unread counts (getMessageNum). unsealed is kept
 * as the app reads it: 0 = not yet read, 1 = read. Each message sent also leaves in "pushes" the
 * pass-through payload (ReceiveMessage) that the push service would bring to the recipient.
 */
class MessageApi {

    static void register(StubServer s) {
        s.on("sendMessage", call -> {
            JsonObject me = call.me();
            String to = call.str("uid");
            call.check(s.find("users", "uid", to) != null, "用户不存在");
            call.check(!to.equals(call.uid), "不能给自己发私信");
            call.check(!call.str("content").isEmpty(), "请输入信息");
            JsonObject message = new JsonObject();
            message.addProperty("imid", "" + s.nextId("messages", "imid"));
            message.addProperty("from", call.uid);
            message.addProperty("to", to);
            message.addProperty("content", call.str("content"));
            message.addProperty("createtime", AccountApi.now());
            message.addProperty("unsealed", 0);
            s.list("messages").add(message);

            JsonObject push = new JsonObject();
            JsonArray uids = new JsonArray();
            uids.add(to);
            push.add("uid", uids);
            push.add("user", s.user(AccountApi.text(me, "uid")));
            push.add("content", message.get("content"));
            push.add("createtime", message.get("createtime"));
            s.list("pushes").add(push);
            s.log("推送给 " + to + "：" + push);

            JsonObject sent = new JsonObject();
            sent.add("createtime", message.get("createtime"));
            return sent;
        });
        s.on("getMessageList", call -> {
            call.me();
            // The newest message with each partner, newest session first.
            Map<String, JsonObject> last = new LinkedHashMap<String, JsonObject>();
            Map<String, Boolean> unread = new LinkedHashMap<String, Boolean>();
            for (JsonObject m : newestFirst(mine(s, call.uid, null))) {
                String partner = partner(m, call.uid);
                if (!last.containsKey(partner)) {
                    last.put(partner, m);
                    unread.put(partner, false);
                }
                if (unread(m, call.uid)) {
                    unread.put(partner, true);
                }
            }
            JsonArray sessions = new JsonArray();
            for (Map.Entry<String, JsonObject> e : last.entrySet()) {
                JsonObject session = new JsonObject();
                session.add("imid", e.getValue().get("imid"));
                session.add("content", e.getValue().get("content"));
                session.add("user", s.user(e.getKey()));
                session.addProperty("unsealed", unread.get(e.getKey()) ? 0 : 1);
                session.add("createtime", e.getValue().get("createtime"));
                sessions.add(session);
            }
            return StubServer.page(sessions, call.page(), "message", "hasnext");
        });
        s.on("getMessageInfo", call -> {
            call.me();
            String other = call.str("uid");
            call.check(s.find("users", "uid", other) != null, "用户不存在");
            JsonArray items = new JsonArray();
            for (JsonObject m : newestFirst(mine(s, call.uid, other))) {
                JsonObject item = new JsonObject();
                item.add("imid", m.get("imid"));
                item.add("fromuser", m.get("from"));
                item.add("content", m.get("content"));
                item.add("createtime", m.get("createtime"));
                item.add("unsealed", m.get("unsealed"));
                item.add("user", s.user(AccountApi.text(m, "from")));
                items.add(item);
            }
            JsonObject page = StubServer.page(items, call.page(), "list", "hasnext");
            page.remove("hasnext");
            return page;
        });
        s.on("setSealed", call -> {
            call.me();
            for (JsonObject m : mine(s, call.uid, call.str("uid"))) {
                if (unread(m, call.uid)) {
                    m.addProperty("unsealed", 1);
                }
            }
            return new JsonPrimitive("");
        });
        s.on("getNoticeList", call -> {
            call.me();
            JsonArray notices = new JsonArray();
            for (JsonObject n : notices(s, call.uid)) {
                notices.add(n.deepCopy());
            }
            return StubServer.page(notices, call.page(), "notice", "hasnext");
        });
        s.on("setNoticeSealed", call -> {
            call.me();
            for (JsonObject n : notices(s, call.uid)) {
                n.addProperty("unsealed", 1);
            }
            return new JsonPrimitive("");
        });
        s.on("getMessageNum", call -> {
            call.me();
            int messages = 0;
            for (JsonObject m : mine(s, call.uid, null)) {
                messages += unread(m, call.uid) ? 1 : 0;
            }
            int notices = 0;
            for (JsonObject n : notices(s, call.uid)) {
                notices += n.get("unsealed").getAsInt() == 0 ? 1 : 0;
            }
            JsonObject num = new JsonObject();
            num.addProperty("messagecnt", messages);
            num.addProperty("noticecnt", notices);
            return num;
        });
    }

    /** The messages between uid and other (any partner when other is null), in the order sent. */
    private static List<JsonObject> mine(StubServer s, String uid, String other) {
        List<JsonObject> mine = new ArrayList<JsonObject>();
        for (JsonElement e : s.list("messages")) {
            JsonObject m = e.getAsJsonObject();
            String from = AccountApi.text(m, "from");
            String to = AccountApi.text(m, "to");
            if ((from.equals(uid) || to.equals(uid)) && (other == null || partner(m, uid).equals(other))) {
                mine.add(m);
            }
        }
        return mine;
    }

    /** Messages sort by imid, which grows as they are sent. */
    private static List<JsonObject> newestFirst(List<JsonObject> messages) {
        messages.sort((a, b) -> b.get("imid").getAsInt() - a.get("imid").getAsInt());
        return messages;
    }

    private static String partner(JsonObject m, String uid) {
        String from = AccountApi.text(m, "from");
        return from.equals(uid) ? AccountApi.text(m, "to") : from;
    }

    /** A message to uid that uid has not read yet. */
    private static boolean unread(JsonObject m, String uid) {
        return AccountApi.text(m, "to").equals(uid) && m.get("unsealed").getAsInt() == 0;
    }

    /** The user's notices, newest first. */
    private static List<JsonObject> notices(StubServer s, String uid) {
        List<JsonObject> notices = new ArrayList<JsonObject>();
        for (JsonElement e : s.list("notices")) {
            if (AccountApi.text(e.getAsJsonObject(), "uid").equals(uid)) {
                notices.add(e.getAsJsonObject());
            }
        }
        notices.sort((a, b) -> AccountApi.text(b, "createtime").compareTo(AccountApi.text(a, "createtime")));
        return notices;
    }
}
