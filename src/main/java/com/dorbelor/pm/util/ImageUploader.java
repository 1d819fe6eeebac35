/*
 * Uploads a list of image files one at a time through ApiClient while a modal progress dialog is
 * shown, then hands the collected result URLs to the caller's Handler. All state is held in static
 * fields shared by every caller: the index of the file in flight, the failure count for it, the
 * comma-joined URLs and a cancel flag. Each success, or a second failure, moves the index on and
 * calls uploadFiles again from the callback, so only one upload runs at a time. The chain ends in
 * finishUpload, cancelUpload or a network loss, and each of these resets the shared state.
 */
package com.dorbelor.pm.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.widget.ActionSheetDialog;

import java.io.File;
import java.util.ArrayList;

public class ImageUploader {

	/**
	 * The request for the file being sent now; cancelUpload cancels it through
	 * currentUploadRequest.
	 */
	private static com.lidroid.xutils.http.HttpHandler<String> uploadRequest;// 上传图片请求
	private static com.lidroid.xutils.http.HttpHandler<String> currentUploadRequest;// 上传图片请求
	public static Dialog uploadDialog;// 上传图片提示框
	public static LinearLayout dialogLayout;// 上传图片提示框的布局
	public static TextView progressText;// 上传图片提示框显示用户上传进度
	private static ArrayList<File> pendingFiles;// 参与上传的图片文件
	/**
	 * Each success appends the returned content plus a comma, so two uploads give "u1,u2," with a
	 * trailing comma.
	 */
	public static String uploadedUrls = "";// 用于存储已上传成功的网络地址，以逗号分隔
	public static int currentIndex = 0;// 当前正在上传的图片索引
	public static int failedCount = 0;// 上传图片失败次数
	public static boolean cancelled;// 是否取消上传

	/**
	 * 上传文件
	 * 
	 * @param context
	 *            上下文
	 * @param files
	 *            需要上传的图片文件
	 * @param mHandler
	 *            上一个页面的主线程Handler
	 */
	public static void uploadFiles(final Context context,
			final ArrayList<File> files, final Handler mHandler) {
		// An index of 0 marks a new round; re-entries from the callbacks keep a cancel that
		// arrived in between.
		if (currentIndex == 0)// 重新开始新的一轮上传
		{
			cancelled = false;
		}
		pendingFiles = files;
		// Returns without doing anything when the index is past the end or a cancel is pending.
		if (currentIndex >= files.size() || cancelled) {
			return;
		}

		ArrayList<File> tempFiles = new ArrayList<File>();
		// Only the current file is sent, wrapped in a one-element list.
		tempFiles.add(files.get(currentIndex));

		showUploadDialog(context, files.size());
		try {
			// 线程沉睡0.05秒
			Thread.sleep(50);
		} catch (InterruptedException e1) {
			e1.printStackTrace();
		}
		uploadRequest = ApiClient.getInstance().uploadFiles(context, tempFiles,
				new ApiClient.UploadListener() {
					@Override
					public void onUploadSuccess(final String content) {
						// A response that arrives after a cancel only clears the shared state, and
						// no further file is sent.
						if (cancelled) {
							resetUploadState();
						} else {
							System.out.println("图片" + (currentIndex + 1)
									+ "上传成功");
							uploadedUrls += content + ",";
							failedCount = 0;
							currentIndex++;
							if (currentIndex < files.size()) {
								uploadFiles(context, files, mHandler);
							} else {
								finishUpload(mHandler);
							}
						}
					}

					@Override
					public void onUploadFailed() {
						com.lidroid.xutils.util.LogUtils.e("onFailure failedCount == "
								+ failedCount);
						// Failures are retried or skipped only while the network is up; otherwise
						// the round is dropped and the dialog closed without notifying the
						// handler.
						if (NetworkUtils.isNetworkAvailable(context))// 网络可用时
						{
							if (cancelled) {
								resetUploadState();
							} else {
								failedCount++;
								com.lidroid.xutils.util.LogUtils.e(" failedCount == " + failedCount);
								// Example with three files: if file 2 fails once it is sent again;
								// if it fails a second time the index moves to 2 and file 3 is
								// sent, so the handler receives only the URLs of files 1 and 3.
								if (failedCount == 1) // 仅第一次才重新上传
								{

									Toast.makeText(
											context,
											"图片" + (currentIndex + 1) + "上传失败",
											Toast.LENGTH_SHORT).show();
									uploadFiles(context, files, mHandler);
								}
								// 单张图片上传累计2次失败，跳过该张图片
								if (failedCount == 2) {
									currentIndex++;
									failedCount = 0;
									if (currentIndex < files.size()) {
										com.lidroid.xutils.util.LogUtils.e(" Count == "
												+ failedCount);
										uploadFiles(context, files, mHandler);
									} else {
										finishUpload(mHandler);
									}
								}
							}
						} else {
							resetUploadState();
							if (uploadDialog != null && uploadDialog.isShowing()) {

								uploadDialog.dismiss();
							}
							uploadDialog = null;

						}
					}
				});
	}

	/**
	 * 结束上传工作，通知主线程
	 * 
	 * @param mHandler
	 */
	private static void finishUpload(final Handler mHandler) {
		// 所有图片上传完毕
		Message msg = mHandler.obtainMessage();
		// The handler gets what 10 with the comma-joined URL string, which is read before
		// resetUploadState clears it.
		msg.what = 10;
		msg.obj = uploadedUrls;
		mHandler.sendMessage(msg);
		resetUploadState();

		if (uploadDialog != null && uploadDialog.isShowing()) {
			uploadDialog.dismiss();
		}
		uploadDialog = null;
	}

	/**
	 * 显示依赖页面的上传图片Dialog
	 * 
	 * @param context
	 */

	public static void showUploadDialog(final Context context,
			final int fileSize) {

		// The dialog is built once and reused on later calls until it is dismissed and the field
		// is set back to null.
		if (uploadDialog == null) {
			System.out.println("dialog create");
			View mView = LayoutInflater.from(context).inflate(
					R.layout.dialog_upload_file, null);
			uploadDialog = new Dialog(context, R.style.DialogStyle);
			uploadDialog.setContentView(mView);
			dialogLayout = (LinearLayout) mView.findViewById(R.id.ll_dialog);
			progressText = (TextView) mView.findViewById(R.id.tv_upload_progress);

			Window mWindow = uploadDialog.getWindow();
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.width = ActionSheetDialog.getDialogWidth(context); // 设置宽度

			mWindow.setGravity(Gravity.CENTER);
			mWindow.setAttributes(lp);
			uploadDialog.setCanceledOnTouchOutside(false);// 禁止触摸Dialog之外的地方

			uploadDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					boolean handled = false;
					if ((keyCode == KeyEvent.KEYCODE_BACK)
							&& (event.getRepeatCount() == 0)) {
						cancelUpload(context);
						handled = true;
					}
					return handled;
				}
			});

			uploadDialog.show();

			Button btnCancelUpload = (Button) mView
					.findViewById(R.id.btn_cancel_upload);
			btnCancelUpload.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					cancelUpload(context);
				}

			});
		} else {
			System.out.println("dialog show");
			try {
				uploadDialog.show();
			} catch (Exception e) {
			}
		}
		// 若无失败上传记录，则显示当前进度
		if (failedCount <= 0) {
			// Skipped while the current file has a recorded failure, so the text keeps its earlier
			// value; for example, index 1 of 3 files shows "2/3".
			progressText.setText((currentIndex + 1) + "/" + fileSize);
		}

	}

	public static void resetUploadState() {
		uploadedUrls = "";
		currentIndex = 0;
		failedCount = 0;
		cancelled = false;
	}

	/**
	 * 取消上传图片
	 * 
	 * @param context
	 */
	public static void cancelUpload(Context context) {
		// The reset clears the cancel flag, so it has to run before cancelled is set to true.
		resetUploadState();
		cancelled = true;
		currentUploadRequest = uploadRequest;
		currentUploadRequest.cancel();
		// The pending files are deleted on cancel, so the caller's list cannot be uploaded again.
		FileUtils.deleteFiles(pendingFiles);

		if (uploadDialog != null && uploadDialog.isShowing()) {

			uploadDialog.dismiss();
		}
		uploadDialog = null;
		Toast.makeText(context, "取消上传", Toast.LENGTH_SHORT).show();

	}
}
