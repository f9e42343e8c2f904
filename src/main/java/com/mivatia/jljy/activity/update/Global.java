/*
 * Process-wide mutable fields that ClientAppUpgrade fills after each successful check.
 * checkVersion compares localVersion with serverVersion, so localVersion should hold the installed
 * version code beforehand.
 */
package com.mivatia.jljy.activity.update;

public class Global {
	
	public static int localVersion = 0;		// 本地版本
	public static String localVersionName = "";

	public static int serverVersion = 0;	//服务器版本
	public static int serverForce = 0;		//更新强制：0不强制，1强制
	public static String serverName = "";	//服务器版本名
	public static String serverUrl = "";	//服务器下载地址
	
	public static String appName = "";		//App名称
	public static String apkName = "";		//apk名称
	
	public static String desc = "";			//更新描述
	
	public static String downloadDir = "app/download/";//下载路径
	
	
}
