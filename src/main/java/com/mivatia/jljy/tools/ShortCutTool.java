/*
 * Asks the launcher, by broadcast, to place a home-screen shortcut with the given label and icon
 * resource that starts the calling activity's own class as a launcher entry.
 */
package com.mivatia.jljy.tools;

import android.app.Activity;
import android.content.Intent;

/**
 * 在桌面创建本程序的快捷方式
 */
public class ShortCutTool {

	public void addSelfShortcut(Activity activity, String name, int iconRes) {
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
		// false asks the launcher not to add a second shortcut of the same name.
		shortcut.putExtra("duplicate", false);
		Intent launch = new Intent(Intent.ACTION_MAIN);
		launch.addCategory(Intent.CATEGORY_LAUNCHER);
		launch.setClass(activity, activity.getClass());
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launch);
		shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
				Intent.ShortcutIconResource.fromContext(activity, iconRes));
		activity.sendBroadcast(shortcut);
	}
}
