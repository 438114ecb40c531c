package com.norletor.lib.Updater;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.norletor.commonframework.provider.AdvancedSettings;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Utility class with methods for accessing Update related Settings.
 * <p>
 * To observe changes to values accessed via this class use
 * {@link android.database.ContentObserver}.
 */
public class UpdateSettings {

	/**
	 * Protected rather than private, so the class can be subclassed but not created directly from
	 * outside the package.
	 */
	protected UpdateSettings() {
	}

	public static final Uri UPDATER_PROVIDER_URI = Uri.parse("content://com.norletor.kappsystemupdater.updater_provider");

	/**
	 * Channel selected by user.
	 */
	public static final Uri SELECTED_CHANNEL_URI = AdvancedSettings.buildFieldUri("Channel");

	/**
	 * Indicates whether auto update is enabled.
	 */
	public static final Uri AUTO_UPDATE_ENABLED_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "AutoUpdateEnabled");

	/**
	 * Delay before next update check/download.
	 */
	public static final Uri AUTO_UPDATE_DELAY_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "AutoUpdateDelay");

	/**
	 * Channel from which updates are received.
	 */
	public static final Uri SYSTEM_CHANNEL_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "SystemUpdateChannel");

	/**
	 * Part number and hw revision of the device.
	 */
	public static final Uri PART_NUMBER_HW_REV_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "PartNumberHwKey");

	/**
	 * State of the updater.
	 */
	public static final Uri UPDATER_STATE_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "UpdaterState");

	/**
	 * Updater status.
	 */
	public static final Uri UPDATER_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "UpdaterStatus");

	/**
	 * Current status of day one update
	 */
	public static final Uri DAY_ONE_STATUS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "DayOneUpdateStatus");

	public static final Uri FIRMWARE_LIST_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "FirmwareList");

	public static final Uri FIRMWARE_VERSIONS_URI = Uri.withAppendedPath(UPDATER_PROVIDER_URI, "FirmwareVersions");

	/**
	 * Returns 0 when the provider gives no cursor or no rows. Callers cannot tell that apart from
	 * a stored value of 0.
	 */
	public static int getPartNumberAndHwRev(Context ctx) {
		Cursor c = ctx.getContentResolver().query(PART_NUMBER_HW_REV_URI, null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					// Only the first column of the first row is read. Any further rows are
					// ignored.
					return c.getInt(0);
				}
			} finally {
				c.close();
			}
		}
		return 0;
	}

	/**
	 * Never returns null. A missing cursor or zero rows gives an empty collection.
	 */
	public static Collection<Integer> getFirmwareList(Context ctx) {
		Collection<Integer> result = new ArrayList<Integer>();
		Cursor c = ctx.getContentResolver().query(FIRMWARE_LIST_URI, null, null, null, null);
		if (c != null) {
			try {
				if (c.moveToFirst()) {
					do {
						// Rows without a firmware_id column are skipped. Duplicate ids are kept in
						// cursor order.
						int index = c.getColumnIndex("firmware_id");
						if (index != -1) {
							result.add(c.getInt(index));
						}
					} while (c.moveToNext());
				}
			} finally {
				c.close();
			}
		}

		return result;
	}

	public static String getFirmwareVersion(Context context, int firmware) {
		// The firmware id is sent only as a selection argument, with a null selection. Matching it
		// to a row is left to the provider.
		Cursor c = context.getContentResolver().query(FIRMWARE_VERSIONS_URI, null, null, new String[] { String.valueOf(firmware) }, null);
		if (c != null) {
			try {
				// Only the first returned row is used. The method returns null when there is no
				// cursor, no row, or no firmware_version column.
				if (c.moveToFirst()) {
					int index = c.getColumnIndex("firmware_version");
					if (index != -1) {
						return c.getString(index);
					}
				}
			} finally {
				c.close();
			}
		}

		return null;
	}

}
