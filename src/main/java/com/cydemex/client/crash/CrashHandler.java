/*
 * Lazily created singleton that extends the base crash handler and saves each crash report as a
 * file. init must run first: it registers the handler through the base class and sets the
 * directory path. saveCrashInfoToFile writes the report text built by the base class into a
 * timestamped .log file. traversalFile lists the .log files saved so far.
 */
package com.cydemex.client.crash;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class CrashHandler extends CrashHandlerBase {

	private static CrashHandler INSTANCE;
	@SuppressLint("SimpleDateFormat")
	private DateFormat formatter = new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss");
	private String mLocalStorePath;
	private String mSaveFilePath;
	// 用于格式化日期,作为日志文件名的一部分
	private long mTime;

	protected CrashHandler() {
	}

	/**
	 * Created on the first call and returned unchanged afterwards.
	 */
	public static CrashHandler getInstance() {
		if (INSTANCE == null) {
			INSTANCE = new CrashHandler();
		}
		return INSTANCE;
	}

	@Override
	public void init(Context context) {
		super.init(context);
		// A File concatenated with a String gives its path text; crash logs go into a "crash"
		// subfolder of the app's external cache.
		mLocalStorePath = context.getExternalCacheDir() + "/crash";
	}

	@Override
	protected void saveCrashInfoToFile() {
		super.saveCrashInfoToFile();
		try {
			mTime = System.currentTimeMillis();
			Date dt = new Date(mTime);
			String time = formatter.format(dt);

			// The name joins the formatted local time with the raw milliseconds, e.g.
			// crash_<yyyy-MM-dd-HH-mm-ss>_<millis>.log, so two crashes in the same second still
			// get different names.
			String fileName = "crash_" + time + "_" + mTime + ".log";
			// When external storage is not mounted, nothing is written and no error is logged.
			if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
				mSaveFilePath = mLocalStorePath + "/" + fileName;
				File dir = new File(mSaveFilePath).getParentFile();
				// The crash folder is created on the first saved crash.
				if (!dir.exists()) {
					dir.mkdirs();
				}
				Log.i(this.getClass().getName(), mSaveFilePath);
				FileOutputStream fos = new FileOutputStream(mSaveFilePath);
				// mCrashStackMessage comes from generateCrashInfo; any failure here, including a
				// null message, is caught and logged.
				fos.write(mCrashStackMessage.getBytes());
				fos.close();
			}
		} catch (Exception e) {
			Log.e(TAG, "an error occured while writing file...", e);
		}
	}

	/**
	 * Returns null when the folder does not exist yet or listing fails; otherwise returns the .log
	 * files, which may be an empty list.
	 */
	public List<File> traversalFile() {
		File file = new File(mLocalStorePath);
		List<File> lstFile;
		if (!file.isDirectory()) {
			lstFile = null;
		} else {
			try {
				lstFile = new ArrayList<File>();
				File[] files = file.listFiles();
				for (File f : files) {
					if (f.getName().endsWith(".log")) {
						lstFile.add(f);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
				lstFile = null;
			}
		}
		return lstFile;
	}
}
