/*
 * Totals the free and total byte counts of every private volume that is mounted readable, as one
 * immutable pair. The static factory asks the volume provider for the volume list. For each
 * matching volume it then asks for the sizes through the platform StorageStatsManager, which it
 * fetches from the context and passes along.
 */
package com.norletor.aboutsettingsprovider.storage;

import android.app.usage.StorageStatsManager;
import android.content.Context;
import android.os.storage.VolumeInfo;
import android.util.Log;

import java.io.IOException;

/**
 * Represents storage information of all private volumes that
 * are accessible at the moment.
 */
public class PrivateStorageInfo {
    public final long freeBytes;
    public final long totalBytes;

    public PrivateStorageInfo(long freeBytes, long totalBytes) {
        this.freeBytes = freeBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Returns {@link PrivateStorageInfo} object for all currently
     * accessible private volumes.
     *
     * @param context context
     * @param storageManager provider of the volume information
     * @return storage info of all currently accessible private volumes
     */
    public static PrivateStorageInfo getPrivateStorageInfo(Context context,
                                                           StorageManagerVolumeProvider storageManager) {
        // Without a context there is no stats service to ask, so null is returned instead of a
        // zero result.
        if (context == null) {
            Log.e("PrivateStorageInfo", "Context is null. Can't get private storage information");
            return null;
        }
        StorageStatsManager statsManager = context.getSystemService(StorageStatsManager.class);
        // Starting at zero means that no readable private volume yields 0 free of 0 total.
        long freeBytes = 0;
        long totalBytes = 0;
        // Sum the sizes of all readable private volumes
        for (VolumeInfo volume : storageManager.getVolumes()) {
            if (volume.isMountedReadable() && volume.getType() == VolumeInfo.TYPE_PRIVATE) {
                try {
                    totalBytes += storageManager.getPrivateVolumeTotalBytes(statsManager, volume);
                    freeBytes += storageManager.getPrivateVolumeFreeBytes(statsManager, volume);
                } catch (IOException e) {
                    Log.w("PrivateStorageInfo", e);
                }
            }
        }
        return new PrivateStorageInfo(freeBytes, totalBytes);
    }
}
