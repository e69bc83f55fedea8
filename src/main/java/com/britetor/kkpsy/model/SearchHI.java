/*
 * Forum search results: a list of ForumBean entries, plus hasNext bound from the lower-case
 * hasnext key. ForumBean is a static nested class, so entries are built without an outer SearchHI
 * instance.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 圈子搜索结果
 */
public class SearchHI extends BaseModel {
    private List<ForumBean> forum;
    @SerializedName("hasnext")
    private int hasNext;

    public List<ForumBean> getForum() {
        return forum;
    }

    public int getHasNext() {
        return hasNext;
    }

    /**
     * 搜到的圈子
     */
    public static class ForumBean extends BaseModel {
        /**
         * An int id, unlike the string ids such as gid and uid in the other models.
         */
        private int fid;
        private String name;
        /**
         * 逗号分隔
         */
        private String tag;
        /**
         * Plain text naming the related game, not a Game object.
         */
        private String relategamename;
        /**
         * A Pic object for the forum logo, not an address string.
         */
        private Pic logopicsrc;

        public int getFid() {
            return fid;
        }

        public String getName() {
            return name;
        }

        public String getTag() {
            return tag;
        }

        public String getRelategamename() {
            return relategamename;
        }

        public Pic getLogopicsrc() {
            return logopicsrc;
        }
    }
}
