/*
 * Stateless static helpers for byte arrays: hex dumps, content comparison, bit-field extraction
 * and string encoding.
 */
package com.belnolix.fitblekit.Tools;

import java.nio.charset.Charset;

//字节拼接与转换工具
public class FBKSpliceBle {

    //字节数组转十六进制字符串（null 返回空串）
    public static String bytesToHexString(byte[] bytes) {
        if (bytes == null) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            // Masking gives 0 to 255, so -1 prints as ff, and one-digit values get a leading zero,
            // so 5 becomes 05.
            String hex = Integer.toHexString(bytes[i] & 0xff);
            if (hex.length() < 2) {
                builder.append('0');
            }
            builder.append(hex);
        }
        return builder.toString();
    }

    //比较两个字节数组内容是否相同
    public static boolean compareByte(byte[] first, byte[] second) {
        // A null array never matches anything, not even another null.
        if (first == null || second == null || first.length != second.length) {
            return false;
        }
        for (int i = 0; i < first.length; i++) {
            if (first[i] != second[i]) {
                return false;
            }
        }
        return true;
    }

    //取 value 的第 from 位到第 to 位（含），右移到最低位
    public static int getIntBit(int value, int from, int to) {
        int width = to - from + 1;
        // Example: getIntBit(0xB4, 2, 4) shifts to 0x2D and masks with 7, giving 5.
        return (value >> from) & ((1 << width) - 1);
    }

    //字符串转 ASCII 字节
    public static byte[] stringToAscii(String value) {
        // Characters outside ASCII become the charset's replacement byte, '?'.
        return value.getBytes(Charset.forName("US-ASCII"));
    }

    //字符串转 Unicode（UTF-16 大端）字节
    public static byte[] utf8ToUnicode(String value) {
        // Two bytes per character, high byte first, with no byte-order mark; "A" gives 00 41.
        return value.getBytes(Charset.forName("UTF-16BE"));
    }
}
