/*
 * Shows the regulatory information document, choosing its file from the device build type and a
 * marketing model found from the hardware part number. The static map turns the part number value
 * into a model name. getDefaultLicencePath uses that name to pick a regional file for one model.
 * getProcessText puts the same name into the document's panel placeholder before display.
 */
package com.norletor.aboutsettingsprovider.legal;

import android.os.SMARTBuild;

import com.norletor.aboutsettingsprovider.R;
import com.norletor.lib.Updater.UpdateSettings;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

/**
 * Displays the regulatory information document.
 */
public class SettingsRegulatoryInfoActivity extends BaseLicenseActivity {

    /*
     * Maps the part number and hardware revision divided by 100 to the
     * marketing model number.
     */
    private static final Map<Integer, String> MARKETING_MODEL_NUMBERS_MAP =
            new HashMap<Integer, String>() {{
                // Underscores in these literals are only digit separators, so 10328_10 is the key
                // 1032810. Several keys share one model name, and no key repeats.
                put(10328_10, "IDR775-1");
                put(10328_11, "IDR786-1");
                put(10332_12, "IDR775-1");
                put(10332_11, "IDR786-1");


                /** MX v4 **/
                put(10383_14, "IDX55-4");
                put(10384_74, "IDX55-4");
                put(10383_15, "IDX65-4");
                put(10383_16, "IDX65-4");
                put(10383_17, "IDX65-4");
                put(10384_75, "IDX65-4");
                put(10384_76, "IDX65-4");
                put(10384_77, "IDX65-4");
                put(10393_96, "IDX65-4");
                put(10393_98, "IDX65-4");
                put(10383_19, "IDX75-4");
                put(10383_21, "IDX75-4");
                put(10383_22, "IDX75-4");
                put(10384_78, "IDX75-4");
                put(10384_79, "IDX75-4");
                put(10384_80, "IDX75-4");
                put(10393_99, "IDX75-4");
                put(10394_00, "IDX75-4");
                put(10383_23, "IDX86-4");
                put(10383_24, "IDX86-4");
                put(10384_81, "IDX86-4");
                put(10384_82, "IDX86-4");
                put(10394_01, "IDX86-4");
                put(10380_10, "IDQX65-1");
                put(10380_26, "IDQX65-1");
                put(10380_78, "IDQX65-1");
                put(10391_81, "IDQX65-1");
                put(10396_32, "IDQX65-1");
                put(10396_35, "IDQX65-1");
                put(10380_11, "IDQX75-1");
                put(10380_27, "IDQX75-1");
                put(10380_12, "IDQX86-1");
                put(10380_28, "IDQX86-1");

            }};

    private String getMarketingModelNumber() {
        // Integer division drops the last two decimal digits: a value of 103281057 becomes
        // 1032810, which maps to IDR775-1. A result with no map entry returns null.
        int partNumber = UpdateSettings.getPartNumberAndHwRev(this) / 100;
        return MARKETING_MODEL_NUMBERS_MAP.get(partNumber);
    }

    @Override
    protected int getActivityTitle() {
        return R.string.regulatory_info_label;
    }

    /**
     * Replaces the panel and pen model number placeholders in the regulatory info document.
     */
    @Override
    protected String getProcessText(String text) {
        // Every occurrence of each placeholder is replaced. The panel model comes from the
        // hardware lookup (empty when the part number is unmapped), while the pen model is fixed.
        return text.replaceAll("%MODEL_NUMBER_PANEL%", Objects.toString(getMarketingModelNumber(), ""))
            .replaceAll("%MODEL_NUMBER_PEN%", "PR7-1");
    }

    @Override
    protected int getDefaultResourceId() {
        return -1;
    }

    @Override
    protected String getDefaultLicencePath() {
        // The Kashmir checks run first, so a device that also reports MXv4 still gets the Kashmir
        // path.
        if (SMARTBuild.isKashmirK2() || SMARTBuild.isKashmirKX()) {
            return "/system/etc/kashmir/REGULATORY.html.gz";
        } else if (SMARTBuild.isMXv4()) {
            // Calling equals on the literal keeps a null (unmapped) model from throwing and sends
            // that device to the 4train path.
            if ("IDX55-4".equals(getMarketingModelNumber())) {
                return "/system/etc/4train_vn/REGULATORY.html.gz";
            } else {
                return "/system/etc/4train/REGULATORY.html.gz";
            }
        } else {
            // Any other build uses the generic regulatory file.
            return "/system/etc/REGULATORY.html.gz";
        }
    }
}
