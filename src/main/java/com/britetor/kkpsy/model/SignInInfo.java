/*
 * Holds sign-in state, mapping lowercase JSON keys onto camel-case fields through SerializedName,
 * with accessors that read and write each field as it is.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;

public class SignInInfo {
    @SerializedName("has7daypraise")
    private int has7DayPraise;
    @SerializedName("hassign")
    private int hasSign;
    /**
     * signCnt and keepSignCnt are Strings while the other fields are ints. They must be parsed
     * before comparing or adding them, and an absent key leaves null instead of 0.
     */
    @SerializedName("signcnt")
    private String signCnt;
    @SerializedName("keepsigncnt")
    private String keepSignCnt;
    @SerializedName("goldenbeannum7day")
    private int goldenBeanNum7Day;

    public int getHas7DayPraise() {
        return has7DayPraise;
    }

    public void setHas7DayPraise(int has7DayPraise) {
        this.has7DayPraise = has7DayPraise;
    }

    public int getHasSign() {
        return hasSign;
    }

    public void setHasSign(int hasSign) {
        this.hasSign = hasSign;
    }

    public String getSignCnt() {
        return signCnt;
    }

    public void setSignCnt(String signCnt) {
        this.signCnt = signCnt;
    }

    public String getKeepSignCnt() {
        return keepSignCnt;
    }

    public void setKeepSignCnt(String keepSignCnt) {
        this.keepSignCnt = keepSignCnt;
    }

    public int getGoldenBeanNum7Day() {
        return goldenBeanNum7Day;
    }

    public void setGoldenBeanNum7Day(int goldenBeanNum7Day) {
        this.goldenBeanNum7Day = goldenBeanNum7Day;
    }
}
