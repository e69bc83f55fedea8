/*
 * Two separate static helpers: a dp-to-pixel conversion based on screen density, and a lowercase
 * hex MD5 of a string.
 */
package com.liu.mframe.helps;

import android.content.Context;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 常用方法
 */
public class CommonFuncationHelper {

    /**
     * dp 转 px，四舍五入
     */
    public static int dip2px(Context context, float dpValue) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest value for non-negative results.
        // Example: 7 dp at density 1.5 gives 10.5 + 0.5 = 11.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * 生成字符串的 MD5（32 位小写十六进制），用作缓存文件名
     */
    public static String createMD5(String str) throws NoSuchAlgorithmException {
        MessageDigest digest = MessageDigest.getInstance("MD5");
        // getBytes() uses the platform's default charset.
        byte[] bytes = digest.digest(str.getBytes());
        StringBuilder builder = new StringBuilder();
        for (byte b : bytes) {
            // & 0xff turns negative bytes into 0..255, and %02x pads each to two digits, so the 16
            // digest bytes give 32 characters.
            builder.append(String.format("%02x", b & 0xff));
        }
        return builder.toString();
    }
}
