package com.belsano.main;

import android.app.Application;
import android.content.Context;

/**
 * 初始化一些第三方的东西
 */
public class BELSANOApplication extends Application {

    private static Context mAppContext;

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before any init helper runs; getAppContext() returns null until onCreate, and
        // BELSANO.loginPF reads it.
        mAppContext = getApplicationContext();
        NBApplicationInit(mAppContext);
    }

    private void NBApplicationInit(Context pContext){
        BELSANOApplicationMethods.init(pContext);
        PassportOneLogin.init(pContext);
        statisticsApplicationInit(pContext);
    }

    public static Context getAppContext(){
        return mAppContext;
    }

    private void statisticsApplicationInit(Context pContext){

    }

}
