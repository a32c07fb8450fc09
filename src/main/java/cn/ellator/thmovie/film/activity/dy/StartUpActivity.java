/*
 * Splash screen that shows a welcome image, requests the start-page image and the ad list, and
 * then opens DyMainActivity with a pageType extra. The image comes from a cached URL if there is
 * one, otherwise from a bundled drawable. PageResponseCallback handles both replies: the
 * start-page reply refreshes the cached image URL, and the ad reply caches the ad list as JSON for
 * ShowAdsActivity and sets pageType to 1. Only the ad reply schedules navigation, whether it
 * succeeds or fails. scheduleNavigation makes sure the splash stays up for at least two seconds
 * from startTime, and navigateHandler picks the final pageType.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.data.AdsImages;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.network.api.DyResponseListener;
import cn.ellator.thmovie.film.network.api.HttpGetApi;
import cn.ellator.thmovie.film.network.msg.LeadPageMsg;
import cn.ellator.thmovie.film.network.msg.ResponseBaseMsg;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.RequestHelper;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.UpdateHelper;

import com.google.gson.Gson;

import java.util.ArrayList;

public class StartUpActivity extends BaseActivity {
    private static final String TAG = "StartUpActivity";
    // 制定时间（毫秒）
    private  final long splashDuration = 2 * 1000;
    /**
     * 0 by default and 1 after a non-empty ad list. navigateHandler overrides it with 2 on the
     * first launch or after an upgrade.
     */
    private int pageType = 0;
    private long startTime;
    private long endTime;
    private boolean navigated = false;
    private ImageView welcomeImage;
    private Dialog loadingDialog;
    /**
     * The branch sets pageType to 2 when the launch counter is 0, when no version is stored, or
     * when the installed version is higher than the stored one. For example, a stored 5 and a
     * current 6 give 2 and store 6. The launch counter is incremented on every navigation.
     */
    private Handler navigateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            int launchCount = PreferenceUtil.getInt(StartUpActivity.this, "firstIn", 0);
            int oldVersionCode = PreferenceUtil.getInt(StartUpActivity.this, "oldVerCode", 0);
            int curVersionCode = UpdateHelper.getVersionCode(StartUpActivity.this);
            Logger.debug(TAG, "firstInstall size = " + launchCount);
            Logger.debug(TAG, "oldVersionCode = " + oldVersionCode);
            Logger.debug(TAG, "curVersionCode = " + curVersionCode);
            if (launchCount == 0 || oldVersionCode == 0 || (curVersionCode > oldVersionCode)) {
                pageType = 2;
                PreferenceUtil.putInt2(StartUpActivity.this, "oldVerCode", curVersionCode);
            }
            PreferenceUtil.putInt2(StartUpActivity.this, "firstIn", ++launchCount);
            Intent intent = new Intent(getApplicationContext(), DyMainActivity.class);
            intent.putExtra("pageType", pageType);
            startActivity(intent);
            Logger.debug(TAG, "pageType = " + pageType);
            finish();
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        setSwipeBackEnable(false);
        welcomeImage = findViewById(R.id.welcomePic);
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        String startPageUrl = PreferenceUtil.getString(getApplication(), "startPage", "");
        if (!StringUtils.isEmpty(startPageUrl)) {
            // The tag records whether a cached URL was used, true, or the bundled drawable, false.
            // The start-page reply reads it to decide whether to load the new URL right away.
            welcomeImage.setTag(true);
            RequestHelper.loadImage(welcomeImage, startPageUrl);
        } else {
            welcomeImage.setTag(false);
            welcomeImage.setImageResource(R.drawable.welcome);
        }
        HttpRequest2.useDefaultConfig();
        // This marks the start of the minimum splash time that scheduleNavigation measures
        // against.
        startTime = System.currentTimeMillis();
        PageResponseCallback responseInterface = new PageResponseCallback();
        HttpGetApi.requestGet(R.string.startPage, HttpRequest2.CINEMA_START_URL_TYPE1, LeadPageMsg.class, responseInterface);
        // The ad request uses an overload with an extra 3000 argument. Both requests share one
        // callback and are told apart by the string resource id passed as keyId.
        HttpGetApi.requestGet(R.string.avsPage, HttpRequest2.CINEMA_START_URL_TYPE2, LeadPageMsg.class, responseInterface, 3000);
    }

    @Override
    public void onBackPressed() {

    }

    private void scheduleNavigation() {
        endTime = System.currentTimeMillis();
        // With 2000 ms: a response after 500 ms waits 1500 ms more, and one after 2500 ms gives
        // -500 and navigates at once. delay exceeds 2000 only if the clock moved backwards.
        long delay = splashDuration - (endTime - startTime);
        if (delay <= splashDuration && delay > 0) {
            navigateHandler.sendEmptyMessageDelayed(0, delay);
        } else {
            navigateHandler.obtainMessage().sendToTarget();
        }
    }

    /**
     * Runs for both requests. code 0 means success, and keyId tells which request replied.
     */
    class PageResponseCallback implements DyResponseListener<ResponseBaseMsg> {
        @Override
        public void onResponse(int keyId, int code, ResponseBaseMsg responseBaseMsg, String msg) {
            if (code == 0) {
                if (keyId == R.string.startPage) {
                    LeadPageMsg leadPageMsg = (LeadPageMsg) responseBaseMsg;
                    if (leadPageMsg.getData() != null && leadPageMsg.getData().size() > 0) {
                        // Only the first entry's image is used. It is saved so the next launch
                        // shows it right away.
                        String startPageUrl = leadPageMsg.getData().get(0).getImg();
                        PreferenceUtil.putString2(getApplication(), "startPage", startPageUrl);
                        Logger.debug(TAG, "startPageUrl = " + startPageUrl);
                        boolean imageShown = (boolean) welcomeImage.getTag();
                        // The new URL is loaded only when the bundled drawable is on screen, so an
                        // image already shown from the cache is not replaced during this launch.
                        if (!imageShown) {
                            RequestHelper.loadImage(welcomeImage, startPageUrl);
                        }

                    } else {
                        // An empty reply clears the cached URL, so the next launch falls back to
                        // the bundled drawable.
                        PreferenceUtil.putString2(getApplication(), "startPage", "");
                    }
                } else if (keyId == R.string.avsPage) {
                    LeadPageMsg avsPageMsg = (LeadPageMsg) responseBaseMsg;
                    if (avsPageMsg.getData() != null && avsPageMsg.getData().size() > 0) {
                        ArrayList<AdsImages> adsImages = new ArrayList<>();
                       for(LeadPageMsg.DataBean dataBean:avsPageMsg.getData()){
                           Logger.debug(TAG, "adsImg = (img = " + dataBean.getImg()+" url = " +dataBean.getUrl() + ")");
                           // Each entry keeps its image and link, and the third field is always
                           // set to "3000".
                           AdsImages adsImg = new AdsImages(dataBean.getImg(), dataBean.getUrl(), "3000");
                            adsImages.add(adsImg);
                        }
                        Gson gson = new Gson();
                        String jsonString = gson.toJson(adsImages);
                        Logger.debug(TAG, "JsonString = " + jsonString);
                        PreferenceUtil.putString2(getApplication(), "AdsUrls", jsonString);
                        pageType = 1;
                    }
                    // Navigation waits only for the ad reply, so a slow start-page reply never
                    // holds back the main screen.
                    scheduleNavigation();
                }
            } else {
                if (keyId == R.string.startPage) {
                    String startPageUrl = PreferenceUtil.getString(getApplication(), "startPage", "");
                    if (!StringUtils.isEmpty(startPageUrl)) {
                        RequestHelper.loadImage(welcomeImage, startPageUrl);
                    } else {
                        // The error is shown only when there is no cached image to fall back on.
                        StringUtil.showErrorMessage(code, msg);
                    }
                } else if (keyId == R.string.avsPage) {
                    scheduleNavigation();
                }
            }
        }

    }
}
