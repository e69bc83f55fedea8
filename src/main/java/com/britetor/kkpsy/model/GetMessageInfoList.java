/*
 * Holds only a list of MessageInfoItem with no paging flag. getList returns that same list, or
 * null if none was set.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 聊天记录，最新的在前
 */
public class GetMessageInfoList extends BaseModel {
    private List<MessageInfoItem> list;

    public List<MessageInfoItem> getList() {
        return list;
    }
}
