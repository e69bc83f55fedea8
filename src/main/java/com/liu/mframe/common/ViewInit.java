package com.liu.mframe.common;

/**
 * The hooks a screen fills in. BaseActivity calls them in this order.
 */
public interface ViewInit {

    void initViewFromXML();

    void initData();

    void loadDataAndFillView();

    void initListener();
}
