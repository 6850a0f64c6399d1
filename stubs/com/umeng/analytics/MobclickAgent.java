// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent (not served by any registry): a
// plain stand-in for the page statistics calls; nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
