package com.liu.mframe.common;

/**
 * 列表滚动时通知适配器暂停或恢复图片加载
 */
public interface ImageLoaderAdapter {

    /**
     * 列表正在滚动
     */
    void onScroll();

    /**
     * 列表停止滚动
     */
    void onScrollEnd();
}
