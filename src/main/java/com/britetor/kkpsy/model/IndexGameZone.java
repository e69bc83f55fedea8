/*
 * Holds the game-zone payload: one Game with its forums, articles, topics, pictures, other players
 * and red-envelope share URLs, plus per-user flags such as follow and join state, a status and a
 * message. Each getter returns its stored field unchanged and each setter overwrites it, so
 * nothing ties a list to a matching count. Counts such as strategycnt, forumcnt and otherplayercnt
 * are separate numbers and need not equal the size of the list beside them.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class IndexGameZone extends BaseModel {
    private List<Forum> forums;
    /**
     * canjointuhao, istuhao, isfollow and isjoin are ints, not booleans, so an absent key leaves 0
     * and callers compare them numerically.
     */
    private int canjointuhao;
    private int istuhao;
    private int isfollow; // 是否关注
    private int isjoin;//是否已报名
    /**
     * statdates is kept as a raw String; nothing here parses it into a date, so formatting and
     * comparison fall to the caller.
     */
    private String statdates;//合买活动日期
    private int status;
    private String msg;
    /**
     * officialfid is a String id, unlike the int fields around it, so compare it with equals
     * rather than ==.
     */
    private String officialfid;
    private Game game;//游戏
    /**
     * hottopic and hotposttopic are two separate Topic lists filled from different keys; neither
     * is derived from the other.
     */
    private List<Topic> hottopic;//热门话题
    private List<Topic> hotposttopic;//热文话题
    private List<Article> review;//评测
    /**
     * newscnt has no matching news list in this class, so it is the only source of that number
     * here.
     */
    private int newscnt;
    private List<Article> strategy;//攻略
    private int strategycnt;//攻略数
    private List<Article> activity;
    private int civiliannum;//平民
    private List<Pic> picsrc;//图片
    private int forumcnt;
    /**
     * These three red-envelope URLs mirror the fields of the same names in LordShareModel. Each is
     * a separate String that can be null when its key is absent.
     */
    private String redenvelopewxurl;
    private String redenvelopewburl;
    private String redenvelopeqqurl;
    private List<GameUser> otherplayer;//其他同好
    private int otherplayercnt;//其他同好数

    public int getStatus() {
        return this.status;
    }

    public String getOfficialfid() {
        return officialfid;
    }

    public void setOfficialfid(String officialfid) {
        this.officialfid = officialfid;
    }

    public int getStrategycnt() {
        return strategycnt;
    }

    public void setStrategycnt(int strategycnt) {
        this.strategycnt = strategycnt;
    }

    public int getNewscnt() {
        return newscnt;
    }

    public void setNewscnt(int newscnt) {
        this.newscnt = newscnt;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return this.msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    public int getIsfollow() {
        return this.isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public List<Article> getReview() {
        return this.review;
    }

    public void setReview(List<Article> review) {
        this.review = review;
    }

    public List<Article> getStrategy() {
        return this.strategy;
    }

    public void setStrategy(List<Article> strategy) {
        this.strategy = strategy;
    }

    public List<Article> getActivity() {
        return this.activity;
    }

    public void setActivity(List<Article> activity) {
        this.activity = activity;
    }

    public List<Topic> getHottopic() {
        return this.hottopic;
    }

    public void setHottopic(List<Topic> hottopic) {
        this.hottopic = hottopic;
    }

    public List<Topic> getHotposttopic() {
        return this.hotposttopic;
    }

    public void setHotposttopic(List<Topic> hotposttopic) {
        this.hotposttopic = hotposttopic;
    }

    public int getCiviliannum() {
        return this.civiliannum;
    }

    public void setCiviliannum(int civiliannum) {
        this.civiliannum = civiliannum;
    }

    public int getIstuhao() {
        return this.istuhao;
    }

    public void setIstuhao(int istuhao) {
        this.istuhao = istuhao;
    }

    public int getIsjoin() {
        return isjoin;
    }

    public void setIsjoin(int isjoin) {
        this.isjoin = isjoin;
    }

    public List<Pic> getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(List<Pic> picsrc) {
        this.picsrc = picsrc;
    }

    public String getStatdates() {
        return statdates;
    }

    public void setStatdates(String statdates) {
        this.statdates = statdates;
    }

    public int getCanjointuhao() {
        return canjointuhao;
    }

    public void setCanjointuhao(int canjointuhao) {
        this.canjointuhao = canjointuhao;
    }

    /**
     * profit and regulation are declared after the earlier accessors but are ordinary fields like
     * the rest; their position has no effect on how they are read or written.
     */
    private int profit;//收益
    private List<Regulation> regulation;

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public List<Regulation> getRegulation() {
        return regulation;
    }

    public void setRegulation(List<Regulation> regulation) {
        this.regulation = regulation;
    }

    /**
     * Returns the stored forum count, not forums.size(); the two can differ because each is set on
     * its own.
     */
    public int getForumcnt() {

        return forumcnt;
    }

    public void setForumcnt(int forumcnt) {
        this.forumcnt = forumcnt;
    }

    public List<Forum> getForums() {
        return forums;
    }

    public void setForums(List<Forum> forums) {
        this.forums = forums;
    }

    public String getRedenvelopewxurl() {
        return redenvelopewxurl;
    }

    public void setRedenvelopewxurl(String redenvelopewxurl) {
        this.redenvelopewxurl = redenvelopewxurl;
    }

    public String getRedenvelopewburl() {
        return redenvelopewburl;
    }

    public void setRedenvelopewburl(String redenvelopewburl) {
        this.redenvelopewburl = redenvelopewburl;
    }

    public String getRedenvelopeqqurl() {
        return redenvelopeqqurl;
    }

    public void setRedenvelopeqqurl(String redenvelopeqqurl) {
        this.redenvelopeqqurl = redenvelopeqqurl;
    }

    public List<GameUser> getOtherplayer() {
        return otherplayer;
    }

    public void setOtherplayer(List<GameUser> otherplayer) {
        this.otherplayer = otherplayer;
    }

    public int getOtherplayercnt() {
        return otherplayercnt;
    }

    public void setOtherplayercnt(int otherplayercnt) {
        this.otherplayercnt = otherplayercnt;
    }
}
