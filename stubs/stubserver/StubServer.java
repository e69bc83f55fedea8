package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the app's backend, which can't be had: a small HTTP server on the JDK's
 * com.sun.net.httpserver. It answers every path that ApiProvider posts to (HOST + method name,
 * form fields, reply {"status":0|1|2,"msg":..,"data":..}), the uploads "uploadpic" and
 * "uploadfile", and serves the files it stores under /pic/<variant>/<name> and /files/<name>.
 * State lives in memory, seeded at start from stubs/stubserver/seed.json, where "{host}" stands
 * for the server's own address.
 */
public class StubServer {

    /** One call: returns the reply's data, or throws ApiError for a status other than 0. */
    public interface Api {
        JsonElement call(Call call) throws ApiError;
    }

    public static class ApiError extends Exception {
        final int status;

        public ApiError(int status, String msg) {
            super(msg);
            this.status = status;
        }
    }

    public static final Gson GSON = new Gson();
    public static final int PAGE_SIZE = 10;

    private final HttpServer http;
    private final Map<String, Api> apis = new HashMap<String, Api>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, byte[]> files = new HashMap<String, byte[]>();
    /** Collections by name, each a JsonArray of objects, as read from the seed. */
    public final JsonObject db;
    public final String url;

    private StubServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        url = "http://127.0.0.1:" + http.getAddress().getPort() + "/";
        String seed = new String(Files.readAllBytes(Paths.get("stubs", "stubserver", "seed.json")), StandardCharsets.UTF_8);
        db = JsonParser.parseString(seed.replace("{host}", url)).getAsJsonObject();
        http.createContext("/", this::handle);
        AccountApi.register(this);
        HomeApi.register(this);
    }

    /** Starts a server on the port (0 picks a free one). */
    public static StubServer start(int port) throws IOException {
        StubServer server = new StubServer(port);
        server.http.start();
        return server;
    }

    public void stop() {
        http.stop(0);
    }

    public void on(String path, Api api) {
        apis.put(path, api);
    }

    public JsonArray list(String name) {
        if (!db.has(name)) {
            db.add(name, new JsonArray());
        }
        return db.getAsJsonArray(name);
    }

    /** The first object of the collection whose field equals value, or null. */
    public JsonObject find(String name, String field, String value) {
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field) && !o.get(field).isJsonNull() && o.get(field).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    /** One past the highest numeric value of field in the collection. */
    public int nextId(String name, String field) {
        int max = 0;
        for (JsonElement e : list(name)) {
            JsonObject o = e.getAsJsonObject();
            if (o.has(field)) {
                max = Math.max(max, o.get(field).getAsInt());
            }
        }
        return max + 1;
    }

    /** A page of items (1-based) under key, with the flag hasnextKey 1 when more follow. */
    public static JsonObject page(JsonArray items, int page, String key, String hasnextKey) {
        JsonArray slice = new JsonArray();
        int from = Math.max(page - 1, 0) * PAGE_SIZE;
        for (int i = from; i < items.size() && i < from + PAGE_SIZE; i++) {
            slice.add(items.get(i));
        }
        JsonObject o = new JsonObject();
        o.add(key, slice);
        o.addProperty(hasnextKey, from + PAGE_SIZE < items.size() ? 1 : 0);
        return o;
    }

    public String newSession(String uid) {
        String session = UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, uid);
        return session;
    }

    public void endSessions(String uid) {
        sessions.values().removeIf(uid::equals);
    }

    /** A Pic object for a stored file, as the app's Pic model reads it. */
    public JsonObject pic(String name) {
        JsonObject pic = new JsonObject();
        pic.addProperty("picsrc", name);
        pic.addProperty("prefix", url + "pic");
        pic.addProperty("w", 200);
        pic.addProperty("h", 200);
        pic.addProperty("scale", 1.0);
        return pic;
    }

    /** The User model's view of a user record (no password), or null for an unknown uid. */
    public JsonObject user(String uid) {
        JsonObject record = find("users", "uid", uid);
        if (record == null) {
            return null;
        }
        JsonObject user = new JsonObject();
        for (String field : new String[]{"uid", "nick", "picsrc", "grade", "sex", "tag", "email", "phone", "goldenbeannum", "forumrole"}) {
            user.add(field, record.get(field));
        }
        return user;
    }

    /** Logs what a user would read elsewhere, such as an SMS code. */
    public void log(String text) {
        System.out.println("[stub server] " + text);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            byte[] body = readAll(ex.getRequestBody());
            if (path.startsWith("pic/") || path.startsWith("files/")) {
                byte[] file = files.get(path.substring(path.lastIndexOf('/') + 1));
                if (file == null) {
                    file = Placeholder.png(path);
                }
                send(ex, 200, "application/octet-stream", file);
                return;
            }
            String contentType = ex.getRequestHeaders().getFirst("Content-Type");
            if (contentType != null && contentType.startsWith("multipart/form-data")) {
                upload(ex, path, Multipart.parse(contentType, body));
                return;
            }
            Api api = apis.get(path);
            if (api == null) {
                reply(ex, 1, "未知的请求: " + path, null);
                return;
            }
            Call call = new Call(this, parseForm(new String(body, StandardCharsets.UTF_8)), uidOf(ex.getRequestHeaders().getFirst("cookie")));
            try {
                reply(ex, 0, "", api.call(call));
            } catch (ApiError e) {
                reply(ex, e.status, e.getMessage(), null);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply(ex, 1, "服务器错误", null);
        }
    }

    private void upload(HttpExchange ex, String path, Map<String, Multipart.Part> parts) throws IOException {
        String field = "uploadpic".equals(path) ? "image" : "file";
        Multipart.Part part = parts.get(field);
        if (part == null || part.data.length == 0) {
            reply(ex, 1, "没有收到文件", null);
            return;
        }
        String name = UUID.randomUUID().toString().replace("-", "") + part.extension();
        files.put(name, part.data);
        JsonObject o = new JsonObject();
        o.addProperty("status", 0);
        o.addProperty("msg", "");
        if ("uploadpic".equals(path)) {
            o.add("picsrc", pic(name));
        } else {
            o.addProperty("filemd5", name);
        }
        send(ex, 200, "application/json; charset=utf-8", o.toString().getBytes(StandardCharsets.UTF_8));
    }

    /** The stored bytes of an uploaded file, or null. */
    public byte[] file(String name) {
        return files.get(name);
    }

    private String uidOf(String cookie) {
        if (cookie == null) {
            return null;
        }
        String uid = null;
        String session = null;
        for (String part : cookie.split(";")) {
            String[] kv = part.trim().split("=", 2);
            if (kv.length == 2 && kv[0].equals("UID")) {
                uid = kv[1];
            } else if (kv.length == 2 && kv[0].equals("SESSIONID")) {
                session = kv[1];
            }
        }
        return uid != null && uid.equals(sessions.get(session)) ? uid : null;
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            String[] kv = pair.split("=", 2);
            form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
        return form;
    }

    private static void reply(HttpExchange ex, int status, String msg, JsonElement data) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("status", status);
        o.addProperty("msg", msg);
        o.add("data", data);
        send(ex, 200, "application/json; charset=utf-8", GSON.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    /** Runs the server until the process ends: port from the first argument, else 8360. */
    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8360);
        System.out.println("stub server at " + server.url);
    }
}
