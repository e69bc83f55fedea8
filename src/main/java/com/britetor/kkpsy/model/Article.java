/*
 * Gson model of an article as the server sends it. It carries text and HTML content, the author, a
 * linked game, nested comments and related articles, plus integer counters and flags. A few
 * setters let screens update the collect, follow, comment and reward figures in place after an
 * action, without reloading the article.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 文章
 */
public class Article extends BaseModel {
    private String aid;
    private String title;
    /**
     * 如“新闻”、“活动”、“视频”
     */
    private String category;
    /**
     * yyyy-MM-dd HH:mm:ss
     */
    private String createtime;
    private String description;
    /**
     * HTML
     */
    private String content;
    private String h5url;
    private Pic picsrc;
    private User user;
    private Game game;
    private int viewcnt;
    private int usefulcnt;
    private int commentcnt;
    private int postcnt;
    /**
     * iscollect, isfollow, isoriginal, essence, canreward and canjoin are int flags;
     * BussinessHelper.measureNewTitle shows the original and essence icons only when their value
     * is exactly 1.
     */
    private int iscollect;
    private int isfollow;
    private int isoriginal;
    private int essence;
    private int score;
    private int canreward;
    private int canjoin;
    /**
     * rewardcnt and totalgoldenbeannum have separate setters and neither touches the other, so
     * after a local reward each must be set.
     */
    private int rewardcnt;
    /**
     * 打赏的豆币总数
     */
    private int totalgoldenbeannum;
    /**
     * 没有打赏时也是一个空列表，打赏成功后往里面加
     */
    private List<Reward> reward = new ArrayList<Reward>();
    /**
     * comment and relate have no default, unlike reward, so they stay null when the JSON omits
     * them.
     */
    private List<Comment> comment;
    /**
     * relate holds related articles of this same class, so articles can nest inside one another.
     */
    private List<Article> relate;

    public String getAid() {
        return aid;
    }

    public String getTitle() {
        return title;
    }

    public String getCategory() {
        return category;
    }

    public String getCreatetime() {
        return createtime;
    }

    public String getDescription() {
        return description;
    }

    public String getContent() {
        return content;
    }

    public String getH5url() {
        return h5url;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public User getUser() {
        return user;
    }

    public Game getGame() {
        return game;
    }

    public int getViewcnt() {
        return viewcnt;
    }

    public int getUsefulcnt() {
        return usefulcnt;
    }

    public int getCommentcnt() {
        return commentcnt;
    }

    public void setCommentcnt(int commentcnt) {
        this.commentcnt = commentcnt;
    }

    public int getPostcnt() {
        return postcnt;
    }

    public int getIscollect() {
        return iscollect;
    }

    public void setIscollect(int iscollect) {
        this.iscollect = iscollect;
    }

    public int getIsfollow() {
        return isfollow;
    }

    public void setIsfollow(int isfollow) {
        this.isfollow = isfollow;
    }

    public int getIsoriginal() {
        return isoriginal;
    }

    public int getEssence() {
        return essence;
    }

    public int getScore() {
        return score;
    }

    /**
     * Returns the raw int flag rather than a boolean.
     */
    public int canReward() {
        return canreward;
    }

    public int canJoin() {
        return canjoin;
    }

    public int getRewardcnt() {
        return rewardcnt;
    }

    public void setRewardcnt(int rewardcnt) {
        this.rewardcnt = rewardcnt;
    }

    public int getTotalgoldenbeannum() {
        return totalgoldenbeannum;
    }

    public void setTotalgoldenbeannum(int totalgoldenbeannum) {
        this.totalgoldenbeannum = totalgoldenbeannum;
    }

    public List<Reward> getReward() {
        return reward;
    }

    /**
     * Replaces the list reference held here; a list already returned by getReward keeps its own
     * contents.
     */
    public void setReward(List<Reward> reward) {
        this.reward = reward;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public List<Article> getRelate() {
        return relate;
    }

    /**
     * 打赏的豆币总数，与getTotalgoldenbeannum()是同一个值：打赏成功后加在totalgoldenbeannum上，再用这个显示。
     */
    public int getRewardGoldenBeanNum() {
        return totalgoldenbeannum;
    }
}
