/*
 * Static helpers for the app-update flow. They answer a page-triggered update check by turning a
 * CheckUpdateTask result into a code/msg/data JSON answer. They also switch on StrictMode, compare
 * the SDK level and read the installed version. checkUpdate chooses between a silent download, an
 * optional dialog and a forced dialog. The choice depends on whether <verName>.apk already sits at
 * the external storage root and whether the device is on Wi-Fi. Downloads go through
 * SoftwareUpdateService, which receives url and name extras.
 */
package cn.ellator.thmovie.film.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StrictMode;
import android.view.Gravity;

import cn.ellator.thmovie.R;
import cn.ellator.thmovie.film.AppManager;
import cn.ellator.thmovie.film.MyAppApplication;
import cn.ellator.thmovie.film.bean.UpdateInfo;
import cn.ellator.thmovie.film.data.CheckUpdateData;
import cn.ellator.thmovie.film.services.SoftwareUpdateService;
import cn.ellator.thmovie.film.task.CheckUpdateTask;
import cn.ellator.thmovie.film.task.ThreadFinishListener;

import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;

public class UpdateHelper {
	private UpdateHelper(){}

	/** 网页检查更新的回调，在发起检查的线程上执行 */
	public interface PageAnswer {
		void answer(String key, JSONObject result);
	}

	/**
	 * 网页检查更新(user_checkUpdate)：keyAndBody为"key|body"，向用户接口检查新版本后把结果交给页面：
	 * code、msg为返回的errCode、errMsg，data为新版本信息；没有返回时code为-1。
	 */
	public static void checkUpdateForPage(String keyAndBody, final PageAnswer pageAnswer) {
		// Splits at the first "|", so "k1|{"a":1}" gives key "k1" and body {"a":1}. The body may
		// contain more "|" characters, but input with no "|" makes substring throw.
		final String key = keyAndBody.substring(0, keyAndBody.indexOf("|"));
		new CheckUpdateTask(keyAndBody.substring(keyAndBody.indexOf("|") + 1), new ThreadFinishListener() {
			@Override
			public void onResult(Object object) {
				// The task result is cast directly, so a non-CheckUpdateData object would fail
				// here.
				CheckUpdateData updateData = (CheckUpdateData) object;
				JSONObject result = new JSONObject();
				try {
					if (updateData == null || updateData.getHeadInfo() == null) {
						// The failure code is the string "-1", while the success branch passes on
						// whatever type getErrCode returns.
						result.put("code", "-1");
						result.put("msg", StringUtil.getString2(R.string.net_error));
					} else {
						result.put("code", updateData.getHeadInfo().getErrCode());
						result.put("msg", updateData.getHeadInfo().getErrMsg());
						if (updateData.getBody() != null) {
							// The body is converted to JSON with Gson and re-parsed, so data nests
							// as an object, not as a quoted string.
							result.put("data", new JSONObject(new Gson().toJson(updateData.getBody())));
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The page is always answered, even if a JSONException left the result partly
				// filled.
				pageAnswer.answer(key, result);
			}

			@Override
			public void onFinish() {
			}
		}).start();
	}
	
	/**
	 * 启动严格模式，监视可能执行错误操作的地方
	 */
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public static void enableStrictMode() {
		// StrictMode needs API 9, and penaltyFlashScreen needs API 11. Older devices get no policy
		// at all.
		if(isSdkAtLeast9()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
					.detectAll()
					.penaltyLog();
			if(isSdkAtLeast11()) {
				threadPolicyBuilder.penaltyFlashScreen();
			}
			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}
	
	public static boolean isSdkAtLeast8() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}
	
	public static boolean isSdkAtLeast9() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	public static boolean isSdkAtLeast11() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean isSdkAtLeast12() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1;
	}

	public static boolean isSdkAtLeast23() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
	}

	/**
	 * 获取软件版本号
	 * @param context
	 * @return version code
	 */
	public static int getVersionCode(Context context) {
		// -1 signals that the package info could not be read.
		int versionCode = -1;
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo != null) {
			versionCode = packInfo.versionCode;
		}
		return versionCode;
	}

	/**
	 * 获取版本名称
	 * @param context
	 * @return version name
	 */
	public static String getVersionName(Context context) {
		// "" signals that the package info could not be read.
		String versionName = "";
		PackageManager packageManager = context.getPackageManager();
		PackageInfo packInfo = null;
		try {
			packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (packInfo != null) {
			versionName = packInfo.versionName;
		}
		return versionName;
	}

	/**是否已下载新版本*/
	public static boolean isApkDownloaded(String verName) {
		if (StringUtils.isEmpty(verName)) return false;
		// This path must match the ones checkUpdate checks and installs from: storage root +
		// File.separator + verName + ".apk".
		String apkPath = Environment.getExternalStorageDirectory()+ File.separator+verName+".apk";
		File file = new File(apkPath);
		return file.exists();
	}

	/**判断新版本并处理*/
	public static void checkUpdate(final Context context, final UpdateInfo data, boolean isForceUpdate) {
		String apkPath = Environment.getExternalStorageDirectory()+ File.separator+data.getVerName()+".apk";
		File file = new File(apkPath);
		final boolean isExistsApp;
		// A downloaded package overrides the caller's choice and forces the forced branch, so the
		// user is only offered installation.
		if (file.exists()) {
			isExistsApp = true;
			isForceUpdate = true;
		}else{
			isExistsApp = false;
		}

		// 1. 没有下载包且网络类型为1时，直接下载
		if (!isExistsApp && MobileUtil.getActiveNetworkType(context) == ConnectivityManager.TYPE_WIFI) {
			startUpdateService(context, data);
		}
		// 2. 不是强制更新时，弹窗让用户选择是否更新
		else if(!isForceUpdate){
			DialogUtil.showDialogWithGravity(context,
					MyAppApplication.getAppContext().getString(R.string.updatemsg),
					MyAppApplication.getAppContext().getString(R.string.cancel),
					MyAppApplication.getAppContext().getString(R.string.update), data.getDesc(),
					false, Gravity.CENTER_VERTICAL);
			// The listener is registered after the dialog is shown and starts the download from
			// the dialog's second button.
			DialogUtil.setBtn2Listener(new DialogUtil.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					startUpdateService(context, data);
				}
			});
		}
		// 3. 强制更新或安装包已下载
		else {
			DialogUtil.showDialog(context, "发现新版本", data.getDesc(),
					isExistsApp ? "安装包已下载，立即更新" : "立即下载", false);
			DialogUtil.setBtn1ListenerCompat(new DialogUtil.OnDialogButtonClickListener() {
				@Override
				public void onClick() {
					// 安装包已下载则直接安装，否则开始下载
					if (isExistsApp) {
						// FLAG_ACTIVITY_NEW_TASK lets this start from a non-Activity context.
						// After the installer opens, all of the app's activities are finished so
						// the package can be replaced.
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						intent.setDataAndType(
								Uri.fromFile(new File(Environment.getExternalStorageDirectory(), data.getVerName()+".apk")),
								"application/vnd.android.package-archive");
						context.startActivity(intent);
						AppManager.getInstance().finishAllActivities();
					}else{
						startUpdateService(context, data);
					}
				}
			});
		}

	}

	/**
	 * Passes the download URL and version name as the url and name extras, then shows a loading
	 * toast.
	 */
	private static void startUpdateService(Context context, UpdateInfo data) {
		Intent intent = new Intent(context, SoftwareUpdateService.class);
		intent.putExtra("url", data.getSofewareUrl());
		intent.putExtra("name", data.getVerName());
		context.startService(intent);
		DialogUtil.showToast(context,  MyAppApplication.getAppContext().getString(R.string.loading));
	}

	/**
	 * Same as startUpdateService but takes the URL and version directly instead of an UpdateInfo.
	 */
	public static void downloadUpdate(Context context, String url, String version) {
		Intent intent = new Intent(context, SoftwareUpdateService.class);
		intent.putExtra("url", url);
		intent.putExtra("name", version);
		context.startService(intent);
		DialogUtil.showToast(context, MyAppApplication.getAppContext().getString(R.string.loading));
	}

}
