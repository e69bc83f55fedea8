/*
 * Gson model for a page of account log entries. Each LogBean keeps its amount and type as strings,
 * and @SerializedName binds its createTime field to the JSON key createtime.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 账单列表
 */
public class CashLog extends BaseModel {
    private List<LogBean> log;
    /**
     * 是否还有下一页（1：有，0：没有）
     */
    private int hasnext;

    public List<LogBean> getLog() {
        return log;
    }

    public int getHasnext() {
        return hasnext;
    }

    /**
     * 一条账单
     */
    public static class LogBean extends BaseModel {
        /**
         * Without this annotation Gson would look for a createTime key and leave the field null.
         */
        @SerializedName("createtime")
        private String createTime;
        /**
         * 1：收入
         */
        private String balancetype;
        /**
         * 直接setText，所以是字符串
         */
        private String num;
        private String desc;

        public String getCreateTime() {
            return createTime;
        }

        public String getBalancetype() {
            return balancetype;
        }

        public String getNum() {
            return num;
        }

        public String getDesc() {
            return desc;
        }
    }
}
