/*
 * Read-only Gson model of a single feed entry. The type code decides which of the nested forum,
 * user, game, topic, article and message objects the entry is about, so readers should check
 * getType before using them.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 一条动态
 */
public class Feed extends BaseModel {
    /**
     * 2：创建圈子，3：关注用户，4：收藏游戏，5：发帖，6：回帖，7：评论文章，8、9：自己发的动态，10：回帖（带postcontent）
     */
    private int type;
    private User user;
    private String desc;
    private String createtime;
    private String uid;
    private String ufid;
    private List<Pic> images;
    private Forum forum;
    /**
     * userinfo is a JSON key separate from user, and the two are parsed independently.
     */
    private User userinfo;
    private Game game;
    private Topic topic;
    private Article article;
    private Message message;

    public int getType() {
        return type;
    }

    public User getUser() {
        return user;
    }

    public String getDesc() {
        return desc;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getUid() {
        return uid;
    }

    public String getUfid() {
        return ufid;
    }

    public List<Pic> getImages() {
        return images;
    }

    public Forum getForum() {
        return forum;
    }

    public User getUserinfo() {
        return userinfo;
    }

    public Game getGame() {
        return game;
    }

    public Topic getTopic() {
        return topic;
    }

    public Article getArticle() {
        return article;
    }

    public Message getMessage() {
        return message;
    }
}
