/*
 * Shows one full-screen splash ad, picked in rotation from a JSON list cached in preferences, and
 * then closes itself. initData picks the ad and starts loading its image. When the load finishes
 * without error, the countdown handler ticks once a second and finally calls skipAds, which
 * finishes the activity. Tapping the image opens the ad's link and closes the screen, and tapping
 * the countdown closes it at once. A failed or cancelled load also closes the screen, and the back
 * key is ignored.
 */
package cn.ellator.thmovie.film.activity.dy;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.data.AdsImages;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.RequestHelper;
import cn.ellator.thmovie.film.util.StringUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import org.xutils.common.Callback;

import java.util.List;

public class ShowAdsActivity extends BaseActivity implements View.OnClickListener {
    private static final String TAG = "ShowAdsActivity";
    private ImageView adsPageView;
    private LinearLayout countDownLayout;
    private TextView countDownText;
    private String currentAdUrl;
    private AdsImages currentAd;
    /**
     * Seconds left on the visible counter. It counts down to 0 and then to -1, which ends the ad.
     */
    private int countDown = 3;
    /**
     * Set by onError or onCancelled so that onFinished, which runs after either of them, does not
     * start the countdown on a screen that is already closing.
     */
    private boolean loadFailed = false;
    /**
     * Each message shows the current value and schedules the next one a second later. Starting at
     * 3 and with the first message 100 ms after the load, the screen shows 3, 2, 1 and 0 at about
     * 0.1, 1.1, 2.1 and 3.1 s, then closes at about 4.1 s.
     */
    private Handler countDownHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (countDown >= 0) {
                countDownLayout.setVisibility(View.VISIBLE);
                countDownText.setText(String.valueOf(countDown));
                countDown--;
                countDownHandler.sendEmptyMessageDelayed(0, 1000);
            } else {
                skipAds();
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.activity_show_ads;
    }

    @Override
    public void initView() {
        // Swipe-back is off, so the ad can only close through the timer, the skip button, a tap or
        // a failed load.
        setSwipeBackEnable(false);
        adsPageView = findView(R.id.iv_ads_page);
        adsPageView.setOnClickListener(this);
        countDownLayout = findView(R.id.ll_ads_count_down);
        countDownLayout.setOnClickListener(this);
        countDownText = findView(R.id.tv_ads_count_down);
    }

    @Override
    public void initListener() {

    }


    @Override
    public void initData() {
        // The list is written under this key by StartUpActivity as a JSON array of AdsImages. If
        // it is empty, no ad is picked and currentAd stays null.
        String adsUrls = PreferenceUtil.getString(this, "AdsUrls", "");
        Logger.debug(TAG, "adsUrls：" + adsUrls);
        if (!StringUtils.isEmpty(adsUrls)) {
            //轮播开屏广告
            int loadAdsCount = PreferenceUtil.getInt(this, "LoadAdsCount", 0);
            // The entry chosen is the one at index LoadAdsCount modulo list size. For example,
            // with 3 ads and a counter of 4, index 1 is shown and 5 is stored, so the next launch
            // shows index 2. An empty list matches no index and stores nothing.
            List<AdsImages> adsImagesList = new Gson().fromJson(adsUrls, new TypeToken<List<AdsImages>>() {
            }.getType());
            for (int i = 0; i < adsImagesList.size(); i++) {
                if (loadAdsCount % adsImagesList.size() == i) {
                    currentAd = adsImagesList.get(i);
                    currentAdUrl = currentAd.getImage();
                    loadAdsCount++;
                    PreferenceUtil.putInt2(this, "LoadAdsCount", loadAdsCount);
                    break;
                }
            }
        }

        RequestHelper.loadImage(adsPageView, currentAdUrl, new Callback.CacheCallback<Drawable>() {
            @Override
            public void onSuccess(Drawable result) {
                Logger.debug("doLoadImage", "onSuccess ---> ");
            }

            @Override
            public boolean onCache(Drawable result) {
                // Returning true accepts the cached drawable as the result.
                return true;
            }

            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
                loadFailed = true;
                Logger.debug("doLoadImage", "onError ---> ");
                skipAds();
                // The message is removed after skipAds because finish does not stop the handler,
                // and a pending tick would otherwise call skipAds again.
                countDownHandler.removeMessages(0);
            }

            @Override
            public void onCancelled(Callback.CancelledException cex) {
                loadFailed = true;
                Logger.debug("doLoadImage", "onCancelled ---> ");
                skipAds();
                countDownHandler.removeMessages(0);
            }

            @Override
            public void onFinished() {
                Logger.debug("doLoadImage", "onFinished ---> ");
                // onFinished also runs after onError and onCancelled; this check blocks it after both.
                if (!loadFailed) {
                    countDownHandler.sendEmptyMessageDelayed(0, 100);
                }
            }
        });
    }


    private void skipAds() {
        Logger.debug(TAG, "start。。。。");
        countDownLayout.setVisibility(View.GONE);
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_ads_page:
                //跳转轮播广告
                Intent intent = new Intent();
                // If the ad has no link, a tap does nothing and the countdown keeps running.
                if (!StringUtils.isEmpty(currentAd.getUrl())) {
                    intent.setClass(this, DyFirstDegWebViewActivity.class);
                    intent.putExtra("url", currentAd.getUrl());
                    intent.putExtra("title", "loading...");
                    intent.putExtra("pageSource", "ShowAdsActivity");
                    startActivity(intent);
                    // The pending tick is cancelled so it cannot call finish again after the web
                    // view has been opened.
                    countDownHandler.removeMessages(0);
                    skipAds();

                }
                break;
            case R.id.ll_ads_count_down:
                //跳过广告
                skipAds();
                countDownHandler.removeMessages(0);
                break;
        }
    }

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        // The ad screen uses fade transitions, both for the link it opens and for closing in
        // finish.
        this.overridePendingTransition(R.anim.welcome_alpha_anim_in,
                R.anim.welcome_alpha_anim_out);
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode) {
        super.startActivityForResult(intent, requestCode);
        // The open/exit transitions are used here instead of the fade used by startActivity.
        this.overridePendingTransition(R.anim.activity_open_enter,
                R.anim.activity_open_exit);
    }

    @Override
    public void finish() {
        super.finish();
        this.overridePendingTransition(R.anim.welcome_alpha_anim_in,
                R.anim.welcome_alpha_anim_out);
    }

    /**
     * Empty on purpose, so the back key cannot dismiss the ad.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        MobclickAgent.onPause(this);
    }
}
