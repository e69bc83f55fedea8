/*
 * Wraps each server endpoint used by the app as one method that turns its arguments into
 * name/value form fields and hands them, with a result parser, to the inherited post call. Most
 * methods use the typed request overload, which parses the reply's "data" with Gson into a model
 * class or a TypeToken type. Plain actions use the shared dataParser. A few build their own parser
 * to return an object the caller passed in, the whole reply text, or a fixed id. HOST is shared
 * static state read on every request, so changing it redirects later calls, and getIndexData also
 * writes its raw reply where parseIndexData can read it back.
 */
package com.britetor.kkpsy.provider;

import android.content.Context;

import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.model.Adv;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.ArticleCommentList;
import com.britetor.kkpsy.model.ArticleList;
import com.britetor.kkpsy.model.ArticleSearchList;
import com.britetor.kkpsy.model.AttentionArticle;
import com.britetor.kkpsy.model.AttionPostis;
import com.britetor.kkpsy.model.CanJoinTuhao;
import com.britetor.kkpsy.model.CashLog;
import com.britetor.kkpsy.model.Category;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.EssenceTopicList;
import com.britetor.kkpsy.model.FanUsers;
import com.britetor.kkpsy.model.FollowUsers;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.ForumChannel;
import com.britetor.kkpsy.model.ForumMemberList;
import com.britetor.kkpsy.model.GameList;
import com.britetor.kkpsy.model.GetCivilianList;
import com.britetor.kkpsy.model.GetCollection;
import com.britetor.kkpsy.model.GetCommentList;
import com.britetor.kkpsy.model.GetLog;
import com.britetor.kkpsy.model.GetLordRank;
import com.britetor.kkpsy.model.GetMessageInfoList;
import com.britetor.kkpsy.model.GetMessageList;
import com.britetor.kkpsy.model.GetNoticeList;
import com.britetor.kkpsy.model.GetProductList;
import com.britetor.kkpsy.model.GetUserTuhaoGames;
import com.britetor.kkpsy.model.HotTopicList;
import com.britetor.kkpsy.model.IndexData;
import com.britetor.kkpsy.model.IndexForum;
import com.britetor.kkpsy.model.IndexGameZone;
import com.britetor.kkpsy.model.LordShareModel;
import com.britetor.kkpsy.model.MessageNum;
import com.britetor.kkpsy.model.NearByUser;
import com.britetor.kkpsy.model.Praise;
import com.britetor.kkpsy.model.Product;
import com.britetor.kkpsy.model.SearchForumMember;
import com.britetor.kkpsy.model.SearchHI;
import com.britetor.kkpsy.model.SendMessage;
import com.britetor.kkpsy.model.SignInInfo;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.TopicList;
import com.britetor.kkpsy.model.TopicPost;
import com.britetor.kkpsy.model.TopicReplyList;
import com.britetor.kkpsy.model.TopticCategory;
import com.britetor.kkpsy.model.UpdateMode;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.model.GetUserGame;
import com.britetor.kkpsy.model.UserHome;
import com.britetor.kkpsy.model.UserInfo;
import com.britetor.kkpsy.model.Userfeeds;
import com.britetor.kkpsy.model.WikiDetail;
import com.google.gson.reflect.TypeToken;
import com.liu.mframe.Constants;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.net.ProviderClient;

import java.lang.reflect.Type;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 服务器接口
 * Each call posts its arguments as form fields to HOST + the method's name and reports under the
 * action name its callers compare. The success object is the reply's "data" parsed into the type
 * the callers cast to.
 */
public class ApiProvider extends ProviderClient {

    /**
     * Read once from the api.host system property when the class loads. request appends the path
     * directly, so the value must end with a slash: a base ending in "/" plus "login" gives
     * ".../login". The field is not final, so assigning it changes the target of every later
     * request.
     */
    public static String HOST = System.getProperty("api.host", "http://127.0.0.1:8360/");

    public ApiProvider(Context context, ViewActionHandle handle) {
        super(context, handle, "");
    }

    /**
     * Hands over the reply's "data" as it is: the text of a value, or the JSON of an object.
     */
    private final ResultParser dataParser = new ResultParser() {
        @Override
        public Object parse(String result) {
            return JsonResultHelper.getSuccessData(result, "data");
        }
    };

    private <T> T parseData(String result, Type type) {
        // A fresh Gson is built on each parse. type may be a Class such as User.class or a
        // TypeToken type such as List<Category>. The result is cast to whatever T the call site
        // assigns it to, so a mismatch appears as a ClassCastException there.
        return new MyGsonBuilder().createGson().fromJson(JsonResultHelper.getSuccessData(result, "data"), type);
    }

    /**
     * Posts the name/value pairs to HOST + path; the success object is "data" parsed into type.
     */
    private void request(String actionName, String path, final Type type, String... fields) {
        // The type is captured by the anonymous parser and is only used when post invokes that
        // parser, not during this call.
        request(actionName, path, new ResultParser() {
            @Override
            public Object parse(String result) {
                return parseData(result, type);
            }
        }, fields);
    }

    private void request(String actionName, String path, ResultParser parser, String... fields) {
        // LinkedHashMap iterates in the order the caller lists the fields.
        Map<String, String> params = new LinkedHashMap<String, String>();
        // fields alternates name, value, so ("aid", "7", "op", "1") becomes {aid=7, op=1}. An odd
        // count throws ArrayIndexOutOfBoundsException at the last name. A repeated name keeps its
        // first position but takes the later value. No fields gives an empty map. Null values, as
        // getUserInfo() passes, are stored as null.
        for (int i = 0; i < fields.length; i += 2) {
            params.put(fields[i], fields[i + 1]);
        }
        // HOST is read here at call time, not stored per instance.
        post(actionName, HOST + path, params, parser);
    }

    /**
     * Parses a whole getIndexData reply, such as the cached one, without any callback.
     */
    public IndexData parseIndexData(String json) {
        // The getIndexData parser calls this too, so a live reply and a cached copy go through the
        // same parse into IndexData.
        return parseData(json, IndexData.class);
    }

    public void addUsefulcnt(String aid) {
        request("addUsefulcnt", "addUsefulcnt", dataParser, "aid", aid);
    }

    public void authLogin(String openid, String olsid) {
        // Reports under "login" and parses into User, exactly like login, so one handler covers
        // both calls.
        request("login", "authLogin", User.class, "openid", openid, "olsid", olsid);
    }

    public void canJoinTuhao() {
        // No fields are given, so the posted map is empty.
        request("canJoinTuhao", "canJoinTuhao", CanJoinTuhao.class);
    }

    public void checkUpdate() {
        request("checkUpdate", "checkUpdate", UpdateMode.class);
    }

    public void collectArticle(String aid, String op) {
        request("collectArticle", "collectArticle", dataParser, "aid", aid, "op", op);
    }

    public void deleteArticleComment(String acid) {
        request("deleteArticleComment", "deleteArticleComment", dataParser, "acid", acid);
    }

    /**
     * 删除帖子，成功时返回传入的topic
     */
    public void deleteTopic(String ftid, final Topic topic) {
        // The reply body is never read, so nothing the server sends can change the topic handed
        // back.
        request("deleteTopic", "deleteTopic", new ResultParser() {
            @Override
            public Object parse(String result) {
                return topic;
            }
        }, "ftid", ftid);
    }

    public void deleteTopicPost(String fpid) {
        request("deleteTopicPost", "deleteTopicPost", dataParser, "fpid", fpid);
    }

    /**
     * 兑换商品，成功时返回新的金豆数
     */
    public void exchangeProduct(String pid, String num, String type, String name, String address, String phone) {
        request("exchangeProduct", "exchangeProduct", dataParser, "pid", pid, "num", num, "type", type,
                "name", name, "address", address, "phone", phone);
    }

    public void exitForum(int fid) {
        // "" + fid gives the int's decimal text, e.g. 12 becomes "12". The action name is all
        // lowercase, unlike the path.
        request("exitforum", "exitForum", dataParser, "fid", "" + fid);
    }

    public void followTopic(String op, String topicid) {
        request("followTopic", "followTopic", dataParser, "op", op, "topicid", topicid);
    }

    /**
     * 关注/取消关注用户，返回的关注状态写回传入的target（不为空时）
     */
    public void followuser(int op, String uid, final FollowUsers.FollowUser target) {
        request("followuser", "followuser", new ResultParser() {
            @Override
            public Object parse(String result) {
                // The reply is parsed whether or not target is given. When target is given, only
                // its reverse value is overwritten; its other fields keep the caller's values.
                FollowUsers.FollowUser followUser = parseData(result, FollowUsers.FollowUser.class);
                if (target == null) {
                    return followUser;
                }
                target.setReverse(followUser.getReverse());
                return target;
            }
        }, "op", "" + op, "uid", uid);
    }

    public void getArtiCategory(String gid) {
        // An anonymous TypeToken subclass keeps the generic argument, so Gson can build a
        // List<Category>, which a plain Class could not describe.
        request("getArtiCategory", "getArtiCategory", new TypeToken<List<Category>>() {
        }.getType(), "gid", gid);
    }

    public void getArticleComments(String aid, String page) {
        request("getArticleComments", "getArticleComments", ArticleCommentList.class, "aid", aid, "page", page);
    }

    public void getArticleInfo(String aid) {
        request("getArticleInfo", "getArticleInfo", Article.class, "aid", aid);
    }

    public void getArticleList(String gid, String acid, String type, String page) {
        request("getArticleList", "getArticleList", ArticleList.class, "gid", gid, "acid", acid, "type", type, "page", page);
    }

    public void getAttentionArticle(int type, int page) {
        request("getAttentionArticle", "getAttentionArticle", AttentionArticle.class, "type", "" + type, "page", "" + page);
    }

    public void getCashLog(String page, String type) {
        // getCashLog, getGoldenbeanLog and getGradeLog all parse into GetLog; only the path and
        // fields differ.
        request("getCashLog", "getCashLog", GetLog.class, "page", page, "type", type);
    }

    public void getCionBiLog(String uid, int page, int type) {
        // getCionBiLog and getCionLog post the same fields and parse into CashLog; only the path
        // and action name differ.
        request("getCionBiLog", "getCionBiLog", CashLog.class, "uid", uid, "page", "" + page, "type", "" + type);
    }

    public void getCionLog(String uid, int page, int type) {
        request("getCionLog", "getCionLog", CashLog.class, "uid", uid, "page", "" + page, "type", "" + type);
    }

    public void getCivilianInfo(String uid, String page) {
        request("getCivilianInfo", "getCivilianInfo", GetCivilianList.class, "uid", uid, "page", page);
    }

    public void getCivilianList(String page, String date, String gid) {
        request("getCivilianList", "getCivilianList", GetLordRank.class, "page", page, "date", date, "gid", gid);
    }

    public void getEssenceTopic(String fid, int page) {
        request("getEssenceTopic", "getEssenceTopic", EssenceTopicList.class, "fid", fid, "page", "" + page);
    }

    /**
     * 我的粉丝
     */
    public void getFanusers(int page) {
        // Passes a null uid, which request stores as a null value under "uid".
        getFanusers(null, page);
    }

    public void getFanusers(String uid, int page) {
        request("fanusers", "getFanusers", FanUsers.class, "uid", uid, "page", "" + page);
    }

    public void getFollowTopics(int page) {
        request("followtopiclist", "getFollowTopics", AttionPostis.class, "page", "" + page);
    }

    /**
     * 我的关注
     */
    public void getFollowusers(int page) {
        // Same null-uid delegation as getFanusers(int).
        getFollowusers(null, page);
    }

    public void getFollowusers(String uid, int page) {
        request("followusers", "getFollowusers", FollowUsers.class, "uid", uid, "page", "" + page);
    }

    public void getForumIndexData(int fid) {
        request("getForumIndexData", "getForumIndexData", IndexForum.class, "fid", "" + fid);
    }

    public void getForumInfo(int fid) {
        request("foruminfo", "getForumInfo", Forum.class, "fid", "" + fid);
    }

    public void getForumMembers(String fid) {
        request("getForumMembers", "getForumMembers", ForumMemberList.class, "fid", fid);
    }

    public void getForumRecommend() {
        request("getForumRecommend", "getForumRecommend", ForumChannel.class);
    }

    public void getForumTopics(int fid, int page) {
        request("forumtopiclist", "getForumTopics", TopicList.class, "fid", "" + fid, "page", "" + page);
    }

    /**
     * 游戏榜单，type 4（土豪）报告为"getTuhaoGames"，其余为"getRecommendGames"
     */
    public void getGames(int type, int page) {
        // Both lists post to the same getGames path with the same fields. Only the reported action
        // name differs, so listeners can tell the two results apart.
        request(type == Global.TYPE_TUHAO_GAME ? "getTuhaoGames" : "getRecommendGames", "getGames", GameList.class,
                "type", "" + type, "page", "" + page);
    }

    public void getGameUser(String gid, int page, double lat, double lon) {
        // Coordinates are sent as Double.toString text. 31.25 becomes "31.25", but a value below
        // 0.001, such as 0.0001, becomes "1.0E-4".
        request("getGameUser", "getGameUser", NearByUser.class, "gid", gid, "page", "" + page, "lat", "" + lat, "lon", "" + lon);
    }

    public void getGameZone(String gid) {
        // Reports "getGameInfo" even though the path is getGameZone.
        request("getGameInfo", "getGameZone", IndexGameZone.class, "gid", gid);
    }

    public void getGoldenbeanLog(String page, String type) {
        request("getGoldenbeanLog", "getGoldenbeanLog", GetLog.class, "page", page, "type", type);
    }

    public void getGradeLog(String page) {
        request("getGradeLog", "getGradeLog", GetLog.class, "page", page);
    }

    public void getHotTopic(String fid, int page) {
        request("getHotTopic", "getHotTopic", HotTopicList.class, "fid", fid, "page", "" + page);
    }

    /**
     * 首页数据，成功时把原始返回存为首页缓存
     */
    public void getIndexData() {
        request("getIndexData", "getIndexData", new ResultParser() {
            @Override
            public Object parse(String result) {
                // Parsing comes before saving, so if parsing throws, the cache file keeps its old
                // content. The raw reply text, not a re-serialized object, is stored, so
                // parseIndexData can read it back unchanged.
                IndexData indexData = parseIndexData(result);
                FileHelper.saveStringToFile(Constants.ViewDataCachePath, Global.HomeCache, result);
                return indexData;
            }
        });
    }

    public void getMessageInfo(String uid, int page) {
        request("getMessageInfo", "getMessageInfo", GetMessageInfoList.class, "uid", uid, "page", "" + page);
    }

    public void getMessageList(int page) {
        request("getMessageList", "getMessageList", GetMessageList.class, "page", "" + page);
    }

    public void getMessageNum() {
        // Reports "getnum", not the path name.
        request("getnum", "getMessageNum", MessageNum.class);
    }

    public void getNearByUser(int sex, int playmate, double lat, double lon, int page) {
        request("nearbyuser", "getNearByUser", NearByUser.class, "sex", "" + sex, "playmate", "" + playmate,
                "lat", "" + lat, "lon", "" + lon, "page", "" + page);
    }

    public void getNoticeList(int page) {
        request("getNoticeList", "getNoticeList", GetNoticeList.class, "page", "" + page);
    }

    public void getPhonecode(String phone, String imei, String type) {
        request("getPhonecode", "getPhonecode", dataParser, "phone", phone, "imei", imei, "type", type);
    }

    public void getProductInfo(String pid) {
        request("getProductInfo", "getProductInfo", Product.class, "pid", pid);
    }

    public void getProductlist(String page) {
        request("getProductlist", "getProductlist", GetProductList.class, "page", page);
    }

    public void getPublishTopics(String uid, int page) {
        request("publishtopiclist", "getPublishTopics", TopicList.class, "uid", uid, "page", "" + page);
    }

    public void getRedenvelopeUrl() {
        request("getRedenvelopeUrl", "getRedenvelopeUrl", LordShareModel.class);
    }

    public void getSignInInfo() {
        request("getSignInInfo", "getSignInInfo", SignInInfo.class);
    }

    public void getSplashAd() {
        request("getSplashAd", "getSplashAd", Adv.class);
    }

    public void getTopicInfo(String topicid) {
        request("getTopicInfo", "getTopicInfo", Topic.class, "topicid", topicid);
    }

    public void getTopicReply(String topicid, int page) {
        request("getTopicReply", "getTopicReply", TopicReplyList.class, "topicid", topicid, "page", "" + page);
    }

    public void getTopticCategory(int fid) {
        request("getTopticCategory", "getTopticCategory", TopticCategory.class, "fid", "" + fid);
    }

    public void getUsercollection(String page, String type) {
        request("getUsercollection", "getUsercollection", GetCollection.class, "page", page, "type", type);
    }

    public void getUserFeed(String uid, int page) {
        request("getUserFeed", "getUserFeed", Userfeeds.class, "uid", uid, "page", "" + page);
    }

    public void getUserGames() {
        request("getUserGames", "getUserGames", GetUserGame.class);
    }

    public void getUserHome(String uid) {
        request("getUserHome", "getUserHome", UserHome.class, "uid", uid);
    }

    /**
     * 当前登录用户的信息
     */
    public void getUserInfo() {
        getUserInfo(null);
    }

    public void getUserInfo(String uid) {
        request("getUserInfo", "getUserInfo", UserInfo.class, "uid", uid);
    }

    public void getUsersfeed(int page) {
        request("userFeeds", "getUsersfeed", Userfeeds.class, "page", "" + page);
    }

    public void getUserTuhaoGames() {
        request("getUserTuhaoGames", "getUserTuhaoGames", GetUserTuhaoGames.class);
    }

    public void getWikiComment(String wid, int page) {
        request("getWikiComment", "getWikiComment", GetCommentList.class, "wid", wid, "page", "" + page);
    }

    public void getWikInfo(String wid) {
        request("getWikInfo", "getWikInfo", WikiDetail.class, "wid", wid);
    }

    /**
     * 加入圈子，成功时返回圈子id
     */
    public void joinForum(int fid) {
        // Built once, so the same text is both posted as fid and returned. The parser ignores the
        // reply, so a success yields this string; for example, 35 gives "35".
        final String forumId = "" + fid;
        request("joinforum", "joinForum", new ResultParser() {
            @Override
            public Object parse(String result) {
                return forumId;
            }
        }, "fid", forumId);
    }

    public void joinTopic(String ftid) {
        request("joinTopic", "joinTopic", dataParser, "ftid", ftid);
    }

    public void joinTuhao(String gid, String picsrc) {
        request("joinTuhao", "joinTuhao", dataParser, "gid", gid, "picsrc", picsrc);
    }

    public void login(String account, String pwd, String type) {
        // Shares the "login" action and the User result with authLogin.
        request("login", "login", User.class, "account", account, "pwd", pwd, "type", type);
    }

    public void modifyEmail(String email) {
        request("modifyEmail", "modifyEmail", dataParser, "email", email);
    }

    public void modifyNick(String nick) {
        request("modifyNick", "modifyNick", dataParser, "nick", nick);
    }

    public void modifyPhone(String phone, String verifycode) {
        request("modifyPhone", "modifyPhone", dataParser, "phone", phone, "verifycode", verifycode);
    }

    public void modifyPwd(String oldpwd, String newpwd) {
        request("modifyPwd", "modifyPwd", dataParser, "oldpwd", oldpwd, "newpwd", newpwd);
    }

    public void modifyPwdByPhone(String phone, String verifycode, String pwd) {
        request("modifyPwdByPhone", "modifyPwdByPhone", dataParser, "phone", phone, "verifycode", verifycode, "pwd", pwd);
    }

    public void modifyUesrLogo(String picsrc) {
        request("modifyUesrLogo", "modifyUesrLogo", dataParser, "picsrc", picsrc);
    }

    public void praiseArticleComment(String aid, String acid) {
        request("praiseArticleComment", "praiseArticleComment", dataParser, "aid", aid, "acid", acid);
    }

    public void praiseFeed(String uid, String ufid) {
        request("praiseFeed", "praiseFeed", Praise.class, "uid", uid, "ufid", ufid);
    }

    public void praiseTopic(String topicid) {
        request("praiseTopic", "praiseTopic", dataParser, "topicid", topicid);
    }

    public void praiseTopicPost(String topicid, String fpid) {
        request("praiseTopicPost", "praiseTopicPost", dataParser, "topicid", topicid, "fpid", fpid);
    }

    public void quitTuhao(String gid) {
        request("quitTuhao", "quitTuhao", dataParser, "gid", gid);
    }

    public void recommend(String id, int type) {
        request("recommend", "recommend", dataParser, "id", id, "type", "" + type);
    }

    public void register(String phone, String pwd, String verifycode, String nick, String sex, String picsrc) {
        // Delegates with openid, olsid and token set to null. Those names still go into the map,
        // with null values.
        register(phone, pwd, verifycode, nick, sex, picsrc, null, null, null);
    }

    /**
     * 第三方授权后注册
     */
    public void register(String phone, String pwd, String verifycode, String nick, String sex, String picsrc,
                         String openid, String olsid, String token) {
        request("register", "register", dataParser, "phone", phone, "pwd", pwd, "verifycode", verifycode, "nick", nick,
                "sex", sex, "picsrc", picsrc, "openid", openid, "olsid", olsid, "token", token);
    }

    public void releaseDynamic(String content, String images, String sound, long duration) {
        // duration is a long and is sent as its decimal text.
        request("releaseDynamic", "releaseDynamic", dataParser, "content", content, "images", images, "sound", sound,
                "duration", "" + duration);
    }

    public void releaseToptic(int fid, int type, int category, String title, String content, String images) {
        request("releaseToptic", "releaseToptic", dataParser, "fid", "" + fid, "type", "" + type, "category", "" + category,
                "title", title, "content", content, "images", images);
    }

    public void reportArticleComment(String aid, String type, String reason) {
        request("reportArticleComment", "reportArticleComment", dataParser, "aid", aid, "type", type, "reason", reason);
    }

    public void repostFeed(String uid, String ufid) {
        request("repostFeed", "repostFeed", dataParser, "uid", uid, "ufid", ufid);
    }

    public void rewardarticle(String uid, int num, String aid) {
        request("rewardarticle", "rewardarticle", dataParser, "uid", uid, "num", "" + num, "aid", aid);
    }

    public void rewardFeed(String uid, String ufid, int num) {
        request("rewardFeed", "rewardFeed", dataParser, "uid", uid, "ufid", ufid, "num", "" + num);
    }

    public void rewardTopic(String topicid, String uid, int num) {
        request("rewardTopic", "rewardTopic", dataParser, "topicid", topicid, "uid", uid, "num", "" + num);
    }

    public void searchArticle(int page, String keyword, String gid, String type) {
        request("searchArticle", "searchArticle", ArticleSearchList.class, "page", "" + page, "keyword", keyword,
                "gid", gid, "type", type);
    }

    public void searchForumUser(CharSequence keyword, String fid) {
        // keyword must not be null, because toString() is called on it before the field list is
        // built.
        request("searchForumUser", "searchForumUser", SearchForumMember.class, "keyword", keyword.toString(), "fid", fid);
    }

    public void searchGame(int page, String keyword) {
        request("searchGame", "searchGame", GameList.class, "page", "" + page, "keyword", keyword);
    }

    public void searchHi(String keyword, int page) {
        request("searchHi", "searchHi", SearchHI.class, "keyword", keyword, "page", "" + page);
    }

    public void searchUser(int page, String keyword) {
        request("searchUser", "searchUser", NearByUser.class, "page", "" + page, "keyword", keyword);
    }

    public void searchWord(String keyword) {
        request("searchWord", "searchWord", GameList.class, "keyword", keyword);
    }

    public void sendMessage(String uid, String content) {
        request("sendMessage", "sendMessage", SendMessage.class, "uid", uid, "content", content);
    }

    public void sendModifyPasswdEmail(String email) {
        request("sendModifyPasswdEmail", "sendModifyPasswdEmail", dataParser, "email", email);
    }

    public void setForumMember(String fmid, int type) {
        // Reports "memberupdate"; setForumMemberDelete below reports "memberdelete".
        request("memberupdate", "setForumMember", dataParser, "fmid", fmid, "type", "" + type);
    }

    public void setForumMemberDelete(String fmid, int forever) {
        request("memberdelete", "setForumMemberDelete", dataParser, "fmid", fmid, "forever", "" + forever);
    }

    public void setNoticeSealed() {
        // No fields are given, so the posted map is empty.
        request("setNoticeSealed", "setNoticeSealed", dataParser);
    }

    public void setSealed(String uid) {
        request("setSealed", "setSealed", dataParser, "uid", uid);
    }

    /**
     * 圈子打卡，成功时返回含"signincnt"的Map
     */
    public void signinForum(int fid) {
        // The TypeToken gives Gson a Map<String, String> target, so each value in "data" is read
        // as a string, such as the "signincnt" count.
        request("signinforum", "signinForum", new TypeToken<Map<String, String>>() {
        }.getType(), "fid", "" + fid);
    }

    public void subArticleComment(String id, String pid, String content, String pics, String type) {
        request("subArticleComment", "subArticleComment", Comment.class, "id", id, "pid", pid, "content", content,
                "pics", pics, "type", type);
    }

    public void submitFeedComment(String uid, String ufid, String content) {
        request("submitFeedComment", "submitFeedComment", Comment.class, "uid", uid, "ufid", ufid, "content", content);
    }

    public void submitForum(String fid, String name, String logo, String banner, String description, String tag) {
        request("submitForum", "submitForum", dataParser, "fid", fid, "name", name, "logo", logo, "banner", banner,
                "description", description, "tag", tag);
    }

    public void submitReportTopic(String topicid, String type, String reason) {
        request("submitReportTopic", "submitReportTopic", dataParser, "topicid", topicid, "type", type, "reason", reason);
    }

    public void submitTopicPost(String topicid, String pid, String content, String pics) {
        request("submitTopicPost", "submitTopicPost", TopicPost.class, "topicid", topicid, "pid", pid, "content", content,
                "pics", pics);
    }

    public void submitUsergame(String gid, String op) {
        request("submitUsergame", "submitUsergame", dataParser, "gid", gid, "op", op);
    }

    public void subWikiComment(String wid, String content) {
        request("subWikiComment", "subWikiComment", dataParser, "wid", wid, "content", content);
    }

    public void tuHaoSignIn() {
        // Reports "signin" and parses into SignInInfo, the same type getSignInInfo returns.
        request("signin", "tuHaoSignIn", SignInInfo.class);
    }

    /**
     * 修改用户资料，成功时返回原始的返回JSON
     */
    public void updateUserInfo(String images, String sound, String province, String city, String birthday,
                               String satellite, String description, String tag) {
        request("updateUserInfo", "updateUserInfo", new ResultParser() {
            @Override
            public Object parse(String result) {
                // Returns the full reply text rather than its "data" part, so callers must extract
                // fields from it themselves.
                return result;
            }
        }, "images", images, "sound", sound, "province", province, "city", city, "birthday", birthday,
                "satellite", satellite, "description", description, "tag", tag);
    }

    public void verifyPhone(String phone, String verifycode) {
        request("verifyPhone", "verifyPhone", dataParser, "phone", phone, "verifycode", verifycode);
    }

    public void wikiSetUseful(String wid, String useful) {
        request("wikiSetUseful", "wikiSetUseful", dataParser, "wid", wid, "useful", useful);
    }
}
