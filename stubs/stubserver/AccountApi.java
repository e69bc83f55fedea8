package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.Period;
import java.time.format.DateTimeFormatter;
import java.util.Random;

/**
 * The account calls of the stand-in backend: login by password or by a bound third-party id, SMS
 * codes (logged where the user would read the SMS), registration, password, phone, email, nick and
 * avatar changes, the profile (getUserInfo, updateUserInfo), and the app's checkUpdate and
 * getSplashAd.
 */
class AccountApi {

    private static final Random RANDOM = new Random();
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** What an SMS code is for, by getPhonecode's type. */
    private static final String[] PURPOSES = {"", "注册", "找回密码", "更换手机号", "", "验证手机号"};
    /** The fields a new user starts with, as the seeded users have them. */
    private static final String NEW_USER = "{\"grade\":1,\"experience\":0,\"maxexperience\":100,\"tag\":\"\",\"email\":\"\","
            + "\"goldenbeannum\":0,\"cash\":0,\"province\":\"\",\"city\":\"\",\"birthday\":\"\",\"satellite\":\"\",\"description\":\"\","
            + "\"images\":[],\"sound\":{\"file\":\"\",\"prefix\":\"\"},\"medal\":[],\"forumrole\":0,\"lat\":0,\"lon\":0,\"openid\":{},"
            + "\"token\":\"\",\"follow\":[],\"games\":[],\"collect\":[],\"followtopic\":[],\"signcnt\":0,\"keepsigncnt\":0,\"lastsign\":\"\"}";

    static void register(StubServer s) {
        s.on("login", call -> {
            JsonObject user = account(s, call.str("account"));
            call.check(user != null && text(user, "pwd").equals(call.str("pwd")), "账号或密码错误");
            return session(s, user);
        });
        s.on("authLogin", call -> {
            JsonObject user = bound(s, call.str("olsid"), call.str("openid"));
            call.check(user != null, "该账号还未注册，请先注册");
            return session(s, user);
        });
        s.on("getPhonecode", call -> {
            String phone = call.str("phone");
            String type = call.str("type");
            JsonObject owner = s.find("users", "phone", phone);
            call.check(phone.matches("1\\d{10}"), "请输入正确的手机号");
            call.check(type.matches("[1235]"), "验证码类型错误");
            call.check(owner == null || type.equals("2") || type.equals("5") || type.equals("3") && text(owner, "uid").equals(call.uid), "该手机号已注册");
            call.check(owner != null || type.equals("1") || type.equals("3"), "该手机号未注册");
            JsonObject sms = code(s, phone, type);
            if (sms == null) {
                sms = new JsonObject();
                sms.addProperty("phone", phone);
                sms.addProperty("type", type);
                s.list("phonecodes").add(sms);
            }
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            s.log("短信 " + phone + "：您的" + PURPOSES[Integer.parseInt(type)] + "验证码是 " + text(sms, "code") + "。");
            return new JsonPrimitive("");
        });
        s.on("register", call -> {
            String phone = call.str("phone");
            call.check(phone.matches("1\\d{10}") && s.find("users", "phone", phone) == null, "该手机号已注册或格式不正确");
            call.check(!call.str("pwd").isEmpty() && !call.str("nick").isEmpty(), "密码和昵称不能为空");
            call.check(s.find("users", "nick", call.str("nick")) == null, "该昵称已被使用");
            call.check(call.str("openid").isEmpty() || bound(s, call.str("olsid"), call.str("openid")) == null, "该第三方账号已绑定其他账号");
            useCode(call, phone, "1");
            JsonObject user = JsonParser.parseString(NEW_USER).getAsJsonObject();
            user.addProperty("uid", "" + s.nextId("users", "uid"));
            user.addProperty("phone", phone);
            user.addProperty("pwd", call.str("pwd"));
            user.addProperty("verifyphone", 1);
            user.addProperty("nick", call.str("nick"));
            user.addProperty("sex", call.num("sex") == 1 ? 1 : 2);
            user.add("picsrc", s.pic(pictureName(call.str("picsrc"))));
            user.addProperty("updatetime", now());
            user.addProperty("createtime", now());
            if (!call.str("openid").isEmpty()) {
                user.getAsJsonObject("openid").addProperty(call.str("olsid"), call.str("openid"));
                user.addProperty("token", call.str("token"));
            }
            s.list("users").add(user);
            return s.user(text(user, "uid"));
        });
        s.on("verifyPhone", call -> {
            JsonObject me = call.me();
            call.check(call.str("phone").equals(text(me, "phone")), "请验证账号绑定的手机号");
            useCode(call, call.str("phone"), "5");
            me.addProperty("verifyphone", 1);
            return new JsonPrimitive("");
        });
        s.on("modifyPwdByPhone", call -> {
            JsonObject user = s.find("users", "phone", call.str("phone"));
            call.check(user != null, "该手机号未注册");
            call.check(!call.str("pwd").isEmpty(), "密码不能为空");
            useCode(call, call.str("phone"), "2");
            user.addProperty("pwd", call.str("pwd"));
            s.endSessions(text(user, "uid"));
            return new JsonPrimitive("");
        });
        s.on("sendModifyPasswdEmail", call -> {
            JsonObject user = call.str("email").isEmpty() ? null : s.find("users", "email", call.str("email"));
            call.check(user != null, "该邮箱没有绑定账号");
            s.log("邮件 " + call.str("email") + "：" + text(user, "nick") + "，您申请找回账号 " + text(user, "phone")
                    + " 的密码，请在登录页选择“手机找回”，用短信验证码设置新密码。");
            return new JsonPrimitive("");
        });
        s.on("modifyPwd", call -> {
            JsonObject me = call.me();
            call.check(text(me, "pwd").equals(call.str("oldpwd")), "原密码错误");
            call.check(!call.str("newpwd").isEmpty(), "新密码不能为空");
            me.addProperty("pwd", call.str("newpwd"));
            return new JsonPrimitive("");
        });
        s.on("modifyEmail", call -> {
            JsonObject me = call.me();
            call.check(call.str("email").matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"), "邮箱格式不正确");
            call.check(unused(s, me, "email", call.str("email")), "该邮箱已被其他账号使用");
            me.addProperty("email", call.str("email"));
            return new JsonPrimitive("");
        });
        s.on("modifyNick", call -> {
            JsonObject me = call.me();
            call.check(!call.str("nick").trim().isEmpty(), "昵称不能为空");
            call.check(unused(s, me, "nick", call.str("nick")), "该昵称已被使用");
            me.addProperty("nick", call.str("nick"));
            return new JsonPrimitive("");
        });
        s.on("modifyPhone", call -> {
            JsonObject me = call.me();
            call.check(unused(s, me, "phone", call.str("phone")), "该手机号已被其他账号使用");
            useCode(call, call.str("phone"), "3");
            me.addProperty("phone", call.str("phone"));
            me.addProperty("verifyphone", 1);
            return new JsonPrimitive("");
        });
        s.on("modifyUesrLogo", call -> {
            JsonObject me = call.me();
            call.check(!pictureName(call.str("picsrc")).isEmpty(), "请先上传头像");
            me.add("picsrc", s.pic(pictureName(call.str("picsrc"))));
            return me.get("picsrc");
        });
        s.on("getUserInfo", call -> {
            JsonObject user = call.str("uid").isEmpty() ? call.me() : s.find("users", "uid", call.str("uid"));
            call.check(user != null, "用户不存在");
            return userInfo(s, user, call.uid);
        });
        s.on("updateUserInfo", call -> {
            JsonObject me = call.me();
            if (call.form.containsKey("images")) {
                // ModifyUserInfoActivity sends its whole photo grid, whose head is the avatar.
                JsonArray images = Views.pictures(s, call.str("images"));
                if (images.size() > 0) {
                    me.add("picsrc", images.remove(0));
                }
                me.add("images", images);
            }
            if (call.form.containsKey("sound")) {
                JsonObject sound = new JsonObject();
                sound.addProperty("file", call.str("sound"));
                sound.addProperty("prefix", call.str("sound").isEmpty() ? "" : s.url + "files");
                me.add("sound", sound);
            }
            for (String field : new String[]{"province", "city", "birthday", "satellite", "description", "tag"}) {
                if (call.form.containsKey(field)) {
                    me.addProperty(field, call.str(field));
                }
            }
            return new JsonPrimitive("");
        });
        s.on("checkUpdate", call -> s.db.get("update"));
        s.on("getSplashAd", call -> s.db.has("splashad") ? s.db.get("splashad") : JsonParser.parseString("{\"type\":0}"));
    }

    /** The UserInfo model's view of a user, its follow state and distance relative to the viewer (a uid or null). */
    static JsonObject userInfo(StubServer s, JsonObject user, String viewer) {
        String uid = text(user, "uid");
        JsonObject info = s.user(uid);
        for (String field : new String[]{"images", "sound", "province", "city", "birthday", "satellite", "description", "cash", "medal"}) {
            info.add(field, user.get(field));
        }
        info.addProperty("age", age(text(user, "birthday")));
        info.addProperty("neartime", text(user, "updatetime"));
        JsonObject from = viewer == null ? null : s.find("users", "uid", viewer);
        info.addProperty("distince", from == null ? 0 : distance(from, user));
        int fans = 0;
        for (JsonElement e : s.list("users")) {
            fans += follows(e.getAsJsonObject(), uid) ? 1 : 0;
        }
        info.addProperty("fancnt", fans);
        info.addProperty("followcnt", user.getAsJsonArray("follow").size());
        int topics = 0;
        for (JsonElement e : s.list("topics")) {
            topics += text(e.getAsJsonObject(), "uid").equals(uid) ? 1 : 0;
        }
        info.addProperty("topiccnt", topics);
        JsonArray games = new JsonArray();
        for (JsonElement gid : user.getAsJsonArray("games")) {
            JsonObject game = new JsonObject();
            game.add("game", s.find("games", "gid", gid.getAsString()));
            games.add(game);
        }
        info.add("usergame", games);
        JsonArray forums = new JsonArray();
        for (JsonElement e : s.list("forums")) {
            JsonObject forum = e.getAsJsonObject();
            for (JsonElement member : forum.getAsJsonArray("members")) {
                if (text(member.getAsJsonObject(), "uid").equals(uid)) {
                    JsonObject view = new JsonObject();
                    for (String field : new String[]{"fid", "name", "logopicsrc", "bannerpicsrc", "description", "tag"}) {
                        view.add(field, forum.get(field));
                    }
                    view.addProperty("membercnt", forum.getAsJsonArray("members").size());
                    forums.add(view);
                }
            }
        }
        info.add("forum", forums);
        info.addProperty("forumcnt", forums.size());
        JsonObject latest = null;
        for (JsonElement e : s.list("feeds")) {
            JsonObject feed = e.getAsJsonObject();
            if (text(feed, "uid").equals(uid) && (latest == null || text(feed, "createtime").compareTo(text(latest, "createtime")) > 0)) {
                latest = feed;
            }
        }
        info.addProperty("feedtext", latest == null ? "" : text(latest, "content").isEmpty() ? text(latest, "desc") : text(latest, "content"));
        info.addProperty("isfollow", reverse(s, viewer, uid));
        return info;
    }

    /** The follow state from one user to another: 0 none, 1 from follows to, 2 both follow each other. */
    static int reverse(StubServer s, String from, String to) {
        JsonObject a = from == null ? null : s.find("users", "uid", from);
        JsonObject b = s.find("users", "uid", to);
        if (a == null || b == null || !follows(a, to)) {
            return 0;
        }
        return follows(b, from) ? 2 : 1;
    }

    private static boolean follows(JsonObject user, String uid) {
        return user.getAsJsonArray("follow").contains(new JsonPrimitive(uid));
    }

    /** A field's text, or "" when it is missing or null. */
    static String text(JsonObject o, String field) {
        JsonElement e = o.get(field);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** A picture's name from what the app sends: the name itself, a Pic's JSON or a picture URL. */
    static String pictureName(String value) {
        if (value.startsWith("{")) {
            value = text(JsonParser.parseString(value).getAsJsonObject(), "picsrc");
        }
        return value.substring(value.lastIndexOf('/') + 1);
    }

    private static JsonObject account(StubServer s, String account) {
        JsonObject user = s.find("users", "phone", account);
        return user != null || account.isEmpty() ? user : s.find("users", "email", account);
    }

    private static JsonObject bound(StubServer s, String olsid, String openid) {
        for (JsonElement e : s.list("users")) {
            JsonObject ids = e.getAsJsonObject().getAsJsonObject("openid");
            if (!openid.isEmpty() && ids != null && openid.equals(text(ids, olsid))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The logged-in User with its new session, as login answers. */
    private static JsonObject session(StubServer s, JsonObject user) {
        user.addProperty("updatetime", now());
        JsonObject view = s.user(text(user, "uid"));
        view.addProperty("sessionid", s.newSession(text(user, "uid")));
        return view;
    }

    private static boolean unused(StubServer s, JsonObject me, String field, String value) {
        JsonObject other = s.find("users", field, value);
        return other == null || other == me;
    }

    private static JsonObject code(StubServer s, String phone, String type) {
        for (JsonElement e : s.list("phonecodes")) {
            JsonObject sms = e.getAsJsonObject();
            if (text(sms, "phone").equals(phone) && text(sms, "type").equals(type)) {
                return sms;
            }
        }
        return null;
    }

    /** Fails unless verifycode is the code last sent to the phone for this type; a code serves once. */
    private static void useCode(Call call, String phone, String type) throws StubServer.ApiError {
        JsonObject sms = code(call.server, phone, type);
        call.check(sms != null && text(sms, "code").equals(call.str("verifycode")), "验证码错误");
        call.server.list("phonecodes").remove(sms);
    }

    private static int age(String birthday) {
        try {
            return Period.between(LocalDate.parse(birthday), LocalDate.now()).getYears();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /** Kilometres between two users' positions, to a tenth. */
    private static double distance(JsonObject a, JsonObject b) {
        return Math.round(Views.distance(a.get("lat").getAsDouble(), a.get("lon").getAsDouble(), b) * 10) / 10.0;
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    static String today() {
        return LocalDate.now().toString();
    }
}
