/*
 * Read-only Gson model for the circle home screen: the user's own forums, recommended forums and a
 * topic list, each under its own key.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 嗨圈首页数据
 */
public class ForumChannel extends BaseModel {
    private List<Forum> myforum;
    private List<Forum> recommendforum;
    private List<Topic> topic;

    public List<Forum> getMyforum() {
        return myforum;
    }

    public List<Forum> getRecommendforum() {
        return recommendforum;
    }

    public List<Topic> getTopic() {
        return topic;
    }
}
