/*
 * Installs itself as the process's default uncaught-exception handler. It writes each uncaught
 * throwable's stack trace to files/crash/crash-<time>.log and then passes the crash on to the
 * handler that was installed before it.
 */
package com.mivatia.jljy.activity.crash;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 未捕获异常时把出错信息写入日志文件，再交给系统默认的处理
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {

	private static CrashHandler instance;
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context context;

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/**
	 * Must run before any crash, because uncaughtException reads context.
	 */
	public void init(Context context) {
		this.context = context;
		// The previous handler is saved before being replaced so that crashes still reach it.
		defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
		Thread.setDefaultUncaughtExceptionHandler(this);
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// There is one file name per second; a second crash in the same second overwrites the
		// file, since FileWriter truncates.
		String time = new SimpleDateFormat("yyyyMMdd-HHmmss").format(new Date());
		File dir = new File(context.getFilesDir(), "crash");
		dir.mkdirs();
		try {
			PrintWriter writer = new PrintWriter(new FileWriter(new File(dir, "crash-" + time + ".log")));
			ex.printStackTrace(writer);
			writer.close();
		} catch (Exception e) {
			Log.e("CrashHandler", "保存日志失败", e);
		}
		// Without a previous handler the method returns after writing the log.
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}
}
