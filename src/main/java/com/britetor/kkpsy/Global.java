/*
 * Shared constants for the app: string keys, int codes and cache lengths, all static and
 * referenced by name. The string values serve as lookup keys, and the ints as type, role and
 * request codes. The two long values hold cache lengths. Some names carry the same string or int
 * as others, so code using either name reads or writes the same key or code.
 */
package com.britetor.kkpsy;

public class Global {
    public static final String Perference_ISLOGIN = "ISLOGIN";
    /**
     * 2 * 60 * 60 * 1000 evaluates to 7,200,000, which is two hours if the value is read as
     * milliseconds.
     */
    public static final long CacheTime = 2 * 60 * 60 * 1000;
    public static final String Perference_SESSIONID = "SESSIONID";
    public static final String Perference_UID = "UID";

    public static final int ARTICLE_TYPE_NEWS = 1;
    public static final int ARTICLE_TYPE_EVENT = 5;


    /**
     * The four role codes are distinct ints 0 through 3, so any comparison against them must use
     * these exact values.
     */
    public static final int ROLE_NORMAL = 0;
    public static final int ROLE_GOD = 1;
    public static final int ROLE_SUBKING = 2;
    public static final int ROLE_KING = 3;

    public static final int START_STYLE_FANS = 0;
    public static final int START_STYLE_ATTENTION = 1;

    public static final int TYPE_RECOMMEND_GAME = 1;
    public static final int TYPE_HOT_GAME = 2;
    public static final int TYPE_NEW_GAME = 3;
    public static final int TYPE_TUHAO_GAME = 4;

    public static final int TOPIC_MY = 3;


    /**
     * CASH_IN/CASH_OUT and GOLDENBEAN_IN/GOLDENBEAN_OUT hold the same strings "1" and "2", so a
     * value of either pair cannot tell the two apart.
     */
    public static final String CASH_IN = "1";
    public static final String CASH_OUT = "2";

    public final static String INTENT_KEY = "INTENT_KEY";
    public final static String HEADER_KEY = "HEADER_KEY";

    //分享参数
    public static final int SHARE_TYPE_ARTICLE = 1;
    public static final int SHARE_TYPE_TOPIC = 2;
    public static final int SHARE_TYPE_FORUM = 3;
    public static final int SHARE_TYPE_GAME = 4;

    // 话题 关注
    public static final int FOLLOW_TOPIC_MY = 1;
    // 话题 关注
    public static final int FOLLOW_TOPIC_HE = 2;

    /**
     * These two int codes, 101 and 102, differ, so a handler that checks one will not match the
     * other.
     */
    public static final int COMMEN_RESULT = 101;
    public static final int USER_LAY_OUT = 102;
    public static final String HomeCache = "homecache2";
    public static final String Perference_ForumHomeCache = "forumhomecache";
    public static final String Perference_IsShownDownloadNotice = "is_shown_download_notice";
    public static final String Perference_IsShownUploadNotice = "is_shown_upload_notice";
    public static final String Perference_PushNum = "push_num";
    public static final String Perference_IsShownTuhaoAd = "is_shown_tuhao_ad";
    public static final String GOLDENBEAN_IN = "1";
    public static final String GOLDENBEAN_OUT = "2";
    /**
     * USER_UID and Perference_UID both hold "UID", so in the same store they address one entry.
     */
    public static final String USER_UID = "UID";
    public static final String USER_NICK = "NICK";
    public static final String USER_SEX_KEY = "USER_SEX_KEY";
    public static final String KEY_USER_NAME = "KEY_USER_NAME";
    public static final String USER_KEY_OPEN_ID = "USER_KEY_OPEN_ID";
    public static final String USER_KEY_TOKEN = "USER_KEY_TOKEN";
    public static final String USER_KEY_OLS_ID = "USER_KEY_OLS_ID";
    public static final String USER_KEY_AUTH = "USER_KEY_AUTH";
    /**
     * 3,600,000 is half of CacheTime, one hour on the same scale.
     */
    public static final long ADCacheTime = 3600000;
    /**
     * Unlike the others these two ints are not final, so any code can reassign them at runtime.
     */
    public static int SHOW_CASH_RMB = 1;
    public static int SHOW_CASH_DOU = 2;
}
