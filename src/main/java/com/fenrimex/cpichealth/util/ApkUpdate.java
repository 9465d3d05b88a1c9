package com.fenrimex.cpichealth.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 版本更新: asks the user, downloads the APK from downloadUrl (progress shown through handler) and
 * hands it to the package installer.
 */
public class ApkUpdate {
	private static final String TAG = "ApkUpdate";
	private final Context mContext;
	private final Handler mHandler;
	private final String downloadUrl;
	private ProgressDialog progressDialog;

	public ApkUpdate(Context context, Handler handler, String downloadUrl) {
		this.mContext = context;
		this.mHandler = handler;
		this.downloadUrl = downloadUrl;
	}

	/** Asks whether to install the new version; updateMsg (the news of the version) or the default hint. */
	public void checkUpdateInfo(String updateMsg) {
		new AlertDialog.Builder(mContext)
				.setTitle("版本更新")
				.setMessage(updateMsg != null ? updateMsg : mContext.getString(com.fenrimex.cpicjkglapp.R.string.confirm_install_hint))
				.setPositiveButton(com.fenrimex.cpicjkglapp.R.string.confirm, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						downloadApk();
					}
				})
				.setNegativeButton("以后再说", null)
				.show();
	}

	private void downloadApk() {
		progressDialog = new ProgressDialog(mContext);
		progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		progressDialog.setMessage("正在下载新版本");
		progressDialog.setCancelable(false);
		progressDialog.show();
		new Thread(new Runnable() {
			public void run() {
				File dir = mContext.getExternalCacheDir() != null ? mContext.getExternalCacheDir() : mContext.getCacheDir();
				final File apk = new File(dir, "update.apk");
				try {
					HttpURLConnection conn = (HttpURLConnection) new URL(downloadUrl).openConnection();
					conn.setConnectTimeout(15000);
					conn.setReadTimeout(15000);
					if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
						throw new java.io.IOException("HTTP " + conn.getResponseCode());
					}
					final int length = conn.getContentLength();
					InputStream in = conn.getInputStream();
					FileOutputStream out = new FileOutputStream(apk);
					byte[] buf = new byte[8192];
					int n, done = 0;
					while ((n = in.read(buf)) > 0) {
						out.write(buf, 0, n);
						done += n;
						final int progress = length > 0 ? (int) (done * 100L / length) : 0;
						mHandler.post(new Runnable() {
							public void run() {
								progressDialog.setProgress(progress);
							}
						});
					}
					out.close();
					in.close();
					conn.disconnect();
					mHandler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							installApk(apk);
						}
					});
				} catch (Exception e) {
					L.e(TAG, "download " + downloadUrl, e);
					apk.delete();
					mHandler.post(new Runnable() {
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(mContext, "下载失败，请稍后再试", Toast.LENGTH_SHORT).show();
						}
					});
				}
			}
		}, TAG).start();
	}

	/** Opens the downloaded APK in the package installer. */
	private void installApk(File apk) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);
	}
}
