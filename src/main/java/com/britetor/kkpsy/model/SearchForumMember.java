/*
 * Holds a forum member search result: a status and message, master and member counts, the
 * searchnick value, and the list of matching ForumMember rows, all through plain accessors.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class SearchForumMember extends BaseModel
{
    private int status;
    private String msg;
    /**
     * Both counts are Strings, so parse them before any arithmetic; a missing key leaves null
     * rather than 0.
     */
    private String mastercnt;
    private String membercnt;
    /**
     * Typed as Object, so its runtime type depends on the parser; check it with instanceof before
     * casting.
     */
    private Object searchnick;
    private List<ForumMember> memberdata;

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

    public String getMastercnt() {
        return mastercnt;
    }

    public void setMastercnt(String mastercnt) {
        this.mastercnt = mastercnt;
    }

    public String getMembercnt() {
        return membercnt;
    }

    public void setMembercnt(String membercnt) {
        this.membercnt = membercnt;
    }

    public Object getSearchnick() {
        return searchnick;
    }

    public void setSearchnick(Object searchnick) {
        this.searchnick = searchnick;
    }

    public List<ForumMember> getMemberdata() {
        return memberdata;
    }

    public void setMemberdata(List<ForumMember> memberdata) {
        this.memberdata = memberdata;
    }
}
