/*
 * Holds one page of notices from a reply, as a list of NoticeItem entries and a next-page flag,
 * each stored and returned without checks.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 获取公告列表
 */

public class GetNoticeList extends BaseModel {
    /**
     * {"status":0,"notice":
     * [{"id":13749,"uid":2,"content":"对于在2015年12月1～2015年12月15日之间注册，并完成购买后得到激活码的用户，参与抽奖活动，
     * 1～2015年12月15日之间注册，并完成购买后得到激活码的用户，参与抽奖活动，
     * 抽奖活动奖品为：oppo max（8个），200元京东卡（50个）。第一批中奖名单如下:
     * ","createtime":"2015-12-18 14:37:24","nick":"校长"},
     * {"id":13748,"uid":2,"content":"对于在2015年12月1～2015年12月15日之间注册，并完成购买后得到激活码的用户，参与抽奖活动，抽奖活动奖品为：oppo max（8个），200
     * 元京东卡（50个）。激活码在2015年12月15日前使用，并且在2015年12月14-12月21日之间没有游戏内异常行为的，均能获得对应的奖励。
     * 第一批中奖名单会在活动开始七天内公布。
     * ","createtime":"2015-12-17 14:55:35","nick":"校长"}],
     * "hasnext":0}(null)
     */
    private List<NoticeItem> notice;


    /**
     * Gson maps the JSON key hasnext onto this camel-case field. The field can be renamed as long
     * as this annotation stays; without the annotation the key no longer matches, and the flag
     * stays at 0.
     */
    @SerializedName("hasnext")
    private int hasNext;

    public List<NoticeItem> getNotice() {
        return notice;
    }

    public void setNotice(List<NoticeItem> notice) {
        this.notice = notice;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }
}
