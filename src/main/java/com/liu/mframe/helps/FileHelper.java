/*
 * Static file helpers over java.io that log failures and return a fallback instead of throwing
 * checked exceptions. The readers and writers share copy, which streams bytes through an 8 KB
 * buffer, and closeQuietly, which runs in finally blocks so streams are closed even when copying
 * fails. The writers create the target directory first and overwrite any existing file.
 */
package com.liu.mframe.helps;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件操作，所有方法都不抛出受检异常，出错时打印日志
 */
public class FileHelper {

    /**
     * 目录 dir 下是否存在文件 name
     */
    public static boolean checkFileExists(String dir, String name) {
        return new File(dir, name).exists();
    }

    /**
     * 文件是否存在
     */
    public static boolean checkFileExists(String path) {
        return new File(path).exists();
    }

    /**
     * 创建目录（含上级目录），已存在或创建成功返回 true
     */
    public static boolean creatDir(String dir) {
        File file = new File(dir);
        // mkdirs also creates missing parent directories. False means the directory neither
        // existed nor could be created.
        return file.exists() || file.mkdirs();
    }

    /**
     * 以 UTF-8 读出文件内容，失败返回 ""
     */
    public static String getStringFromFile(String dir, String name) {
        // A missing or unopenable file makes getfileInputStream return null, which ends here as
        // "".
        InputStream in = getfileInputStream(new File(dir, name).getPath());
        if (in == null) {
            return "";
        }
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            copy(in, out);
            // The whole file is buffered before decoding, so a multi-byte UTF-8 character is never
            // split across reads.
            return out.toString("UTF-8");
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            closeQuietly(in);
        }
    }

    /**
     * 以 UTF-8 把字符串写入文件，覆盖原有内容
     */
    public static void saveStringToFile(String dir, String name, String content) {
        creatDir(dir);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // Any previous content is replaced, because FileOutputStream opens the file without
            // appending.
            out.write(content.getBytes("UTF-8"));
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 把输入流写入文件，写完关闭输入流
     */
    public static void saveInputStreamToFile(InputStream in, String dir, String name) {
        if (in == null) {
            return;
        }
        creatDir(dir);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            copy(in, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // Both streams are closed, including the caller's input stream, even if copying
            // failed.
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    /**
     * 打开文件输入流，文件不存在返回 null
     */
    public static InputStream getfileInputStream(String path) {
        try {
            // The caller owns the returned stream and must close it.
            return new FileInputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * 把图片以 PNG 格式保存到文件
     */
    public static void saveBitmap(String dir, String name, Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        creatDir(dir);
        OutputStream out = null;
        try {
            out = new FileOutputStream(new File(dir, name));
            // PNG is lossless, so the quality value 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(out);
        }
    }

    /**
     * 删除文件或目录下的所有内容；deleteThisPath 为 true 时连同 path 本身一起删除
     */
    public static void deleteFolderFile(String path, boolean deleteThisPath) {
        File file = new File(path);
        if (file.isDirectory()) {
            File[] files = file.listFiles();
            // listFiles returns null for a directory that cannot be read, and such a directory is
            // skipped.
            if (files != null) {
                for (File child : files) {
                    // Children are always deleted along with their own path, so a directory is
                    // emptied before it is removed. With deleteThisPath false, only the contents
                    // of path are deleted.
                    deleteFolderFile(child.getPath(), true);
                }
            }
        }
        if (deleteThisPath) {
            file.delete();
        }
    }

    /**
     * 文件或目录的总字节数
     */
    public static long getFolderSize(File file) {
        if (file == null || !file.exists()) {
            return 0;
        }
        if (!file.isDirectory()) {
            return file.length();
        }
        long size = 0;
        File[] files = file.listFiles();
        // A directory that cannot be listed counts as 0 bytes.
        if (files != null) {
            for (File child : files) {
                size += getFolderSize(child);
            }
        }
        return size;
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[8192];
        int len;
        // read returns -1 at end of stream, and each pass writes only the len bytes actually read.
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
    }

    /**
     * Close failures are only logged, so calling this from a finally block never throws.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
