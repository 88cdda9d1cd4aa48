/*
 * Installs itself as the process-wide default uncaught-exception handler. On a crash it builds a
 * plain-text report with package info, every Build field, the config version and the stack traces,
 * and writes it as a .txt file. The file goes to external storage when that was mounted at init,
 * and to the app's internal files directory otherwise. It then exits the app and hands the
 * exception on to the handler that was installed before it. Later, uploadReports gathers the .txt
 * files from both directories, uploads each one to OSS on a worker thread with its own looper, and
 * deletes each file that uploads successfully. init must run before a crash or an upload, because
 * it sets packageInfo, prefs and both directories.
 */
package com.fr.gather_1;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.util.Log;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.fr.gather_1.util.ScreenUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 异常捕获<br/>
 * android.permission.WRITE_EXTERNAL_STORAGE<br/>
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	/**
	 * Created on the first getInstance call and shared from then on.
	 */
	private static CrashHandler instance;
	
	private UserPrefs prefs;
	private Context context;
	/**
	 * Replaced with a fresh builder on every handleException call. appendSection reads its length
	 * to decide whether to start with a blank line.
	 */
	private StringBuilder report;
	private PackageInfo packageInfo;
	/** 系统默认的UncaughtException处理类 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	/** 日志文件 - 外部 */
	private File logDir;
	/**
	 * Always set by init. It is the fallback for writing whenever logDir is null, and it is
	 * scanned for uploads either way.
	 */
	private File internalLogDir;
	/** 应用名 */
	private String appName;
	
	
	private CrashHandler() {
	}

	public static CrashHandler getInstance() {
		if (instance == null)
			instance = new CrashHandler();
		return instance;
	}

	public void init(Context context) {
		this.context = context;
		try {
			packageInfo = this.context.getPackageManager().getPackageInfo(
					this.context.getPackageName(), PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			Log.e("CrashHandler", "Error while collecting package info", e);
			throw new RuntimeException(e);
		}
		// "com.fr.gather_1" -> "gather_1"
		String[] packageNames = packageInfo.packageName.split("\\.");
		// The last package segment is used in the external folder name, in each report file name
		// and, through buildOssKey, in the OSS object path.
		appName = packageNames[packageNames.length - 1];
		prefs = new UserPrefs(this.context);
		
		// 创建log文件夹
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			// Only set if external storage is mounted at init time. If it stays null, reports are
			// written and listed only under internalLogDir.
			logDir = new File(Environment.getExternalStorageDirectory().getPath() + "/YCGather_" + appName
					+ "/files/log/crash");
		}
		internalLogDir = new File(this.context.getFilesDir().getPath() + "/log/crash");
		
		// 设置为默认的未捕捉异常处理类
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	// 未捕获异常的处理
	@Override
	public void uncaughtException(Thread t, Throwable e) {
		// The report is written first, while the app state is still intact. After that, activities
		// are finished and OSS is reset, and only then is the exception passed to the previous
		// handler.
		handleException(e);
		MyApplication.getInstance().exitApp();
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(t, e);
		}
	}

	// 未捕获异常
	private boolean handleException(Throwable ex) {
		// A null throwable writes nothing and returns false. uncaughtException ignores this result
		// either way.
		if (ex == null) {
			Log.w("CrashHandler", "handleException — ex==null");
			return false;
		}

		report = new StringBuilder();
		collectDeviceInfo();
		collectAppInfo();
		appendStackTrace(ex);

		writeReport();

		return true;
	}

	private void collectDeviceInfo() {
		appendSection("Package Info");
		appendEntry("packageName", packageInfo.packageName);
		appendEntry("versionCode", packageInfo.versionCode + "");
		appendEntry("versionName", packageInfo.versionName == null ? "not set" : packageInfo.versionName);
		
		appendSection("Device Info");
		// Reads every field declared on Build reflectively through get(null). A field whose read
		// or toString() fails, for example because its value is null, is logged and skipped, and
		// the remaining fields are still collected.
		for (Field f : Build.class.getDeclaredFields()) {
			try {
				f.setAccessible(true);
				appendEntry(f.getName(), f.get(null).toString());
			} catch (Exception e) {
				Log.e("CrashHandler", "Error while collecting device info", e);
			}
		}
	}
	
	private void collectAppInfo() {
		appendSection("App Info");
		appendEntry("configVersion", prefs.getConfigVersion());
	}

	private void appendStackTrace(Throwable ex) {
		StringWriter w = new StringWriter();
		PrintWriter pw = new PrintWriter(w);
		ex.printStackTrace(pw);
		// After the top-level trace, each cause in the chain is also printed as its own trace.
		for (Throwable cause = ex.getCause(); cause != null; cause = cause.getCause()) {
			cause.printStackTrace(pw);
		}
		pw.flush();
		pw.close();
		
		appendSection("Stack Trace");
		report.append(w.toString());
	}

	private void appendSection(String name) {
		// Separates sections with a blank line, but not before the first section.
		if (report.length() > 0) {
			report.append("\n");
		}
		report.append("#################### ").append(name).append(" ####################").append("\n");
	}

	private void appendEntry(String name, String value) {
		report.append(name).append("=").append(value).append("\n");
	}
	
	/**
	 * 以当前时间为文件名，将异常日志信息写入文件
	 * @return 日志文件名
	 */
	private String writeReport() {
		String fileName = null;
		try {
			Date now = new Date();
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd-HHmmss", Locale.SIMPLIFIED_CHINESE);
			String loginId = prefs.getPrefs().getString("u_loginId", "notLogin");

			// Produces names of the form a-<appName>-<loginId>-<yyyyMMdd>-<HHmmss>-<millis>.txt.
			// buildOssKey relies on appName being the second dash-separated part.
			String name = "a-" + appName + "-" + loginId + "-" + sdf.format(now) + "-" + now.getTime() + ".txt";
			File dir = null;
			if (logDir != null) {
				dir = logDir;
			} else {
				dir = internalLogDir;
			}
			// If the directory cannot be created, nothing is written and null is returned. Any
			// exception while writing is logged and also yields null.
			if (dir.exists() || dir.mkdirs()) {
				File file = new File(dir, name);
				FileOutputStream os = new FileOutputStream(file);
				try {
					os.write(report.toString().getBytes());
					os.flush();
				} finally {
					os.close();
				}
				fileName = name;
			}
		} catch (Exception e) {
			Log.e("CrashHandler", "Error while writing report file", e);
		}
		return fileName;
	}

	/**
	 * 日志文件上传
	 */
	public void uploadReports() {
		// Uploading only happens for a logged-in user. Report files stay on disk until a later
		// call is made while logged in.
		if (!ScreenUtils.isLoggedIn()) {
			Log.d("CrashHandler", "当前处于未登录状态，无法发送崩溃日志文件");
			return;
		}
		final List<File> reportFiles = listReportFiles();
		if (reportFiles.isEmpty()) {
			Log.d("CrashHandler", "没有需要上传的崩溃日志文件");
			return;
		}
		OssManager.withOssClient(null, new OssManager.OssReadyCallback() {
			@Override
			public void onOssReady(final OSSService ossService, final OSSBucket ossBucket) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						// Gives this worker thread a looper. The upload callbacks end it through
						// Looper.myLooper().quit() once the last upload reports.
						Looper.prepare();
						// The loop below ends once every started upload has reported.
						final int[] pending = { reportFiles.size() };
						for (final File file : reportFiles) {
							String objectKey = buildOssKey(file.getName());
							OSSFile ossFile = ossService.getOssFile(ossBucket, objectKey);
							ossFile.enableUploadCheckMd5sum();
							try {
								ossFile.setUploadFilePath(file.getAbsolutePath(), "text/plain");
								ossFile.uploadInBackground(new SaveCallback() {
									@Override
									public void onSuccess(String url) {
										Log.i("CrashHandler", "崩溃日志上传成功 : " + url);
										// Only a successful upload deletes the local file. Failed
										// files remain and are retried on the next uploadReports
										// call.
										file.delete();
										if (--pending[0] == 0) {
											Looper.myLooper().quit();
										}
									}
									@Override
									public void onProgress(String objectKey, int byteCount, int totalSize) {
									}
									@Override
									public void onFailure(String objectKey, OSSException e) {
										Log.e("CrashHandler", "崩溃日志上传失败 : " + objectKey, e);
										if (--pending[0] == 0) {
											Looper.myLooper().quit();
										}
									}
								});
							} catch (FileNotFoundException e) {
								Log.e("CrashHandler", "崩溃日志不存在，无法上传 : " + file.getAbsolutePath(), e);
								// A missing file gets no callback, so it is counted as done right
								// here.
								pending[0]--;
							}
						}
						// If every file was missing, the count is already 0 and nothing would ever
						// call quit(), so the loop is skipped.
						if (pending[0] > 0) {
							Looper.loop();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * 列出所有的日志文件
	 */
	private List<File> listReportFiles() {
		List<File> reportFiles = new ArrayList<File>();
		// Lists files from both directories into one list. Only plain files ending in .txt are
		// taken, and subdirectories are ignored.
		if (logDir != null && logDir.exists() && logDir.isDirectory()) {
			File[] files = logDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && file.getPath().endsWith(".txt")) {
						reportFiles.add(file);
					}
				}
			}
		}
		if (internalLogDir.exists() && internalLogDir.isDirectory()) {
			File[] files = internalLogDir.listFiles();
			if (files != null) {
				for (File file : files) {
					if (file.isFile() && file.getPath().endsWith(".txt")) {
						reportFiles.add(file);
					}
				}
			}
		}
		return reportFiles;
	}

	/**
	 * 组装OSS的ObjectKey
	 */
	private String buildOssKey(String fileName) {
		// a-<appName>-<loginId>-<yyyyMMdd>-<HHmmss>-<millis>.txt
		StringBuilder sb = new StringBuilder();
		sb.append("crashLog/android");
		// For example, a-gather_1-<loginId>-<stamp>.txt splits so that names[1] is gather_1. That
		// gives the key crashLog/android/gather_1/a-gather_1-<loginId>-<stamp>.txt.
		String[] names = fileName.split("-");
		sb.append("/").append(names[1]);
		sb.append("/").append(fileName);
		return sb.toString();
	}
}
