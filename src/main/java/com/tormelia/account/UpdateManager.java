/*
 * Drives the in-app update flow. checkUpdate sends a version request, and the response listener
 * passes the reply text to handleVersionResponse, which compares the server's version string with
 * the installed version name and shows a download prompt when they differ. Confirming the prompt
 * opens a progress dialog and starts a DownloadTask thread that writes the package to a fixed path
 * and reports through the handler. When the download finishes, the handler calls installApk, which
 * checks the package name and signatures against the installed app before launching the system
 * installer. The cancelled flag, progress value and progress views are shared among these classes.
 */
package com.tormelia.account;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.tormelia.R;
import com.tormelia.common.BaseApplication;
import com.tormelia.common.request.JsonMapRequest;
import com.tormelia.common.util.ApiUrls;
import com.tormelia.common.util.PrefsUtil;
import com.tormelia.common.util.ToastUtil;

import java.io.File;
import java.util.Arrays;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateManager {
	private Context context;

	static String updateUrl = ApiUrls.apkDownloadUrl();

	final static String updateDir = Environment.getExternalStorageDirectory()
			+ "/tropic/update/";
	final static String apkPath = updateDir + "tropicClient.apk";
	/**
	 * Set by the progress dialog's cancel button and checked by the download loop after each
	 * written chunk.
	 */
	boolean cancelled = false;
	int progress;
	/**
	 * Handler() binds to the constructing thread's looper, so progress updates run on that thread;
	 * construct this manager on a thread that has a looper.
	 */
	Handler handler = new UpdateHandler(this);
	ProgressBar progressBar;
	TextView progressText;
	Dialog progressDialog;
	private Dialog updateDialog;

	public UpdateManager(Context context) {
		this.context = context;
		// Above API level 9, relaxes the calling thread's StrictMode policy to permit everything,
		// so disk or network work on that thread is not flagged.
		if (Build.VERSION.SDK_INT > 9) {
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);
		}
	}

	public void checkUpdate(boolean showToastIfLatest) {
		requestVersion(showToastIfLatest);
	}

	/**
	 * Returns the version name of the package com.tormelia, or an empty string if that package is
	 * not found.
	 */
	public static String getLocalVersionName(Context ctx) {
		String localVersion = "";
		try {
			PackageInfo packageInfo = ctx.getPackageManager().getPackageInfo("com.tormelia", PackageManager.GET_ACTIVITIES);
			localVersion = packageInfo.versionName;
			Log.d("UpdateManager", "获取本地版本名称"+localVersion);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return localVersion;
	}

	private Runnable downloadTask = new DownloadTask(this);

	/**
	 * Any JSON error returns silently with no prompt or toast; a false status or a matching
	 * version string counts as latest.
	 */
	final void handleVersionResponse(String response, boolean showToastIfLatest) {
		boolean isLatest = true;
		String localVersion = getLocalVersionName(context);
		try {
			JSONObject json = NBSJSONObjectInstrumentation.init(response);
			if (json.getBoolean("status")) {
				JSONObject itemJson = json.getJSONObject("map");
				String lastVersion = itemJson.getString("version");
				Log.d("UpdateManager", "lastVersion=="+lastVersion);
				// Plain string inequality, not an ordering: a server "2.0.1" against a local
				// "2.1.0" still shows the prompt.
				if (!localVersion.equals(lastVersion)) {
					isLatest = !isLatest;
				}
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
			return;
		}
		if (isLatest) {
			if (showToastIfLatest)
				ToastUtil.showToast(context, "当前已经是最新版本");
		} else {
			showUpdateDialog();
		}

	}

	/**
	 * Queues the request on the application's shared request queue; errors go to a listener that
	 * ignores them.
	 */
	private void requestVersion(final boolean showToastIfLatest) {
		String url = ApiUrls.apkVersionUrl();
		JsonMapRequest req = new JsonMapRequest(url, null,
				new VersionResponseListener(this,showToastIfLatest), new IgnoreErrorListener(this));
		BaseApplication.getInstance().addRequest(req);
	}

	private void showUpdateDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_App));
		builder.setTitle(context.getResources().getString(R.string.update_version_title))
				.setMessage(context.getResources().getString(R.string.update_version_can))
				.setPositiveButton(context.getResources().getString(R.string.update_version_download),
						new ConfirmDownloadListener(this))
				.setNegativeButton(context.getResources().getString(R.string.update_version_cancel),
						new DismissListener(this));
		updateDialog = builder.create();
		updateDialog.show();
		// Touching outside the dialog no longer closes the prompt, so it closes through its
		// buttons.
		updateDialog.setCanceledOnTouchOutside(false);
	}

	/**
	 * Assigns the views before startDownload, because the handler's message 1 writes into
	 * progressBar and progressText as soon as the first chunk arrives.
	 */
	final void showProgressDialog() {

		AlertDialog.Builder builder = new AlertDialog.Builder(
				new ContextThemeWrapper(context, R.style.Theme_App));
		builder.setTitle("正在下载，请稍后...");
		View v = LayoutInflater.from(context).inflate(
				R.layout.downloat_progress, null);
		progressBar = (ProgressBar) v.findViewById(R.id.progress);
		progressText = (TextView) v.findViewById(R.id.tv_propress);
		progressBar.setVisibility(View.VISIBLE);
		builder.setView(v);
		builder.setNegativeButton("取消", new CancelDownloadListener(this));
		progressDialog = builder.create();
		progressDialog.show();
		progressDialog.setCanceledOnTouchOutside(false);
		startDownload();
	}

	private void startDownload() {
		new Thread(downloadTask).start();
	}

	/**
	 * Does nothing if the file is missing, and deletes it when the signature check fails, so a
	 * rejected package is not kept.
	 */
	final void installApk() {
		File apkFile = new File(apkPath);
		if (!apkFile.exists()) {
			return;
		} else if (!hasInstalledAppSignature(apkFile)) {
			Log.w("UpdateManager", "downloaded apk does not match installed package signature");
			apkFile.delete();
			return;
		} else {
			// Sets isFirstIn before handing the package to the installer.
			PrefsUtil.putBoolean2(context, "isFirstIn", true);
			Intent i = new Intent(Intent.ACTION_VIEW);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.setDataAndType(Uri.parse("file://" + apkFile.toString()),
					"application/vnd.android.package-archive");
			context.startActivity(i);
		}
	}

	/**
	 * True only when the archive has signatures, its package name equals this app's, and its
	 * signature array matches the installed one element by element in order.
	 */
	private boolean hasInstalledAppSignature(File apkFile) {
		PackageManager pm = context.getPackageManager();
		PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archiveInfo == null || archiveInfo.signatures == null || archiveInfo.signatures.length == 0) {
			return false;
		}
		try {
			PackageInfo installedInfo = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
			return context.getPackageName().equals(archiveInfo.packageName)
					&& Arrays.equals(installedInfo.signatures, archiveInfo.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return false;
		}
	}
}
