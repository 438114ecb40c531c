/*
 * Static helpers that report device state: whether an active network is connected, whether a
 * settings content provider marks the browser channel as "true", and a pass-through for the no-IQ
 * check. None of them keep state between calls.
 */
package com.norletor.aboutsettingsprovider;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.norletor.commonframework.CommonFrameworkUtils;

public class Utils {
    private static final Uri SMART_PICKER_PROVIDER_URI =
        Uri.parse("content://com.android.settings.provider.SMARTPickerProvider");

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(
                Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, and that case counts as
        // unavailable.
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null) {
            return netInfo.isConnected();
        } else {
            return false;
        }
    }

    public static boolean isBrowserEnabled(ContentResolver cr){
        Cursor c = null;
        boolean isBrowserEnabled = false;
        try{
            // Reads column 1 of the first row from the provider's chromium_channel path, comparing
            // it case-sensitively to "true". A null cursor or an empty result leaves the answer
            // false.
            c = cr.query(Uri.withAppendedPath(SMART_PICKER_PROVIDER_URI, "chromium_channel"),
                         null, null, null, null);
            if (c != null && c.moveToFirst()) {
                isBrowserEnabled = c.getString(1).equals("true");
            }
        } finally {
            // Closing in finally releases the cursor even if the query or read throws.
            if (c != null) {
                c.close();
            }
        }
        return isBrowserEnabled;
    }

    public static boolean isNoIqEnabled(Context ctx) {
        return CommonFrameworkUtils.isNoIqEnabled(ctx);
    }
}
