/*
 * Reads a whole asset file into a string with ConvertUtils, and returns an empty string if opening
 * or converting the file throws.
 */
package com.britetor.kkpsy.addresspicker;

import android.content.Context;

import java.io.InputStream;

public class AssetsUtils {

    public static String readText(Context context, String assertFileName) {
        String result = "";
        InputStream is = null;
        try {
            is = context.getAssets().open(assertFileName);
            result = ConvertUtils.toString(is);
        } catch (Exception e) {
        }

        return result;
    }

}
