/*
 * Replaces the process-wide uncaught exception handler with one that reports a crash and then ends
 * the app. init keeps the application context, remembers the previous default handler, installs
 * this object and collects package and device details. On a crash, uncaughtException calls
 * handleException. That shows a toast on its own looper thread, builds a text report from the
 * device details, stack traces and Build constants, and passes it to the saveCrashInfoToFile hook
 * for subclasses. The process is then killed after a short wait.
 */
package com.cydemex.client.crash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.cydemex.client.R;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public abstract class CrashHandlerBase implements Thread.UncaughtExceptionHandler {

	public static final String TAG = "CrashHandlerBase";

	protected Context mContext;

	protected Thread.UncaughtExceptionHandler mDefaultHandler;

	protected String mCrashStackMessage;

	public String mVersionName;
	public String mVersionCode;
	public String mPackageName;
	public String mPhoneVersion;
	public String mOsVersion;

	protected CrashHandlerBase() {
	}

	protected void init(Context context) {
		// The application context is kept instead of the caller's, so no Activity stays referenced
		// beyond its lifetime.
		mContext = context.getApplicationContext();
		// The previous handler is captured before this object replaces it, so a crash can still be
		// handed back to it.
		mDefaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
		initDeviceInfo();
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Delegation happens only when handleException returns false, which occurs only for a null
		// throwable, and a previous handler exists; every other case falls through to the wait and
		// kill.
		if (!handleException(thread, ex) && mDefaultHandler != null) {
			mDefaultHandler.uncaughtException(thread, ex);
		} else {
			try {
				// The three-second pause gives the toast thread time to show its message before
				// the process dies.
				Thread.sleep(3000);
			} catch (InterruptedException e) {
				Log.e(TAG, "error : ", e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
			System.exit(1);
		}
	}

	protected boolean handleException(Thread thread, Throwable ex) {
		boolean deal = false;
		if (ex != null) {
			// A Toast needs a thread with a Looper, and the crashing thread cannot be relied on to
			// run one. This thread prepares its own; Looper.loop does not return, so the thread
			// lives until the process is killed.
			new Thread() {
				@Override
				public void run() {
					Looper.prepare();
					Toast.makeText(mContext, R.string.message_app_crash, Toast.LENGTH_LONG).show();
					Looper.loop();
				}
			}.start();
			// The report is built before the save hook runs, because subclasses write out
			// mCrashStackMessage.
			generateCrashInfo(thread, ex);
			saveCrashInfoToFile();
			deal = true;
		}
		return deal;
	}

	protected void initDeviceInfo() {
		try {
			PackageManager pm = mContext.getPackageManager();
			// If this lookup throws, the version and device fields stay null, and the report
			// prints them as "null".
			PackageInfo pi = pm.getPackageInfo(mContext.getPackageName(), PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A missing versionName is stored as the text "null", and versionCode is turned
				// into a string for the report.
				mVersionName = pi.versionName == null ? "null" : pi.versionName;
				mVersionCode = pi.versionCode + "";
				mPackageName = pi.packageName;
				mPhoneVersion = android.os.Build.MODEL;
				mOsVersion = android.os.Build.VERSION.RELEASE;
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured when collect package info", e);
		}
	}

	protected void generateCrashInfo(Thread thread, Throwable ex) {
		try {
			Writer writer = new StringWriter();
			PrintWriter printWriter = new PrintWriter(writer);
			printWriter.append("ApplicationInfo : \n");
			// 传入一个long型时间，转换成String
			Date date = new Date(System.currentTimeMillis());
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
			String timeformat = formatter.format(date);
			printWriter.append("CrashTime=").append(timeformat).append("\n");
			printWriter.append("PackageName=").append(mPackageName).append("\n");
			printWriter.append("VersionName=").append(mVersionName).append("\n");
			printWriter.append("VersionCode=").append(mVersionCode).append("\n");
			printWriter.append("PhoneVersion=").append(mPhoneVersion).append("\n");
			printWriter.append("OsVersion=").append(mOsVersion).append("\n");
			printWriter.append("====================================\nCrash at thread : ");
			printWriter.append(thread != null ? thread.toString() : "unknown thread.").append("\n");
			ex.printStackTrace(printWriter);
			// After the main trace, each cause in the chain is also printed in full, one after
			// another.
			Throwable cause = ex.getCause();
			while (cause != null) {
				cause.printStackTrace(printWriter);
				cause = cause.getCause();
			}
			printWriter.append("====================================\nBuildInfo:\n");
			// All static fields of Build are dumped, such as model and manufacturer, giving device
			// details beyond the fixed header lines.
			Field[] fields = Build.class.getDeclaredFields();
			for (Field field : fields) {
				// get(null) reads static fields, so no Build instance is needed; others are skipped.
				if (!Modifier.isStatic(field.getModifiers())) {
					continue;
				}
				field.setAccessible(true);
				printWriter.append(field.getName() + " : " + field.get(null) + "\n");
			}
			// mCrashStackMessage is set only when every step succeeds; an exception anywhere
			// leaves its previous value, null on the first crash.
			printWriter.close();
			mCrashStackMessage = writer.toString();
		} catch (Exception e) {

		}
	}

	/**
	 * Empty hook; subclasses override it to store mCrashStackMessage.
	 */
	protected void saveCrashInfoToFile() {
	}
}
