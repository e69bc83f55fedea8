/*
 * Carries one app event as an integer action code, meant to be one of the constants below, plus an
 * optional payload of any type that receivers must cast themselves. Constructors and setters only
 * store values; setEventAction returns the same instance so calls can be chained.
 */
package com.britetor.kkpsy.helper;

public class EventModify {
    public static final int EVENT_LOGIN = 0;
    public static final int EVENT_LOGOUT = 1;
    public static final int EVENT_USERMODIFY = 2;
    public static final int EVENT_GETMYGAME = 3;
    public static final int EVENT_REFRESHNOTICESTATUS = 4;
    public static final int EVENT_REFRESHUSERFRAGEMENT = 5;
    public static final int EVENT_DOWNSTATECHANGE = 6;
    public static final int EVENT_EXITAPP = 7;
    public static final int EVENT_SIGNCHANGE = 8;
    public static final int EVENT_DOWNLOADCOMPELETE = 9;
    public static final int EVENT_REFRESH_TUHAO_GAME = 10;
    public static final int EVENT_REFRESH_HI = 11;
    public static final int EVENT_REFRESH_HI_STATU = 12;
    public static final int EVENT_REFRESH_ARTICLE = 13;
    public static final int EVENT_REFRESH_SESSION = 14;
    public static final int EVENT_REFRESH_ATTENTION_LIST = 15;
    /**
     * Starts at -1, which matches none of the constants 0 to 15, so an event built with the
     * no-argument constructor has no valid action until setEventAction is called.
     */
    private int eventAction = -1;
    /**
     * Stays null unless given through the two-argument constructor or setMessage.
     */
    private Object message;

    public EventModify() {}

    public EventModify(int mEventAction) {
        this.eventAction = mEventAction;
    }

    public EventModify(int mEventAction, Object mMessage){
        this.eventAction = mEventAction;
        this.message = mMessage;
    }

    public EventModify setEventAction(int action){
        this.eventAction = action;
        return this;
    }

    public int getEventAciton() {
        return eventAction;
    }

    public Object getMessage() {
        return message;
    }

    public void setMessage(Object message) {
        this.message = message;
    }
}
