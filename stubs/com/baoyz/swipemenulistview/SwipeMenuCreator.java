// Stand-in for baoyz SwipeMenuListView's SwipeMenuCreator (not served by any registry), written from the app's callers.
package com.baoyz.swipemenulistview;

public interface SwipeMenuCreator {

    void create(SwipeMenu menu);
}
