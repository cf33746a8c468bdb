/*
 * Stand-in for Alipay's PayTask (com.alipay.sdk.app), the billing SDK, which no registry serves.
 * It opens no payment and always answers unpaid (resultStatus "4000"); only a test's own call to
 * setResultStatus makes it answer otherwise. The app never calls that setter.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile String resultStatus = "4000";

    public PayTask(Activity activity) {
    }

    /** For tests only: the status that the following payments answer. */
    public static void setResultStatus(String status) {
        resultStatus = status;
    }

    /**
     * Returns at once with an empty result and memo; Alipay's payV2 blocks while its payment pages
     * are shown.
     */
    public Map<String, String> payV2(String orderInfo, boolean isShowPayLoading) {
        Map<String, String> result = new HashMap<>();
        result.put("resultStatus", resultStatus);
        result.put("result", "");
        result.put("memo", "");
        return result;
    }
}
