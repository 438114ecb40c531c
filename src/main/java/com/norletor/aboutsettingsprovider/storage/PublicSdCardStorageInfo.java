package com.norletor.aboutsettingsprovider.storage;

import android.content.Context;
import android.os.storage.VolumeInfo;
import android.util.Log;

import java.io.IOException;

/**
 * Represents storage information of all public sd cards that
 * are accessible at the moment.
 */
public class PublicSdCardStorageInfo {
    public final long freeBytes;
    public final long totalBytes;

    public PublicSdCardStorageInfo(long freeBytes, long totalBytes) {
        this.freeBytes = freeBytes;
        this.totalBytes = totalBytes;
    }

    /**
     * Returns {@link PublicSdCardStorageInfo} object for all currently
     * accessible public sd cards.
     *
     * @param context context
     * @param storageManager provider of the volume information
     * @return storage info of all currently accessible public sd cards
     */
    public static PublicSdCardStorageInfo getPublicSdCardStorageInfo(Context context,
                                                                     StorageManagerVolumeProvider storageManager) {
        // A null context yields null rather than an empty result, so callers must check for null
        // before reading the fields.
        if (context == null) {
            Log.e("PublicSdCardStorageInfo", "Context is null. Can't get public sd card storage information");
            return null;
        }
        // With no matching volumes both totals stay 0, so 0 of 0 bytes means "no SD card", not
        // "full card".
        long freeBytes = 0;
        long totalBytes = 0;
        // Sum the sizes of all readable public sd card volumes
        for (VolumeInfo volume : storageManager.getVolumes()) {
            // All three checks must pass: mounted readable, public type, and a disk that reports
            // itself as SD. Public disks that are not SD are left out.
            if (volume.isMountedReadable() && volume.getType() == VolumeInfo.TYPE_PUBLIC
                    && storageManager.isVolumePublicSdCard(volume)) {
                try {
                    totalBytes += storageManager.getPublicVolumeTotalBytes(volume);
                    freeBytes += storageManager.getPublicVolumeFreeBytes(volume);
                } catch (IOException e) {
                    Log.w("PublicSdCardStorageInfo", e);
                }
            }
        }
        return new PublicSdCardStorageInfo(freeBytes, totalBytes);
    }
}
