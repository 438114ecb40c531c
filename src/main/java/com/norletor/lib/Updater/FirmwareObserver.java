package com.norletor.lib.Updater;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;

/**
 * Class observes the changes in firmware table and issues callbacks depending
 * on type of change.
 * 
 * @see UpdateSettings
 */
public class FirmwareObserver extends ContentObserver {

	public FirmwareObserver(Handler h) {
		super(h);
	}

	public void onFirmwareListChanged() {
		//define callback handler
	}

	public void onFirmwareVersionChanged(int firmwareId) {
		//define callback handler
	}

	@Override
	public final void onChange(boolean selfChange, Uri uri) {
		super.onChange(selfChange, uri);

		// The list URI is matched exactly. Any other URI is treated as a per-firmware URI whose
		// last segment is the id.
		if (UpdateSettings.FIRMWARE_LIST_URI.equals(uri)) {
			onFirmwareListChanged();
		} else {			
			String strId = uri.getLastPathSegment();
			if (strId != null) {
				try {
					// For example, a URI ending in "/12" calls onFirmwareVersionChanged(12). A
					// segment that is not a number is logged and dropped.
					onFirmwareVersionChanged(Integer.parseInt(strId));
				} catch (NumberFormatException e) {
					Log.e("FirmwareObserver", "Failed parse firmware id: " + strId);
				}			
			}
		}
	}

}
