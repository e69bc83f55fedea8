/*
 * A user's home page in one response: nick, published count, beans, experience, picture, medals,
 * the user's games, a separate samegame list and published articles.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 用户主页
 */
public class UserHome extends BaseModel {
    private String nick;
    private int publishnum;
    private int goldenbeannum;
    /**
     * experience and maxexperience are separate ints. A progress bar takes experience /
     * maxexperience, for example 30 of 120 gives 25%, and a maxexperience of 0 needs its own case.
     */
    private int experience;
    private int maxexperience;
    private Pic picsrc;
    private List<Medal> medal;
    private List<Game> mygame;
    private List<Game> samegame;
    private List<Article> publish;

    public String getNick() {
        return nick;
    }

    public int getPublishnum() {
        return publishnum;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    public int getExperience() {
        return experience;
    }

    public int getMaxexperience() {
        return maxexperience;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public List<Medal> getMedal() {
        return medal;
    }

    public List<Game> getMygame() {
        return mygame;
    }

    public List<Game> getSamegame() {
        return samegame;
    }

    public List<Article> getPublish() {
        return publish;
    }
}
