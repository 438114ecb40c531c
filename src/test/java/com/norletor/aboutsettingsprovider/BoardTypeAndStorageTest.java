/*
 * Checks the storage summary and board name that AboutSettingsProvider reports, by faking what
 * StorageManager and StorageStatsManager tell it. ShadowVolumes answers volume and disk lookups
 * from a static list that the test fills before the provider is set up. The test then queries the
 * provider's fields through the content resolver, as a client would. The expected storage text is
 * built by summary() from the same numbers and the same temporary folder.
 */
package com.norletor.aboutsettingsprovider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.usage.StorageStatsManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemProperties;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.text.format.Formatter;

import com.norletor.commonframework.ModelType;
import com.norletor.settingsprovider.SettingsProviderContract;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowStorageManager;
import org.robolectric.shadows.ShadowStorageStatsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * The storage and boardType fields of a Platform 995 board on a userdebug build. The instrumented
 * package gives this class a sandbox of its own, where the provider class is first initialized
 * after the build type is set.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = BoardTypeAndStorageTest.ShadowVolumes.class,
        instrumentedPackages = "com.norletor.aboutsettingsprovider.storage")
public class BoardTypeAndStorageTest {

    /**
     * Replaces StorageManager's volume list and disk lookup, so the provider sees only the volumes
     * the test adds.
     */
    @Implements(StorageManager.class)
    public static class ShadowVolumes extends ShadowStorageManager {
        /**
         * Static so the test can fill it without holding the shadow instance; it is cleared before
         * each fill so no earlier entries stay.
         */
        static final List<VolumeInfo> volumes = new ArrayList<>();

        @Implementation
        protected List<VolumeInfo> getVolumes() {
            return volumes;
        }

        /**
         * Finds a disk by scanning the listed volumes and skipping those without one. For example,
         * "disk:179,0" gives the SD card's DiskInfo, and an id that no volume has gives null.
         */
        @Implementation
        protected DiskInfo findDiskById(String id) {
            for (VolumeInfo volume : volumes) {
                if (volume.disk != null && volume.disk.id.equals(id)) {
                    return volume.disk;
                }
            }
            return null;
        }
    }

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * State and path are set as fields after construction. Every volume in the test points at the
     * same folder, so only which volumes are counted changes the result.
     */
    static VolumeInfo volume(String id, int type, DiskInfo disk, int state, File path) {
        VolumeInfo volume = new VolumeInfo(id, type, disk, null);
        volume.state = state;
        volume.path = path.getPath();
        return volume;
    }

    /**
     * Expected summary: the internal totals plus the folder's space counted once. With 64e9 total
     * and 16e9 free internally, and the folder's file system at T total and F free, total = 64e9 +
     * T and used = 48e9 + T - F. This matches a provider that counts only the SD card's path on
     * top of the internal stats.
     */
    String summary(Application app, File sdCard, long internalFree, long internalTotal) {
        long total = internalTotal + sdCard.getTotalSpace();
        long used = total - internalFree - sdCard.getFreeSpace();
        return app.getString(R.string.storage_volume_summary, Formatter.formatFileSize(app, used),
                Formatter.formatFileSize(app, total));
    }

    @Test
    public void platform995ShowsStorageOfPrivateVolumesAndSdCardsAndTheBoardType() throws Exception {
        ShadowBuild.setType("userdebug");
        // iQM995 is the one model whose isPlatform995 is true in ModelType.
        AboutSettingsProviderTest.setModel(ModelType.iQM995);
        // This codename shows up in parentheses in the expected boardType.
        SystemProperties.set("ro.sys.panel.codename", "X");
        Application app = RuntimeEnvironment.getApplication();
        File sdCard = tmp.newFolder();
        ShadowVolumes.volumes.clear();
        // The mounted private volume with no disk. Its size is expected to come from the stats set
        // below, not from its path.
        ShadowVolumes.volumes.add(volume("private", VolumeInfo.TYPE_PRIVATE, null, VolumeInfo.STATE_MOUNTED, sdCard));
        // Left out: an unmounted private volume and a public disk that is not an SD card.
        ShadowVolumes.volumes.add(volume("private:8,1", VolumeInfo.TYPE_PRIVATE, new DiskInfo("disk:8,0", 0),
                VolumeInfo.STATE_UNMOUNTED, sdCard));
        ShadowVolumes.volumes.add(volume("public:8,2", VolumeInfo.TYPE_PUBLIC, new DiskInfo("disk:8,2", 0),
                VolumeInfo.STATE_MOUNTED, sdCard));
        // The only disk flagged FLAG_SD, and the only volume whose folder space the expected
        // summary adds.
        ShadowVolumes.volumes.add(volume("public:179,1", VolumeInfo.TYPE_PUBLIC,
                new DiskInfo("disk:179,0", DiskInfo.FLAG_SD), VolumeInfo.STATE_MOUNTED, sdCard));
        ShadowStorageStatsManager stats = Shadow.extract(app.getSystemService(StorageStatsManager.class));
        // Internal storage under the default UUID: 16 GB free of 64 GB, the same numbers passed to
        // summary().
        stats.setStorageDeviceFreeAndTotalBytes(StorageManager.UUID_DEFAULT, 16_000_000_000L, 64_000_000_000L);

        Robolectric.setupContentProvider(AboutSettingsProvider.class);
        Uri base = AboutSettingsProviderTest.BASE;

        // The folder's free space can change while the provider runs, so the answer is accepted if
        // it matches the expected text read just before or just after the query.
        String before = summary(app, sdCard, 16_000_000_000L, 64_000_000_000L);
        String storage = value(app, SettingsProviderContract.fieldUri(base, null, "storage"));
        String after = summary(app, sdCard, 16_000_000_000L, 64_000_000_000L);
        // The actual storage text is the failure message, so a mismatch prints it.
        assertTrue(storage, storage.equals(before) || storage.equals(after));
        assertEquals("Moose (X)", value(app, SettingsProviderContract.fieldUri(base, null, "boardType")));
    }

    /**
     * Reads one field by querying its URI for the "value" column and taking column 0 of the first
     * row. The cursor is closed by try-with-resources.
     */
    static String value(Application app, Uri fieldUri) {
        try (Cursor c = app.getContentResolver().query(fieldUri, new String[] {"value"},
                null, null, null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }
}
