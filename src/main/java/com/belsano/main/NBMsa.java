/*
 * Caches the device OAID from OaidService when MsaInit runs, and logs a failure instead of
 * throwing. getOAID ignores its context and returns the cache, which is empty before MsaInit or
 * after a failure.
 */
package com.belsano.main;

import android.content.Context;

import com.belsano.helper.utils.NBUtils;
import com.msa.oaid.OaidService;

/**
 * 移动安全联盟 OAID
 */
public class NBMsa {

    private static String sOAID = "";

    public static void MsaInit(Context pContext) {
        try {
            sOAID = OaidService.getOAID(pContext);
        } catch (Exception e) {
            NBUtils.log("NBMsa", "OAID获取失败：" + e);
        }
    }

    public static String getOAID(Context pContext) {
        return sOAID;
    }
}
