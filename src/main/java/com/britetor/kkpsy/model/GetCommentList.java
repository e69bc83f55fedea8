package com.britetor.kkpsy.model;

import java.util.List;

/**
 * 取得游戏攻略详情评论列表
 */

public class GetCommentList {

    /**
     * "commentcnt": 1,//评论总数
     * "articlecomment": [
     * {
     * "maincommentid": 1,//评论id
     * "uid": 1,//评论uid
     * "poto": "default.png",//用户头像
     * "likecnt": 0,//点赞数
     * "content": "我是评论内容",//评论内容
     * "imgsrc": [//评论发布的图片
     * {
     * "id": 1,
     * "simpleurl": "img/news/201510/20151021000945944.jpg_120x120.jpg",//小图
     * "normalurl": "img/news/201510/20151021000945944.jpg_240x240.jpg",//普通图
     * "largeurl": "img/news/201510/20151021000945944.jpg_480x480.jpg"//大图
     * }
     * ],
     * "commenttime": "2015-4-14 00:00:00",//评论时间
     * "islike": 1//登录用户是否点赞状态：1表示已点赞，0表示未点赞
     * }
     * ],
     * "wikicomment": [
     * {
     * "maincommentid": 1,//评论id
     * "uid": 1,//评论uid
     * "poto": "default.png",//用户头像
     * "likecnt": 0,//点赞数
     * "content": "我是评论内容",//评论内容
     * "imgsrc": [//评论发布的图片
     * {
     * "id": 1,
     * "simpleurl": "img/news/201510/20151021000945944.jpg_120x120.jpg",//小图
     * "normalurl": "img/news/201510/20151021000945944.jpg_240x240.jpg",//普通图
     * "largeurl": "img/news/201510/20151021000945944.jpg_480x480.jpg"//大图
     * }
     * ],
     * "commenttime": "2015-4-14 00:00:00",//评论时间
     * "islike": 1//登录用户是否点赞状态：1表示已点赞，0表示未点赞
     * }
     * ],
     * "hasnext": 1//是否有下一页：0表示没有，1表示有
     */

    private int commentcnt;

    /**
     * articlecomment and wikicomment are two separate lists of the same Comment type. Either can
     * be null when its key is missing, or empty when the server sends [].
     */
    private List<Comment> articlecomment;

    private List<Comment> wikicomment;

    private int hasnext;

    public List<Comment> getWikicomment() {
        return wikicomment;
    }

    public void setWikicomment(List<Comment> wikicomment) {
        this.wikicomment = wikicomment;
    }

    /**
     * commentcnt is kept apart from the lists and is not derived from their sizes.
     */
    public int getCommentcnt() {
        return commentcnt;
    }

    public void setCommentcnt(int commentcnt) {
        this.commentcnt = commentcnt;
    }

    public List<Comment> getArticlecomment() {
        return articlecomment;
    }

    public void setArticlecomment(List<Comment> articlecomment) {
        this.articlecomment = articlecomment;
    }

    /**
     * Per the sample, 0 means no next page and 1 means there is one.
     */
    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }
}
