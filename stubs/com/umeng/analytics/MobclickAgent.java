// Stand-in for Umeng analytics' com.umeng.analytics.MobclickAgent, whose statistics service is not
// reached from here: a plain stand-in for the page statistics calls; nothing is recorded or sent.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    /**
     * Umeng's real onResume starts the page's session statistics, and onPause ends them; these
     * empty bodies do neither.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
