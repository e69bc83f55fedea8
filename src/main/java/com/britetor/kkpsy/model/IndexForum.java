/*
 * Gathers a forum front page into one object: the Forum, today's sign-in flag and count, the
 * ForumMember list under king, and two Topic lists. Pinned topics in toptopic are kept apart from
 * the ordinary topic list.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 圈子首页
 */
public class IndexForum extends BaseModel {
    private Forum forum;
    /**
     * 0：今天未签到
     */
    private int issignin;
    /**
     * An int stored independently of issignin. Nothing here keeps the two consistent.
     */
    private int signincnt;
    private List<ForumMember> king;
    private List<Topic> toptopic;
    private List<Topic> topic;

    public Forum getForum() {
        return forum;
    }

    public int getIssignin() {
        return issignin;
    }

    public int getSignincnt() {
        return signincnt;
    }

    public List<ForumMember> getKing() {
        return king;
    }

    public List<Topic> getToptopic() {
        return toptopic;
    }

    public List<Topic> getTopic() {
        return topic;
    }
}
