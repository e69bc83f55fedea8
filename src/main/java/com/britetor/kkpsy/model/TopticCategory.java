/*
 * The categories offered when posting: a list of TopictypeBean, each with a name and two int
 * codes, category and type. The nested class is static, so entries need no outer instance.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 发帖分类
 */
public class TopticCategory extends BaseModel {
    private List<TopictypeBean> topictype;

    public List<TopictypeBean> getTopictype() {
        return topictype;
    }

    /**
     * 一个分类
     */
    public static class TopictypeBean extends BaseModel {
        private String name;
        private int category;
        private int type;

        public String getName() {
            return name;
        }

        public int getCategory() {
            return category;
        }

        public int getType() {
            return type;
        }
    }
}
