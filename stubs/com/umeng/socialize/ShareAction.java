// Stand-in for Umeng Share's ShareAction (com.umeng.socialize): gathers what to share and to which
// platform; share() hands it to UMShareAPI, which records it and answers the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;

public class ShareAction {

    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMShareListener callback;
    private UMImage media;
    private String title;
    private String text;
    private String targetUrl;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener callback) {
        this.callback = callback;
        return this;
    }

    public ShareAction withMedia(UMImage media) {
        this.media = media;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    /**
     * Unlike Umeng Share, no platform app is opened and nothing leaves the device; the callback's
     * outcome comes only from UMShareAPI's check for empty content.
     */
    public void share() {
        UMShareAPI.get(activity).doShare(this);
    }

    public SHARE_MEDIA getPlatform() {
        return platform;
    }

    public UMShareListener getCallback() {
        return callback;
    }

    public UMImage getMedia() {
        return media;
    }

    public String getTitle() {
        return title;
    }

    public String getText() {
        return text;
    }

    public String getTargetUrl() {
        return targetUrl;
    }
}
