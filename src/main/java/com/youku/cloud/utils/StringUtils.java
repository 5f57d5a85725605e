package com.youku.cloud.utils;

import java.security.MessageDigest;

public class StringUtils {

    /**
     * The md5 of the UTF-8 bytes as lower-case hex; "" when it can't be made.
     */
    public static String md5(String str) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(str.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask keeps a byte such as 0xab from printing as a negative number, and %02x
                // pads 0x0f to "0f".
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * URL-encodes as UTF-8; null gives "".
     */
    public static String URLEncoder(String str) {
        if (str == null) {
            return "";
        }
        try {
            return java.net.URLEncoder.encode(str, "UTF-8");
        } catch (Exception e) {
            // Falls back to the raw text if encoding fails.
            return str;
        }
    }
}
