/*
 * Shows the intellectual property notice through the base licence flow. It uses a fixed compressed
 * HTML path when the intent gives none, with no raw resource.
 */
package com.norletor.aboutsettingsprovider.legal;

import com.norletor.aboutsettingsprovider.R;

/**
 * Displays the intellectual property notice.
 */
public class SettingsIntellectualPropertyActivity extends BaseLicenseActivity {

    @Override
    protected int getActivityTitle() {
        return R.string.intellectual_property_label;
    }

    @Override
    protected int getDefaultResourceId() {
        return -1;
    }

    @Override
    protected String getDefaultLicencePath() {
        return "/system/etc/IP.html.gz";
    }
}
