/*
 * Runs as a printed walkthrough with no assertions. It registers the updater and picker providers,
 * seeds three firmware versions and a part number, then starts AboutSettingsProvider. It prints
 * the provider's info row and every field of the top-level list. The data goes in before that
 * provider is set up, so it is in place from the provider's first query.
 */
package com.norletor.aboutsettingsprovider;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.android.settings.provider.SMARTPickerProvider;
import com.norletor.kappsystemupdater.UpdaterProvider;
import com.norletor.lib.Updater.UpdateSettings;
import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: Robolectric hosts the app as the board would. The updater and picker stand-ins are
 * installed and filled as the board's other apps would, then the provider is queried as the
 * settings UI does and each field is printed.
 */
@RunWith(RobolectricTestRunner.class)
public class AboutSettingsExample {

    @Test
    public void run() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Registered under the authority of UPDATER_PROVIDER_URI, so inserts to its firmware and
        // part number URIs reach it.
        Robolectric.setupContentProvider(UpdaterProvider.class, UpdateSettings.UPDATER_PROVIDER_URI.getAuthority());
        Robolectric.setupContentProvider(SMARTPickerProvider.class, "com.android.settings.provider.SMARTPickerProvider");
        // Each pair is a firmware ID and a version; the ID is parsed to an Integer for
        // firmware_id.
        String[][] firmware = {{"1", "3.2.1.0"}, {"2", "1.0.5.7"}, {"24", "0.9.0.2"}};
        for (String[] row : firmware) {
            ContentValues values = new ContentValues();
            values.put("firmware_id", Integer.valueOf(row[0]));
            values.put("firmware_version", row[1]);
            resolver.insert(UpdateSettings.FIRMWARE_VERSIONS_URI, values);
        }
        ContentValues partNumber = new ContentValues();
        // The provider shows this value as 1032810-05, as the provider test expects.
        partNumber.put("value", 103281005);
        resolver.insert(UpdateSettings.PART_NUMBER_HW_REV_URI, partNumber);

        Robolectric.setupContentProvider(AboutSettingsProvider.class);
        Uri base = Uri.parse("content://com.norletor.aboutsettingsprovider");

        try (Cursor info = resolver.query(SettingsProviderContract.providerInfoEndpoint(base), null, null, null, null)) {
            info.moveToFirst();
            // Indices 0 to 2 are displayName, categoryID and priority, in the order of the
            // identifier columns.
            System.out.println("provider: " + info.getString(0) + ", category " + info.getString(1)
                    + ", priority " + info.getInt(2));
        }
        // value must be projected explicitly, because the default list leaves it out.
        String[] columns = {"id", "name", "category", "flags", "value"};
        try (Cursor list = resolver.query(SettingsProviderContract.settingListUri(base), columns, null, null, null)) {
            while (list.moveToNext()) {
                System.out.println(list.getString(0) + " | " + list.getString(1) + " | " + list.getString(2)
                        + " | flags " + list.getInt(3) + " | " + list.getString(4));
            }
        }
    }
}
