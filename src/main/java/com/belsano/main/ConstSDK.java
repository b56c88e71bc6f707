/*
 * Holds channel-specific switches and ids: feature flags with defaults, ad and analytics keys left
 * empty until set, a support contact, and the agreement link that NBAG uses as its third clickable
 * policy. Most fields are mutable statics read elsewhere in the SDK.
 */
package com.belsano.main;

class ConstSDK {
    // 第三方渠道配置信息
    protected static String PF_KEY_TO_BELSANO = "xiaomi";

    // 是否为新注册用户的布尔值
    protected static boolean IS_NEW_REG = false;
    /**
     * Mutable switch, false by default; its delay companion is a fixed 2000.
     */
    protected static boolean IS_SPLASH_SCREEN = false;
    protected static final int SPLASH_DELAY_TIME = 2000;
    // 是否开启打印信息
    protected static boolean IS_OPEN_LOG = false;
    // 是否弹出自定义弹窗
    protected static boolean IS_OPEN_POP = false;
    /**
     * Mutable switch, false by default, so the feature stays off until code sets it.
     */
    protected static boolean IS_OPEN_PERMISSION = false;
    // 是否弹出联运协议
    protected static boolean IS_OPEN_USER_AGREEMENT = true;
    protected static boolean IS_SAVE_ACCOUNT_IMAGE = false;
    protected static final boolean EXIT_GAME = true;
    // 客服QQ
    protected static String KEFU_QQ = "123456789";
    // 穿山甲
    protected static String TOUTIAO_APP_ID = "";

    // 测试支付金额
    protected static int TEST_AMOUNT_CP = 0;
    // 广点通参数
    protected static String GDT_ID = "";
    protected static String GDT_KEY = "";
    protected static int PAY_REAL_AMOUNT = 0;
    // 快手参数
    protected static String KS_ID = "";
    protected static String KS_APP_NAME = "";

    public static final String CHECK_PHONE_URL = "/one-login/check";
    /**
     * Empty until assigned, like the other ids in this class.
     */
    public static String APP_ID_OL = "";
    // 小米游戏用户协议及隐私政策
    public static final String XIAO_MI_AGREEMENT = "https://dev.mi.com/distribute/doc/details?pId=1402";
}
