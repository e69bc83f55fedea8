/*
 * Holds one entry of a user's activity feed: the owner and source ids, a type with a related id, a
 * nested Message with the text, attached images and an image count, repost details, counters and a
 * url code. All fields are plain storage with getter and setter pairs. Nothing checks one field
 * against another, so images and imagecnt, for example, can disagree unless callers keep them in
 * step. Message is a non-static inner class, so each instance is tied to an enclosing Userfeed.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * Userfeed对象
 *      ufid
 *      uid
 *      type
 *      relationid
 *      sourceuid
 *      message：Message
 *          title
 *          content
 *          postcontent
 *      images：List<Pic>
 *      imagecnt
 *      repostcnt
 *      commentcnt
 *      praisecnt
 *      isrepost
 *      repostuid
 *      repostfid
 *      repostufid
 *      repostcontent
 *      createtime
 *      user：User
 *      url:    1   本地跳转到im窗口     2 跳转到登录     3跳转到本地礼物商店   4跳转到本地话题页面   5跳转某一个帖子详情， 并在发帖后台填写内容里写帖子id
 */
public class Userfeed extends BaseModel {

    private String ufid;
    private String uid;
    private User user;
    private String relationid;
    private String type;
    private Message message;
    /**
     * images and imagecnt are set separately, and nothing updates the count when the list changes.
     */
    private List<Pic> images;
    private int imagecnt;
    /**
     * All three counters are Strings here, while praisecnt is an int in Topic and TopicPost. Parse
     * them before doing arithmetic and expect null when unset.
     */
    private String repostcnt;
    private String commentcnt;
    private String praisecnt;
    /**
     * The repost marker is kept as a String, like the other repost fields below, so checks compare
     * text.
     */
    private String isrepost;
    private String repostuid;
    private String repostfid;
    private String repostufid;
    private String repostcontent;
    private String createtime;
    private String sourceuid;
    /**
     * The url code is stored as a String, so a check for the code listed as 1 must compare against
     * "1", not the int 1.
     */
    private String url;

    public String getUfid() {
        return ufid;
    }

    public void setUfid(String ufid) {
        this.ufid = ufid;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getRelationid() {
        return relationid;
    }

    public void setRelationid(String relationid) {
        this.relationid = relationid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    /**
     * Returns the stored list itself, so changes through it alter this feed entry.
     */
    public List<Pic> getImages() {
        return images;
    }

    public void setImages(List<Pic> images) {
        this.images = images;
    }

    public int getImagecnt() {
        return imagecnt;
    }

    public void setImagecnt(int imagecnt) {
        this.imagecnt = imagecnt;
    }

    public String getRepostcnt() {
        return repostcnt;
    }

    public void setRepostcnt(String repostcnt) {
        this.repostcnt = repostcnt;
    }

    public String getCommentcnt() {
        return commentcnt;
    }

    public void setCommentcnt(String commentcnt) {
        this.commentcnt = commentcnt;
    }

    public String getPraisecnt() {
        return praisecnt;
    }

    public void setPraisecnt(String praisecnt) {
        this.praisecnt = praisecnt;
    }

    public String getIsrepost() {
        return isrepost;
    }

    public void setIsrepost(String isrepost) {
        this.isrepost = isrepost;
    }

    public String getRepostuid() {
        return repostuid;
    }

    public void setRepostuid(String repostuid) {
        this.repostuid = repostuid;
    }

    public String getRepostfid() {
        return repostfid;
    }

    public void setRepostfid(String repostfid) {
        this.repostfid = repostfid;
    }

    public String getRepostufid() {
        return repostufid;
    }

    public void setRepostufid(String repostufid) {
        this.repostufid = repostufid;
    }

    public String getRepostcontent() {
        return repostcontent;
    }

    public void setRepostcontent(String repostcontent) {
        this.repostcontent = repostcontent;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getSourceuid() {
        return sourceuid;
    }

    public void setSourceuid(String sourceuid) {
        this.sourceuid = sourceuid;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Userfeed动态消息体
     */
    public class Message{

        /**
         * Because Message is a non-static inner class, creating one in code needs an enclosing
         * instance, as in feed.new Message().
         */
        private String title;
        private String content;
        private String postcontent;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        /**
         * postcontent is stored apart from content, and nothing copies one into the other.
         */
        public String getPostcontent() {
            return postcontent;
        }

        public void setPostcontent(String postcontent) {
            this.postcontent = postcontent;
        }
    }
}
