/*
 * Holds a list of UserNear entries together with paging and status data. There are two lists,
 * users and user, each with its own getter and setter and each filled only from its own key.
 * Callers must read whichever one the response fills, and a null from one getter says nothing
 * about the other.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class NearByUser extends BaseModel{

    private int hasnext;
    private String msg;
    private int status;
    /**
     * playmate is an int kept apart from both lists.
     */
    private int playmate;
    private List<UserNear> users;
    private List<UserNear> user;

    public List<UserNear> getUser() {
        return user;
    }

    public void setUser(List<UserNear> user) {
        this.user = user;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getPlaymate() {
        return playmate;
    }

    public void setPlaymate(int playmate) {
        this.playmate = playmate;
    }

    public List<UserNear> getUsers() {
        return users;
    }

    public void setUsers(List<UserNear> users) {
        this.users = users;
    }
}
