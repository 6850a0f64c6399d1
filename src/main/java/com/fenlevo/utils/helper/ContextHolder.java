/*
 * Keeps one Context in a static field; each setContext call replaces the previous one.
 */
package com.fenlevo.utils.helper;

import android.content.Context;

public class ContextHolder {
    private static Context context;

    public static void setContext(Context context) {
        ContextHolder.context = context;
    }
}
