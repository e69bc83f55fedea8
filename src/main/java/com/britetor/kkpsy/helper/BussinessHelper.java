/*
 * Holds static helpers shared by screens: a login gate, keyboard control, and mapping of grade,
 * role and rank codes to icon resources. It also appends those icons to text, checks input, tests
 * whether an app is installed or in the foreground, adds overlay views and formats distances. The
 * icon mappers return 0 when there is no icon, and insertDrawable skips ids that are not positive.
 * Their results can therefore go straight into its icon list.
 */
package com.britetor.kkpsy.helper;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ImageSpan;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;

import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.LoginActivity;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 业务公共方法
 */
public class BussinessHelper {

    /**
     * 已登录时直接执行 onSuccessThen；未登录时打开登录页，登录成功后由 BaseActivity.onActivityResult
     * 依次回调 initUserAndrefreshView 和 onSuccessThen。context 须为 BaseActivity（Fragment 传其所在的 Activity）
     */
    public static void loginVerify(Context context, LoginSucessCallback callback) {
        // The flag is read from preferences under Global.Perference_ISLOGIN; a missing entry
        // counts as logged out.
        if (PreferenceHelper.getBoolean(Global.Perference_ISLOGIN, false)) {
            callback.onSuccessThen();
        } else {
            BaseActivity activity = (BaseActivity) context;
            // The callback is stored on the activity before the login screen starts, so it is
            // already in place when the result comes back.
            activity.setLoginSucessCallBack(callback);
            Intent intent = new Intent(activity, LoginActivity.class);
            activity.startActivityForResult(intent, BaseActivity.CODE_REQUEST_LOGINSUCCESS);
        }
    }

    /**
     * 弹出软键盘
     */
    public static void showSoftKeyboard(Context context) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Toggling forces the keyboard up without needing a focused view or a window token.
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    /**
     * 收起软键盘
     */
    public static void hideSoftKeyboard(Activity activity) {
        // With no focused view there is no window token to hide against, so the method does
        // nothing.
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 等级图标：0、1 为 v1，2–9 各自对应，其余为 v10
     */
    public static int getV(int grade) {
        // Example: grade 5 returns v5 and grade 12 returns v10; a negative grade also lands in
        // default and gets v10, not v1.
        switch (grade) {
            case 0:
            case 1:
                return R.mipmap.v1;
            case 2:
                return R.mipmap.v2;
            case 3:
                return R.mipmap.v3;
            case 4:
                return R.mipmap.v4;
            case 5:
                return R.mipmap.v5;
            case 6:
                return R.mipmap.v6;
            case 7:
                return R.mipmap.v7;
            case 8:
                return R.mipmap.v8;
            case 9:
                return R.mipmap.v9;
            default:
                return R.mipmap.v10;
        }
    }

    /**
     * 身份图标（1 大神，2 副圈主，3 圈主）；普通成员返回 0
     */
    public static int getTitle(int type) {
        switch (type) {
            case Global.ROLE_GOD:
                return R.mipmap.role_god;
            case Global.ROLE_SUBKING:
                return R.mipmap.role_subking;
            case Global.ROLE_KING:
                return R.mipmap.role_king;
            default:
                return 0;
        }
    }

    /**
     * 排名图标，rank 从 1 开始：前三名为 rank1–rank3；没有对应图标时返回 0
     */
    public static int getRankicon(int rank) {
        // Example: rank 2 returns rank2, while rank 0 or rank 4 returns 0, which insertDrawable
        // later skips.
        switch (rank) {
            case 1:
                return R.mipmap.rank1;
            case 2:
                return R.mipmap.rank2;
            case 3:
                return R.mipmap.rank3;
            default:
                return 0;
        }
    }

    /**
     * 在文字后依次加上图标，id 不大于 0 的跳过
     */
    public static SpannableStringBuilder insertDrawable(Context context, String text, ArrayList<Integer> icons) {
        SpannableStringBuilder builder = new SpannableStringBuilder(text);
        for (int resId : icons) {
            // Ids of zero or below mean no icon, so they add no space either.
            if (resId <= 0) {
                continue;
            }
            Drawable drawable = ContextCompat.getDrawable(context, resId);
            // ImageSpan draws the drawable within its bounds, so the intrinsic size must be set or
            // the icon would draw at zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            builder.append(" ");
            // Each icon takes one appended space, which the span replaces on screen. Example:
            // "abc" with two valid icons becomes five characters, with spans over 3–4 and 4–5.
            builder.setSpan(new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE), builder.length() - 1, builder.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return builder;
    }

    /**
     * 标题后加上精华、原创图标（值为 1 时）
     */
    public static SpannableStringBuilder measureNewTitle(String title, int isoriginal, int essence, Context context) {
        ArrayList<Integer> icons = new ArrayList<>();
        // Essence is added before original, so when both flags are 1 the essence icon comes first
        // after the title.
        if (essence == 1) {
            icons.add(R.mipmap.essence_icon);
        }
        if (isoriginal == 1) {
            icons.add(R.mipmap.original_icon);
        }
        return insertDrawable(context, title, icons);
    }

    /**
     * 逗号分隔的分类改为空格分隔显示
     */
    public static String formatCategory(String category) {
        // Every comma is replaced, so "a,b,c" becomes "a b c"; a string without commas comes back
        // unchanged.
        return category.replace(",", " ");
    }

    /**
     * 是否已安装包名为 packageName 的应用
     */
    public static boolean isInstalled(Context context, String packageName) {
        try {
            // Flag 0 asks for no extra package details; only whether the lookup throws matters.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * 在界面最上层加一个全屏图层
     */
    public static void addLayer(Activity activity, View layer) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The layer is added as the decor view's last child, so it draws above all existing
        // content and fills the window.
        decorView.addView(layer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    /**
     * 移除 addLayer 加上的图层（调用处都传 true）
     */
    public static void removeLayer(Activity activity, View layer, boolean remove) {
        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
        // The same View instance given to addLayer must be passed here.
        decorView.removeView(layer);
    }

    /**
     * 是否为 11 位手机号
     */
    public static boolean checkMobile(String mobile) {
        // The pattern needs a 1 followed by exactly ten digits: "12345678901" passes, while a
        // ten-digit string or one starting with 2 fails. Null returns false.
        return mobile != null && mobile.matches("^1\\d{10}$");
    }

    /**
     * 是否为邮箱地址
     */
    public static boolean checkEmail(String email) {
        return email != null && email.matches("^[\\w.\\-]+@[\\w\\-]+(\\.[\\w\\-]+)+$");
    }

    /**
     * 应用是否不在前台
     */
    public static boolean isBackground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
        // A null process list, or no entry for this package's process, makes the method report
        // background.
        if (processes != null) {
            for (ActivityManager.RunningAppProcessInfo process : processes) {
                if (process.processName.equals(context.getPackageName())) {
                    // Only IMPORTANCE_FOREGROUND counts; a process that is merely visible is
                    // reported as background.
                    return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
                }
            }
        }
        return true;
    }

    /**
     * 距离（公里）显示：不足 1 公里时以米显示
     */
    public static CharSequence getDistance(double distance) {
        if (distance < 1) {
            // The cast truncates, so 0.35 gives "350m" and 0.9999 gives "999m".
            return (int) (distance * 1000) + "m";
        }
        // The distance is shown with one decimal place, so 2.34 gives "2.3km"; exactly 1 already
        // takes this branch and gives "1.0km".
        return String.format("%.1fkm", distance);
    }
}
