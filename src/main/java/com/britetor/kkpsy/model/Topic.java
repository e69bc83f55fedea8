/*
 * Holds one forum topic as it is read from a server response, along with the data that comes with
 * it: the author, the forum, its posts, reward records and paging values. Each field is plain
 * storage with a getter and setter. No method reads or changes another field, so the class keeps
 * no rules between fields. Gson's @SerializedName gives the JSON key for the three fields whose
 * Java names differ from their keys. Any int field that is never set reads as 0, and any object or
 * list field reads as null.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * Topic对象
 *      FTID
 *      FID
 *      UID
 *      TITLE
 *      PICSRC
 *      CONTENT
 *      CATEGORY
 *      CATEGORYSTR
 *      STICKYPOST
 *      ESSENCE
 *      STATUS
 *      VIEWCNT
 *      REWARDCNT
 *      FOLLOWCNT
 *      PRAISECNT
 *      LASTPOSTCNT
 *      LASTPOSTUID
 *      CREATETIME
 *      UPDATETIME
 *      ABSTRACT
 *      USER：Json
 *          NICKNAME
 *          IMAGE100
 *          IMAGE200
 *          ISFANS
 *          ISATTENTION
 *          USERLV
 *          HEADURL
 *          UID
 *          GENDER
 *      RELATIONAID
 */
public class Topic extends BaseModel {

    private String relationaid;

    private String typestr; //帖子状态
    private String categorystr; //帖子位置类型
    private String uid;
    private String fid;
    private String category;
    private String title;
    private String content;
    private String stickypost;
    private String essence;
    private String status;
    /**
     * Counts are mixed types: postcnt, praisecnt and rewardcnt are ints, while viewcnt, followcnt
     * and lastpostcnt are Strings. Parse the String counts before doing arithmetic, and expect
     * null when they were never set, whereas an unset int count is 0.
     */
    private int postcnt;
    private String viewcnt;
    private String followcnt;
    private int praisecnt;
    private String lastpostcnt;
    private String lastpostuid;
    /**
     * Stored as a raw int with no boolean mapping, so 0 means both "not following" and "never
     * set".
     */
    private int isfollow;
    private String lastposttime;
    private String createtime;
    private String updatetime;
    private String images;
    private String isfake;
    /**
     * canjoin and canreward are read through canJoin() and canReward() rather than get-prefixed
     * getters, so look for those names when tracing uses.
     */
    private int canjoin;
    private int canreward;

    /**
     * "abstract" is a reserved word in Java, so the field is named abst and the annotation keeps
     * its JSON key as "abstract".
     */
    @SerializedName("abstract") private String abst;

    private String type;
    private String ftid;
    private String msg; //用于评论上部的提示
    private String forumtopiccategory;

    private String h5url;

    /**
     * The annotation maps the all-lower-case key onto this camel-case field name.
     */
    @SerializedName("rewardgoldenbeannum")
    private int rewardGoldenBeanNum;

    public int getRewardGoldenBeanNum() {
        return rewardGoldenBeanNum;
    }

    public void setRewardGoldenBeanNum(int rewardGoldenBeanNum) {
        this.rewardGoldenBeanNum = rewardGoldenBeanNum;
    }

    /**
     * Returns the stored int unchanged, and it is 0 when unset. Callers decide which values count
     * as allowed.
     */
    public int canJoin() {
        return canjoin;
    }

    public void setCanjoin(int canjoin) {
        this.canjoin = canjoin;
    }

    public int canReward() {
        return canreward;
    }

    public void setCanreward(int canreward) {
        this.canreward = canreward;
    }

    /**
     * This object is separate from the int field landlord declared further down. They are set
     * independently, and nothing here keeps the two consistent.
     */
    @SerializedName("landlorddata")
    private Landlord landlordData;

    public Landlord getLandlordData() {
        return landlordData;
    }

    public void setLandlordData(Landlord landlordData) {
        this.landlordData = landlordData;
    }

    private int rewardcnt; //打赏过的人数
    private List<Reward> reward; //打赏过的人

    public int getRewardcnt() {
        return rewardcnt;
    }

    public void setRewardcnt(int rewardcnt) {
        this.rewardcnt = rewardcnt;
    }

    /**
     * Returns the stored list itself, not a copy, so any edit made through it changes this Topic.
     * It is null if never set.
     */
    public List<Reward> getReward() {
        return reward;
    }

    public void setReward(List<Reward> reward) {
        this.reward = reward;
    }

    public String getAbst() {
        return abst;
    }

    public void setAbst(String abst) {
        this.abst = abst;
    }

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private String forumname;

    public String getForumname() {
        return forumname;
    }

    public void setForumname(String forumname) {
        this.forumname = forumname;
    }

    /**
     * Each TopicPost here may carry its own nested replies in its replypost list, so the full
     * thread is a tree rooted in this list.
     */
    private List<TopicPost> topicpost;

    public List<TopicPost> getTopicpost() {
        return topicpost;
    }

    public void setTopicpost(List<TopicPost> topicpost) {
        this.topicpost = topicpost;
    }

    private int landlord;

    public int getLandlord() {
        return landlord;
    }

    public void setLandlord(int landlord) {
        this.landlord = landlord;
    }

    /**
     * Four int fields are declared on one line. Each starts at 0, so a caller cannot tell a real 0
     * from a value the response left out.
     */
    private int pageid, landlordexist, isjointopic, offset;

    public int getPageid(){
        return pageid;
    }

    public void setPageid(int pageid){
        this.pageid = pageid;
    }

    public int getIsfollow(){
        return isfollow;
    }

    public void setIsfollow(int isfollow){
        this.isfollow = isfollow;
    }

    public int getLandlordexist(){
        return landlordexist;
    }

    public void setLandlordexist(int landlordexist){
        this.landlordexist = landlordexist;
    }

    public int getIsjointopic(){
        return isjointopic;
    }

    public void setIsjointopic(int isjointopic){
        this.isjointopic = isjointopic;
    }

    public int getOffset(){
        return offset;
    }

    public void setOffset(int offset){
        this.offset = offset;
    }

    private Forum forum;

    public Forum getForum() {
        return forum;
    }

    public void setForum(Forum forum) {
        this.forum = forum;
    }

    /**
     * Held as an int rather than a boolean, so callers test it against a number.
     */
    private int hasnext;

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    private List<String> reporttype;

    public List<String> getReporttype() {
        return reporttype;
    }

    public void setReporttype(List<String> reporttype) {
        this.reporttype = reporttype;
    }

    /**
     * images is a single String here, unlike the List<Pic> used in TopicPost and Userfeed. Any
     * splitting into separate images happens outside this class.
     */
    public String getImages() {
        return images;
    }

    public void setImages(String images) {
        this.images = images;
    }

    public String getIsfake() {
        return isfake;
    }

    public void setIsfake(String isfake) {
        this.isfake = isfake;
    }

    public String getCategorystr() {
        return categorystr;
    }

    public void setCategorystr(String categorystr) {
        this.categorystr = categorystr;
    }

    public String getFtid() {
        return ftid;
    }

    public void setFtid(String ftid) {
        this.ftid = ftid;
    }

    public String getFid() {
        return fid;
    }

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getTypestr() {
        return typestr;
    }

    public void setTypestr(String typestr) {
        this.typestr = typestr;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * picsrc is a typed Pic object, while images above stays a plain String. The two fields are
     * set independently.
     */
    private Pic picsrc;

    public Pic getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(Pic picsrc) {
        this.picsrc = picsrc;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getStickypost() {
        return stickypost;
    }

    public void setStickypost(String stickypost) {
        this.stickypost = stickypost;
    }

    public String getEssence() {
        return essence;
    }

    public void setEssence(String essence) {
        this.essence = essence;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Returns 0 when unset. Nothing updates this count when the topicpost list is replaced.
     */
    public int getPostcnt() {
        return postcnt;
    }

    public void setPostcnt(int postcnt) {
        this.postcnt = postcnt;
    }

    public String getViewcnt() {
        return viewcnt;
    }

    public void setViewcnt(String viewcnt) {
        this.viewcnt = viewcnt;
    }

    public String getFollowcnt() {
        return followcnt;
    }

    public void setFollowcnt(String followcnt) {
        this.followcnt = followcnt;
    }

    /**
     * An int praise count. It is not changed by any other setter, so a local praise action must
     * call setPraisecnt itself.
     */
    public int getPraisecnt() {
        return praisecnt;
    }

    public void setPraisecnt(int praisecnt) {
        this.praisecnt = praisecnt;
    }

    public String getLastpostcnt() {
        return lastpostcnt;
    }

    public void setLastpostcnt(String lastpostcnt) {
        this.lastpostcnt = lastpostcnt;
    }

    public String getLastpostuid() {
        return lastpostuid;
    }

    public void setLastpostuid(String lastpostuid) {
        this.lastpostuid = lastpostuid;
    }

    public String getLastposttime() {
        return lastposttime;
    }

    public void setLastposttime(String lastposttime) {
        this.lastposttime = lastposttime;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    public String getRelationaid() {
        return relationaid;
    }

    public void setRelationaid(String relationaid) {
        this.relationaid = relationaid;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getForumtopiccategory() {
        return forumtopiccategory;
    }

    public void setForumtopiccategory(String forumtopiccategory) {
        this.forumtopiccategory = forumtopiccategory;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }
}
