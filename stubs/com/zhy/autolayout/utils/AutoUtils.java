// Stand-in for zhy AutoLayout's AutoUtils (not served by any registry), written from the app's callers.
// Layouts are used at their own sizes, so the scale pass is a no-op.
package com.zhy.autolayout.utils;

import android.view.View;

public class AutoUtils {

    public static void autoSize(View view) {
    }
}
