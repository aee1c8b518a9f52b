package com.tech.best.ringtones2016;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's MediaStore or contacts provider, as far as the app uses them: it keeps what it is
 * given and names each new row.
 */
public class RecordingProvider extends ContentProvider {
    public final List<ContentValues> inserted = new ArrayList<>();
    public final List<Uri> updated = new ArrayList<>();
    public final List<ContentValues> updates = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        inserted.add(values);
        return ContentUris.withAppendedId(uri, inserted.size());
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        updated.add(uri);
        updates.add(values);
        return 1;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mp3";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }
}
