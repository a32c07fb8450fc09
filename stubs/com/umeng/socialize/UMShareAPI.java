// Stand-in for Umeng Share's UMShareAPI (com.umeng.socialize): sharing is not rebuilt; each share is
// recorded and its callback answered on the main looper: onResult, or onError when the share holds
// nothing to share (no image, text, title or link).
package com.umeng.socialize;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.media.UMImage;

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
                    if (isEmpty(action)) {
                        callback.onError(action.getPlatform(), new IllegalArgumentException("nothing to share"));
                    } else {
                        callback.onResult(action.getPlatform());
                    }
                }
            });
        }
    }

    private static boolean isEmpty(ShareAction action) {
        UMImage media = action.getMedia();
        return (media == null || media.getBitmap() == null && TextUtils.isEmpty(media.getUrl()))
                && TextUtils.isEmpty(action.getTitle()) && TextUtils.isEmpty(action.getText())
                && TextUtils.isEmpty(action.getTargetUrl());
    }
}
