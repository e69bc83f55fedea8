/*
 * Gson model for a page of collected articles. Each entry is a CollectionBean, which carries a
 * subset of Article's fields (id, title, category, time and two counts) rather than a full
 * Article.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 收藏的文章
 */
public class AttentionArticle extends BaseModel {
    private List<CollectionBean> collection;
    /**
     * hasnext is an int flag, as in the other paged lists.
     */
    private int hasnext;

    public List<CollectionBean> getCollection() {
        return collection;
    }

    public int getHasnext() {
        return hasnext;
    }

    /**
     * 收藏的一篇文章
     */
    public static class CollectionBean extends BaseModel {
        /**
         * These fields have the same names as the matching fields in Article.
         */
        private String aid;
        private String title;
        private String category;
        private String createtime;
        private int viewcnt;
        private int commentcnt;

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

        public int getViewcnt() {
            return viewcnt;
        }

        public int getCommentcnt() {
            return commentcnt;
        }
    }
}
