// Stand-in for nereo MultiImageSelector's FileUtils (not served by any registry), written from the app's callers.
package me.nereo.multi_image_selector.utils;

import android.content.Context;

import java.io.File;

public class FileUtils {

    /** The app's external cache folder, or its internal one when there is no external storage. */
    public static File getCacheDirectory(Context context) {
        File dir = context.getExternalCacheDir();
        return dir != null ? dir : context.getCacheDir();
    }
}
