/*
 * Gates debug logging behind a static switch and keeps a random per-install id that NB.request
 * sends as uuid.
 */
package com.belsano.helper.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.UUID;

/**
 * 日志与设备标识
 */
public class NBUtils {

    /**
     * Set from ConstSDK.IS_OPEN_LOG by BELSANOApplicationMethods.init.
     */
    public static boolean isOpenLog = false;

    public static void log(String pTag, String pMsg) {
        if (isOpenLog) {
            Log.d(pTag, pMsg);
        }
    }

    /**
     * Made once per install and kept in SharedPreferences.
     */
    public static synchronized String getSPUuid(Context pContext) {
        // The first call stores a fresh random UUID with commit, and later calls read it back. The
        // method is synchronized so two first calls in one process cannot store different ids.
        SharedPreferences sp = pContext.getSharedPreferences("NBUtils", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (uuid.equals("")) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).commit();
        }
        return uuid;
    }
}
