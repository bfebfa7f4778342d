/*
 * Stand-in for the Alipay SDK's PayTask (billing; the Alipay SDK and its payment service can't be
 * had). It shows nothing and charges nothing: payV2 answers at once as if the user cancelled -
 * resultStatus "6001", memo "用户取消", result "". Only a test's own call may make it answer paid:
 * after setNextResultPaidForTest(true) the next payV2 (one only) answers resultStatus "9000",
 * memo "", and a result echoing the order string. Nothing in the app calls the test hook.
 */
package com.alipay.sdk.app;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

public class PayTask {
    private static volatile boolean nextPaid;

    public PayTask(Activity activity) {
    }

    /** Test hook: whether the next payV2 answers paid ("9000") instead of cancelled ("6001"). */
    public static void setNextResultPaidForTest(boolean paid) {
        nextPaid = paid;
    }

    /**
     * showPayLoading is ignored and the answer comes at once; the Alipay SDK's payV2 shows its
     * loading view when it is true and waits until the user finishes paying.
     */
    public Map<String, String> payV2(String orderInfo, boolean showPayLoading) {
        boolean paid;
        synchronized (PayTask.class) {
            paid = nextPaid;
            nextPaid = false;
        }
        Map<String, String> result = new HashMap<>();
        if (paid) {
            result.put("resultStatus", "9000");
            result.put("memo", "");
            result.put("result", "{\"alipay_trade_app_pay_response\":{\"code\":\"10000\",\"msg\":\"Success\"},\"order_string\":\""
                    + (orderInfo == null ? "" : orderInfo.replace("\\", "\\\\").replace("\"", "\\\"")) + "\"}");
        } else {
            result.put("resultStatus", "6001");
            result.put("memo", "用户取消");
            result.put("result", "");
        }
        return result;
    }
}
