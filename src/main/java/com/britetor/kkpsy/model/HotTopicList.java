/*
 * Pairs a list of hot topics with a more-pages flag. Gson's SerializedName maps the lowercase JSON
 * keys hottopic and hasnext onto camel-case fields, so renaming the Java fields does not change
 * parsing.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class HotTopicList {
    @SerializedName("hottopic")
    private List<Topic> hotTopic;
    @SerializedName("hasnext")
    private int hasNext;

    public List<Topic> getHotTopic() {
        return hotTopic;
    }

    public void setHotTopic(List<Topic> hotTopic) {
        this.hotTopic = hotTopic;
    }

    public int getHasNext() {
        return hasNext;
    }

    public void setHasNext(int hasNext) {
        this.hasNext = hasNext;
    }

}
