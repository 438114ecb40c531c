/*
 * Stand-in for the settings app's picker provider, authority
 * com.android.settings.provider.SMARTPickerProvider. It keeps what is written to it in memory: an
 * insert or update of /<name> with "value" stores that setting, and a query of /<name> answers one
 * row (name, value) while it is set.
 */
package com.android.settings.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

public class SMARTPickerProvider extends ContentProvider {

    private final Map<String, String> settings = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        String name = uri.getLastPathSegment();
        MatrixCursor cursor = new MatrixCursor(new String[] {"name", "value"});
        if (settings.containsKey(name)) {
            cursor.addRow(new Object[] {name, settings.get(name)});
        }
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return update(uri, values, null, null) > 0 ? uri : null;
    }

    @Override
    public synchronized int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String name = uri.getLastPathSegment();
        if (name == null || !values.containsKey("value")) {
            return 0;
        }
        settings.put(name, values.getAsString("value"));
        getContext().getContentResolver().notifyChange(uri, null);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
