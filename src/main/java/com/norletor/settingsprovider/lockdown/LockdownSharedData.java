/*
 * Reads the shared lock state from Settings.Global: any nonzero value counts as locked, and an
 * absent setting reads as 0, unlocked.
 */
package com.norletor.settingsprovider.lockdown;

import android.content.Context;
import android.provider.Settings;

/**
 * The lockdown state that the board's apps share.
 */
public final class LockdownSharedData {

	/**
	 * The Settings.Global value that is 1 while the common settings are locked.
	 */
	public static final String COMMON_SETTINGS_LOCKED = "common_settings_locked";

	private LockdownSharedData() {
	}

	public static boolean isLocked(Context context) {
		return Settings.Global.getInt(context.getContentResolver(), COMMON_SETTINGS_LOCKED, 0) != 0;
	}
}
