// Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app): payments are not rebuilt, so pay()
// answers that the user cancelled (resultStatus 6001).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static final String CANCELLED = "resultStatus={6001};memo={用户取消};result={}";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return CANCELLED;
    }
}
