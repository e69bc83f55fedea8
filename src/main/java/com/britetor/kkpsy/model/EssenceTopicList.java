/*
 * Gson model for a page of essence topics: a list of Topic objects plus an int hasNext flag.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 精华帖列表
 */
public class EssenceTopicList extends BaseModel {
    /**
     * Maps the JSON key hasnext onto the camel-case field; without it the field would stay 0.
     */
    @SerializedName("hasnext")
    private int hasNext;
    private List<Topic> topics;

    public int getHasNext() {
        return hasNext;
    }

    public List<Topic> getTopics() {
        return topics;
    }
}
