/*
 * A page of Topic entries with an int hasnext flag. getTopic returns the held list itself.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 帖子列表
 */
public class TopicList extends BaseModel {
    private List<Topic> topic;
    private int hasnext;

    public List<Topic> getTopic() {
        return topic;
    }

    public int getHasnext() {
        return hasnext;
    }
}
