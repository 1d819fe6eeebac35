/*
 * Checks for a newer app version, downloads the package and installs it, with prompts and status
 * notifications along the way. checkUpdate first uses upgrade info the application already holds:
 * upgrade type 2 with a URL starts a download at once, and other cases ask the server through
 * requestUpgradeInfo, which calls showUpgradeDialog for a version that is new and not ignored.
 * Confirming that dialog calls startDownload, whose callback shows progress in a notification and
 * posts codes 0 to 3 to handler. Both download callbacks install only a package whose version code
 * is above the running one and whose signatures match the installed app, trying a silent install
 * before the normal installer. apkPath is shared state: it is set before each download and read by
 * the callbacks and by the install intent.
 */
package com.dorbelor.pm.util;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.message.uidata.UpgradeInfo;
import com.dorbelor.pm.download.DownloadQueue;
import com.dorbelor.pm.download.DownloadService;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.JsonResultUpgrade;
import com.dorbelor.pm.models.UpgradeReturnData;
import com.dorbelor.pm.widget.ActionSheetDialog;
import cn.zenlatra.media.ToastUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;

public class UpgradeManager {
	
	/**
	 * Set in getInstance together with the three static fields below, which are read from the
	 * application only when the instance is first created.
	 */
	private static UpgradeManager instance = null;
	private static String packageName = "";
	private static String appName = "";
	private static int currentVersionCode;

	/**
	 * Replaced with the download manager from DownloadService each time a download starts.
	 */
	private DownloadQueue downloadManager;
	/**
	 * updateDownloadCallback is built once and reused by checkUpdate; downloadCallback is set in
	 * startDownload.
	 */
	private com.lidroid.xutils.http.callback.RequestCallBack<File> updateDownloadCallback, downloadCallback;
	
	
	private android.support.v4.app.NotificationCompat.Builder notificationBuilder;
	private NotificationManager notificationManager = null;
	private Notification notification = null;
	private Intent launchIntent = null;
	private PendingIntent launchPendingIntent = null;
	
	private String apkPath = "";
	/**
	 * Every notification here uses this id, so each new one replaces the previous start, progress
	 * or result notification.
	 */
	int notificationId = 100;

	public static UpgradeManager getInstance() {
		if (instance == null) {
			instance = new UpgradeManager();
			appName = AppInfoUtils.getAppName(MCRPStudentApplication.getInstance());
			currentVersionCode = AppInfoUtils.getVersionCode(MCRPStudentApplication.getInstance());
			packageName = MCRPStudentApplication.getInstance().getPackageName();
		}
		return instance;
	}

	public void checkUpdate(Context context) {
		// Upgrade info held by the application's connection object; null sends the check to the
		// server instead.
		UpgradeInfo mUpgradeInfo = MCRPStudentApplication.getInstance().getConnectKMsgObject().getUpgradeInfo();
		com.lidroid.xutils.util.LogUtils.e("checkUpdate");
		if (mUpgradeInfo != null) {
			int status = mUpgradeInfo.getUpgradeType();
			String url = mUpgradeInfo.getUrl();
			if (!TextUtils.isEmpty(url)) {
				
				// Type 2 downloads directly with no dialog; the install prompt appears in the
				// update callback once the download succeeds.
				if (status == 2)
				{
					try {
						// The file name is taken from the URL, so the package is stored under the
						// download folder on external storage with that name.
						apkPath = android.os.Environment.getExternalStorageDirectory() + "/KMsg/download/" + FileUtils.getFileName(url);
						if(updateDownloadCallback == null)
						{
							updateDownloadCallback = createUpdateDownloadCallback(context);
						}
						downloadManager = DownloadService.getDownloadManager(MCRPStudentApplication.getInstance());
						// A DbException from the queue is only logged, so no download starts and
						// the user sees nothing.
						downloadManager.addDownload(url, packageName +".apk", apkPath, false, false,
								updateDownloadCallback);
					} catch (com.lidroid.xutils.exception.DbException e) {
						com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
					}
				}else{
					// Any other type with a URL becomes a non-forced server check; cached info
					// with an empty URL does nothing at all.
					requestUpgradeInfo(context,  false);
				}
			}
		} else {
			requestUpgradeInfo(context, false);
		}
	}


	/**
	 * Asks the server for the latest version, passing the user id, session key, app id, 0 and the
	 * running version code. isForced marks a check the user started: only then are the loading
	 * dialog and the failure toasts shown, and only then is the ignored version disregarded.
	 */
	public void requestUpgradeInfo(final Context context, final boolean isForced) {
		ApiClient.getInstance().getApp(MCRPStudentApplication.getCurrentUserId(), MCRPStudentApplication.getInstance().getSessionKey(), MCRPStudentApplication.getInstance().getAppId(),  0 ,  AppInfoUtils.getVersionCode(MCRPStudentApplication.getInstance()),
				new com.lidroid.xutils.http.callback.RequestCallBack<String>() {
                    @Override
                    public void onStart() {
                    	super.onStart();
                    	if(isForced){
                    		LoadingDialog.show(context, "正在检查版本更新...");
                    	}

                    }

                    @Override
                    public void onCancelled() {
                    	super.onCancelled();
                    	LoadingDialog.dismissDialog();
                    }

                    @Override
                    public void onFailure(com.lidroid.xutils.exception.HttpException error, String msg) {
                       	com.lidroid.xutils.util.LogUtils.i("ExceptionCode : " + error.getExceptionCode() +  "; msg : " + msg);
                       	// Dismissed on every failure, forced or not.
                       	LoadingDialog.dismissDialog();
    					if (isForced) {
    						LoadingDialog.dismissDialog();
    						ToastUtil.showDefaultToast(context, "检查版本失败...", Toast.LENGTH_SHORT);
    					} 
                    }

                    @Override
                    public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> responseinfo) {
                    	com.lidroid.xutils.util.LogUtils.i("getApp : " + responseinfo.result);
                    	if(isForced){
                    		LoadingDialog.dismissDialog();    						
						}
						if (responseinfo != null && !TextUtils.isEmpty(responseinfo.result)) {
							try {
								JsonResultUpgrade jsonResultUpgrade = com.alibaba.fastjson.JSON.parseObject(responseinfo.result,
										JsonResultUpgrade.class);
								// Status "1" is treated as success; any other status shows the
								// server message only for a forced check.
								if (jsonResultUpgrade != null
										&& jsonResultUpgrade.getStatus().equals("1")) {

									try {
										UpgradeReturnData upgradeReturnData = jsonResultUpgrade.getData();
										if (upgradeReturnData != null) {
											int status = upgradeReturnData.getMethods();
											String url = upgradeReturnData.getUrl();
											int version = upgradeReturnData.getVersion();
											// Non-forced checks compare against the version stored
											// when the user chose ignore; a stored 12 hides server
											// version 12 but shows 13. With nothing stored the
											// default is 0, so any positive version is offered.
											if (isForced) {
												showUpgradeDialog(context, isForced, status, url, version);
											} else {
												// 检查版本
												if (version > MCRPStudentApplication
														.getInstance()
														.getPreferences()
														.getInt("application_visioncode_ignore", 0)) {

													showUpgradeDialog(context, isForced, status, url, version);

												}
											}

										} else {
											// A success status with no data shows the server
											// message even in a non-forced check.
											ToastUtil.showDefaultToast(context, jsonResultUpgrade.getMessage(),
													Toast.LENGTH_SHORT);
										}
									} catch (Exception e) {
										e.printStackTrace();
									}

								} else if (isForced && jsonResultUpgrade != null) {
									ToastUtil.showDefaultToast(context, jsonResultUpgrade.getMessage(), Toast.LENGTH_SHORT);
								}
							} catch (Exception e) {
								// Parse errors are only printed; the loading dialog is still
								// dismissed below.
								e.printStackTrace();
							}
						} else {
							if (isForced) {
								ToastUtil.showDefaultToast(MCRPStudentApplication.getInstance(), "检查版本失败...",
										Toast.LENGTH_SHORT);
							}

						}
                    	// Runs on every success path, so a dialog shown by a forced check is
                    	// always closed.
                    	LoadingDialog.dismissDialog();
                    }
                });
	}

	/**
	 * 创建下载应用回调
	 * @param context
	 * @return
	 */
	private com.lidroid.xutils.http.callback.RequestCallBack<File> createUpdateDownloadCallback(final Context context){
		// Callback for checkUpdate's direct download: it logs progress and, on success, asks the
		// user before installing from apkPath.
		com.lidroid.xutils.http.callback.RequestCallBack<File> callback = new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
            @Override
            public void onStart() {
                super.onStart();

                com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onStart");
            }

            @Override
            public void onLoading(long total, long current, boolean isUploading) {
            	com.lidroid.xutils.util.LogUtils.e("getDownloadRequestCallBack onLoading");
                if (isUploading) {
                	com.lidroid.xutils.util.LogUtils.e("upload: " + current + "/" + total);
                } else {
                	// The percentage is computed in long arithmetic; for example, 300 of 1200
                	// bytes gives 25.
                	com.lidroid.xutils.util.LogUtils.e("reply: " + current * 100 / total);
                }
            }

            @Override
            public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseinfo) {
            	com.lidroid.xutils.util.LogUtils.e(responseinfo.result.toString());
                ActionSheetDialog.showConfirmDialog(
						context, null,
						MCRPStudentApplication.getInstance().getResources()
								.getString(R.string.dialog_the_newer_version_message), null, null,
						new ActionSheetDialog.ConfirmListener() {

							@Override
							public void onCancel() {

							}

							@Override
							public void onConfirm() {

								// The install runs only for a readable package whose version code
								// is above the running one and whose signatures match the
								// installed app; otherwise confirming does nothing.
								if (AppInfoUtils.isValidApk(MCRPStudentApplication.getInstance(),
										apkPath)) {
									// 安装
									int targetVersionCode = (int) AppInfoUtils.getApkInfo(
											MCRPStudentApplication.getInstance(), apkPath)
											.get("versionCode");
									if (targetVersionCode > currentVersionCode && isSignedLikeInstalledApp(apkPath)) {
										// 实现安装
										int installSilent = SilentInstaller.installSilent(
												MCRPStudentApplication.getInstance(),
												apkPath);
										com.lidroid.xutils.util.LogUtils.e("installSilent : " + installSilent);
										// A return of -1000000 from the silent install is the only
										// result that opens the normal installer; any other result
										// is only logged.
										if (installSilent == -1000000) {
											SilentInstaller.installNormal(
													MCRPStudentApplication.getInstance(),
													apkPath);
										}

									}
								}
							}
						});
            }

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String message) {
				com.lidroid.xutils.util.LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + message);
				// A 416 code is handled as the file already being complete at apkPath, and the
				// package is installed from it without a prompt.
				if (error.getExceptionCode() == 416) {
					// 若文件存在则忽略该错误
					int targetVersionCode = (int) AppInfoUtils.getApkInfo(
							MCRPStudentApplication.getInstance(), apkPath)
							.get("versionCode");
					if (targetVersionCode > currentVersionCode && isSignedLikeInstalledApp(apkPath)) {
						// 实现安装
						int installSilent = SilentInstaller.installSilent(
								MCRPStudentApplication.getInstance(),
								apkPath);
						com.lidroid.xutils.util.LogUtils.e("installSilent : " + installSilent);
						if (installSilent == -1000000) {
							SilentInstaller.installNormal(
									MCRPStudentApplication.getInstance(),
									apkPath);
						}

					}
				} else
					com.lidroid.xutils.util.LogUtils.e("onFailure");
			}
		};
		
		return callback;
	}

	/**
	 * 创建静默 下载应用回调
	 * @return
	 */
	private com.lidroid.xutils.http.callback.RequestCallBack<File> createDownloadCallback() {
		// Callback for startDownload, which drives the notification: a start notice, the live
		// percentage, then a handler code for the outcome.
		com.lidroid.xutils.http.callback.RequestCallBack<File> callback = new com.lidroid.xutils.http.callback.RequestCallBack<File>() {
			// Obtained once when the callback is built and sent only on the 416 path.
			final Message message = handler.obtainMessage();
			@Override
			public void onStart() {
				super.onStart();
				com.lidroid.xutils.util.LogUtils.e("getRequestCallBack onStart");
				showNotification("开始下载", false);

			}

			@Override
			public void onLoading(long total, long current, boolean isUploading) {
				com.lidroid.xutils.util.LogUtils.e("getRequestCallBack onLoading");
				if (isUploading) {
					com.lidroid.xutils.util.LogUtils.e("upload: " + current + "/" + total);
				} else {
					com.lidroid.xutils.util.LogUtils.e("reply: " + current * 100 / total);
				}
				// Each progress event rebuilds the notification's custom view.
				updateProgressNotification(total, current);
			}

			@Override
			public void onSuccess(com.lidroid.xutils.http.ResponseInfo<File> responseinfo) {
				com.lidroid.xutils.util.LogUtils.e(responseinfo.result.toString());
				// Code 0 posts the "download done, tap to install" notification before the package
				// is checked.
				handler.sendEmptyMessage(0);
				if (AppInfoUtils.isValidApk(MCRPStudentApplication.getInstance(), apkPath)) {
					// 安装
					com.lidroid.xutils.util.LogUtils.i("下载成功 ----");
					int targetVersionCode = (int) AppInfoUtils.getApkInfo(
							MCRPStudentApplication.getInstance(), apkPath)
							.get("versionCode");
					if (targetVersionCode > currentVersionCode && isSignedLikeInstalledApp(apkPath)) {
						// 实现安装
						int installSilent = SilentInstaller.installSilent(
								MCRPStudentApplication.getInstance(),
								apkPath);
						com.lidroid.xutils.util.LogUtils.e("installSilent : " + installSilent);
						if (installSilent == -1000000) {
							SilentInstaller.installNormal(
									MCRPStudentApplication.getInstance(),
									apkPath);
						}
						
						// Code 3 removes the notification after the install attempt; code 2
						// reports a version or signature mismatch.
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else {// 删除该文件
					// A package that cannot be read is deleted and no further code is sent, so the
					// "download done" notification stays up.
					com.lidroid.xutils.util.LogUtils.e("删除 ： " + responseinfo.result.delete());
				}
			}

			@Override
			public void onFailure(com.lidroid.xutils.exception.HttpException error, String message) {
				com.lidroid.xutils.util.LogUtils.e("error = " + error.getExceptionCode() + " ;message = " + message);
				// Handles 416 as the update callback does, and also posts the same notifications
				// as a finished download.
				if (error.getExceptionCode() == 416) {
					this.message.what = 0;
					handler.sendMessage(this.message);
					// 若文件存在则忽略该错误
					int targetVersionCode = (int) AppInfoUtils.getApkInfo(
							MCRPStudentApplication.getInstance(), apkPath)
							.get("versionCode");
					if (targetVersionCode > currentVersionCode && isSignedLikeInstalledApp(apkPath)) {
						// 实现安装
						int installSilent = SilentInstaller.installSilent(
								MCRPStudentApplication.getInstance(),
								apkPath);
						com.lidroid.xutils.util.LogUtils.e("installSilent : " + installSilent);
						if (installSilent == -1000000) {
							SilentInstaller.installNormal(
									MCRPStudentApplication.getInstance(),
									apkPath);
						}
						handler.sendEmptyMessage(3);
					} else {
						handler.sendEmptyMessage(2);
					}
				} else
					handler.sendEmptyMessage(1);
			}
		};
		return callback;
	}

	/**
	 * 显示自定义更新提示框
	 * @param context
	 *            上下文
	 * @param isForced
	 *            是否强制更新
	 * @param status
	 *            升级方式
	 * @param url
	 *            下载地址
	 * @param version
	 *            服务器版本号
	 */
	public void showUpgradeDialog(final Context context, final boolean isForced,
			final int status, final String url, final int version) {
		// An empty URL is reported as already being up to date.
		if (TextUtils.isEmpty(url)) {
			ToastUtil.showDefaultToast(context, "你的版本已经是最新的...", Toast.LENGTH_SHORT);
		} else {
			// Set here so that startDownload, the callbacks and the install intent all use the
			// file for this URL.
			apkPath = android.os.Environment.getExternalStorageDirectory() + "/KMsg/download/" + FileUtils.getFileName(url);
			String message;
			// A forced check with method 0 only shows the latest-version message, with no download
			// action.
			if (isForced && status == 0) {
				message = MCRPStudentApplication.getInstance().getResources()
						.getString(R.string.dialog_the_latest_version_message);
				ActionSheetDialog.showConfirmDialog(context, null, message, null, null, null);
			} else {
				message = MCRPStudentApplication.getInstance().getResources()
						.getString(R.string.dialog_the_newer_version_message);
				// Method 1 offers ignore, which stores this version so later non-forced checks
				// skip it; other methods allow confirm only, and cancel does nothing.
				if (status == 1) {
					ActionSheetDialog.showConfirmDialog(
							context, null,
							message, null, "忽略",
							new ActionSheetDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									startDownload(url);
								}

								@Override
								public void onCancel() {
									// 保存配置
									MCRPStudentApplication.getInstance()
											.getPreferences().edit()
											.putInt("application_visioncode_ignore", version).commit();
								}
							});
				} else {
					ActionSheetDialog.showConfirmDialog(
							context, null,
							message, null, null,
							new ActionSheetDialog.ConfirmListener() {
								@Override
								public void onConfirm() {
									startDownload(url);
								}

								@Override
								public void onCancel() {
									
								}
							});
				}
			}
		}
	}
	
	/**
	 * True only when the archive at path has signatures, carries this app's package name, and has
	 * the same signature set as the installed app. Comparing sets ignores order. A failed lookup
	 * gives false.
	 */
	private static boolean isSignedLikeInstalledApp(String path) {
		PackageManager pm = MCRPStudentApplication.getInstance().getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(path, PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || archive.signatures.length == 0
				|| !packageName.equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
			return installed.signatures != null
					&& new HashSet<Signature>(Arrays.asList(installed.signatures))
							.equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * No second download starts while any entry in the queue is in the loading state.
	 */
	private void startDownload(String url){
		downloadManager = DownloadService.getDownloadManager(MCRPStudentApplication.getInstance());
		if (!isAlreadyDownloading(downloadManager)){
			if(downloadCallback == null)
			{
				downloadCallback = createDownloadCallback();
			}
			try {
				
				downloadManager.addDownload(url, packageName +".apk", apkPath, false, false,
						createDownloadCallback());
			} catch (com.lidroid.xutils.exception.DbException e) {
				com.lidroid.xutils.util.LogUtils.e(e.getMessage(), e);
			}
		}
	}

	/**
	 * Scans the queue by index and skips null entries; an empty queue returns false.
	 */
	public boolean isAlreadyDownloading(DownloadQueue downloadManager) {
		if (downloadManager.getDownloadCount() > 0) {
			for (int i = 0; i < downloadManager.getDownloadCount(); i++) {
				if (downloadManager.getDownloadInfo(i) != null
						&& downloadManager.getDownloadInfo(i).getState() == com.lidroid.xutils.http.HttpHandler.State.LOADING) {
					com.lidroid.xutils.util.LogUtils.e("isAlreadyDownloading true");
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Replaces the notification with id notificationId. With installApk a tap opens the installer
	 * for apkPath, otherwise the main activity; defaults of -1 turn on all default sound,
	 * vibration and light.
	 */
	public void showNotification(String content, boolean installApk) {
		Bitmap bmp = BitmapFactory.decodeResource(MCRPStudentApplication.getInstance().getResources(),R.drawable.ic_launcher);  
        notificationManager = (NotificationManager) MCRPStudentApplication.getInstance().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationBuilder = new android.support.v4.app.NotificationCompat.Builder(MCRPStudentApplication.getInstance());
        notificationBuilder
        .setContentTitle(appName)
        .setContentText(content)
        .setContentIntent(installApk?createInstallPendingIntent(0):createMainPendingIntent(0))
        .setAutoCancel(true)
        .setOngoing(false)
        .setDefaults(-1)
        .setSmallIcon(R.drawable.ic_launcher)
        .setLargeIcon(bmp);
        notificationManager.notify(notificationId, notificationBuilder.getNotification());
	}

    public void updateProgressNotification(long total,long current)
    {
		
        // Needs a nonzero total; for example, 750 of 3000 bytes gives 25, shown as "25%".
        int progress = (int) (current * 100 / total);
		
		RemoteViews mRemoteViews = new RemoteViews(packageName, R.layout.notification_item);
		mRemoteViews.setTextViewText(R.id.notificationTitle, appName + (progress <100?" 正在下载   ":" 下载完成  "));
		mRemoteViews.setTextViewText(R.id.notificationPercent, progress+"%");
		mRemoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
		// At 100 percent the bar is hidden and the title says the download is done.
		if( progress >= 100)
		{
			mRemoteViews.setProgressBar(R.id.notificationProgress, 0,0,false);
			mRemoteViews.setViewVisibility(R.id.notificationProgress, View.GONE);
		}
		else
		{
			mRemoteViews.setProgressBar(R.id.notificationProgress, 100, progress, false);
			mRemoteViews.setViewVisibility(R.id.notificationProgress, View.VISIBLE);
		}
		// Relies on notificationBuilder having been built by showNotification, which the download
		// callback's onStart calls first.
		notificationBuilder.setContent(mRemoteViews).setContentIntent(createMainPendingIntent(0)).setDefaults(Notification.FLAG_NO_CLEAR).setTicker(appName + " 正在下载   ");
		Notification updateNotification = notificationBuilder.getNotification();
		// The custom view is also set directly on the built notification.
		updateNotification.contentView = mRemoteViews;
		notificationManager.notify(notificationId, updateNotification);

        
    }
	
    public PendingIntent createMainPendingIntent(int flag)
    {
        Intent appIntent = new Intent(MCRPStudentApplication.getInstance(), MCRPStudentMainActivity.class);

        // Uses request code 0 with the given flags; every caller here passes 0.
        PendingIntent pendingIntent = PendingIntent.getActivity(MCRPStudentApplication.getInstance(), 0, appIntent, flag);
        return pendingIntent;
    }

    public PendingIntent createInstallPendingIntent(int flag)
    {
        // Points at apkPath as it is when the intent is built, with the package archive MIME type.
        Uri uri = Uri.fromFile(new File(apkPath));
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");

        PendingIntent pendingIntent = PendingIntent.getActivity(MCRPStudentApplication.getInstance(), 0, installIntent, flag);
        return pendingIntent;
    }

    /**
     * Needs notificationManager, which showNotification sets.
     */
    public void cancelNotification(int notifyId)
    {
    	notificationManager.cancel(notifyId);
    }

	/**
	 * Created along with the instance, so it uses the Looper of the thread that first calls
	 * getInstance. Codes: 0 download done, 1 download failed, 2 version or signature mismatch, 3
	 * install attempted.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				com.lidroid.xutils.util.LogUtils.e("下载完成,点击安装。");
				showNotification("下载完成，点击安装",true);
				break;
			case 1:
				com.lidroid.xutils.util.LogUtils.e("下载失败");
				showNotification("下载失败，请稍后再试",false);
				break;
			case 2:
				com.lidroid.xutils.util.LogUtils.e("安装版本失败");
				showNotification("服务器版本异常，请稍后再试",false);
				break;
			// Code 3 removes the notification instead of showing a result.
			case 3:
				cancelNotification(notificationId);
				break;
			}
		}

	};
	
}
