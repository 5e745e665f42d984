package com.uc108.mobile.common;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Offers a new version of the app, downloads its APK into the files dir and starts the install.
 */
public class UpdateManager {
	// cmd of a forced update: no Later button, the notice cannot be cancelled
	private static final int CMD_FORCE_UPDATE = 2;

	private Context mContext;
	private String mApkUrl;
	private int mCmd;
	private String mPackageName;
	private int mBuildNo;
	private ProgressDialog mProgressDialog;
	private Handler mHandler = new Handler(Looper.getMainLooper());

	public UpdateManager(Context context, String apkUrl, int cmd, String packageName, int buildNo) {
		mContext = context;
		mApkUrl = apkUrl;
		mCmd = cmd;
		mPackageName = packageName;
		mBuildNo = buildNo;
	}

	public void checkUpdateInfo() {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle("软件版本更新");
		builder.setMessage("有新的版本，请下载更新");
		builder.setPositiveButton("立即更新", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				showDownloadDialog();
			}
		});
		if (mCmd != CMD_FORCE_UPDATE) {
			builder.setNegativeButton("以后再说", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
		}
		builder.setCancelable(mCmd != CMD_FORCE_UPDATE);
		builder.create().show();
	}

	private void showDownloadDialog() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setTitle("正在下载");
		mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		mProgressDialog.setMax(100);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();

		new Thread() {
			@Override
			public void run() {
				downloadApk();
			}
		}.start();
	}

	// runs on the background thread; the dialogs are only touched through mHandler
	private void downloadApk() {
		final CommonActivity activity = (CommonActivity) mContext;
		String fileName = activity.getSaveFileName();
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(mApkUrl).openConnection();
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			int length = conn.getContentLength();
			InputStream in = conn.getInputStream();
			OutputStream out = activity.openFileOutput(fileName, Context.MODE_PRIVATE);
			try {
				byte[] buf = new byte[8192];
				long count = 0;
				int lastProgress = 0;
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
					count += n;
					if (length > 0 && (int) (count * 100 / length) != lastProgress) {
						lastProgress = (int) (count * 100 / length);
						final int progress = lastProgress;
						mHandler.post(new Runnable() {
							@Override
							public void run() {
								mProgressDialog.setProgress(progress);
							}
						});
					}
				}
			} finally {
				out.close();
				in.close();
				conn.disconnect();
			}
			final File file = activity.getFileStreamPath(fileName);
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					activity.saveLastBuildNo(mPackageName, mBuildNo);
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					activity.startActivity(intent);
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			mHandler.post(new Runnable() {
				@Override
				public void run() {
					mProgressDialog.dismiss();
					Toast.makeText(activity, "下载失败，请稍后重试", Toast.LENGTH_SHORT).show();
				}
			});
		}
	}
}
