/*
 * Stand-in for the board platform's com.norletor.commonframework.SMARTBoardSettings: the
 * settings that a board's scaler reports. The scaler type is the system property
 * ro.sys.scaler.type; each option is the Settings.Global value of its key, null while the scaler
 * reports none, and a change of one reaches the subscribers.
 */
package com.norletor.commonframework;

import android.content.ContentResolver;
import android.content.Context;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.SMARTBuild;
import android.os.SystemProperties;
import android.provider.Settings;

public class SMARTBoardSettings {

    public static final String DEVICE_TYPE_PROPERTY = "ro.sys.scaler.type";

    private final ContentResolver resolver;

    private SMARTBoardSettings(Context context) {
        resolver = context.getContentResolver();
    }

    /**
     * @return the scaler's settings, or null on a board without a scaler
     */
    public static SMARTBoardSettings create(Context context) {
        return SMARTBuild.MODEL.isScalerBoard() ? new SMARTBoardSettings(context) : null;
    }

    /**
     * @return the scaler type, such as "BSq"
     */
    public String getDeviceType() {
        return SystemProperties.get(DEVICE_TYPE_PROPERTY);
    }

    public Object getOption(String key) {
        return Settings.Global.getString(resolver, key);
    }

    public void subscribe(final OnSettingChangedListener listener) {
        resolver.registerContentObserver(Settings.Global.CONTENT_URI, true,
                new ContentObserver(new Handler(Looper.getMainLooper())) {
                    @Override
                    public void onChange(boolean selfChange, Uri uri) {
                        if (uri != null) {
                            String key = uri.getLastPathSegment();
                            listener.onSettingChanged(key, getOption(key));
                        }
                    }
                });
    }

    public abstract static class OnSettingChangedListener {
        public abstract void onSettingChanged(String key, Object value);
    }
}
