// Stand-in for the WeChat SDK's WXAPIFactory (com.tencent.mm.sdk.openapi): payments are not rebuilt.
// By default WeChat is not installed; a test may declare it installed, and then a pay request is
// taken but no paid result ever comes back.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

import com.tencent.mm.sdk.modelpay.PayReq;

public final class WXAPIFactory {

    /** The WeChat API level from which payment is supported. */
    private static final int PAY_SUPPORTED_API = 0x22000001;

    private static volatile boolean appInstalled;

    private WXAPIFactory() {
    }

    /** For tests only: whether WeChat counts as installed. */
    public static void setWXAppInstalledForTest(boolean installed) {
        appInstalled = installed;
    }

    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {

            private String registeredAppId;

            @Override
            public boolean registerApp(String id) {
                if (!appInstalled) {
                    return false;
                }
                registeredAppId = id;
                return true;
            }

            @Override
            public boolean isWXAppInstalled() {
                return appInstalled;
            }

            @Override
            public boolean isWXAppSupportAPI() {
                return appInstalled;
            }

            @Override
            public int getWXAppSupportAPI() {
                return appInstalled ? PAY_SUPPORTED_API : 0;
            }

            /** Taken when WeChat is installed and the app registered; no payment follows. */
            @Override
            public boolean sendReq(PayReq req) {
                return appInstalled && registeredAppId != null && req != null;
            }
        };
    }
}
