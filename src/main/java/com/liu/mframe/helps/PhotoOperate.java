/*
 * Shrinks a photo file for upload. A bounds-only decode gives the size, and a power-of-two sample
 * factor brings the longest side to MAX_SIZE or less. The reduced bitmap is then written as JPEG
 * into a new file under the cache directory, which is all the stored context is used for.
 */
package com.liu.mframe.helps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 上传前的图片处理
 */
public class PhotoOperate {

    /**
     * 压缩后图片的最长边上限（像素）
     */
    private static final int MAX_SIZE = 1280;

    private Context context;

    public PhotoOperate(Context context) {
        this.context = context;
    }

    /**
     * 把 path 指向的图片按 2 的幂缩小到最长边不超过 MAX_SIZE，以 JPEG 压缩写入缓存目录下的临时文件并返回该文件；
     * 不是图片或写入失败时抛出 IOException
     */
    public File scal(String path) throws IOException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Only width and height are read here, not pixels, so a huge image costs no bitmap memory
        // yet; an unreadable file leaves them non-positive.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            throw new IOException("not an image: " + path);
        }
        int sampleSize = 1;
        // With integer division, 4000x3000 tests 4000 > 1280 and then 2000 > 1280, and 1000 fits,
        // so the factor is 4 and the result is about 1000x750.
        while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIZE) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw new IOException("decode failed: " + path);
        }
        File file = new File(context.getCacheDir(), "photo_" + System.currentTimeMillis() + ".jpg");
        FileOutputStream out = new FileOutputStream(file);
        // The stream is closed and the bitmap recycled even if compress throws; the JPEG quality
        // is 80 of 100.
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } finally {
            out.close();
            bitmap.recycle();
        }
        return file;
    }
}
