/*
 * Holds the index payload as plain fields with getters and setters. It carries a status and
 * message, the current user's id, nick, picture and bean count, and content sections such as
 * adverts, a focus game, articles, several game lists and topics. No getter derives anything, so a
 * missing section reads as null and a missing number as 0. HotTopicList and MessageItem map names
 * with SerializedName, but no field here does. Under Gson, renaming a field here would therefore
 * change which JSON key fills it.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class IndexData extends BaseModel {

    private List<Game> tuhaogame;
    /**
     * status and msg travel in the same object as the content fields, so one parse yields both the
     * outcome and the data.
     */
    private int status;
    private String msg;
    /**
     * uid is an int here, while officialfid in IndexGameZone is a String.
     */
    private int uid;
    private String nick;
    private Pic picsrc;
    private int goldenbeannum;//金豆数
    private List<Adv> adv;//广告
    private Game focusgame;//焦点游戏
    private Article strategy;//攻略收集
    private Article news;//游侠快报；工作人员发布，类型为：游侠资讯
    private Article activity;//活动资讯
    private List<Game> recommendgame;//推荐新游列表
    private List<Game> hotgame;//热门游戏列表
    private List<Game> newgame;//每日新游列表
    //当日是否签到
    private int hassignin;
    /**
     * todaytopic is a single Topic while hottopic is a list. hasnext is an int flag beside them,
     * and HotTopicList stores the same key under the name hasNext.
     */
    private Topic todaytopic;
    private List<Topic> hottopic;
    private int hasnext;

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public List<Game> getTuhaogame() {
        return tuhaogame;
    }

    public void setTuhaogame(List<Game> tuhaogame) {
        this.tuhaogame = tuhaogame;
    }

    public Topic getTodaytopic() {
        return todaytopic;
    }

    public void setTodaytopic(Topic todaytopic) {
        this.todaytopic = todaytopic;
    }

    public List<Topic> getHottopic() {
        return hottopic;
    }

    public void setHottopic(List<Topic> hottopic) {
        this.hottopic = hottopic;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getUid() {
        return uid;
    }

    public void setUid(int uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(Pic picsrc) {
        this.picsrc = picsrc;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    public void setGoldenbeannum(int goldenbeannum) {
        this.goldenbeannum = goldenbeannum;
    }

    public List<Adv> getAdv() {
        return adv;
    }

    public void setAdv(List<Adv> adv) {
        this.adv = adv;
    }

    public Game getFocusgame() {
        return focusgame;
    }

    public void setFocusgame(Game focusgame) {
        this.focusgame = focusgame;
    }

    public Article getStrategy() {
        return strategy;
    }

    public void setStrategy(Article strategy) {
        this.strategy = strategy;
    }

    public Article getNews() {
        return news;
    }

    public void setNews(Article news) {
        this.news = news;
    }

    public Article getActivity() {
        return activity;
    }

    public void setActivity(Article activity) {
        this.activity = activity;
    }

    public List<Game> getRecommendgame() {
        return recommendgame;
    }

    public void setRecommendgame(List<Game> recommendgame) {
        this.recommendgame = recommendgame;
    }

    public List<Game> getHotgame() {
        return hotgame;
    }

    public void setHotgame(List<Game> hotgame) {
        this.hotgame = hotgame;
    }

    public List<Game> getNewgame() {
        return newgame;
    }

    public void setNewgame(List<Game> newgame) {
        this.newgame = newgame;
    }

    public int getHassignin() {
        return hassignin;
    }

    public void setHassignin(int hassignin) {
        this.hassignin = hassignin;
    }

}
