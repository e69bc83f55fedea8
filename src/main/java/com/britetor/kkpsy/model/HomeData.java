/*
 * Holds one home-screen payload as plain fields with matching getters and setters. Nothing is
 * computed or checked, so each getter returns exactly what was last set, including null for any
 * section that never arrived. The class is marked deprecated, and IndexData in this package
 * carries the same sections alongside user and topic data.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

@Deprecated
public class HomeData extends BaseModel {

    /**
     * activity, review and news each hold a single Article rather than a list, unlike the game
     * sections, which are lists.
     */
    private Article activity;//活动资讯
    private List<Adv> adv;//广告
    private Game focusgame;//焦点游戏
    //当日是否签到
    private int hassignin;
    //热门游戏列表
    private List<Game> hotgame;
    //每日新游列表
    private List<Game> newgame;
    //推荐新游列表
    private List<Game> recommendgame;
    //评测
    private Article review;
    //游侠快报；类型为：游侠资讯
    private Article news;

    public int getHassignin() {
        return hassignin;
    }

    public void setHassignin(int hassignin) {
        this.hassignin = hassignin;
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

    public List<Game> getRecommendgame() {
        return recommendgame;
    }

    public void setRecommendgame(List<Game> recommendgame) {
        this.recommendgame = recommendgame;
    }

    public Article getReview() {
        return review;
    }

    public void setReview(Article review) {
        this.review = review;
    }

}
