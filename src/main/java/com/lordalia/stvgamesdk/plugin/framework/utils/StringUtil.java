/*
 * Treats both null and a zero-length string as empty; whitespace counts as content.
 */
package com.lordalia.stvgamesdk.plugin.framework.utils;

public class StringUtil {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
