/*
 * Stand-in for the board platform's analytics client,
 * com.norletor.commonframework.metrics.MixPanelEventWrapper. The analytics service is not
 * rebuilt: while enabled, an event's name is logged and nothing is sent.
 */
package com.norletor.commonframework.metrics;

import android.content.Context;
import android.util.Log;

public class MixPanelEventWrapper {

    private static final String TAG = "MixPanelEventWrapper";

    private static boolean sEnabled;

    public static void initializeCommonData(Context context) {
        Log.d(TAG, "initializeCommonData: " + context.getPackageName());
    }

    public static void setEnabled(boolean enabled) {
        sEnabled = enabled;
    }

    public static void track(Context context, int eventNameResID) {
        if (sEnabled) {
            Log.i(TAG, "track: " + context.getString(eventNameResID));
        }
    }
}
