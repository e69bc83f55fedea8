/*
 * Wraps a target view so that one of three full-size overlay layers (loading, error or no data)
 * can cover it. The constructor moves the target into a new FrameLayout in its old slot, stacks
 * the three layers above it and hides them. The show methods then keep at most one layer visible.
 * A tap on the error layer is passed on to the listener set with setClickListener.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 在目标视图上显示加载中、加载失败（点击重试）、无数据三种状态层。
 * 目标视图在原位置被放进一个 FrameLayout，状态层盖在它上面
 */
public class DynamicBox {
    private View loadingLayout;
    private View exceptionLayout;
    private View noDataLayout;
    private TextView noDataTextView;
    private View.OnClickListener clickListener;

    public DynamicBox(Context context, View targetView) {
        // The target must already sit in a ViewGroup parent. Its index and layout params are read
        // before it is detached.
        ViewGroup parent = (ViewGroup) targetView.getParent();
        int index = parent.indexOfChild(targetView);
        ViewGroup.LayoutParams params = targetView.getLayoutParams();
        parent.removeViewAt(index);
        FrameLayout container = new FrameLayout(context);
        container.addView(targetView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The container takes the target's old index and params, so the surrounding layout is
        // unchanged. The target itself is stretched to fill the container.
        parent.addView(container, index, params);

        loadingLayout = createLayer(context, new ProgressBar(context));

        TextView exceptionTextView = createText(context, "加载失败，点击屏幕重试");
        exceptionLayout = createLayer(context, exceptionTextView);
        // The listener is looked up at tap time, so setClickListener may be called after
        // construction.
        exceptionLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (clickListener != null) {
                    clickListener.onClick(v);
                }
            }
        });

        noDataTextView = createText(context, "暂无数据");
        noDataLayout = createLayer(context, noDataTextView);

        // Added after the target, the layers draw over it. Their order among themselves does not
        // matter, since show keeps at most one visible.
        container.addView(loadingLayout);
        container.addView(exceptionLayout);
        container.addView(noDataLayout);
        hideAll();
    }

    private View createLayer(Context context, View content) {
        FrameLayout layer = new FrameLayout(context);
        // The opaque white background hides the target whenever a layer is visible.
        layer.setBackgroundColor(0xFFFFFFFF);
        // 挡住下面目标视图的点击
        layer.setClickable(true);
        layer.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        layer.setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return layer;
    }

    private TextView createText(Context context, String text) {
        TextView textView = new TextView(context);
        textView.setText(text);
        textView.setTextColor(0xFF999999);
        textView.setTextSize(15);
        return textView;
    }

    private void show(View layer) {
        // Passing null, as hideAll does, sets all three layers to GONE and leaves the target
        // showing.
        loadingLayout.setVisibility(layer == loadingLayout ? View.VISIBLE : View.GONE);
        exceptionLayout.setVisibility(layer == exceptionLayout ? View.VISIBLE : View.GONE);
        noDataLayout.setVisibility(layer == noDataLayout ? View.VISIBLE : View.GONE);
    }

    public void showLoadingLayout() {
        show(loadingLayout);
    }

    public void showExceptionLayout() {
        show(exceptionLayout);
    }

    public void showNoData() {
        show(noDataLayout);
    }

    public void hideAll() {
        show(null);
    }

    public void setNoDataMessage(String message) {
        noDataTextView.setText(message);
    }

    /**
     * 点击加载失败层时回调，用于重试
     */
    public void setClickListener(View.OnClickListener listener) {
        this.clickListener = listener;
    }

    /**
     * 加载中层是否正在显示
     */
    public boolean isShow() {
        // Only the loading layer counts; this returns false while the error or no-data layer is
        // showing.
        return loadingLayout.getVisibility() == View.VISIBLE;
    }
}
