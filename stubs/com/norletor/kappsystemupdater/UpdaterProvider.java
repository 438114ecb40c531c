/*
 * Stand-in for the system updater app's content provider, authority
 * com.norletor.kappsystemupdater.updater_provider. It keeps what is written to it in memory:
 * - FirmwareVersions: insert or update with firmware_id and firmware_version; a query with the id
 *   as first selection argument answers its firmware_version. A new id notifies FirmwareList, a
 *   changed version notifies FirmwareVersions/<id>.
 * - FirmwareList: a query answers a firmware_id row per firmware.
 * - PartNumberHwKey: insert or update with "value"; a query answers it in column 0.
 */
package com.norletor.kappsystemupdater;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

public class UpdaterProvider extends ContentProvider {

    public static final Uri BASE_URI = Uri.parse("content://com.norletor.kappsystemupdater.updater_provider");

    private final Map<Integer, String> firmwareVersions = new LinkedHashMap<>();
    private Integer partNumberHwRev;

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        switch (uri.getLastPathSegment()) {
            case "FirmwareList": {
                MatrixCursor cursor = new MatrixCursor(new String[] {"firmware_id"});
                for (Integer id : firmwareVersions.keySet()) {
                    cursor.addRow(new Object[] {id});
                }
                return cursor;
            }
            case "FirmwareVersions": {
                MatrixCursor cursor = new MatrixCursor(new String[] {"firmware_id", "firmware_version"});
                Integer id = Integer.valueOf(selectionArgs[0]);
                if (firmwareVersions.containsKey(id)) {
                    cursor.addRow(new Object[] {id, firmwareVersions.get(id)});
                }
                return cursor;
            }
            case "PartNumberHwKey": {
                MatrixCursor cursor = new MatrixCursor(new String[] {"value"});
                if (partNumberHwRev != null) {
                    cursor.addRow(new Object[] {partNumberHwRev});
                }
                return cursor;
            }
            default:
                return null;
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return update(uri, values, null, null) > 0 ? uri : null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        switch (uri.getLastPathSegment()) {
            case "FirmwareVersions": {
                Integer id = values.getAsInteger("firmware_id");
                String version = values.getAsString("firmware_version");
                boolean added = !firmwareVersions.containsKey(id);
                String previous = firmwareVersions.put(id, version);
                if (added) {
                    notifyChange(Uri.withAppendedPath(BASE_URI, "FirmwareList"));
                }
                if (!Objects.equals(previous, version)) {
                    notifyChange(Uri.withAppendedPath(BASE_URI, "FirmwareVersions/" + id));
                }
                return 1;
            }
            case "PartNumberHwKey":
                partNumberHwRev = values.getAsInteger("value");
                notifyChange(uri);
                return 1;
            default:
                return 0;
        }
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
    }
}
