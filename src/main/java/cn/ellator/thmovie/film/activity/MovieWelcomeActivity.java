/*
 * Runs the launch screen: it shows a cached start-page image, requests a fresh start-page image
 * and a page list that picks the main-screen intent, loads ad data, and checks for an app update.
 * A three-second timer ends the splash through finishSplash. A successful update check cancels
 * that timer, so the update dialog then decides how the splash ends, or whether the app exits. The
 * main-screen intent is kept in mainIntent and started either by startMain, once the splash is
 * done, or by finishSplash. Download progress goes from the download callback through the handler
 * to a notification and an in-screen bar. A connectivity receiver retries the ad load and update
 * check once the network returns after a failed start.
 */
package cn.ellator.thmovie.film.activity;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.URLUtil;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RemoteViews;
import android.widget.Toast;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.activity.dy.BaseActivity;
import cn.ellator.thmovie.film.activity.dy.ShowAdsActivity;
import cn.ellator.thmovie.film.data.AdsImages;
import cn.ellator.thmovie.film.data.AdvertInfo;
import cn.ellator.thmovie.film.data.CheckUpdateData;
import cn.ellator.thmovie.film.location.CityLocationListener;
import cn.ellator.thmovie.film.location.LocationManager;
import cn.ellator.thmovie.film.network.HttpRequest2;
import cn.ellator.thmovie.film.network.api.DyResponseListener;
import cn.ellator.thmovie.film.network.api.HttpGetApi;
import cn.ellator.thmovie.film.network.msg.LeadPageMsg;
import cn.ellator.thmovie.film.network.msg.ResponseBaseMsg;
import cn.ellator.thmovie.film.task.AdvertTask;
import cn.ellator.thmovie.film.task.CheckUpdateTask;
import cn.ellator.thmovie.film.task.ThreadFinishListener;
import cn.ellator.thmovie.film.util.DeviceInfo;
import cn.ellator.thmovie.film.util.DialogUtil;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.MobileUtil;
import cn.ellator.thmovie.film.util.PreferenceUtil;
import cn.ellator.thmovie.film.util.RequestHelper;
import cn.ellator.thmovie.film.util.StringUtil;
import cn.ellator.thmovie.film.util.StringUtils;
import cn.ellator.thmovie.film.util.UpdateHelper;

import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动页，负责启动广告，判断版本更新
 */
public class MovieWelcomeActivity extends BaseActivity implements
        ThreadFinishListener {

    protected static final String logTag = "MovieWelcomeActivity";

    /**
     * 更新进度
     */
    public static final int MSG_PROGRESS = 0;

    /**
     * 请求版本更新task
     */
    private CheckUpdateTask updateCheckTask;

    /**
     * 加载广告数据的task
     */
    private AdvertTask advertTask;
    /**
     * 版本升级信息
     */
    private CheckUpdateData updateData;

    /**
     * 网络变化广播接收者
     */
    private NetworkChangeReceiver netReceiver;

    /**
     * 网络是否已连接
     */
    private boolean netConnected = true;

    /**
     * 程序第一次打开的次数
     */
    private int firstInCount;

    /**
     * 广告及跳转逻辑图片
     */
    private ImageView welcomeImage;

    /**
     * 显示下载进度
     */
    private NotificationManager notificationManager;
    /**
     * Built once by initNotification. Its RemoteViews progress bar is changed in place and
     * reposted under id 0 by refreshNotification, and onDownloadSuccess cancels id 0.
     */
    private Notification downloadNotification;
    Intent notifyIntent;
    PendingIntent notifyPendingIntent;

    /**
     * Cancelable handle for the running APK download, assigned by downloadApk.
     */
    private org.xutils.common.Callback.Cancelable downloadCallback;

    /**
     * 下载进度条所在布局
     */
    private LinearLayout downloadLayout;

    /**
     * 显示下载进度ProgressBar
     */
    private ProgressBar downloadProgressBar;

    /**
     * 下载百分比进度
     */
    private int downloadProgress;

    /**
     * 显示广告计时器
     */
    private Timer splashTimer;

    /**
     * 广告页面显示是否结束，true 已经结束，false 没有结束
     */
    private boolean splashDone;

    /**
     * avsPage回复选定的主页，启动页结束后打开
     */
    private Intent mainIntent;

    /**
     * 处理下载进度消息
     */
    private Handler handler = new Handler() {
        // The handler is created while the activity is constructed, which happens on the main
        // thread. Progress messages sent from the download callback are therefore handled here,
        // where views and the notification can be touched.
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_PROGRESS:
                    // 更新下载进度
                    updateDownloadProgress(msg);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public int getLayoutResID() {
        return R.layout.activity_welcome;
    }

    @Override
    public void initView() {
        // Registers this activity with the app-wide AppManager, whose onAppExit is called from
        // exitApp.
        AppManager.getInstance().addActivity(this);

        // 设置该activity不可左右滑动
        setSwipeBackEnable(false);

        downloadLayout = findView(R.id.ll_welcome_down_progressbar);

        downloadProgressBar = findView(R.id.pgb_down_progress);

        // 广告及跳转逻辑图片
        welcomeImage = findView(R.id.welcomePic);

        // A start-page URL cached by an earlier launch is shown at once. The tag records whether
        // an image was set. LeadPageCallback reads it so it can decide whether to load the fresh
        // URL now or only cache it.
        String startPageUrl = PreferenceUtil.getString(getApplication(),
                "startPage", "");
        if (!StringUtils.isEmpty(startPageUrl)) {
            welcomeImage.setTag(true);
            RequestHelper.loadImage(welcomeImage, startPageUrl);
        } else {
            welcomeImage.setTag(false);
        }

        // One callback serves both requests and tells them apart by apiType, which is the string
        // resource id passed as the first argument below.
        DyResponseListener<ResponseBaseMsg> responseInterface = new LeadPageCallback();

        // 网络请求跳转广告
        HttpGetApi.requestGet(R.string.startPage, HttpRequest2.CINEMA_START_URL_TYPE1, LeadPageMsg.class, responseInterface);
        // The avsPage response decides which main-screen intent is stored and opened after the
        // splash.
        HttpGetApi.requestGet(R.string.avsPage, HttpRequest2.CINEMA_START_URL_TYPE2, LeadPageMsg.class, responseInterface);
    }

    /**
     * 检查首次启动时是否需要展示广告
     */
    private void checkFirstInAds() {

        // Reads the ad list that loadAdvert cleared and that onResult or the avsPage response may
        // have refilled. firstInCount was loaded from preferences in initData.
        String jsonData = PreferenceUtil.getString(this,
                "AdsUrls", "");
        // Example: on the very first launch firstInCount is 0, so it becomes 1 and no ads show. On
        // the second launch with cached ads it is 1, becomes 2, and ShowAdsActivity opens. The
        // count is stored in both branches.
        if (StringUtils.isEmpty(jsonData) || firstInCount == 0) {
            // 如果没有广告数据或是第一次打开本应用,只记录打开次数
            PreferenceUtil.putInt2(this, "firstIn", ++firstInCount);
        } else {
            PreferenceUtil.putInt2(this, "firstIn", ++firstInCount);
            Intent intent = new Intent().setClass(this, ShowAdsActivity.class);
            startActivity(intent);
            overridePendingTransition(R.anim.activity_open_enter,
                    R.anim.activity_open_exit);
        }
    }

    @Override
    public void finish() {
        // The fade animations replace the default close transition; overridePendingTransition
        // takes effect when called right after finish.
        super.finish();
        overridePendingTransition(R.anim.welcome_alpha_anim_in,
                R.anim.welcome_alpha_anim_out);
    }

    /**
     * 开启启动延迟跳转activity
     */
    public void startSplashTimer() {
        // A new Timer is created on each call. Its single task fires once, after 3000 ms, on the
        // Timer's own background thread.
        splashTimer = new Timer();
        TimerTask task = new TimerTask() {
            @Override
            public void run() {
                // splashDone is read on the timer thread. finishSplash itself is posted to the
                // handler so it runs on the main thread. Nothing is posted if an update dialog
                // button or the back key already ended the splash.
                if (!splashDone) {
                    handler.post(new Runnable() {
                        public void run() {
                            finishSplash();
                        }
                    });
                }

                // The timer has only this one task, so it is shut down after the task runs.
                if (null != splashTimer) {
                    splashTimer.cancel();
                    splashTimer.cancel();
                    splashTimer.purge();
                }

            }
        };
        // 3000 ms is the splash length. checkUpdate cancels this timer when the update check
        // succeeds; the update dialogs then end the splash instead.
        splashTimer.schedule(task, 3000);
    }

    @Override
    public void initListener() {
    }

    @Override
    public void initData() {

        Logger.debug(logTag, "max memory = " + MobileUtil.getMemoryClass(this));

        Logger.info(logTag, DeviceInfo.getDeviceId(this));
        // 获取是否是第一次安装
        firstInCount = PreferenceUtil.getInt(this, "firstIn", 0);

        Logger.info(logTag, "firstInstall size = " + firstInCount);

        // The notification is set up before any download can report progress. The timer starts
        // before the network work, so the splash length is counted from this point.
        initNotification();
        startSplashTimer();
        // The receiver is registered before the first network check. If that check finds no
        // network it sets netConnected to false, and a later broadcast with an active network
        // retries.
        registerNetReceiver();
        checkNetworkAndLoad();
    }

    public void initNotification() {
        notificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);
        // Sets the Notification fields icon, contentView and contentIntent directly instead of
        // using a builder. The custom layout holds the app icon, the app name and a progress bar.
        downloadNotification = new Notification();
        downloadNotification.icon = R.mipmap.ic_launcher;
        RemoteViews remoteViews = new RemoteViews(getPackageName(),
                R.layout.notify_update_progressbar_layout);

        remoteViews.setImageViewResource(R.id.content_view_image,
                R.mipmap.ic_launcher);
        remoteViews.setTextViewText(R.id.content_view_text1,
                StringUtil.getString2(R.string.app_name));
        // A maximum of 100 matches the percentage computed in onLoading. The bar starts at 0 and
        // is determinate.
        remoteViews.setProgressBar(R.id.content_view_progress_ref, 100, 0,
                false);
        downloadNotification.contentView = remoteViews;

        notifyIntent = new Intent(this, MovieWelcomeActivity.class);
        // Uses request code 0 and flags 0. Tapping the download notification starts this activity.
        notifyPendingIntent = PendingIntent.getActivity(this, 0, notifyIntent,
                0);
        downloadNotification.contentIntent = notifyPendingIntent;
    }

    /**
     * Ends the splash in order: it may open the ads screen, marks the splash done, opens any main
     * intent already stored, and finally closes this activity.
     */
    private void finishSplash() {
        checkFirstInAds();
        // Once this is set, startMain starts its intent itself if the avsPage response arrives
        // later. The timer task and the non-forced dialog's back key also stop calling
        // finishSplash again.
        splashDone = true;
        if (mainIntent != null) {
            startActivity(mainIntent);
        }
        // finish is posted with a 200 ms delay, so it runs after the activity starts above have
        // been issued. finish then plays the fade animations.
        handler.postDelayed(new Runnable() {
            public void run() {
                finish();
            }

        }, 200);

    }

    /**
     * 检查网络是否正常并加载广告数据和检测更新
     */
    private void checkNetworkAndLoad() {
        // Without a network, neither ads nor the update check run. netConnected turns false so
        // NetworkChangeReceiver can run them later. The lead-page requests from initView are sent
        // either way.
        if (MobileUtil.isNetworkConnected(this)) {
            loadAdvert();
            checkUpdate();
        } else {
            DialogUtil.showGravityToast(this,
                    StringUtil.getString2(R.string.net_error), Gravity.CENTER);
            netConnected = false;
        }
    }

    /**
     * 加载广告数据
     */
    public void loadAdvert() {
        // Clearing the cached list first means checkFirstInAds finds no ads unless onResult or the
        // avsPage response writes a new list.
        PreferenceUtil.putString2(this, "AdsUrls", "");
        // The current time in milliseconds and the screen width go to AdvertTask. Its result comes
        // back through this activity's onResult, since the activity implements
        // ThreadFinishListener.
        advertTask = new AdvertTask(String.valueOf(System.currentTimeMillis())
                , MobileUtil.getScreenWidth(), this);
        advertTask.start();
    }

    @Override
    public void onResult(Object object) {
        // Receives the AdvertTask result; anything that is not an AdvertInfo is ignored.
        if (null != object && object instanceof AdvertInfo) {
            AdvertInfo adVert = (AdvertInfo) object;
            // Only error code "0" counts as success. A failure or an empty image list leaves the
            // cache as loadAdvert cleared it.
            if ("0".equals(adVert.getHeadInfo().getErrCode())) {
                List<AdsImages> adsImages = new ArrayList<AdsImages>();
                adsImages.addAll(adVert.getBody().getImages());

                if (adsImages.size() > 0) {
                    Gson gson = new Gson();
                    // Stored as a Gson JSON array of AdsImages under the same key the avsPage
                    // response writes, so whichever write comes later is the one kept.
                    PreferenceUtil.putString2(this, "AdsUrls",
                            gson.toJson(adsImages));
                    Logger.info(logTag,
                            "ad msg:" + gson.toJson(adsImages));
                }
            }
        }
    }

    @Override
    public void onFinish() {

    }

    /**
     * 检查更新
     */
    private void checkUpdate() {
        // The installed version code is sent as JSON; for example, version code 12 gives
        // {"verCode":12}.
        int verCode = UpdateHelper.getVersionCode(MovieWelcomeActivity.this);
        try {
            String requestJson = new JSONObject().put("verCode", verCode)
                    .toString();
            updateCheckTask = new CheckUpdateTask(requestJson,
                    new ThreadFinishListener() {
                        @Override
                        public void onResult(Object object) {
                            // The result can arrive after the activity began finishing; in that
                            // case no dialog is shown.
                            if (isFinishing()) {
                                return;
                            }
                            // Casts the result to CheckUpdateData; a null result goes to the last
                            // else branch.
                            updateData = (CheckUpdateData) object;

                            if (updateData != null) {
                                // A non-zero code or a null result leaves the timer running. The
                                // splash then still ends after three seconds, and location starts
                                // directly.
                                if ("0".equals(updateData.getHeadInfo().getErrCode())) {
                                    // 获取数据成功，停止计时器
                                    splashTimer.purge();
                                    splashTimer.cancel();

                                    // 如果是有升级包，判断是否需要强制升级
                                    if (updateData.getBody().isForceUpdate()) {

                                        // Forced update: the dialog cannot be cancelled, offers
                                        // only a download button, and back exits the app. Nothing
                                        // in this branch ends the splash.
                                        final AlertDialog dialog = new AlertDialog.Builder(
                                                MovieWelcomeActivity.this)
                                                .setCancelable(false)
                                                .setTitle(R.string.have_new_soft)
                                                .setMessage(
                                                        getString(R.string.soft_name)
                                                                + updateData
                                                                .getBody()
                                                                .getVerName()
                                                                + "\n"
                                                                + getString(R.string.soft_indro)
                                                                + updateData
                                                                .getBody()
                                                                .getDesc())
                                                .setPositiveButton(
                                                        R.string.nowupdate,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialogInterface,
                                                                    int which) {
                                                                // URLUtil.isNetworkUrl accepts http and https URLs.
                                                                // Anything else, or a blank URL, only shows a toast
                                                                // that contains the URL.
                                                                String url = updateData
                                                                        .getBody()
                                                                        .getSofewareUrl();
                                                                if (!StringUtils
                                                                        .isEmpty(url
                                                                                .trim())
                                                                        && URLUtil.isNetworkUrl(url)) {
                                                                    // 提示开始后台下载
                                                                    DialogUtil
                                                                            .showToast(
                                                                                    getApplicationContext(),
                                                                                    StringUtil
                                                                                            .getString2(R.string.downloading));
                                                                    // Only the forced path shows the in-screen progress
                                                                    // layout; both paths post the notification.
                                                                    downloadLayout
                                                                            .setVisibility(View.VISIBLE);
                                                                    // Posts the notification at 0% before the download
                                                                    // starts.
                                                                    refreshNotification();
                                                                    downloadApk(url
                                                                            .trim());

                                                                } else {
                                                                    Toast.makeText(
                                                                            MovieWelcomeActivity.this,
                                                                            getString(R.string.link_addr)
                                                                                    + url
                                                                                    + getString(R.string.wrong),
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }

                                                            }
                                                        }).create();

                                        // Back exits the whole app. Returning true consumes the
                                        // key, so the dialog stays open.
                                        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

                                                                    @Override
                                                                    public boolean onKey(
                                                                            DialogInterface dialogInterface,
                                                                            int keyCode,
                                                                            KeyEvent event) {
                                                                        boolean ret = false;
                                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                                            exitApp();
                                                                            ret = true;
                                                                        }
                                                                        return ret;
                                                                    }
                                                                }

                                        );
                                        dialog.show();
                                    } else {
                                        // 非强制更新，用户可选择稍后提示

                                        final AlertDialog updateDialog = new AlertDialog.Builder(
                                                MovieWelcomeActivity.this)
                                                .setCancelable(false)
                                                .setTitle(R.string.have_new_soft)
                                                .setMessage(
                                                        getString(R.string.soft_name)
                                                                + updateData
                                                                .getBody()
                                                                .getVerName()
                                                                + "\n"
                                                                + getString(R.string.soft_indro)
                                                                + updateData
                                                                .getBody()
                                                                .getDesc())
                                                .setPositiveButton(
                                                        R.string.nowupdate,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialogInterface,
                                                                    int which) {

                                                                String url = updateData
                                                                        .getBody()
                                                                        .getSofewareUrl();
                                                                if (!StringUtils
                                                                        .isEmpty(url
                                                                                .trim())
                                                                        && URLUtil.isNetworkUrl(url)) {
                                                                    // 提示开始后台下载
                                                                    DialogUtil
                                                                            .showToast(
                                                                                    getApplicationContext(),
                                                                                    StringUtil
                                                                                            .getString2(R.string.downloading));
                                                                    // Unlike the forced path, the in-screen progress
                                                                    // layout stays hidden here, so progress shows only
                                                                    // in the notification.
                                                                    refreshNotification();
                                                                    downloadApk(url
                                                                            .trim());

                                                                } else {
                                                                    Toast.makeText(
                                                                            MovieWelcomeActivity.this,
                                                                            getString(R.string.link_addr)
                                                                                    + url
                                                                                    + getString(R.string.wrong),
                                                                            Toast.LENGTH_LONG)
                                                                            .show();
                                                                }
                                                                // Location starts and the splash ends whether or not
                                                                // the URL was valid.
                                                                startLocation();
                                                                finishSplash();

                                                            }
                                                        })
                                                .setNegativeButton(
                                                        R.string.nextprompt,
                                                        new DialogInterface.OnClickListener() {
                                                            @Override
                                                            public void onClick(
                                                                    DialogInterface dialog,
                                                                    int which) {
                                                                // 不升级
                                                                startLocation();
                                                                // Choosing to be reminded later also starts location
                                                                // and ends the splash.
                                                                finishSplash();

                                                            }
                                                        }).create();

                                        updateDialog
                                                .setOnKeyListener(new DialogInterface.OnKeyListener() {

                                                    @Override
                                                    public boolean onKey(
                                                            DialogInterface dialogInterface,
                                                            int keyCode,
                                                            KeyEvent event) {
                                                        boolean ret = false;
                                                        // 按下与抬起都会回调，启动页只结束一次
                                                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                                                            if (!splashDone) {
                                                                finishSplash();
                                                            }
                                                            // The back key is consumed, so the dialog is closed
                                                            // only by its buttons.
                                                            ret = true;
                                                        }
                                                        return ret;
                                                    }

                                                });
                                        updateDialog.show();

                                    }

                                } else {

                                    // 如果code 不是 0. 也就是升级接口的错误
                                    startLocation();
                                }
                            } else {

                                // 如果返回的对象为 null
                                startLocation();
                            }

                        }

                        @Override
                        public void onFinish() {
                        }
                    });
            // Runs the task; the callback above decides how the splash ends after a successful
            // check.
            updateCheckTask.start();
        } catch (JSONException e) {
            // A JSONException from put skips the update check; the timer still ends the splash.
            e.printStackTrace();
        }

    }

    /**
     * 下载安装包
     *
     * @param downloadUrl 下载地址
     */
    public void downloadApk(String downloadUrl) {

        // The APK is saved at the root of external storage and named after the new version name;
        // for example, version name 2.1 gives 2.1.apk there. installApk and deleteApk rebuild the
        // same path.
        String fileName = Environment.getExternalStorageDirectory()
                + File.separator + updateData.getBody().getVerName() + ".apk";

        Logger.info(logTag, fileName);

        downloadCallback = RequestHelper.download(downloadUrl, fileName,
                new org.xutils.common.Callback.ProgressCallback<File>() {

                    // State for this download only: the highest percentage posted so far.
                    int lastProgress = 0;

                    @Override
                    public void onLoading(long total, long current,
                                  boolean isDownloading) {

                        // 100L * current is computed as a long before dividing, so large byte
                        // counts do not overflow int. The division is integer division, done
                        // before the float conversion. Example: current 512000 of total 1024000
                        // gives 50.
                        float temp = 100L * current / total;
                        int progress = (int) temp;
                        // Posts the first values and after that only increases. While lastProgress
                        // is 0, repeated 0% values still pass. Example: 0, 0, 3, 3, 7 posts 0, 0,
                        // 3, 7.
                        if (lastProgress == 0 || progress > lastProgress) {
                            lastProgress = progress;


                            Logger.info("onLoading Thread name:" + Thread.currentThread().getName(), "current:" + current + "-- downloadCount: " + lastProgress + " --- progress:" + progress);

                            // The percentage travels to the handler in a Bundle under "count",
                            // where updateDownloadProgress reads it on the main thread.
                            Message msg = new Message();
                            msg.what = MovieWelcomeActivity.MSG_PROGRESS;
                            Bundle data = new Bundle();
                            data.putInt("count", progress);
                            msg.setData(data);
                            handler.sendMessage(msg);
                        }
                    }

                    @Override
                    public void onError(Throwable ex, boolean isOnCallback) {
                        // A failed download deletes any partial file at the target path.
                        Logger.info("onError", ex.toString());
                        deleteApk();
                    }

                    @Override
                    public void onCancelled(org.xutils.common.Callback.CancelledException cex) {
                    }

                    @Override
                    public void onSuccess(File result) {
                        Logger.info("onSuccess", "下载成功");
                        // onDownloadSuccess posts to the handler, which cancels the notification
                        // and opens the installer.
                        onDownloadSuccess();
                    }

                    @Override
                    public void onFinished() {
                    }

                    @Override
                    public void onWaiting() {
                    }

                    @Override
                    public void onStarted() {
                    }
                });
    }

    /**
     * 更新下载进度
     *
     * @param msg Message
     */
    protected void updateDownloadProgress(Message msg) {
        // Runs on the main thread through the handler. It changes the RemoteViews bar in place,
        // reposts notification id 0 so the new value shows, and mirrors the value in the in-screen
        // bar.
        downloadProgress = msg.getData().getInt("count");
        Logger.debug("loading----->", "" + downloadProgress);
        downloadNotification.contentView.setProgressBar(
                R.id.content_view_progress_ref, 100, downloadProgress, false);
        refreshNotification();

        downloadProgressBar.setProgress(downloadProgress);
    }

    /**
     * 下载完成的回调函数
     */
    void onDownloadSuccess() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                Logger.debug("-----dev-------", "downLoad success........");
                // Id 0 is the notification that refreshNotification posts.
                notificationManager.cancel(0);
                installApk();
            }
        });
    }

    /**
     * 安装apk
     */
    void installApk() {
        // Stores newInstallState as true and resets firstIn to 0, so on the next launch
        // checkFirstInAds treats the app as opened for the first time and shows no ads.
        PreferenceUtil.putBoolean2(getApplicationContext(),
                "newInstallState", true);
        PreferenceUtil.putInt2(this, "firstIn", 0);

        Intent intent = new Intent(Intent.ACTION_VIEW);
        // NEW_TASK lets the installer start as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Points at the same file path that downloadApk wrote. The package-archive MIME type
        // selects the package installer.
        intent.setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), updateData.getBody().getVerName() + ".apk")),
                "application/vnd.android.package-archive");
        startActivity(intent);

    }

    /**
     * 删除Apk
     */
    public void deleteApk() {
        // Same path as downloadApk and installApk; nothing is deleted if no file exists there.
        File apkFile = new File(Environment.getExternalStorageDirectory(),
                updateData.getBody().getVerName() + ".apk");
        if (apkFile.exists()) {
            apkFile.delete();
        }
    }

    /**
     * 刷新通知栏进度显示
     */
    public void refreshNotification() {
        // Using id 0 on every call replaces the same notification instead of adding new ones.
        notificationManager.notify(0, downloadNotification);
    }

    @Override
    protected void onDestroy() {
        // 停止定位
        LocationManager.getInstance().stopLocation();
        // Pairs with registerNetReceiver, called from initData.
        unregisterNetReceiver();
        Logger.debug(logTag, "onDestroy ");
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

        // Ends the manually counted page statistics for this screen and reports the pause to the
        // analytics agent.
        MobclickAgent.onPageEnd("MovieWelcomeActivity"); // 手动统计页面
        MobclickAgent.onPause(this);
    }

    /**
     * 开启定位
     */
    private void startLocation() {
        // Location starts only after the update check settles: on an update-check error or null
        // result, or when a button closes the non-forced dialog. onDestroy stops it.
        CityLocationListener mapListener = new CityLocationListener(this, null);
        LocationManager.getInstance().init(MovieWelcomeActivity.this,
                mapListener);
        LocationManager.getInstance().startLocation();
    }

    @Override
    public void onBackPressed() {
        // 启动页屏蔽返回键
    }

    /**
     * 退出应用，相关进程
     */
    private void exitApp() {
        // Finishes this activity, tells the analytics agent the process is ending, then calls
        // AppManager.onAppExit.
        finish();
        MobclickAgent.onKillProcess(this);
        AppManager.getInstance().onAppExit(this);
    }

    /**
     * Handles both lead-page requests from initView: startPage refreshes the splash image, and
     * avsPage chooses the main-screen intent. Status 0 means success.
     */
    class LeadPageCallback implements DyResponseListener<ResponseBaseMsg> {
        @Override
        public void onResponse(int apiType, int status,
                               ResponseBaseMsg responseBaseMsg, String message) {
            if (status == 0) {

                if (apiType == R.string.startPage) {
                    LeadPageMsg leadPageMsg = (LeadPageMsg) responseBaseMsg;
                    if (leadPageMsg.getData() != null &&
                            leadPageMsg.getData().size() > 0) {
                        // Only the first entry's image is used as the splash picture.
                        String startPageUrl = leadPageMsg.getData().get(0)
                                .getImg();
                        PreferenceUtil.putString2(MovieWelcomeActivity.this.getApplication(),
                                "startPage", startPageUrl);

                        Logger.info(logTag, "startPageUrl = " + startPageUrl);
                        // The tag comes from initView. When it is true, a cached image is already
                        // on screen, so the new URL is only cached for the next launch. When it is
                        // false, no image was shown yet, so the new one loads now.
                        boolean isSetted = (Boolean) welcomeImage.getTag();
                        if (!isSetted) {
                            RequestHelper.loadImage(welcomeImage, startPageUrl);
                        }
                    }
                } else if (apiType == R.string.avsPage) {
                    LeadPageMsg avsPageMsg = (LeadPageMsg) responseBaseMsg;
                    if (avsPageMsg.getData() != null && avsPageMsg.getData().size() > 0) {
                        // 判断显示跳转广告还是主页
                        ArrayList<AdsImages> adsImagesList = new ArrayList<>();
                        for (LeadPageMsg.DataBean page : avsPageMsg.getData()) {
                            // Each page becomes an ad entry with its image, its link and the fixed
                            // string "3000".
                            AdsImages ads = new AdsImages(page.getImg(), page.getUrl(), "3000");
                            adsImagesList.add(ads);
                        }

                        Gson gson = new Gson();
                        String result = gson.toJson(adsImagesList);
                        Logger.info(logTag, "JsonString = " + result);
                        // Overwrites the list that loadAdvert and onResult use under the same key,
                        // so checkFirstInAds can show these pages.
                        PreferenceUtil.putString2(MovieWelcomeActivity.this.getApplication(), "AdsUrls", result);
                        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                        // pageType 1 is set only when pages were returned; an empty list opens
                        // MainActivity without it.
                        intent.putExtra("pageType", 1);
                        startMain(intent);

                    } else {
                        startMain(new Intent(getApplicationContext(), MainActivity.class));
                    }
                }
            } else {
                // If the startPage request fails, a cached URL is loaded again; with no cache, the
                // error is shown.
                if (apiType == R.string.startPage) {
                    String startPageUrl = PreferenceUtil.getString(MovieWelcomeActivity.this.getApplication(), "startPage", "");
                    if (!StringUtils.isEmpty(startPageUrl)) {
                        RequestHelper.loadImage(welcomeImage, startPageUrl);
                    } else {
                        StringUtil.showErrorMessage(status, message);
                    }
                } else if (apiType == R.string.avsPage) {
                    // A failed avsPage request still opens the main screen, without pageType.
                    startMain(new Intent(getApplicationContext(), MainActivity.class));
                }
            }
        }
    }

    /**
     * 打开主页，启动页未结束时留到finishSplash
     */
    private void startMain(Intent intent) {
        // The intent is stored in every case. If the splash has not ended, finishSplash starts it
        // later; if the splash already ended, it starts right here.
        mainIntent = intent;
        if (splashDone) {
            startActivity(intent);
        }
    }

    private void registerNetReceiver() {
        // Listens for connectivity-change broadcasts.
        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        netReceiver = new NetworkChangeReceiver();
        registerReceiver(netReceiver, filter);
    }

    private void unregisterNetReceiver() {
        unregisterReceiver(netReceiver);
    }

    /**
     * 网络广播改变了从新开始更新
     */
    private class NetworkChangeReceiver extends BroadcastReceiver {
        /**
         * A value of -1 is treated as no active network by the check below.
         */
        private int networkType = -1;

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.info(logTag, "onReceive");
            networkType = MobileUtil.getActiveNetworkType(MovieWelcomeActivity.this);
            // Retries only after an earlier check set netConnected to false, and only once per
            // outage, since the flag flips back to true. Example: the app starts offline, so a
            // toast shows and the flag turns false; when Wi-Fi comes up, the broadcast reports a
            // type other than -1, and the ad load and update check run.
            if (networkType != -1 && !netConnected) {
                netConnected = true;

                loadAdvert();
                checkUpdate();
            }

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info(logTag, "onActivityResult ");
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.info(logTag, "onNewIntent ");
    }
}
