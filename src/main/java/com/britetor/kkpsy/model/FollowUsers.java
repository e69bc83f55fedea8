/*
 * Holds one page of a followed-users list as a plain data model. A FollowUsers object carries the
 * list of FollowUser entries, the total follow count and a next-page flag. Each FollowUser bundles
 * one followed person's User record, their followed games, hobby tags, medals, a follow-relation
 * code and a Userstat block of profile counters. The classes only store and return values through
 * getters and setters, with no checks or conversions, so every field keeps its Java default (null
 * or 0) until something assigns it.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 关注列表
 */

public class FollowUsers extends BaseModel {

    /**
     * 关注列表
     */
    private List<FollowUser> followuser;

    /**
     * 用户关注数
     */
    private int followcnt;


    /**
     * 是否还有下一页（1：有，0：没有）
     */
    private int hasnext;


    /**
     * Returns the list reference as stored, so a caller that changes it changes this page's
     * entries. It is null until set.
     */
    public List<FollowUser> getFollowuser() {
        return followuser;
    }
    public void setFollowuser(List<FollowUser> followuser) {
        this.followuser = followuser;
    }
    public int getFollowcnt() {
        return followcnt;
    }
    public void setFollowcnt(int followcnt) {
        this.followcnt = followcnt;
    }
    /**
     * Holds 1 when another page exists and 0 otherwise. An unset value also reads as 0, which
     * looks the same as "no next page".
     */
    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    /**
     * Declared static, so a FollowUser can be created without an enclosing FollowUsers instance,
     * unlike Userstat below.
     */
    public static class FollowUser{


        /**
         * 关注的游戏
         */
        private List<Game> usergame;
        /**
         * 爱好标签
         */
        private List<String> master;

        /**
         * 用户信息
         */
        private User user;

        /**
         * The counter block for the followed person. It is null unless assigned, so code reading
         * its fields needs a null check first or it gets a NullPointerException.
         */
        private Userstat userstat;

        /**
         * 用户是否可以关注这个人，0：可以，1表示用户关注了这个人，2表示这个人关注了用户
         */
        private int reverse;

        /**
         * 用户爱好
         */
        private List<Medal> medal;


        public List<Game> getUsergame() {
            return usergame;
        }

        public void setUsergame(List<Game> usergame) {
            this.usergame = usergame;
        }

        public List<String> getMaster() {
            return master;
        }

        public void setMaster(List<String> master) {
            this.master = master;
        }

        public User getUser() {
            return user;
        }

        public void setUser(User user) {
            this.user = user;
        }

        /**
         * The relation code is kept as a raw int. Only 0, 1 and 2 carry the meanings in the field
         * note, but the setter accepts any value without complaint.
         */
        public int getReverse() {
            return reverse;
        }

        public void setReverse(int reverse) {
            this.reverse = reverse;
        }

        public Userstat getUserstat() {
            return userstat;
        }

        public void setUserstat(Userstat userstat) {
            this.userstat = userstat;
        }

        public List<Medal> getMedal() {
            return medal;
        }

        public void setMedal(List<Medal> medal) {
            this.medal = medal;
        }
    }





    /**
     * Not declared static, so each Userstat is bound to an enclosing FollowUsers instance and, in
     * plain Java, is created as outer.new Userstat(). All its counters are Strings, so an unset
     * counter is null rather than 0, and any arithmetic needs parsing first.
     */
    public class Userstat{

        /**
         * Kept as a String here, while Forum holds its creator's user id as an int.
         */
        private String uid;
        /**
         * 金豆数
         */
        private String goldenbeancnt;
        /**
         * 账户id
         */
        private String account;

        /**
         * 关注游戏数量
         */
        private String followgamecnt;
        /**
         * 关注用户数量
         */
        private String followusercnt;
        /**
         * 粉丝用户数量
         */
        private String fansusercnt;
        /**
         * 加入游戏数量（供游戏用户数据统计使用）
         */
        private String joinforumcnt;
        /**
         * 打赏用户数量
         */
        private String rewardusercnt;
        /**
         * 打赏金豆数量
         */
        private String rewardgoldenbeannum;
        /**
         * 被打赏用户数量
         */
        private String byrewardusercnt;
        /**
         * 被打赏金豆数量
         */
        private String byrewardgoldenbeannum;
        /**
         * 发帖数
         */
        private String topiccnt;
        /**
         * 总发帖数
         */

        private String postcnt;
        /**
         * 总回复次数
         */

        private String replycnt;
        /**
         * 主题帖次数
         */

        private String articletopiccnt;
        /**
         * 精华帖次数
         */

        private String essencearticletopiccnt;
        /**
         * 被逛次数
         */
        private String visitcnt;
        /**
         * 被逛用户数
         */

        private String visituser;
        /**
         * 逛过圈子数
         */

        private String viewgame;
        /**
         * 用户圈子数
         */
        private String usergame;
        /**
         * 最后逛圈id
         */

        private String lastfid;
        /**
         * 最后逛王贴id
         */
        private String lastftid;
        /**
         * 最后逛圈详情
         */

        private Forum lastforum;
        /**
         * 最后逛王贴详情
         */

        private Topic lastforumtopic;


        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        /**
         * Returns the count text as stored: "12" comes back as "12" and must go through
         * Integer.parseInt before it can be compared or summed.
         */
        public String getGoldenbeancnt() {
            return goldenbeancnt;
        }

        public void setGoldenbeancnt(String goldenbeancnt) {
            this.goldenbeancnt = goldenbeancnt;
        }

        public String getAccount() {
            return account;
        }

        public void setAccount(String account) {
            this.account = account;
        }

        public String getFollowgamecnt() {
            return followgamecnt;
        }

        public void setFollowgamecnt(String followgamecnt) {
            this.followgamecnt = followgamecnt;
        }

        public String getFollowusercnt() {
            return followusercnt;
        }

        public void setFollowusercnt(String followusercnt) {
            this.followusercnt = followusercnt;
        }

        public String getFansusercnt() {
            return fansusercnt;
        }

        public void setFansusercnt(String fansusercnt) {
            this.fansusercnt = fansusercnt;
        }

        public String getJoinforumcnt() {
            return joinforumcnt;
        }

        public void setJoinforumcnt(String joinforumcnt) {
            this.joinforumcnt = joinforumcnt;
        }

        public String getRewardusercnt() {
            return rewardusercnt;
        }

        public void setRewardusercnt(String rewardusercnt) {
            this.rewardusercnt = rewardusercnt;
        }

        public String getRewardgoldenbeannum() {
            return rewardgoldenbeannum;
        }

        public void setRewardgoldenbeannum(String rewardgoldenbeannum) {
            this.rewardgoldenbeannum = rewardgoldenbeannum;
        }

        public String getByrewardusercnt() {
            return byrewardusercnt;
        }

        public void setByrewardusercnt(String byrewardusercnt) {
            this.byrewardusercnt = byrewardusercnt;
        }

        public String getByrewardgoldenbeannum() {
            return byrewardgoldenbeannum;
        }

        public void setByrewardgoldenbeannum(String byrewardgoldenbeannum) {
            this.byrewardgoldenbeannum = byrewardgoldenbeannum;
        }

        public String getTopiccnt() {
            return topiccnt;
        }

        public void setTopiccnt(String topiccnt) {
            this.topiccnt = topiccnt;
        }

        public String getPostcnt() {
            return postcnt;
        }

        public void setPostcnt(String postcnt) {
            this.postcnt = postcnt;
        }

        public String getReplycnt() {
            return replycnt;
        }

        public void setReplycnt(String replycnt) {
            this.replycnt = replycnt;
        }

        public String getArticletopiccnt() {
            return articletopiccnt;
        }

        public void setArticletopiccnt(String articletopiccnt) {
            this.articletopiccnt = articletopiccnt;
        }

        public String getEssencearticletopiccnt() {
            return essencearticletopiccnt;
        }

        public void setEssencearticletopiccnt(String essencearticletopiccnt) {
            this.essencearticletopiccnt = essencearticletopiccnt;
        }

        public String getVisitcnt() {
            return visitcnt;
        }

        public void setVisitcnt(String visitcnt) {
            this.visitcnt = visitcnt;
        }

        public String getVisituser() {
            return visituser;
        }

        public void setVisituser(String visituser) {
            this.visituser = visituser;
        }

        public String getViewgame() {
            return viewgame;
        }

        public void setViewgame(String viewgame) {
            this.viewgame = viewgame;
        }

        /**
         * This usergame is a String counter, unlike FollowUser.usergame, which is a list of Game
         * records.
         */
        public String getUsergame() {
            return usergame;
        }

        public void setUsergame(String usergame) {
            this.usergame = usergame;
        }

        /**
         * lastfid and lastforum are set independently, so nothing keeps this id in step with the
         * fid inside the Forum object. The same holds for lastftid and lastforumtopic.
         */
        public String getLastfid() {
            return lastfid;
        }

        public void setLastfid(String lastfid) {
            this.lastfid = lastfid;
        }

        public String getLastftid() {
            return lastftid;
        }

        public void setLastftid(String lastftid) {
            this.lastftid = lastftid;
        }

        /**
         * Returns a full Forum, so the same record type used for circle details also serves here
         * as the last visited circle.
         */
        public Forum getLastforum() {
            return lastforum;
        }

        public void setLastforum(Forum lastforum) {
            this.lastforum = lastforum;
        }

        public Topic getLastforumtopic() {
            return lastforumtopic;
        }

        public void setLastforumtopic(Topic lastforumtopic) {
            this.lastforumtopic = lastforumtopic;
        }
    }
}
