/*
 * Carries one page of replies: the posts, a page id and a hasnext value held as an int. Unlike the
 * other models here, it does not extend BaseModel.
 */
package com.britetor.kkpsy.model;

import java.util.List;

/**
 * 帖子回复列表
 */

public class TopicReplyList {

    private int hasnext;

    private int pageid;

    private List<TopicPost> post;

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public List<TopicPost> getPost() {
        return post;
    }

    public void setPost(List<TopicPost> post) {
        this.post = post;
    }

}
