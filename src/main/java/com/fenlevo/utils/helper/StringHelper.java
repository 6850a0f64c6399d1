/*
 * Turns text that may be null into trimmed, non-null text.
 */
package com.fenlevo.utils.helper;

public class StringHelper {

    /** The text without surrounding blanks; null gives "". */
    public static String filter(String s) {
        return s == null ? "" : s.trim();
    }
}
