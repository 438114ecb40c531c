/*
 * Stand-in for the board platform's com.norletor.commonframework.provider.AudioSettings: the
 * internal microphones' status is the system property sys.audio.internal_mics.status.
 */
package com.norletor.commonframework.provider;

import android.os.SystemProperties;

public class AudioSettings {

    public static final String STATUS_UNAVAILABLE = "unavailable";

    public static final String INTERNAL_MICROPHONES_STATUS_PROPERTY = "sys.audio.internal_mics.status";

    public static String getInternalMicrophonesStatus() {
        return SystemProperties.get(INTERNAL_MICROPHONES_STATUS_PROPERTY);
    }
}
