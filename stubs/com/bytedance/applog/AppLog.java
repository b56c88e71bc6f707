/*
 * Stand-in for ByteDance's AppLog statistics SDK (ad attribution), which no registry here serves.
 * It logs each call and keeps the last one, so that a test can see what was reported.
 */
package com.bytedance.applog;

import android.content.Context;
import android.util.Log;

public class AppLog {

    private static String sLastEvent = "";

    /**
     * Only records config's text; the real AppLog.init starts the SDK.
     */
    public static void init(Context context, InitConfig config) {
        record("init:" + config);
    }

    public static void setUserUniqueID(String id) {
        record("setUserUniqueID:" + id);
    }

    public static void onPause(Context context) {
        record("onPause");
    }

    public static void onResume(Context context) {
        record("onResume");
    }

    static void record(String event) {
        sLastEvent = event;
        Log.d("AppLog", event);
    }

    public static String getLastEvent() {
        return sLastEvent;
    }
}
