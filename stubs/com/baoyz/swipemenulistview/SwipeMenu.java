// Stand-in for baoyz SwipeMenuListView's SwipeMenu (not served by any registry), written from the app's callers:
// the items of one row's menu, filled by a SwipeMenuCreator, and the row's view type.
package com.baoyz.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

public class SwipeMenu {

    final List<SwipeMenuItem> items = new ArrayList<SwipeMenuItem>();
    int viewType;

    /** The adapter's view type of the row the menu belongs to. */
    public int getViewType() {
        return viewType;
    }

    public void addMenuItem(SwipeMenuItem item) {
        items.add(item);
    }
}
