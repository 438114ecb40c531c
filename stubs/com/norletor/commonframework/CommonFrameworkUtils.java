/*
 * Stand-in for the board platform's com.norletor.commonframework.CommonFrameworkUtils.
 */
package com.norletor.commonframework;

import android.content.Context;

public class CommonFrameworkUtils {

    /**
     * @return true while the board runs without iQ, the state SMARTPersistenceStorage keeps
     */
    public static boolean isNoIqEnabled(Context context) {
        return SMARTPersistenceStorage.create(context).isIqDisabled();
    }
}
