/*
 * Holds the SDK's shared settings: version, game identity, HTTP limits, the two server hosts and
 * the relative endpoint paths. Callers build full URLs by joining a host with a path; NBAG, for
 * example, joins API_HOST with the policy paths and GAME_ID. The non-final fields can be changed
 * at runtime, but a value is only seen by code that reads it after the change.
 */
package com.belsano.main;

class ConstNB {

    /**
     * SDK version string, as logged at init and returned by BELSANO.getSDKVersion.
     */
    protected static final String VERSION = "4.1.8";

    /**
     * Mutable flag, default false; nothing in this class sets it.
     */
    protected static boolean IS_DEBUG_MODEL = false;

    // 游戏配置常量
    protected static String GAME_ID = "";
    /**
     * Both empty by default, so they must be assigned before anything builds a URL from them: NBAG
     * copies GAME_ID into its policy links the first time its instance is created.
     */
    protected static String GAME_KEY = "";
    protected static final boolean HTTP_DEBUG = false;
    /**
     * Connect timeout is half the read timeout (15000 against 30000), so a slow response is given
     * longer than a failed connection.
     */
    protected static final int HTTP_CONNECT_TIMEOUT = 15000;
    protected static final int HTTP_READ_TIMEOUT = 30000;
    protected static final int GAME_ONLINE_DELAY = 2000; // 游戏在线上报延迟(单位：毫秒)
    protected static final int GAME_CHECK_MAX_FAILED_NUM = 3; // 接口验证失败后最大验证次数
    protected static final int HTTP_THREAD_POOL_SIZE = 10; // HTTP线程池大小
    // APP 配置
    protected static final String REGISTER_POLICY_URL = "/html/register-policy.html"; // 用户协议
    protected static final String PRIVACY_POLICY_URL = "/html/privacy-policy.html"; // 隐私政策
    /**
     * Not final so the host can be switched; NBAG reads it only once, when its singleton is built,
     * so switching it later leaves those links on the old host.
     */
    protected static String API_HOST = "https://sdk.platform.example" ;
    protected static String EVENT_HOST = "https://stat.platform.example";

    // 接口配置
    protected static final String API_GAME_CHECK = "/game/check";
    /**
     * Paths below start with a slash and carry no host, so they are meant to be appended to
     * API_HOST or EVENT_HOST.
     */
    protected static final String API_SYS = "/platform/game/sys-param"; // 系统配置
    protected static final String API_REAL_AUTH = "/user/real-auth";
    protected static final String API_USER_LOGIN = "/user/login";
    protected static final String API_PAY_ORDER = "/pay/order";
    protected static final String API_BIND_PHONE_CHECK = "/bonusmission/check";
    protected static final String API_BIND_PHONE_GET_CODE = "/bonusmission/get-auth-code";
    protected static final String API_BIND_PHONE_WEB = "/bonusmission/index";
    protected static final String API_BIND_PHONE_NO_VIEW = "/bonusmission/bind-mobile";
    protected static final String EVENT_USER_LOGIN_URI = "/belsano/user-login";
    protected static final String EVENT_USER_LOGOUT_URI = "/belsano/user-logout";
    protected static final String EVENT_SERVER_ROLE_URI = "/belsano/server-role";
    protected static final String EVENT_DEVICE_START_URI = "/belsano/device-start";
    protected static final String EVENT_GAME_ONLINE_URI = "/belsano/game-online";
    protected static final String API_SYS_MSG_CHECK = "/redpoint/check"; // 系统消息检测
    protected static final String API_SYS_MSG_ACK = "/redpoint/ack"; // 系统消息已读 回调

    // PROTECTED WEB
    protected static final String API_PAY_ALIPAY_WEB = "/pf/alipay-new/";
    // PROTECTED API
    protected static final String API_PAY_WEIXIN_ORDER = "/pf/weixin/order-info";
}
