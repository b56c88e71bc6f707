/*
 * Only keeps the context and logs ConstSDK.APP_ID_OL; nothing in this class reads sContext
 * afterwards.
 */
package com.belsano.main;

import android.content.Context;

import com.belsano.helper.utils.NBUtils;

/**
 * 一键登录：本渠道经小米登录，ConstSDK.APP_ID_OL 为空，只保留上下文，不启动
 */
class PassportOneLogin {

    private static Context sContext;

    static void init(Context pContext) {
        sContext = pContext;
        NBUtils.log("PassportOneLogin", "APP_ID_OL:" + ConstSDK.APP_ID_OL);
    }
}
