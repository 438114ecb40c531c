/*
 * Shows open source licence notices from a fixed compressed HTML path. Once the dialog is showing,
 * it narrows the dialog window's width.
 */
package com.norletor.aboutsettingsprovider.legal;

import android.view.Window;

import com.norletor.aboutsettingsprovider.R;

public class SettingsLicenseActivity extends BaseLicenseActivity {

    @Override
    protected int getDefaultResourceId() {
        return -1;
    }

    @Override
    protected int getActivityTitle() {
        return R.string.open_source_licenses_label;
    }

    @Override
    protected String getDefaultLicencePath() {
        return "/system/etc/NOTICE.html.gz";
    }

    /**
     * Limits the dialog width to the open_source_width dimension, keeping its height.
     */
    @Override
    protected void overrideDialogSize() {
        super.overrideDialogSize();

        int defaultWidth = (int)getResources().getDimension(R.dimen.open_source_width);

        Window dlgWindow = mTextDlg.getWindow();
        int lp_width = dlgWindow.getAttributes().width;
        // A positive layout width no wider than open_source_width is kept. Otherwise the dimension
        // is used, including MATCH_PARENT (-1) or WRAP_CONTENT (-2), so a width of -1 becomes the
        // dimension.
        int width = (lp_width > 0 && lp_width <= defaultWidth) ? lp_width : defaultWidth;
        int lp_height = dlgWindow.getAttributes().height;

        // The height is passed back unchanged, so only the width is constrained.
        dlgWindow.setLayout(width, lp_height);
    }
}
