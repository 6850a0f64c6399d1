/*
 * Wraps org.json reads and writes so callers get a fallback instead of a checked JSONException.
 * The opt methods return the given default when the object is null, the key is null or empty, or
 * the getter throws, which covers missing keys and values that cannot be read as the requested
 * type. logErrors only decides whether that exception is printed. The put methods print and
 * swallow their exceptions.
 */
package com.fenlevo.utils.helper;

import android.text.TextUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonHelper {
    public static boolean logErrors = false;
    public static int optInt(JSONObject jsonObject, String key, int aDefault){
        // aDefault is boxed before the call, and the result is either that value or a parsed int,
        // so unboxing it never meets null.
        return optInteger(jsonObject, key, aDefault);
    }
    public static long optLong(JSONObject jsonObject, String key, long aDefault){
        return optBoxedLong(jsonObject, key, aDefault);
    }
    /**
     * A null aDefault comes back as null when the read fails, and callers that unbox it must
     * handle that.
     */
    public static Integer optInteger(JSONObject jsonObject, String key, Integer aDefault){
        Integer value = aDefault;
        if(jsonObject != null && !TextUtils.isEmpty(key)){
            try {
                value = jsonObject.getInt(key);
            } catch (JSONException e) {
               if(logErrors)
                e.printStackTrace();
            }
        }
        return value;
    }
    /**
     * Mirrors optInteger with getLong; optLong relies on it the same way optInt relies on
     * optInteger.
     */
    public static Long optBoxedLong(JSONObject jsonObject, String key, Long aDefault){
        Long value = aDefault;
        if(jsonObject != null && !TextUtils.isEmpty(key)){
            try {
                value = jsonObject.getLong(key);
            } catch (JSONException e) {
               if(logErrors)
                e.printStackTrace();
            }
        }
        return value;
    }

    public static String optString(JSONObject jsonObject, String key, String aDefault){
        String value = aDefault;
        if(jsonObject != null && !TextUtils.isEmpty(key)){
            try {
                value = jsonObject.getString(key);
            } catch (JSONException e) {
               if(logErrors)
                e.printStackTrace();
            }
        }
        return value;
    }

    public static void putInt(JSONObject jsonObject, String key, int val) {
        try {
            jsonObject.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putLong(JSONObject jsonObject, String key, long val) {
        try {
            jsonObject.put(key, val);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static void putString(JSONObject jsonObject, String key, String val) {
        // Null or empty strings are skipped, so the key keeps any value it already had, or stays
        // absent.
        if (!TextUtils.isEmpty(val)) {
            try {
                jsonObject.put(key, val);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
