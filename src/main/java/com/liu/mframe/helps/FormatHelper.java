/*
 * Turns a byte count into a short size text, picking the unit by thresholds of 1024, 1048576 and
 * 1073741824 and formatting with two decimals.
 */
package com.liu.mframe.helps;

import java.text.DecimalFormat;

/**
 * 格式化
 */
public class FormatHelper {

    /**
     * 字节数转成可读的大小，如 512B、1.50K、20.00M、1.20G
     */
    public static String FormatFileSize(long fileS) {
        DecimalFormat df = new DecimalFormat("#0.00");
        // Bytes stay unformatted, so 1536 falls into the next branch as 1.50K, and everything from
        // 1073741824 up ends in G.
        if (fileS < 1024) {
            return fileS + "B";
        } else if (fileS < 1048576) {
            return df.format((double) fileS / 1024) + "K";
        } else if (fileS < 1073741824) {
            return df.format((double) fileS / 1048576) + "M";
        } else {
            return df.format((double) fileS / 1073741824) + "G";
        }
    }
}
