/*
 * A plain holder pairing a tab title with its Fragment. It does not extend BaseModel, and both
 * fields have setters so tabs can be built in code.
 */
package com.britetor.kkpsy.model;

import android.support.v4.app.Fragment;

/**
 * 一个标签页：标题和对应的Fragment
 */
public class TabFragment {
    private Fragment fragment;
    private String title;

    public Fragment getFragment() {
        return fragment;
    }

    public void setFragment(Fragment fragment) {
        this.fragment = fragment;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
