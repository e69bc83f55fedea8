/*
 * Builds a dialog whose layout is assembled in code: a white rounded vertical panel holding, in
 * order, an optional title, message, custom view and button row. The Builder collects texts and
 * listeners, and create turns each part that was set into views. Buttons don't close the dialog
 * themselves; a listener receives the dialog and the button constant, as with DialogInterface.
 * Sizes are converted through dp.
 */
package com.liu.mframe.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.mframe.R;
import com.liu.mframe.helps.CommonFuncationHelper;

/**
 * 通用对话框：标题、提示文字或自定义视图，加上确定/取消按钮。视图在代码中构建。
 */
public class MyDialog extends Dialog {

    public MyDialog(Context context) {
        // The window theme comes from R.style.Dialog; the panel's own look is set in create.
        super(context, R.style.Dialog);
    }

    /**
     * 对话框构建器。按钮回调收到的是对话框本身，由回调自己关闭对话框。
     */
    public static class Builder {

        /**
         * Every part stays null until its setter runs, and create leaves out any part that is
         * still null.
         */
        private Context context;
        private String title;
        private String message;
        private View contentView;
        private String positiveText;
        private String negativeText;
        private DialogInterface.OnClickListener positiveListener;
        private DialogInterface.OnClickListener negativeListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.message = message;
            return this;
        }

        /**
         * 自定义内容视图，显示在提示文字下方
         */
        public Builder setContentView(View view) {
            this.contentView = view;
            return this;
        }

        /**
         * Calling this again replaces both text and listener; with a null text there is no
         * positive button, even if a listener is set.
         */
        public Builder setPositiveButton(String text, DialogInterface.OnClickListener listener) {
            this.positiveText = text;
            this.positiveListener = listener;
            return this;
        }

        public Builder setNegativeButton(String text, DialogInterface.OnClickListener listener) {
            this.negativeText = text;
            this.negativeListener = listener;
            return this;
        }

        /**
         * 按已设置的内容构建对话框，宽度为屏幕宽度的 80%
         */
        public MyDialog create() {
            // The dialog is made first so the button click handlers can capture it.
            final MyDialog dialog = new MyDialog(context);

            LinearLayout root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable background = new GradientDrawable();
            background.setColor(Color.WHITE);
            background.setCornerRadius(dp(6));
            root.setBackground(background);

            if (title != null) {
                TextView titleView = new TextView(context);
                titleView.setText(title);
                titleView.setTextSize(18);
                titleView.setTextColor(0xff333333);
                titleView.setTypeface(Typeface.DEFAULT_BOLD);
                titleView.setGravity(Gravity.CENTER);
                // No bottom padding here; when a message follows, its top padding spaces the two.
                titleView.setPadding(dp(16), dp(16), dp(16), 0);
                root.addView(titleView);
            }
            if (message != null) {
                TextView messageView = new TextView(context);
                messageView.setText(message);
                messageView.setTextSize(15);
                messageView.setTextColor(0xff666666);
                messageView.setGravity(Gravity.CENTER);
                messageView.setPadding(dp(16), dp(16), dp(16), dp(16));
                root.addView(messageView);
            }
            if (contentView != null) {
                // The custom view gets full width and no padding from the builder.
                root.addView(contentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            if (positiveText != null || negativeText != null) {
                View line = new View(context);
                line.setBackgroundColor(0xffe5e5e5);
                root.addView(line, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));

                LinearLayout buttons = new LinearLayout(context);
                buttons.setOrientation(LinearLayout.HORIZONTAL);
                // Negative goes on the left and positive on the right.
                if (negativeText != null) {
                    buttons.addView(createButton(dialog, negativeText, 0xff666666,
                            negativeListener, DialogInterface.BUTTON_NEGATIVE));
                }
                // The vertical divider appears only when both buttons are present.
                if (positiveText != null && negativeText != null) {
                    View divider = new View(context);
                    divider.setBackgroundColor(0xffe5e5e5);
                    buttons.addView(divider, new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.MATCH_PARENT));
                }
                if (positiveText != null) {
                    buttons.addView(createButton(dialog, positiveText, 0xff333333,
                            positiveListener, DialogInterface.BUTTON_POSITIVE));
                }
                root.addView(buttons, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            // 80% of the screen width in pixels, e.g. 1080 gives 864; the height wraps the
            // content.
            int width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.8f);
            dialog.setContentView(root, new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT));
            return dialog;
        }

        /**
         * 一个平分宽度的按钮，点击时把对话框和按钮类型交给回调
         */
        private TextView createButton(final MyDialog dialog, String text, int color,
                                      final DialogInterface.OnClickListener listener, final int which) {
            TextView button = new TextView(context);
            button.setText(text);
            button.setTextSize(16);
            button.setTextColor(color);
            button.setGravity(Gravity.CENTER);
            button.setPadding(0, dp(12), 0, dp(12));
            // Width 0 with weight 1 shares the row evenly, so one button fills it and two take
            // half each.
            button.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A null listener makes the click do nothing, and nothing here dismisses the
                    // dialog.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    }
                }
            });
            return button;
        }

        private int dp(float value) {
            // Every size in create passes through CommonFuncationHelper.dip2px here, using the
            // builder's context.
            return CommonFuncationHelper.dip2px(context, value);
        }
    }
}
