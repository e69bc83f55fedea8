/*
 * Reads an input stream into memory in 1024-byte chunks and returns it decoded as UTF-8.
 */
package com.britetor.kkpsy.addresspicker;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class ConvertUtils {

    /**
     * Reads the whole stream as UTF-8 text and closes it.
     */
    public static String toString(InputStream is) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        // The stream is closed in finally, so it is closed even when a read throws; an empty
        // stream yields an empty string.
        try {
            while ((len = is.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
        } finally {
            is.close();
        }
        return out.toString("UTF-8");
    }

}
