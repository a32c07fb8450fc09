// Stand-in for Umeng Share's UMShareAPI (com.umeng.socialize): sharing is not rebuilt; each share is
// recorded and its callback answered with onResult on the main looper.
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class UMShareAPI {

    private static UMShareAPI instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<ShareAction> shared = new ArrayList<>();

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /** Shares are answered directly, so no other app's result is awaited. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /** Everything shared so far, oldest first. */
    public synchronized List<ShareAction> getSharedActions() {
        return new ArrayList<>(shared);
    }

    void doShare(final ShareAction action) {
        synchronized (this) {
            shared.add(action);
        }
        final UMShareListener callback = action.getCallback();
        if (callback != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onResult(action.getPlatform());
                }
            });
        }
    }
}
