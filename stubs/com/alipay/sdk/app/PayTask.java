// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): payments are not rebuilt, so pay()
// answers that the user cancelled (resultStatus 6001), unless a test has set another answer.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    private static volatile String resultForTest;

    public PayTask(Activity activity) {
    }

    /** For tests only: the result string pay() returns; null restores the cancelled answer. */
    public static void setResultForTest(String result) {
        resultForTest = result;
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        String result = resultForTest;
        return result != null ? result : CANCELLED;
    }
}
