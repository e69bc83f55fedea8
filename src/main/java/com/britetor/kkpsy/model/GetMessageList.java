/*
 * A page of conversation MessageItem entries. @SerializedName binds the camel-case hasNext field
 * to the lower-case hasnext key.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 会话列表
 */
public class GetMessageList extends BaseModel {
    @SerializedName("hasnext")
    private int hasNext;
    private List<MessageItem> message;

    public int getHasNext() {
        return hasNext;
    }

    public List<MessageItem> getMessage() {
        return message;
    }
}
