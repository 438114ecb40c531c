package com.norletor.settingsprovider;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

public abstract class SettingsProviderUtils {

    /**
     * Default user id.
     */
    public static int DEFAULT_USER_ID = 0;

    /**
     * All users id.
     */
    public static int ALL_USERS_ID = -1;

    /**
     * Broadcasts a request to refresh the settings UI headers.
     */
    public static void refreshUI(Context context) {
        // The broadcast carries no extras. Receivers decide what to refresh.
        Intent i = new Intent("norletor.action.common_settings_ui.update_headers");
        context.sendBroadcast(i);
    }

    /**
     * Helper method. Compares the passed user with the current user.
     *
     * @param user the user to be compared with the current user
     * @return true if the user is the same as the current user
     */
    public static boolean isCurrentUser(int user) {
        // The caller's user handle is compared to the given id through its hashCode.
        return android.os.Process.myUserHandle().hashCode() == user;
    }

    /**
     * Helper method to compare the current user with the default user.
     *
     * @return true if current user is a default user.
     */
    public static boolean isDefaultUser() {
        // True only when the current user's handle compares equal to 0.
        return isCurrentUser(DEFAULT_USER_ID);
    }

    /**
     * Method updates the uri according to the passed user id. If the uri has no user info, the
     * user id is prepended to its authority; otherwise the original uri is returned.
     */
    public static Uri updateUriForUser(Uri uri, int userId) {
        if (TextUtils.isEmpty(uri.getUserInfo())) {
            return uri.buildUpon().encodedAuthority(userId + "@" + uri.getEncodedAuthority()).build();
        }
        // A URI that already names a user is returned unchanged, even if it names a different user
        // than userId.
        return uri;
    }

}
