/*
 * Holds one message body, with each field read and written through plain accessors: recommend
 * text, content, postcontent, a nested Sound and an int second.
 */
package com.britetor.kkpsy.model;

public class Message {

    /**
     * recommend : 1
     * content : string
     * postcontent : string
     * sound : {"original":"string","transcode":"string"}
     * second : 1
     */

    private String recommend;
    /**
     * content and postcontent are separate strings; setting one does not touch the other.
     */
    private String content;
    private String postcontent;
    /**
     * original : string
     * transcode : string
     */

    private Sound sound;
    /**
     * second is an int while recommend is a String, even though the sample above shows 1 for both,
     * so the two parse into different types.
     */
    private int second;

    public Sound getSound() {
        return sound;
    }

    public void setSound(Sound sound) {
        this.sound = sound;
    }

    public int getSecond() {
        return second;
    }

    public void setSecond(int second) {
        this.second = second;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }


    public String getPostcontent() {
        return postcontent;
    }

    public void setPostcontent(String postcontent) {
        this.postcontent = postcontent;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
