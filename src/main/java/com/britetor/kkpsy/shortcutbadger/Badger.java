package com.britetor.kkpsy.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;

import java.util.List;

/**
 * 定义徽章接口
 */
public interface Badger {
	/**
	 * Sends the number of unread notifications to given launcher
	 *
	 * @param componentName The component name of default Launcher activity
	 * @param badgeCount    The number of unread notifications
	 * @throws ShortcutBadgeException - if the launcher is not supported
	 */
	void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException;

	/**
	 * Gets list of launchers that supported by this Badger
	 *
	 * @return list of supported launchers package name
	 */
	List<String> getSupportLaunchers();

}
