// Stand-in for zhy AutoLayout's AutoLayoutActivity (not served by any registry), written from the app's callers.
// A FragmentActivity that inflates RelativeLayout tags as AutoRelativeLayout, so callers may cast their
// layout params to AutoRelativeLayout.LayoutParams. No screen-size scaling is done.
package com.zhy.autolayout;

import android.content.Context;
import android.support.v4.app.FragmentActivity;
import android.util.AttributeSet;
import android.view.View;

public class AutoLayoutActivity extends FragmentActivity {

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("RelativeLayout".equals(name)) {
            return new AutoRelativeLayout(context, attrs);
        }
        return super.onCreateView(parent, name, context, attrs);
    }
}
