package com.alipay.sdk.app;

import android.app.Activity;

/**
 * Stand-in for the Alipay SDK's PayTask (a billing service, not rebuilt). It answers every payment as
 * not paid (resultStatus 6001, the payer left the payment), in the SDK's form
 * "resultStatus={..};memo={..};result={..}". Only test code replaces {@link #answer}.
 */
public class PayTask {
    public static final String NOT_PAID = "resultStatus={6001};memo={支付未完成};result={}";

    /** What pay answers; the app never changes it. */
    public static String answer = NOT_PAID;

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo) {
        return answer;
    }
}
