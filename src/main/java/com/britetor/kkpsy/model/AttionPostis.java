/*
 * Models one page of topic entries plus an integer hasnext flag for paging. Each TopicBean pairs a
 * ForumtopicBean with the Forum it belongs to, and each ForumtopicBean holds the topic's fields
 * and its author User. Gson's SerializedName annotation maps the JSON key "abstract", a Java
 * keyword, onto the field abstractX. Every member is a plain field with a getter and setter, so
 * the classes only carry data.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

public class AttionPostis extends BaseModel{

    private int hasnext;

    /**
     * Null until setTopic or a deserializer fills it, so check before iterating.
     */
    private List<TopicBean> topic;

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public List<TopicBean> getTopic() {
        return topic;
    }

    public void setTopic(List<TopicBean> topic) {
        this.topic = topic;
    }

    /**
     * Static, so it can be created without an outer instance; each entry keeps the topic and its
     * forum side by side.
     */
    public static class TopicBean {

        /**
         * The topic itself; its forum is held next to it in the forum field.
         */
        private ForumtopicBean forumtopic;
        private Forum forum;
        public Forum getForum() {
            return forum;
        }

        public void setForum(Forum forum) {
            this.forum = forum;
        }

        public ForumtopicBean getForumtopic() {
            return forumtopic;
        }

        public void setForumtopic(ForumtopicBean forumtopic) {
            this.forumtopic = forumtopic;
        }


        /**
         * Every id, count and time here is a String, so numeric comparison or sorting needs
         * parsing first; isnew and status are the only int fields.
         */
        public static class ForumtopicBean {
            private String ftid;
            private String fid;
            private String uid;
            private String type;
            private String typestr;
            private String category;
            private String title;
            /**
             * Picture data is a nested Pic object, not a String like the fields around it.
             */
            private Pic picsrc;
            /**
             * "abstract" cannot be a Java field name, so this annotation binds that JSON key to
             * abstractX for Gson.
             */
            @SerializedName("abstract")
            private String abstractX;
            private String stickypost;
            private String essence;
            /**
             * The int fields default to 0 when never set, while the String fields stay null.
             */
            private int isnew;
            private int status;
            /**
             * Counts are strings: parse them before doing arithmetic, and expect null when they
             * were never set.
             */
            private String postcnt;
            private String viewcnt;
            private String followcnt;
            private String praisecnt;
            private String lastpostcnt;
            private String lastpostuid;
            private String lastposttime;
            private String createtime;
            private String updatetime;
            private String relationaid;
            private String forumname;
            private String forummember;
            private String msg;
            private String forumtopiccategory;

            /**
             * Accessors for the author, whose field is declared just below them but behaves like
             * the others.
             */
            public User getUser() {
                return user;
            }

            public void setUser(User user) {
                this.user = user;
            }

            private User user;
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

            public Pic getPicsrc() {
                return picsrc;
            }

            public void setPicsrc(Pic picsrc) {
                this.picsrc = picsrc;
            }

            public String getAbstractX() {
                return abstractX;
            }

            public void setAbstractX(String abstractX) {
                this.abstractX = abstractX;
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

            public int getIsnew() {
                return isnew;
            }

            public void setIsnew(int isnew) {
                this.isnew = isnew;
            }

            public int getStatus() {
                return status;
            }

            public void setStatus(int status) {
                this.status = status;
            }

            public String getPostcnt() {
                return postcnt;
            }

            public void setPostcnt(String postcnt) {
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

            public String getPraisecnt() {
                return praisecnt;
            }

            public void setPraisecnt(String praisecnt) {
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

            public String getForumname() {
                return forumname;
            }

            public void setForumname(String forumname) {
                this.forumname = forumname;
            }

            public String getForummember() {
                return forummember;
            }

            public void setForummember(String forummember) {
                this.forummember = forummember;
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
        }
    }
}
