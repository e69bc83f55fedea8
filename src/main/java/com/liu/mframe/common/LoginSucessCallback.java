package com.liu.mframe.common;

/**
 * What a job does once the login it asked for has succeeded.
 */
public interface LoginSucessCallback {

    void onSuccessThen();

    void initUserAndrefreshView();
}
