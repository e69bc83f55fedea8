package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 圈子成员列表
 */

public class ForumMemberList extends BaseModel {

    /** "status": 0,//返回状态值
     "msg":"",
     "king": [
     {
     "uid": 1,
     "permission": 0,
     "sex": 1,
     "poto": "default.png",
     "sign": "我是唯一的神.##大神"，标签是logo，
     "logopicsrc": {
     "imgid": 1,
     "small": "xxxxx.png",
     "normal": "xxxxxx.png",
     "large": "xxxxx.png"
     }//logo
     }
     ],
     "kingcnt": 1,
     "subking": [
     {
     "uid": 1,
     "permission": 0,
     "sex": 1,
     "poto": "default.png",
     "sign": "我是唯一的神.##大神"，标签是logo，
     "logopicsrc": {
     "imgid": 1,
     "small": "xxxxx.png",
     "normal": "xxxxxx.png",
     "large": "xxxxx.png"
     }//logo
     }
     ],
     "subkingcnt": 1,
     "master": [
     {
     "uid": 1,
     "permission": 0,
     "sex": 1,
     "poto": "default.png",
     "sign": "我是唯一的神.##大神"，标签是logo，
     "logopicsrc": {
     "imgid": 1,
     "small": "xxxxx.png",
     "normal": "xxxxxx.png",
     "large": "xxxxx.png"
     }//logo
     }
     ],
     "mastercnt": 1,
     "member": [
     {
     "uid": 1,
     "permission": 0,
     "sex": 1,
     "poto": "default.png",
     "sign": "我是唯一的神.##大神",
     "logopicsrc": {
     "imgid": 1,
     "small": "xxxxx.png",
     "normal": "xxxxxx.png",
     "large": "xxxxx.png"
     }//logo
     }
     ],
     "membercnt": 1,
     "pageid": 0,
     "hasnext": 0,
     "view": 1,
     "mydata":{
     "uid": 1,
     "permission": 0,
     "sex": 1,
     "poto": "default.png",
     "sign": "我是唯一的神.##大神",
     "logopicsrc": {
     "imgid": 1,
     "small": "xxxxx.png",
     "normal": "xxxxxx.png",
     "large": "xxxxx.png"
     }//logo}
     }
     */

    private int status;
    private String msg;
    /**
     * mydata is a single member entry kept apart from the role lists below.
     */
    private ForumMember mydata;
    private List<ForumMember> king;
    /**
     * Each count field is stored separately from its list, so kingcnt may differ from king.size()
     * when a list holds only one page.
     */
    private int kingcnt;
    private List<ForumMember> subking;
    private int subkingcnt;
    private List<ForumMember> master;
    private int mastercnt;
    private List<ForumMember> member;
    private int membercnt;
    /**
     * pageid and hasnext are plain ints, so both read 0 when the key is absent as well as when the
     * server sends 0.
     */
    private int pageid;
    private int hasnext;
    private int view;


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

    public void setMydata(ForumMember mydata) {
        this.mydata = mydata;
    }

    public List<ForumMember> getKing() {
        return king;
    }

    public void setKing(List<ForumMember> king) {
        this.king = king;
    }

    public int getKingcnt() {
        return kingcnt;
    }

    public void setKingcnt(int kingcnt) {
        this.kingcnt = kingcnt;
    }

    public List<ForumMember> getSubking() {
        return subking;
    }

    public void setSubking(List<ForumMember> subking) {
        this.subking = subking;
    }

    public int getSubkingcnt() {
        return subkingcnt;
    }

    public void setSubkingcnt(int subkingcnt) {
        this.subkingcnt = subkingcnt;
    }

    public List<ForumMember> getMaster() {
        return master;
    }

    public void setMaster(List<ForumMember> master) {
        this.master = master;
    }

    public int getMastercnt() {
        return mastercnt;
    }

    public void setMastercnt(int mastercnt) {
        this.mastercnt = mastercnt;
    }

    public List<ForumMember> getMember() {
        return member;
    }

    public void setMember(List<ForumMember> member) {
        this.member = member;
    }

    public int getMembercnt() {
        return membercnt;
    }

    public void setMembercnt(int membercnt) {
        this.membercnt = membercnt;
    }

    public int getPageid() {
        return pageid;
    }

    public void setPageid(int pageid) {
        this.pageid = pageid;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public int getView() {
        return view;
    }

    public void setView(int view) {
        this.view = view;
    }

    public ForumMember getMydata() {
        return mydata;
    }
}
