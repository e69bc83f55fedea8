package stubserver;

import com.google.gson.JsonObject;

import java.util.Map;

/**
 * One request to the stub server: its form fields and the user its session belongs to.
 */
public class Call {
    public final StubServer server;
    public final Map<String, String> form;
    /** The logged-in user's uid, or null when the cookie holds no live session. */
    public final String uid;

    Call(StubServer server, Map<String, String> form, String uid) {
        this.server = server;
        this.form = form;
        this.uid = uid;
    }

    /** The field's text, or "" when it was not sent. */
    public String str(String name) {
        String value = form.get(name);
        return value == null ? "" : value;
    }

    /** The field as a number, or 0 when it is missing or not a number. */
    public int num(String name) {
        try {
            return Integer.parseInt(str(name).trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** The page asked for, at least 1. */
    public int page() {
        return Math.max(num("page"), 1);
    }

    /** The logged-in user's record; status 2 when nobody is logged in. */
    public JsonObject me() throws StubServer.ApiError {
        JsonObject user = uid == null ? null : server.find("users", "uid", uid);
        if (user == null) {
            throw new StubServer.ApiError(2, "请先登录");
        }
        return user;
    }

    /** Fails with status 1 and msg unless ok. */
    public void check(boolean ok, String msg) throws StubServer.ApiError {
        if (!ok) {
            throw new StubServer.ApiError(1, msg);
        }
    }

    /** Adds the caller's uid to the record's list; status 1 with msg when it is there already. */
    public void addOnce(JsonObject record, String list, String msg) throws StubServer.ApiError {
        check(!Views.has(record, list, uid), msg);
        record.getAsJsonArray(list).add(uid);
    }
}
