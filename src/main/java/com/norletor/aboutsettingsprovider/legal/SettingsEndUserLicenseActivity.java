/*
 * Shows the end user licence agreement through the base licence flow. It reads a fixed compressed
 * HTML path when the intent gives none, since no raw resource is supplied.
 */
package com.norletor.aboutsettingsprovider.legal;

import com.norletor.aboutsettingsprovider.R;

/**
 * Provides the End User Licence Agreement message.
 */
public class SettingsEndUserLicenseActivity extends BaseLicenseActivity {
    @Override
    protected int getActivityTitle() {
        return R.string.settings_end_user_license_activity_title;
    }

    @Override
    protected int getDefaultResourceId() {
        return -1;
    }

    @Override
    protected String getDefaultLicencePath() {
        return "/system/etc/EULA.html.gz";
    }
}
