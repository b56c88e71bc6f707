/*
 * Stand-in for the Xiaomi game-center SDK (the channel's sign-in, cashier and exit dialog), which
 * no registry here serves. It answers on the main thread after the call returns: a login with a
 * uid kept for the device and a new session, an unpaid cashier (-18004) and a confirmed exit
 * (10001), unless a test's own call sets another code.
 */
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.Random;
import java.util.UUID;

public class MiCommplatform {

    private static MiCommplatform sInstance;

    private int loginCode = 0;
    private int payCode = -18004;
    private int exitCode = 10001;
    private boolean userAgreed = false;

    public static synchronized MiCommplatform getInstance() {
        if (sInstance == null) sInstance = new MiCommplatform();
        return sInstance;
    }

    /**
     * Shows no sign-in screen: posts the set code at once, with an account only for 0; the real
     * SDK answers from its own sign-in flow.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        SharedPreferences sp = activity.getSharedPreferences("mi_stub", Context.MODE_PRIVATE);
        if (!sp.contains("uid")) sp.edit().putLong("uid", 1000000L + new Random().nextInt(Integer.MAX_VALUE)).commit();
        final MiAccountInfo account = new MiAccountInfo(sp.getLong("uid", 0), UUID.randomUUID().toString());
        final int code = loginCode;
        post(() -> listener.finishLoginProcess(code, code == 0 ? account : null));
    }

    /**
     * buyInfo is ignored and no cashier is shown.
     */
    public void miUniPay(Activity activity, MiBuyInfo buyInfo, final OnPayProcessListener listener) {
        final int code = payCode;
        post(() -> listener.finishPayProcess(code));
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        final int code = exitCode;
        post(() -> listener.onExit(code));
    }

    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    private static void post(Runnable answer) {
        new Handler(Looper.getMainLooper()).post(answer);
    }

    /* For tests only. */
    public void setLoginCode(int code) {
        loginCode = code;
    }

    public void setPayCode(int code) {
        payCode = code;
    }

    public void setExitCode(int code) {
        exitCode = code;
    }

    public boolean isUserAgreed() {
        return userAgreed;
    }
}
