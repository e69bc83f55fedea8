/*
 * One wiki entry's full detail as Gson fills it from the server's JSON, read only through getters:
 * author, game, counters, body text, comments and h5url.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 百科详情
 */
public class WikiDetail extends BaseModel {
    private String wid;
    /**
     * The JSON key is "userinfo"; the annotation maps it onto this field, while the other fields
     * are named exactly as their keys.
     */
    @SerializedName("userinfo")
    private User userInfo;
    private String title;
    private String createtime;
    private Game game;
    /**
     * These counters stay 0 when the JSON leaves them out.
     */
    private int viewcnt;
    private String content;
    private int usefulcnt;
    private int commentcnt;
    private List<Comment> comment;
    private String h5url;

    public String getWid() {
        return wid;
    }

    public User getUserInfo() {
        return userInfo;
    }

    public String getTitle() {
        return title;
    }

    public String getCreatetime() {
        return createtime;
    }

    public Game getGame() {
        return game;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public String getContent() {
        return content;
    }

    public int getUsefulcnt() {
        return usefulcnt;
    }

    public int getCommentcnt() {
        return commentcnt;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public String getH5url() {
        return h5url;
    }
}
