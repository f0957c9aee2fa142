// Stand-in for the analytics library's GameReportHelper: the purchase event is only logged.
package com.bytedance.applog.game;

import android.util.Log;

public class GameReportHelper {

    public static void onEventPurchase(String contentType, String contentName, String contentId, int contentNum,
                                       String paymentChannel, String currency, boolean isSuccess, int currencyAmount) {
        Log.i("GameReportHelper", "purchase: " + contentType + ", " + contentName + ", " + contentId + ", " + contentNum
                + ", " + paymentChannel + ", " + currency + ", " + isSuccess + ", " + currencyAmount);
    }
}
