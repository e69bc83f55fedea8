/*
 * Gson model for an ad: type picks how content is read, and picsrc holds the image. getExtras
 * turns the loose extras map into a Bundle for the page a type 4 ad opens; a new Bundle is built
 * on every call.
 */
package com.britetor.kkpsy.model;

import android.os.Bundle;

import com.google.gson.Gson;
import com.liu.mframe.base.BaseModel;

import java.util.Map;

/**
 * 广告（启动页和首页轮播）
 */
public class Adv extends BaseModel {
    /**
     * 0：不显示，1：网页地址，2：游戏（content为Game的JSON），3：文章aid，4：Activity类名
     */
    private int type;
    private String content;
    private Pic picsrc;
    /**
     * type 4 打开页面时带上的参数：字符串、整数，或用户（对象，如 user_info）
     */
    private Map<String, Object> extras;

    public int getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    /**
     * The extras a type 4 ad hands to the page it opens: texts as Strings, numbers as ints and
     * objects as Users.
     */
    public Bundle getExtras() {
        Bundle bundle = new Bundle();
        // When the JSON has no extras key, the map stays null and an empty Bundle is returned.
        if (extras != null) {
            for (Map.Entry<String, Object> entry : extras.entrySet()) {
                Object value = entry.getValue();
                // Gson reads untyped JSON numbers as Double, so they arrive here as Number;
                // intValue drops any fraction, turning 2.7 into 2.
                if (value instanceof Number) {
                    bundle.putInt(entry.getKey(), ((Number) value).intValue());
                } else if (value instanceof Map) {
                    Gson gson = new Gson();
                    // A nested JSON object arrives as a Map, so it is turned back into a JSON tree
                    // and read as a User.
                    bundle.putSerializable(entry.getKey(), gson.fromJson(gson.toJsonTree(value), User.class));
                } else {
                    // Anything else, such as a boolean or a list, goes in as its String.valueOf
                    // text.
                    bundle.putString(entry.getKey(), String.valueOf(value));
                }
            }
        }
        return bundle;
    }
}
