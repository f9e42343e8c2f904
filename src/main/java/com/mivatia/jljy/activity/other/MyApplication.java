/*
 * Sets up process-wide services once at startup. It configures the Universal Image Loader
 * singleton with default display options and a disk cache, starts push, stores the installed
 * version in Global, installs the crash handler and loads chat emoji data on a separate thread. It
 * also holds three Handlers that screens register through the setters. The flush methods post
 * fixed message codes to them: 10000 to main, 20000 and 40000 to tab, and 30000 to tab_service.
 * The loader is initialized first because any later ImageLoader.getInstance().displayImage call
 * needs a configured instance.
 */
package com.mivatia.jljy.activity.other;

import android.app.Application;
import android.os.Handler;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.nostra13.universalimageloader.cache.disc.DiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.impl.ext.LruDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.mivatia.jljy.activity.R;
import com.mivatia.jljy.activity.crash.CrashHandler;
import com.mivatia.jljy.activity.face.util.FaceConversionUtil;
import com.mivatia.jljy.activity.update.Global;

import java.io.File;
import java.io.IOException;

public class MyApplication extends Application {

	/**
	 * Each handler stays null until its setter is called, and the matching flush method calls it
	 * directly.
	 */
	private Handler main;
	private Handler tab;
	private Handler tab_service;

	@Override
	public void onCreate() {
		super.onCreate();
		
		Log.i("MyApplication", "MyApplication 启动执行，初始化资源");
		// 初始化图片加载器
		File cacheDir = StorageUtils.getOwnCacheDirectory(getApplicationContext(), "jljy/Cache");
		// Defaults for every displayImage call that passes no options of its own. A null or empty
		// URI shows icon_loading and a failed load shows xwxj_avatar1. Bitmaps are cached in
		// memory and on disk, and the old image stays in the view until the new one arrives. The
		// image is scaled to the exact target size and fades in over 300 ms.
		DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.icon_loading)
				.showImageOnFail(R.drawable.xwxj_avatar1)
				.cacheInMemory(true).cacheOnDisk(true)
				.resetViewBeforeLoading(false)
				.imageScaleType(ImageScaleType.EXACTLY)
				.displayer(new FadeInBitmapDisplayer(300)).build();
		
		// The disk cache enforces the size and count limits itself; the builder ignores the
		// limits below once an explicit cache is set. The debug logs are on.
		DiskCache diskCache;
		try {
			// The null second argument means no reserve directory. 50 * 1024 * 1024 is 52,428,800
			// bytes, and the cache holds at most 100 files. File names come from the URL's hash
			// code.
			diskCache = new LruDiskCache(cacheDir, null, new HashCodeFileNameGenerator(),
					50 * 1024 * 1024, 100);
		} catch (IOException e) {
			e.printStackTrace();
			// If the LRU cache cannot be opened, the same directory is used with no size or count
			// limit.
			diskCache = new UnlimitedDiskCache(cacheDir);
		}
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext())
				.defaultDisplayImageOptions(defaultOptions)
				.discCache(diskCache)
				.discCacheSize(50 * 1024 * 1024)
				.discCacheFileCount(100)
				.writeDebugLogs()
				.build();
		ImageLoader.getInstance().init(config);
		
		//初始化激光推送
		initPush();
		//初始化全局变量
		initGlobal();
		//初始化Crash日志
		initCrash();
		//初始化聊天表情
		new Thread(new Runnable(){
			@Override
			public void run() {
				// Runs on its own thread, so onCreate returns without waiting for the emoji data
				// to load.
				FaceConversionUtil.getInstace().getFileText(getApplicationContext());
			}
		}).start();
	}
	
	public void setMainHandler(Handler handler) {
		this.main = handler;
	}

	public void setTabHandler(Handler handler) {
		this.tab = handler;
	}
	
	public void setTabServiceHandler(Handler handler) {
		this.tab_service = handler;
	}

	/**
	 * setMainHandler must have been called first, or the null handler throws NullPointerException.
	 */
	public void flushMain() {// flush the fragment by bottom bar
		main.sendEmptyMessage(10000);
	}

	public void flushTab() {// flush the fragment by tab
		tab.sendEmptyMessage(20000);
	}
	
	/**
	 * Posts to the same tab handler as flushTab, and the 40000 code tells the two apart.
	 */
	public void flushTabExpert() {// 咨询专家
		tab.sendEmptyMessage(40000);
	}
	
	public void flushTabService() {//TabService
		tab_service.sendEmptyMessage(30000);
	}

	//初始化Crash捕捉器
	public void initCrash(){
		CrashHandler crashHandler = CrashHandler.getInstance();
		crashHandler.init(getApplicationContext());
	}
	
	// 初始化激光推送
	public void initPush() {
		// Debug mode is turned on before init, so it already applies while init runs.
		JPushInterface.setDebugMode(true);
		JPushInterface.init(this);
	}
	
	public void initGlobal(){
		try {
			// The package info is fetched twice. If the second lookup fails, versionCode is stored
			// and versionName keeps its old value. Any exception is only printed.
			Global.localVersion = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionCode;
			Global.localVersionName = getPackageManager().getPackageInfo(
					getPackageName(), 0).versionName;
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

}
