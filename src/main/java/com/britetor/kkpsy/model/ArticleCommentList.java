/*
 * Holds one page of article comments together with the total comment count and a hasnext flag,
 * each with a plain getter and setter.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class ArticleCommentList extends BaseModel{
    private int commentcnt;
    /**
     * Kept as an int rather than a boolean, so callers compare the number themselves.
     */
    private int hasnext;

    public int getCommentcnt() {
        return commentcnt;
    }

    public void setCommentcnt(int commentcnt) {
        this.commentcnt = commentcnt;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }





    /**
     * Null until set, so check it before iterating.
     */
    private List<Comment> articlecomment;

    public List<Comment> getArticlecomment() {
        return articlecomment;
    }

    public void setArticlecomment(List<Comment> articlecomment) {
        this.articlecomment = articlecomment;
    }
}
