/*
 * Copies the logging switch into NBUtils, and reads the game id, key and optional API and event
 * hosts from the manifest metadata into ConstNB, where NB.request and NB.sign read them. A host
 * absent from the metadata keeps the value ConstNB already holds.
 */
package com.belsano.main;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.belsano.helper.utils.NBUtils;

/**
 * 应用启动时读取清单中的游戏参数
 */
class BELSANOApplicationMethods {

    static void init(Context pContext) {
        NBUtils.isOpenLog = ConstSDK.IS_OPEN_LOG;
        try {
            Bundle metaData = pContext.getPackageManager()
                    .getApplicationInfo(pContext.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // aapt stores a numeric value as a number, so both are read with get(), not getString().
            ConstNB.GAME_ID = String.valueOf(metaData.get("NB_GAME_ID"));
            // A key missing from the metadata becomes the text "null" through String.valueOf.
            ConstNB.GAME_KEY = String.valueOf(metaData.get("NB_GAME_KEY"));
            if (metaData.containsKey("NB_API_HOST")) ConstNB.API_HOST = metaData.getString("NB_API_HOST");
            if (metaData.containsKey("NB_EVENT_HOST")) ConstNB.EVENT_HOST = metaData.getString("NB_EVENT_HOST");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
