package com.ss.union.gamecommon.util;

import java.security.MessageDigest;

/**
 * 摘要工具
 */
public class HashUtils {

    /**
     * The MD5 of the bytes as 32 lower-case hex digits, or null when it cannot be computed.
     */
    public static String hash(byte[] bytes) {
        // null in, null out.
        if (bytes == null) {
            return null;
        }
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(bytes)) {
                // b & 0xff keeps a negative byte to two digits: -1 prints ff, not ffffffff.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            return null;
        }
    }
}
