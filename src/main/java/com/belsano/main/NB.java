/*
 * Keeps the platform session and talks to the platform server. One lazily created instance holds
 * the activity, flags for init, a failed game check and an open payment, the login uid and token,
 * and the last reported role. Every server step goes through request(), which adds game_id, pf,
 * uuid and a signature, posts the form on a thread pool and hands code and data back on the main
 * looper. Each public step then maps code 0 or a failure to its own result code. Later steps send
 * what earlier ones stored, so the order runs initBefore, initAfter, loginBefore, loginAfter,
 * submitServerAndRole, pay.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.belsano.XXPermissions.XXPermissions;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.utils.NBUtils;

import org.json.JSONObject;

import java.io.OutputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Scanner;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 平台核心：初始化、登录、角色、支付与平台服务器通信
 */
public class NB {

    private static final String TAG = "NB";
    /**
     * Only these role keys are kept and sent; any other key in a game's map is dropped.
     */
    private static final String[] ROLE_KEYS = {"serverId", "serverName", "roleId", "roleName", "roleLevel", "roleCreateTime"};
    /**
     * With more than one thread, answers can come back in a different order from their requests;
     * each still arrives on the main thread.
     */
    private static final ExecutorService HTTP_POOL = Executors.newFixedThreadPool(ConstNB.HTTP_THREAD_POOL_SIZE);

    private static NB sInstance;

    private Activity mActivity;
    private boolean isInitEnd = false;
    /**
     * True only after every try of the last game check failed; loginBefore reads it.
     */
    private boolean isCheckFailed = false;
    private boolean isPaying = false;
    /**
     * Empty means logged out, which is exactly what isLogined tests.
     */
    private String mPFUid = "";
    private String mNBToken = "";
    private final Map<String, String> mRole = new HashMap<>();

    /**
     * Synchronized so two first callers share one instance.
     */
    public static synchronized NB getInstance() {
        if (sInstance == null) {
            sInstance = new NB();
        }
        return sInstance;
    }

    private NB() {
    }

    /**
     * 102 when the platform knows the game; the check is tried GAME_CHECK_MAX_FAILED_NUM times.
     */
    public void initBefore(Activity pActivity, final NBResult pResult) {
        mActivity = pActivity;
        // Tries count from 1. With a limit of 3, failures on tries 1 and 2 retry at once and a
        // third failure gives 103.
        checkGame(1, pResult);
    }

    private void checkGame(final int pTimes, final NBResult pResult) {
        request(ConstNB.API_HOST + ConstNB.API_GAME_CHECK, new HashMap<String, String>(), new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pData) {
                if (pCode == 0) {
                    isCheckFailed = false;
                    pResult.onResult(102, pData);
                } else if (pTimes < ConstNB.GAME_CHECK_MAX_FAILED_NUM) {
                    NBUtils.log(TAG, "游戏验证失败，重试：" + pTimes);
                    checkGame(pTimes + 1, pResult);
                } else {
                    isCheckFailed = true;
                    // 103 carries the last failure's data, whose msg holds the server message or
                    // the exception text.
                    pResult.onResult(103, pData);
                }
            }
        });
    }

    /**
     * Reports the device start; init has ended when it answers 100.
     */
    public void initAfter(final NBResult pResult) {
        Map<String, String> params = new HashMap<>();
        // Whatever NBMsa.MsaInit cached, or empty if it never ran or failed.
        params.put("oaid", NBMsa.getOAID(mActivity));
        params.put("model", Build.MODEL);
        params.put("os_version", Build.VERSION.RELEASE);
        request(ConstNB.EVENT_HOST + ConstNB.EVENT_DEVICE_START_URI, params, new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pData) {
                if (pCode == 0) {
                    isInitEnd = true;
                    // Only this path sets isInitEnd; 100 carries no data.
                    pResult.onResult(100, NBResult.DEFAULT_RESULT);
                } else {
                    pResult.onResult(101, pData);
                }
            }
        });
    }

    public boolean isInitEnd() {
        return isInitEnd;
    }

    public String getPFid() {
        return ConstSDK.PF_KEY_TO_BELSANO;
    }

    /**
     * Makes no request: it answers at once from the last game check, 203 if it failed and 202
     * otherwise, including when no check has run.
     */
    public void loginBefore(NBResult pResult) {
        pResult.onResult(isCheckFailed ? 203 : 202, NBResult.DEFAULT_RESULT);
    }

    public void loginAfter(Map<String, String> pParams, final NBResult pResult) {
        // Copied so that request(), which adds its fields to the map it gets, leaves the game's
        // map unchanged.
        request(ConstNB.API_HOST + ConstNB.API_USER_LOGIN, new HashMap<>(pParams), new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pData) {
                if (pCode == 0) {
                    // uid and token are kept for later requests and returned in a fresh map, so
                    // 200 carries just these two keys.
                    mPFUid = pData.get("uid");
                    mNBToken = pData.get("token");
                    HashMap<String, String> result = new HashMap<>();
                    result.put("uid", mPFUid);
                    result.put("token", mNBToken);
                    pResult.onResult(200, result);
                } else {
                    pResult.onResult(201, pData);
                }
            }
        });
    }

    public boolean isLogined() {
        return !mPFUid.equals("");
    }

    public String getPFUid() {
        return mPFUid;
    }

    public String getNBToken() {
        return mNBToken;
    }

    /**
     * The logout event takes the uid before it is cleared. The session ends locally at once
     * without waiting for the answer, which LOG_RESULT only logs.
     */
    public void logout() {
        Map<String, String> params = new HashMap<>();
        params.put("uid", mPFUid);
        request(ConstNB.EVENT_HOST + ConstNB.EVENT_USER_LOGOUT_URI, params, LOG_RESULT);
        mPFUid = "";
        mNBToken = "";
        mRole.clear();
    }

    public void exit() {
        // Does nothing unless logged in.
        if (isLogined()) logout();
    }

    public void submitServerAndRole(NBServerRoleSubmitTypes pType, Map<String, String> pServerInfo) {
        // Each report replaces the whole stored role, so a key left out now reads back as empty;
        // null values are skipped.
        mRole.clear();
        for (String key : ROLE_KEYS) {
            if (pServerInfo.get(key) != null) mRole.put(key, pServerInfo.get(key));
        }
        // A copy is sent so that type, uid and request()'s own fields go into it, and mRole keeps
        // role keys only.
        Map<String, String> params = new HashMap<>(mRole);
        params.put("type", pType.name());
        params.put("uid", mPFUid);
        request(ConstNB.EVENT_HOST + ConstNB.EVENT_SERVER_ROLE_URI, params, LOG_RESULT);
    }

    public String getServerId() {
        return getRole("serverId");
    }

    public String getServerName() {
        return getRole("serverName");
    }

    public String getRoleId() {
        return getRole("roleId");
    }

    public String getRoleName() {
        return getRole("roleName");
    }

    public String getRoleLevel() {
        return getRole("roleLevel");
    }

    public String getRoleCreateTime() {
        return getRole("roleCreateTime");
    }

    private String getRole(String pKey) {
        String value = mRole.get(pKey);
        // Missing keys read as empty, never null.
        return value == null ? "" : value;
    }

    /**
     * 302 with the order for the Mi cashier, 304 when the server has it paid already, 303 when no
     * order was made.
     */
    public void pay(NBPayInfo pPayInfo, final NBResult pResult) {
        // Stays true until the order answer arrives, whatever its code.
        isPaying = true;
        // The order carries the stored role fields, which are empty unless submitServerAndRole ran
        // first.
        Map<String, String> params = new HashMap<>(mRole);
        params.put("uid", mPFUid);
        params.put("token", mNBToken);
        params.put("cp_order_id", pPayInfo.getCpOrderId());
        params.put("goods_id", pPayInfo.getGoodsId());
        params.put("order_amount", String.valueOf(pPayInfo.getOrderAmount()));
        request(ConstNB.API_HOST + ConstNB.API_PAY_ORDER, params, new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pData) {
                isPaying = false;
                // Any non-zero code, including -1 for a network or parse failure, becomes 303.
                if (pCode != 0) {
                    pResult.onResult(303, pData);
                    return;
                }
                HashMap<String, String> order = new HashMap<>();
                order.put("sdkOrderId", pData.get("order_id"));
                order.put("sdkGoodsId", pData.get("goods_id"));
                order.put("sdkOrderAmount", pData.get("order_amount"));
                // Only paid equal to the string "1" gives 304; a missing or different value gives
                // 302.
                pResult.onResult("1".equals(pData.get("paid")) ? 304 : 302, order);
            }
        });
    }

    public boolean isPaying() {
        return isPaying;
    }

    /*
     * 生命周期：本渠道无需处理
     */
    public void onStart() {
        NBUtils.log(TAG, "onStart");
    }

    public void onRestart() {
        NBUtils.log(TAG, "onRestart");
    }

    public void onPause() {
        NBUtils.log(TAG, "onPause");
    }

    public void onResume() {
        NBUtils.log(TAG, "onResume");
    }

    public void onStop() {
        NBUtils.log(TAG, "onStop");
    }

    public void onDestroy() {
        NBUtils.log(TAG, "onDestroy");
    }

    public void finish() {
        NBUtils.log(TAG, "finish");
    }

    public void onNewIntent(Intent intent) {
        NBUtils.log(TAG, "onNewIntent");
    }

    public void onAttachedToWindow() {
        NBUtils.log(TAG, "onAttachedToWindow");
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        NBUtils.log(TAG, "onActivityResult:" + requestCode + "," + resultCode);
    }

    public void onConfigurationChanged(Configuration newConfig) {
        NBUtils.log(TAG, "onConfigurationChanged");
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        NBUtils.log(TAG, "onWindowFocusChanged:" + hasFocus);
    }

    public void onSaveInstanceState(Bundle savedInstanceState) {
        NBUtils.log(TAG, "onSaveInstanceState");
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The one lifecycle method with work to do: it completes a pending XXPermissions request.
        XXPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /*
     * 平台接口
     */
    private static final NBResult LOG_RESULT = new NBResult() {
        @Override
        public void onResult(int pCode, Map<String, String> pData) {
            // Used for events whose outcome nobody waits on; the result is logged only when
            // logging is on.
            NBUtils.log(TAG, "事件上报：" + pCode + "," + pData);
        }
    };

    /**
     * Form POST on the pool; code 0 and the answer's data, or the failure, reach pResult on the
     * main thread. Answers are {"code":0,"msg":"","data":{...}}.
     */
    private void request(final String pUrl, final Map<String, String> pParams, final NBResult pResult) {
        // These keys go into the caller's map itself and overwrite any entries of the same name.
        // sign is added last because it covers every other entry.
        pParams.put("game_id", ConstNB.GAME_ID);
        pParams.put("pf", ConstSDK.PF_KEY_TO_BELSANO);
        pParams.put("uuid", NBUtils.getSPUuid(BELSANOApplication.getAppContext()));
        pParams.put("sign", sign(pParams));
        // Created on the calling thread so that the answer always goes to the main looper.
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        HTTP_POOL.execute(() -> {
            int code = -1;
            final Map<String, String> data = new HashMap<>();
            try {
                StringBuilder body = new StringBuilder();
                // Keys and values are form-encoded in UTF-8; a null value makes encode throw,
                // which ends as code -1.
                for (Map.Entry<String, String> entry : pParams.entrySet()) {
                    if (body.length() > 0) body.append('&');
                    body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                            .append(URLEncoder.encode(entry.getValue(), "UTF-8"));
                }
                HttpURLConnection connection = (HttpURLConnection) new URL(pUrl).openConnection();
                connection.setConnectTimeout(ConstNB.HTTP_CONNECT_TIMEOUT);
                connection.setReadTimeout(ConstNB.HTTP_READ_TIMEOUT);
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes("UTF-8"));
                }
                // The \A delimiter makes Scanner return the whole body as one token. An HTTP error
                // status makes getInputStream throw, so such answers become -1 with the exception
                // text.
                JSONObject answer = new JSONObject(new Scanner(connection.getInputStream(), "UTF-8").useDelimiter("\\A").next());
                // A missing code field throws and becomes -1; a non-zero server code is passed on
                // with its msg.
                code = answer.getInt("code");
                data.put("msg", answer.optString("msg"));
                JSONObject answerData = answer.optJSONObject("data");
                if (answerData != null) {
                    for (Iterator<String> keys = answerData.keys(); keys.hasNext(); ) {
                        String key = keys.next();
                        // Data fields share one map with msg, so a data field named msg replaces
                        // the server message.
                        data.put(key, answerData.getString(key));
                    }
                }
            } catch (Exception e) {
                // Any failure, from connecting to JSON parsing, ends here as -1 with the exception
                // text as msg.
                code = -1;
                data.put("msg", e.toString());
            }
            final int answerCode = code;
            // The callback runs once, on the main thread, for success and failure alike.
            mainHandler.post(() -> pResult.onResult(answerCode, data));
        });
    }

    /**
     * md5 of the params sorted by name ("k=v&k=v") followed by GAME_KEY.
     */
    private static String sign(Map<String, String> pParams) {
        StringBuilder text = new StringBuilder();
        // TreeMap orders keys by String.compareTo, so the text does not depend on map order; e.g.
        // {b=2, a=1} with key K gives a=1&b=2K.
        for (Map.Entry<String, String> entry : new TreeMap<>(pParams).entrySet()) {
            if (text.length() > 0) text.append('&');
            text.append(entry.getKey()).append('=').append(entry.getValue());
        }
        text.append(ConstNB.GAME_KEY);
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
            // %032x keeps leading zeros, so a computed sign is always 32 lowercase hex characters.
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            return "";
        }
    }
}
