// Stand-in for baoyz SwipeMenuListView's SwipeMenu (not served by any registry), written from the app's callers:
// the items of one row's menu, filled by a SwipeMenuCreator.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
