/*
 * Box-blurs a bitmap by running a sliding-window average over every row and then over every
 * column. blurLine handles one line at a time, and clamp repeats edge pixels for window positions
 * past either end.
 */
package com.liu.mframe.helps;

import android.graphics.Bitmap;

/**
 * 图片模糊
 */
public class FastBlurHelper {

    /**
     * 对图片做横向、纵向两遍均值模糊，返回新图片；radius 小于 1 时返回副本，src 为 null 时返回 null
     */
    public static Bitmap fastblur(Bitmap src, int radius) {
        if (src == null) {
            return null;
        }
        Bitmap bitmap = src.copy(Bitmap.Config.ARGB_8888, true);
        if (radius < 1) {
            return bitmap;
        }
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pix = new int[w * h];
        // There are two full pixel buffers: rows are read from pix into tmp, then columns are read
        // from tmp back into pix.
        int[] tmp = new int[w * h];
        bitmap.getPixels(pix, 0, w, 0, 0, w, h);
        for (int y = 0; y < h; y++) {
            blurLine(pix, tmp, y * w, 1, w, radius);
        }
        for (int x = 0; x < w; x++) {
            blurLine(tmp, pix, x, w, h, radius);
        }
        bitmap.setPixels(pix, 0, w, 0, 0, w, h);
        return bitmap;
    }

    /**
     * 对一行（或一列）做滑动窗口均值，超出边界的像素取边缘像素
     */
    private static void blurLine(int[] in, int[] out, int offset, int stride, int len, int radius) {
        int div = radius * 2 + 1;
        int sa = 0, sr = 0, sg = 0, sb = 0;
        for (int k = -radius; k <= radius; k++) {
            int c = in[offset + clamp(k, len) * stride];
            // The unsigned shift keeps alpha between 0 and 255 even when its top bit is set.
            sa += (c >>> 24);
            sr += (c >> 16) & 0xff;
            sg += (c >> 8) & 0xff;
            sb += c & 0xff;
        }
        for (int i = 0; i < len; i++) {
            // Each channel sum is divided by the window size, truncating.
            out[offset + i * stride] = ((sa / div) << 24) | ((sr / div) << 16) | ((sg / div) << 8) | (sb / div);
            // After writing position i, the window slides right by one: the pixel at i - radius
            // leaves and the pixel at i + radius + 1 enters. Example with radius 2: the window for
            // i = 0 is indices 0,0,0,1,2, and for i = 1 it becomes 0,0,1,2,3.
            int cOut = in[offset + clamp(i - radius, len) * stride];
            int cIn = in[offset + clamp(i + radius + 1, len) * stride];
            sa += (cIn >>> 24) - (cOut >>> 24);
            sr += ((cIn >> 16) & 0xff) - ((cOut >> 16) & 0xff);
            sg += ((cIn >> 8) & 0xff) - ((cOut >> 8) & 0xff);
            sb += (cIn & 0xff) - (cOut & 0xff);
        }
    }

    private static int clamp(int i, int len) {
        return i < 0 ? 0 : (i >= len ? len - 1 : i);
    }
}
