package com.norletor.aboutsettingsprovider.storage;

import android.app.usage.StorageStatsManager;
import android.os.storage.DiskInfo;
import android.os.storage.StorageManager;
import android.os.storage.VolumeInfo;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * Provides volume information using {@link StorageManager} as source
 * of the volume's information.
 */
public class StorageManagerVolumeProvider {

    private StorageManager mStorageManager;

    public StorageManagerVolumeProvider(StorageManager storageManager) {
        mStorageManager = storageManager;
    }

    /**
     * Returns list of available volumes
     *
     * @return available volumes
     */
    public List<VolumeInfo> getVolumes() {
        // The list is passed through as returned. Callers filter it by type and mount state
        // themselves.
        return mStorageManager.getVolumes();
    }

    /**
     * Get the total disk capacity of a private volume
     *
     * @param storageStatsManager an instance of {@link StorageStatsManager} used to collect
     *                            volume size statistics
     * @param volume              private volume
     * @return total disk capacity in bytes
     */
    public long getPrivateVolumeTotalBytes(StorageStatsManager storageStatsManager, VolumeInfo volume) throws IOException, IllegalStateException {
        // Only private volumes are accepted. Calling this with a public volume throws instead of
        // returning a size.
        if (volume.getType() != VolumeInfo.TYPE_PRIVATE) {
            throw new IllegalStateException("Provided volume is not private");
        }
        String volumeUuid = volume.getFsUuid();
        if (volumeUuid == StorageManager.UUID_PRIVATE_INTERNAL) {
            Log.d("SMVolumeProvider", "Fallback to stats manager to get the internal volume size");
            return storageStatsManager.getTotalBytes(volume.getFsUuid());
        } else if (volume.disk != null) {
            Log.d("SMVolumeProvider", "Returing disk size");
            return volume.disk.size;
        } else {
            Log.d("SMVolumeProvider", "Fallback to stats manager to get the volume size");
            return storageStatsManager.getTotalBytes(volume.getFsUuid());
        }
    }

    /**
     * Get the free disk space in a private volume
     *
     * @param storageStatsManager an instance of {@link StorageStatsManager} used to collect
     *                            volume size statistics
     * @param volume              private volume
     * @return free disk space in bytes
     */
    public long getPrivateVolumeFreeBytes(StorageStatsManager storageStatsManager, VolumeInfo volume) throws IOException, IllegalStateException {
        // Free space always comes from the stats manager, keyed by the filesystem UUID, with no
        // fallback to the disk record.
        if (volume.getType() != VolumeInfo.TYPE_PRIVATE) {
            throw new IllegalStateException("Provided volume is not private");
        }
        return storageStatsManager.getFreeBytes(volume.getFsUuid());
    }

    /**
     * Get the total disk space in a public volume
     *
     * @param volume public volume
     * @return total disk capacity in bytes
     */
    public long getPublicVolumeTotalBytes(VolumeInfo volume) throws IOException, IllegalStateException {
        // The type check comes before the path lookup, so a wrong volume type is reported even
        // when its path is also null.
        if (volume.getType() != VolumeInfo.TYPE_PUBLIC) {
            throw new IllegalStateException("Provided volume is not public");
        }
        File path = volume.getPath();
        if (path == null) {
            throw new IllegalStateException("Volume's path is null");
        }
        // The value is the size of the filesystem mounted at the volume path, not the raw disk
        // size.
        return path.getTotalSpace();
    }

    /**
     * Get the free disk space in a public volume
     *
     * @param volume public volume
     * @return free disk space in bytes
     * @throws IllegalStateException if the provided volume is not public or its path is null
     */
    public long getPublicVolumeFreeBytes(VolumeInfo volume) throws IOException, IllegalStateException {
        if (volume.getType() != VolumeInfo.TYPE_PUBLIC) {
            throw new IllegalStateException("Provided volume is not public");
        }
        File path = volume.getPath();
        if (path == null) {
            throw new IllegalStateException("Volume's path is null");
        }
        return path.getFreeSpace();
    }

    /**
     * Returns true only when the volume has a disk id, that id resolves to a known disk, and the
     * disk reports itself as SD. Any missing link returns false rather than throwing.
     */
    public boolean isVolumePublicSdCard(VolumeInfo volume) {
        String diskId = volume.getDiskId();

        if (diskId == null) {
            Log.w("SMVolumeProvider", "Volume disk id is null");
            return false;
        }

        DiskInfo disk = mStorageManager.findDiskById(diskId);
        if (disk == null) {
            Log.w("SMVolumeProvider", "Volume DiskInfo is null");
            return false;
        }

        return disk.isSd();
    }
}
