/* Stand-in for ByteDance's AppLog statistics SDK: game events (see AppLog). */
package com.bytedance.applog;

public class GameReportHelper {

    /**
     * Records text only; the real helper sends an AppLog event.
     */
    public static void onEventRegister(String method, boolean isSuccess) {
        AppLog.record("register:" + method + "," + isSuccess);
    }

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNumber,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        AppLog.record("purchase:" + contentType + "," + contentName + "," + contentId + "," + contentNumber + ","
                + paymentChannel + "," + currency + "," + isSuccess + "," + currencyAmount);
    }
}
