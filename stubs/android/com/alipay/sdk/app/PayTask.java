package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt). It answers every payment as
 * not paid (resultStatus 6001, the payer left the payment). Only test code sets {@link #paid}, to make
 * it answer paid (9000).
 */
public class PayTask {
    /** Set by tests alone; the app never sets it. */
    public static boolean paid = false;

    public PayTask(Activity activity) {
    }

    /** Answers in the SDK's form "resultStatus={..};memo={..};result={..}". */
    public String pay(String orderInfo) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "&success=\"true\"}";
        }
        return "resultStatus={6001};memo={支付未完成};result={}";
    }
}
