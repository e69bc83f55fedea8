package com.liu.mframe.common;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson set-up for the server's JSON.
 */
public class MyGsonBuilder {

    public Gson createGson() {
        return new GsonBuilder().serializeNulls().create();
    }
}
