/*
 * Bundles one feed entry with its author, its praise, comment and reward lists, and several
 * integer flags and counts. Only addTotalReward does more than store a value: it adds to
 * totalreward in place. Everything else is a plain getter or setter.
 */
package com.britetor.kkpsy.model;

import java.util.List;

public class FeedInfo {

    private User user;
    private Feed userfeed;
    private List<Praise> praise;
    private List<Comment> comment;
    private int isrepost;
    /**
     * The only boolean here; isrepost, canrepost, canreward, repostfeed and reverse are all ints.
     */
    private boolean isPraise;
    private int canrepost;
    private int canreward;
    private int repostfeed;
    private List<Reward> reward;
    /**
     * Stored apart from the reward list and never derived from it, so it need not equal any sum
     * over that list.
     */
    private int totalreward;
    private int reverse;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Feed getUserfeed() {
        return userfeed;
    }

    public void setUserfeed(Feed userfeed) {
        this.userfeed = userfeed;
    }

    public List<Praise> getPraise() {
        return praise;
    }

    public void setPraise(List<Praise> praise) {
        this.praise = praise;
    }

    public List<Comment> getComment() {
        return comment;
    }

    public void setComment(List<Comment> comment) {
        this.comment = comment;
    }

    public int getIsrepost() {
        return isrepost;
    }

    public void setIsrepost(int isrepost) {
        this.isrepost = isrepost;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    public int getCanrepost() {
        return canrepost;
    }

    public void setCanrepost(int canrepost) {
        this.canrepost = canrepost;
    }

    public int getCanreward() {
        return canreward;
    }

    public void setCanreward(int canreward) {
        this.canreward = canreward;
    }

    public int getRepostfeed() {
        return repostfeed;
    }

    public void setRepostfeed(int repostfeed) {
        this.repostfeed = repostfeed;
    }

    public List<Reward> getReward() {
        return reward;
    }

    public void setReward(List<Reward> reward) {
        this.reward = reward;
    }

    public int getTotalreward() {
        return totalreward;
    }

    public void setTotalreward(int totalreward) {
        this.totalreward = totalreward;
    }
    /**
     * Adds num to the stored total, so a total of 10 plus num 5 gives 15; a negative num lowers
     * it, and the reward list is left unchanged.
     */
    public void addTotalReward(int num){
        this.totalreward+=num;
    }

    public int getReverse() {
        return reverse;
    }

    public void setReverse(int reverse) {
        this.reverse = reverse;
    }
}
