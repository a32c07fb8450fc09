/*
 * Downloads an update APK while showing its progress in a notification, then launches the package
 * installer. onStartCommand reads the URL and file name and calls startDownload. The download
 * callback turns byte counts into whole percents and sends them to progressHandler, which edits
 * the notification's RemoteViews and reposts it under ID 0. On success installApk stops the
 * service, drops pending progress, removes the notification and opens the APK; on error the same
 * cleanup runs without installing. onCreate must run first because it builds the notification
 * every later step edits.
 */
package cn.ellator.thmovie.film.services;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.widget.RemoteViews;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.util.Logger;
import cn.ellator.thmovie.film.util.RequestHelper;

import java.io.File;
import java.io.IOException;

/**
 * 升级服务类
 */
public class SoftwareUpdateService extends Service {
	public static final String TAG = "SoftwareUpdateService";
	// notification
	private NotificationManager notificationManager;
	private Notification notification;
	// 下载地址
	private String downloadUrl;
	// 检查最新版本回来后的下载名称
	private String apkName;
	Intent launchIntent;
	PendingIntent contentPendingIntent;
	private org.xutils.common.Callback.Cancelable download;
	/**
	 * Built during field initialization while the service is constructed on the main thread, so
	 * progress updates from the download callback are applied on that thread; only what == 0 is
	 * handled.
	 */
	private Handler progressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				// 显示下载进度
				int count = msg.getData().getInt("count");
				notification.contentView.setTextViewText(R.id.content_view_text1, count + "%");
				notification.contentView.setProgressBar(R.id.content_view_progress, 100, count, false);
				updateNotification();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate() {
		notificationManager = (NotificationManager) getSystemService(android.content.Context.NOTIFICATION_SERVICE);
		notification = new Notification();
		notification.icon = R.mipmap.ic_launcher;

		notification.contentView = new RemoteViews(getPackageName(), R.layout.notify_update_progressbar_layout);
		notification.contentView.setProgressBar(R.id.content_view_progress, 100, 0, false);

		launchIntent = new Intent(Intent.ACTION_VIEW);
		// The content intent is a bare ACTION_VIEW with no data, so tapping the notification opens
		// no particular file.
		contentPendingIntent = PendingIntent.getActivity(this, 0, launchIntent, 0);
		notification.contentIntent = contentPendingIntent;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// 被系统杀掉后重启时intent为null，没有要下载的地址
		if (intent == null) {
			stopSelf(startId);
			return START_NOT_STICKY;
		}
		downloadUrl = intent.getStringExtra("url");
		// A missing extra leaves apkName null, and string concatenation in getApkFile then names
		// the file "null.apk".
		apkName = intent.getStringExtra("name");
		updateNotification();
		startDownload(downloadUrl);
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 更新Notification
	 */
	private void updateNotification() {
		// Every update reuses ID 0, so the system replaces one notification rather than stacking
		// new ones, and cancel(0) elsewhere removes it.
		notificationManager.notify(0, notification);
	}

	// 下载完，安装应用
	void installApk() {
		// 停掉服务自身
		stopSelf();
		// 下载完成时尚未处理的进度消息不再更新（否则通知在取消后又出现）
		progressHandler.removeMessages(0);
		notificationManager.cancel(0);
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		File apkFile = getApkFile();
		// A name that resolves outside the storage root skips the installer, but the cleanup above
		// has already run.
		if (apkFile == null) {
			return;
		}
		intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
		startActivity(intent);
		// Once the installer activity is started, all app activities are finished through
		// AppManager.
		AppManager.getInstance().finishAllActivities();
	}

	private File getApkFile() {
		File base = Environment.getExternalStorageDirectory();
		File apk = new File(base, apkName + ".apk");
		try {
			String basePath = base.getCanonicalPath() + File.separator;
			// Canonical paths resolve ".." and symlinks, so a name like "../x" that lands outside
			// the storage root fails this prefix check and yields null; the trailing separator
			// also rejects sibling folders whose names merely begin with the root path.
			if (apk.getCanonicalPath().startsWith(basePath)) {
				return apk;
			}
		} catch (IOException e) {
			Logger.log(TAG, e.toString());
		}
		return null;
	}
	
	public void startDownload(String updateUrl) {
		// The target path is validated before any network work, so an invalid name stops the
		// service without downloading.
		File apkFile = getApkFile();
		if (apkFile == null) {
			Logger.log(TAG, "invalid apk name: " + apkName);
			stopSelf();
			return;
		}
		String apkPath = apkFile.getPath();
		Logger.log(TAG, apkPath);
		// The returned Cancelable is kept in download; the callback below drives progress, install
		// and error cleanup.
		download = RequestHelper.download(updateUrl, apkPath, new org.xutils.common.Callback.ProgressCallback<File>() {
			int reportedPercent = 0;

			@Override
			public void onWaiting() {

			}

			@Override
			public void onStarted() {

			}

			@Override
			public void onLoading(long total, long current, boolean isDownloading) {
				// Example: current 512 and total 1024 give 51200 / 1024 = 50; the division is on
				// longs, so the fraction is dropped before the float conversion and the percent is
				// always whole.
				long currentTimes100 = current * 100L;
				float percentAsFloat = currentTimes100 / total;
				
				int percent = (int) percentAsFloat;
				// While reportedPercent is still 0 every callback posts a message, even a repeated
				// 0%; afterwards only a strictly higher percent is posted, so reports of 50, 50,
				// 51 after 50 yield one message for 51.
				if (reportedPercent == 0 || percent > reportedPercent) {
					reportedPercent = percent;
					Logger.log("onLoading Thread name:"+Thread.currentThread().getName(), "current:"+current+"-- downloadCount: "+reportedPercent+" --- progress:"+percent+"");
					Message msg = new Message();
					msg.what = 0;
					Bundle bundle = new Bundle();
					bundle.putInt("count", percent);
					msg.setData(bundle);
					progressHandler.sendMessage(msg);
				}
			}

			@Override
			public void onSuccess(File apk) {
				Logger.log("onSuccess", "下载成功");
				SoftwareUpdateService.this.installApk();
			}

			@Override
			public void onError(Throwable ex, boolean isOnCallback) {
				// Cleanup matches installApk: stop the service, discard queued progress updates so
				// the notification cannot reappear, then remove it.
				Logger.log("onError", ex.toString());
				stopSelf();
				progressHandler.removeMessages(0);
				notificationManager.cancel(0);
			}

			@Override
			public void onCancelled(org.xutils.common.Callback.CancelledException cex) {

			}

			@Override
			public void onFinished() {

			}
		});
	}
	
}
