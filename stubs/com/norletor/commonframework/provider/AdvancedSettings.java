/*
 * Stand-in for the board platform's com.norletor.commonframework.provider.AdvancedSettings: the
 * board's shared settings, kept in Settings.Global under their field names.
 */
package com.norletor.commonframework.provider;

import android.content.Context;
import android.net.Uri;
import android.provider.Settings;

public class AdvancedSettings {

    public static final String BOARD_NAME = "BoardName";
    public static final String SHARE_DATA_USAGE = "ShareDataUsage";
    public static final int BOARD_NAME_MAX_LENGTH = 32;

    public static String getBoardName(Context context, String def) {
        String name = Settings.Global.getString(context.getContentResolver(), BOARD_NAME);
        return name != null ? name : def;
    }

    /**
     * @return true when the name was stored
     */
    public static boolean setBoardName(Context context, String name) {
        return Settings.Global.putString(context.getContentResolver(), BOARD_NAME, name);
    }

    public static boolean isValidBoardName(String name) {
        return name != null && !name.trim().isEmpty() && name.length() <= BOARD_NAME_MAX_LENGTH;
    }

    public static boolean isShareDataUsageEnabled(Context context, boolean def) {
        return Settings.Global.getInt(context.getContentResolver(), SHARE_DATA_USAGE, def ? 1 : 0) != 0;
    }

    /**
     * @return the URI where the setting lives and its changes are notified
     */
    public static Uri buildFieldUri(String name) {
        return Settings.Global.getUriFor(name);
    }
}
