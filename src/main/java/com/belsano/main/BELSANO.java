/*
 * Connects a game to the MiCommplatform channel SDK and the AppLog analytics client, and reports
 * outcomes as numeric codes through the NBResult registered in init. Init checks the user
 * agreement, runs NB.initBefore, starts analytics, then runs NB.initAfter. Login runs
 * NB.loginBefore, miLogin, then NB.loginAfter; a login whose before-step finishes while init is
 * still pending is parked in isLogin and replayed by initFinish. Payment goes through NB.pay,
 * which either settles the order itself or, on 302, hands it to miUniPay. The singleton holds the
 * flags, while the activity and callback set by registerListener sit in static fields that every
 * flow reads.
 */
package com.belsano.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.applog.AppLog;
import com.bytedance.applog.GameReportHelper;
import com.bytedance.applog.InitConfig;
import com.belsano.XXPermissions.OnPermission;
import com.belsano.XXPermissions.XXPermissions;
import com.belsano.helper.NBPayInfo;
import com.belsano.helper.NBResult;
import com.belsano.helper.BELSANOInterface;
import com.belsano.helper.NBServerRoleSubmitTypes;
import com.belsano.helper.utils.NBUtils;
import com.belsano.ui.toast.ToastUtil;
import com.xiaomi.gamecenter.sdk.MiCommplatform;
import com.xiaomi.gamecenter.sdk.OnExitListner;
import com.xiaomi.gamecenter.sdk.OnLoginProcessListener;
import com.xiaomi.gamecenter.sdk.OnPayProcessListener;
import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * SDK核心类
 */
public class BELSANO implements BELSANOInterface {

    private static final String TAG = "BELSANO";

    /**
     * Becomes true only after NB.initAfter answers 100; login reads it to decide between logging
     * in now and deferring.
     */
    private boolean isInit = false;
    /**
     * Set when login's before-step succeeds while init is unfinished; initFinish checks it to
     * start the channel login once init succeeds.
     */
    private boolean isLogin =false;
    /**
     * Same object as sContext. Used for the package-manager meta-data lookup and the analytics
     * pause and resume calls.
     */
    private Context context;

    private static BELSANO sInstance;
    /**
     * Cast from the Context passed to registerListener, so that argument must be an Activity or
     * the cast throws ClassCastException. Every SDK call that needs an activity uses this field.
     */
    private static Activity sContext;
    /**
     * Single game callback that every flow reports into. A later init or registerListener call
     * replaces it.
     */
    private static NBResult sGameNBResult;

    /**
     * True only after AppLog.init and the user id injection both ran without throwing. Each
     * statistics method checks it and does nothing while it is false.
     */
    private boolean isOpenTt =false;

    /**
     * Built on the first call and returned on every later call. The private constructor leaves
     * this as the only way to get the object.
     */
    public static BELSANO getInstance() {
        if (sInstance == null) {
            synchronized (BELSANO.class) {
                if (sInstance == null) {
                    sInstance = new BELSANO();
                }
            }
        }
        return sInstance;
    }
    private BELSANO() {
    }

    @Override
    public void registerListener(Context pActivity, NBResult pResult) {
        // Throws ClassCastException if pActivity is not an Activity, before any field is assigned.
        sContext = (Activity) pActivity;
        sGameNBResult = pResult;
        context = pActivity;
    }

    public void showAgreement(Activity pActivity, NBAG.onLister pListener) {
        NBAG.getInstance().showAgreement(pActivity, pListener);
    }

    @Override
    public void init(Context pActivity, final NBResult pResult) {
        Log.d(TAG,"初始化ing");
        //避免重复调用
        if(NB.getInstance().isInitEnd()){

            // A repeat init does not redo setup. It answers 100 with the current pfid at once, so
            // the caller still gets its success callback.
            NBUtils.log(TAG,"!!!重复初始化!!!");
            HashMap<String,String> paramsResult =  new HashMap<>();
            paramsResult.put("pfid",NB.getInstance().getPFid());
            pResult.onResult(100,paramsResult);
            return;
        }

        // Runs before the agreement check because isAgreeEd reads sContext, and later callbacks
        // need sGameNBResult in place.
        registerListener(pActivity,pResult);

        // When the agreement is not yet accepted, only a toast appears and pResult is never
        // called. The game must call init again after setAgreeAgreement.
        if(NBAG.getInstance().isAgreeEd(sContext)){
            //msa 初始化
            NBMsa.MsaInit(pActivity);
            //初始化BEFORE
            NB.getInstance().initBefore(sContext, new NBResult() {
                @Override
                public void onResult(int pCode, Map<String, String> pParamsResult) {
                    // Only 102 moves on to channel setup. Any other code reaches the game as 101,
                    // with NB's parameters passed through unchanged.
                    if (pCode == 102){
                        initPFSDK();
                    } else {
                        sGameNBResult.onResult(101, pParamsResult);
                    }
                }
            });
        }else{
            ToastUtil.showShortToastCenter("初始化需要在用户协议同意之后调用！！！");
        }

    }

    /**
     * Analytics starts before initAfter, so isOpenTt is already set when a later successful login
     * reaches statisticsLogin.
     */
    private void initPFSDK() {
        Log.d(TAG,"开始初始化渠道SDK");
        //初始化统计
        statisticsInit();
        //渠道SDK初始化
        initFinish();
    }

    private void initFinish() {

        //初始化AFTER
        NB.getInstance().initAfter(new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pParamsResult) {
                // Only 100 counts as success; every other code is reported as 101 with the default
                // result.
                if (pCode == 100) {
                    HashMap<String,String> paramsResult =  new HashMap<>();
                    paramsResult.put("pfid",NB.getInstance().getPFid());
                    sGameNBResult.onResult(100,paramsResult);

                    Log.d(TAG, "初始化成功,版本号为：" + ConstNB.VERSION + "(" + NB.getInstance().getPFid() + ")");
                    // Set after the game's callback returns. If the game calls login() inside that
                    // callback and the before-step completes there, isInit is still false, so the
                    // request is parked in isLogin and replayed just below.
                    isInit = true;
                    //登录先于初始化完成被调用时，在此补做渠道登录
                    if(isLogin){
                        loginPF();
                    }

                }else {
                    Log.d(TAG, "初始化失败，版本号为：" + ConstNB.VERSION + "(" + NB.getInstance().getPFid() + "/" + pCode + ")");
                    sGameNBResult.onResult(101, NBResult.DEFAULT_RESULT);
                }
            }
        });

    }

    @Override
    public void login() {
        Log.d(TAG,"登录ing");

        // An existing session skips all SDK calls and answers 200 at once with the stored uid and
        // token.
        if(NB.getInstance().isLogined()){
            ToastUtil.showShortToastCenter("帐号已登录");
            HashMap<String,String> paramsResult =  new HashMap<>();
            paramsResult.put("pfUid",NB.getInstance().getPFUid());
            paramsResult.put("pfToken",NB.getInstance().getNBToken());
            sGameNBResult.onResult(200,paramsResult);

            return;
        }

        //登录BEFORE
        NB.getInstance().loginBefore(new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pParamsResult) {
                // 202 lets the login go on. Without finished init the request is only recorded;
                // initFinish starts loginPF later.
                if (pCode == 202) {
                    if(isInit){
                        loginPF();
                    }else{
                        NBUtils.log(TAG,"初始化未完成，等待初始化成功后再登录，等待中。。。");
                        isLogin = true;
                    }

                }else{
                    // Any before-step code other than 202 ends the login as 201.
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }
            }
        });

    }

    private void loginPF() {
        Log.d(TAG,"渠道SDK登录ing");
        //渠道SDK登录操作
        MiCommplatform.getInstance().miLogin(sContext, new OnLoginProcessListener() {
            @Override
            public void finishLoginProcess(int pCode, MiAccountInfo pMiAccountInfo) {

                // Any nonzero code from miLogin ends the flow as 201 without calling
                // NB.loginAfter.
                if(pCode != 0){
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }else{

                    ApplicationInfo appInfo = null;
                    try {
                        // Reads the app's manifest meta-data to find the channel app id needed by
                        // the server-side check.
                        appInfo = context.getPackageManager().getApplicationInfo(BELSANOApplication.getAppContext().getPackageName(), PackageManager.GET_META_DATA);
                    } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                    }
                    final Map<String, String> CP_PARAMS = new HashMap<>();
                    CP_PARAMS.put("uid",String.valueOf(pMiAccountInfo.getUid()));
                    CP_PARAMS.put("session",pMiAccountInfo.getSessionId());
                    // Trims the value and removes every "mi_" substring, so " mi_123 " becomes
                    // "123".
                    CP_PARAMS.put("app_id",appInfo.metaData.getString("miGameAppId").trim().replace("mi_",""));
                    // The channel uid is sent twice, as uid and as openid.
                    CP_PARAMS.put("openid",String.valueOf(pMiAccountInfo.getUid()));
                    CP_PARAMS.put("new_version", "20190513");

                    loginFinish(CP_PARAMS);
                }

            }
        });

        // Starts right after miLogin is called, not after it reports. It only runs when
        // ConstSDK.IS_OPEN_PERMISSION is set, and its result does not affect the login.
        if(ConstSDK.IS_OPEN_PERMISSION)  requestPermission(sContext,android.Manifest.permission.READ_PHONE_STATE);

    }

    private void loginFinish(Map<String,String> pMapParams) {

        Log.d(TAG,"loginFinish 登录中...");

        //登录AFTER
        NB.getInstance().loginAfter(pMapParams, new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pParamsResult) {
                // On 200, statisticsLogin runs first. The game then gets pfUid and pfToken, taken
                // from NB's "uid" and "token" keys.
                if (pCode == 200) {

                    //登陆回调成功之后调用统计
                    statisticsLogin();

                    HashMap<String, String> paramsResult = new HashMap<>();
                    paramsResult.put("pfUid", pParamsResult.get("uid"));
                    paramsResult.put("pfToken", pParamsResult.get("token"));
                    sGameNBResult.onResult(200, paramsResult);

                    Log.d(TAG,"登录成功(*^▽^*)");

                }else {
                    Log.d(TAG,"loginFinish 登录失败o(╥﹏╥)o");
                    // Every other loginAfter code is reported as 201 with the default result.
                    sGameNBResult.onResult(201, NBResult.DEFAULT_RESULT);
                }
            }
        });

    }

    @Override
    public void logout() {
        Log.d(TAG,"注销帐号");

        // Uid and token are read before NB.logout, so the 400 reply carries the account that is
        // being logged out.
        HashMap<String, String> paramsResult = new HashMap<>();
        paramsResult.put("pfUid", NB.getInstance().getPFUid());
        paramsResult.put("pfToken", NB.getInstance().getNBToken());

        NB.getInstance().logout();

        sGameNBResult.onResult(400, paramsResult);
    }

    @Override
    public void switchAccount() {

        Log.d(TAG,"切换帐号");

        // The game gets the 400 logout callback before the new login flow begins.
        logout();
        login();

    }

    @Override
    public void submitServerAndRole(NBServerRoleSubmitTypes pServerRoleSubmitTypes,Map<String, String> pServerInfo) {

        //日志
        NBUtils.log(TAG,"submitServerAndRole:"+pServerRoleSubmitTypes+","+pServerInfo.toString());

        //同步到服务器
        NB.getInstance().submitServerAndRole(pServerRoleSubmitTypes,pServerInfo);
        //传入数据通道
        toDataChannel(pServerRoleSubmitTypes);

    }

    /**
     * Always submits as ENTER_GAME but passes null to toDataChannel, so the data channel cannot
     * tell the submit type.
     */
    public void submitServerAndRole(Map<String,String> pServerInfo) {

        //日志
        NBUtils.log(TAG,"submitServerAndRole:"+pServerInfo.toString());
        //同步到服务器
        NB.getInstance().submitServerAndRole(NBServerRoleSubmitTypes.ENTER_GAME,pServerInfo);
        //传入数据通道
        toDataChannel(null);

    }

    private void toDataChannel(NBServerRoleSubmitTypes pServerRoleSubmitTypes){


        // Values are read back from NB after the submit. Name, level and server name go to
        // statisticsData.
        String serverId = NB.getInstance().getServerId();
        String serverName = NB.getInstance().getServerName();
        String roleId = NB.getInstance().getRoleId();
        String roleName = NB.getInstance().getRoleName();
        String roleLevel = NB.getInstance().getRoleLevel();
        String roleCreateTime = NB.getInstance().getRoleCreateTime();

        statisticsData(roleName,roleLevel,serverName);

        //根据服务器角色传递状态分发到各个渠道，本渠道无需处理
        if(pServerRoleSubmitTypes != null){
            pServerRoleSubmitTypes.ordinal();
        }else if(!serverId.equals("") && !serverName.equals("") && !roleId.equals("") && !roleName.equals("") && !roleLevel.equals("")){
            roleCreateTime.equals("");
        }

    }

    @Override
    public void pay(final NBPayInfo payInfo) {
        Log.d(TAG,"支付ing [若无法唤出支付，请检查数据接口是否调用]");

        //日志
        NBUtils.log(TAG,"支付:"+payInfo.toString());

        if(!NB.getInstance().isLogined()){
            ToastUtil.showShortToastCenter("请先登录帐号");
            NBUtils.log(TAG,"!!!支付:请先登录帐号!!!");
            return;
        }

        // A nonzero test amount replaces the game's order amount before NB sees the order.
        if(ConstSDK.TEST_AMOUNT_CP != 0){
            payInfo.setOrderAmount(ConstSDK.TEST_AMOUNT_CP);
        }

        // Rejected requests, both here and in the login check above, return without calling the
        // game callback.
        if (NB.getInstance().isPaying()) {
            ToastUtil.showShortToastCenter("支付正在进行");
            NBUtils.log(TAG,"!!!支付:支付正在进行!!!");
            return;
        }

        NB.getInstance().pay(payInfo, new NBResult() {
            @Override
            public void onResult(int pCode, Map<String, String> pParamsResult) {
                // Read for every code, but only the 302 and 304 branches use these values.
                final String orderId = pParamsResult.get("sdkOrderId");
                final String orderSku = pParamsResult.get("sdkGoodsId");
                String orderAmount = pParamsResult.get("sdkOrderAmount");
                final int amount;

                final Map<String, String> GAME_PAY_RESULT = new HashMap<>();
                // Each pay result sent to the game carries only the game's own cpOrderId.
                GAME_PAY_RESULT.put("cpOrderId", payInfo.getCpOrderId());
                switch (pCode) {
                    // 304 settles the order without opening the channel payment. It reports 300,
                    // then records the purchase in analytics.
                    case 304:
                        NBUtils.log(TAG,"支付成功:"+GAME_PAY_RESULT.get("cpOrderId"));
                        sGameNBResult.onResult(300, GAME_PAY_RESULT);

                        //金额单位为分，统计时除100
                        statisticsPay(payInfo,orderAmount,orderSku,orderId);

                        break;
                    case 303:
                        ToastUtil.showShortToastCenter("订单创建失败，请稍候再试.");
                        sGameNBResult.onResult(301, GAME_PAY_RESULT);
                        break;
                    case 302:
                        //调试模式下支付金额为1
                        amount = Integer.parseInt(orderAmount) / 100;
                        final int PAY_AMOUNT = ConstNB.IS_DEBUG_MODEL ? 1 : amount;

                        final MiBuyInfo MI_BUY_INFO = new MiBuyInfo();
                        // NB's order id fills both the order field and the user-info field of the
                        // channel purchase.
                        MI_BUY_INFO.setCpOrderId(orderId);
                        MI_BUY_INFO.setCpUserInfo(orderId);
                        MI_BUY_INFO.setAmount(PAY_AMOUNT);

                        MiCommplatform.getInstance().miUniPay(sContext, MI_BUY_INFO, new OnPayProcessListener() {
                            @Override
                            public void finishPayProcess(int pCode) {

                                NBUtils.log(TAG,"code："+pCode);

                                 // 0 reports success (300). -18006 sends nothing to the game. All
                                 // other codes report 301. This success path does not call
                                 // statisticsPay.
                                 switch (pCode){
                                     case 0:
                                         NBUtils.log(TAG,"支付成功:"+GAME_PAY_RESULT.get("cpOrderId"));
                                         sGameNBResult.onResult(300, GAME_PAY_RESULT);
                                         break;
                                     case -18003:
                                         sGameNBResult.onResult(301, GAME_PAY_RESULT);
                                         break;
                                     case -18004:
                                         sGameNBResult.onResult(301, GAME_PAY_RESULT);
                                         break;
                                     case -18006:
                                         break;
                                     default:
                                         sGameNBResult.onResult(301, GAME_PAY_RESULT);
                                         break;
                                 }

                            }
                        });

                        break;
                    default:
                        // Any NB pay code other than 302, 303 or 304 is reported as 301.
                        sGameNBResult.onResult(301, GAME_PAY_RESULT);
                        break;
                }
            }
        });
    }

    @Override
    public void exit() {
        Log.d(TAG,"退出游戏");

        MiCommplatform.getInstance().miAppExit(sContext, new OnExitListner() {
            @Override
            public void onExit(int pCode) {
                // Only 10001 tears down NB and reports 500. Any other code returns with no game
                // callback.
                if (pCode == 10001) {

                    NB.getInstance().exit();
                    sGameNBResult.onResult(500,NBResult.DEFAULT_RESULT);
                }
            }
        });
    }

    public String getSDKVersion() {
        return ConstNB.VERSION;
    }

    @Override
    public boolean isExitGame() {
        // Returns a build constant; no runtime state changes it.
        return ConstSDK.EXIT_GAME;
    }

    /*
     * 生命周期
     *
     * */
    @Override
    public void onStart() {
        // Lifecycle methods forward to NB; pause and resume also feed analytics.
        NB.getInstance().onStart();
    }

    @Override
    public void onRestart() {
        NB.getInstance().onRestart();
    }

    @Override
    public void onPause() {
        // NB handles the event before analytics records it.
        NB.getInstance().onPause();
        statisticsOnPause();
    }

    @Override
    public void onResume() {
        NB.getInstance().onResume();
        statisticsOnResume();
    }

    @Override
    public void onStop() {
        NB.getInstance().onStop();
    }

    @Override
    public void onDestroy() {
        NB.getInstance().onDestroy();
    }

    @Override
    public void finish() {
        NB.getInstance().finish();
    }

    @Override
    public void onNewIntent(Intent intent) {
        NB.getInstance().onNewIntent(intent);
    }

    @Override
    public void onAttachedToWindow() {
        NB.getInstance().onAttachedToWindow();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        NB.getInstance().onActivityResult(requestCode,resultCode,data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        NB.getInstance().onConfigurationChanged(newConfig);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        NB.getInstance().onWindowFocusChanged(hasFocus);
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        NB.getInstance().onSaveInstanceState(savedInstanceState);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        NB.getInstance().onRequestPermissionsResult(requestCode,permissions,grantResults);
    }

    //获取msa OAID
    public String getOAID(Context pContext) {
        return NBMsa.getOAID(pContext);
    }

    public HashMap<String, String> getAgreementUrl() {
       return NBAG.getInstance().getAgreementUrl();
    }

    public void setAgreeAgreement(Activity pContext){
        NBAG.getInstance().setAgreeAgreement(pContext);
    }

    /**
     * When all permissions are already granted, only a log line is written. The request itself is
     * built on sContext, and its outcome is only logged.
     */
    private void requestPermission(final Activity pActivity, final String... pPermissions ){
        if(!XXPermissions.hasPermission(pActivity, pPermissions)){
            XXPermissions.with(sContext)
                    .constantRequest()
                    .permission(pPermissions)
                    .request(new OnPermission() {

                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            if (isAll) {
                                Log.d(TAG,"所有权限已获取");
                            } else {
                                Log.d(TAG,"部份权限申请被永久拒绝");
                            }
                        }
                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            if (quick) {
                                Log.d(TAG,"权限申请被永久拒绝，需要手动授予权限");
                            }
                        }
                    });
        }else{
            Log.d(TAG,"所有权限已获取");
        }
    }


    /*
     * 头条统计
     * */
    private void statisticsInit(){

        try{
            // Analytics is skipped when the app id is empty or "0". Any exception during setup is
            // caught, leaving isOpenTt false.
            if(!(ConstSDK.TOUTIAO_APP_ID.equals("") || ConstSDK.TOUTIAO_APP_ID.equals("0"))){
                InitConfig config = new InitConfig(ConstSDK.TOUTIAO_APP_ID, ConstSDK.PF_KEY_TO_BELSANO);
                // Fixed AppLog options: URI config 0, play tracking on, auto start on.
                config.setUriConfig(0);
                config.setEnablePlay(true);
                config.setAutoStart(true);

                // 初始化App Log SDK服务
                AppLog.init(sContext, config);
                // 注入UUID
                AppLog.setUserUniqueID(NBUtils.getSPUuid(sContext));

                // Set after init and user-id injection succeed. Statistics calls depend on this
                // flag.
                isOpenTt =true;

                Log.d(TAG,"头条初始化成功："+ConstSDK.TOUTIAO_APP_ID);
            }
        }catch (Exception e){
            Log.d(TAG,"头条初始化异常："+ConstSDK.TOUTIAO_APP_ID);
        }
    }


    private void statisticsLogin(){
        try{
            if(isOpenTt){

                // Records a registration event with channel "cm" and success true on each
                // successful login, not only on a first one.
                GameReportHelper.onEventRegister("cm",true);
                Log.d(TAG,"头条登录统计OK");
            }
        }catch (Exception e){
            Log.d(TAG,"头条登录异常");
        }
    }

    private void statisticsData(String pRoleName,String pRoleLevel,String pSeverName){

    }

    private void statisticsPay(NBPayInfo pPayInfo,String pOrderAmount,String pOrderSku,String pOrderId){

        try{

            if(isOpenTt){
                // With PAY_REAL_AMOUNT at 0, the reported price is the cent amount divided by 100,
                // so "600" gives 6; otherwise the constant is used. Parse errors are caught and
                // only logged.
                GameReportHelper.onEventPurchase("goods", pOrderSku, pOrderId, 1, "cm", "¥", true,ConstSDK.PAY_REAL_AMOUNT == 0 ? (Integer.parseInt(pOrderAmount) / 100) : ConstSDK.PAY_REAL_AMOUNT);

                Log.d(TAG,"头条支付统计OK");
            }
        }catch (Exception e){
            Log.d(TAG,"头条支付统计异常");
        }
    }

    private void statisticsOnPause(){
        try{
            if(isOpenTt){
                // Uses the context saved by registerListener, so this needs a prior init.
                AppLog.onPause(context);
                Log.d(TAG,"头条 onPause");
            }
        }catch (Exception e){
            Log.d(TAG,"统计onPause异常");
        }
    }
    private void statisticsOnResume(){
        try{
            if(isOpenTt){
                AppLog.onResume(context);
                Log.d(TAG,"头条 onResume");
            }
        }catch (Exception e){
            Log.d(TAG,"统计onResume异常");
        }
    }

}
