package com.ss.union.gamecommon.util;

/**
 * 字符串工具
 */
public class StringUtils {

    /**
     * True for null and for the empty string; a blank string is not empty.
     */
    public static boolean isEmpty(String str) {
        // The null check comes first, so length() is never called on null.
        return str == null || str.length() == 0;
    }
}
