/*
 * Device stand-in: the phone's media store for images (authority "media"), holding one row for
 * each image file the steps put in the gallery, newest first, as MediaStore.Images.Media columns.
 */
package com.tormelia.stub.device;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.MediaStore.Images.Media;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds image rows that add() puts at the front of a static list, newest first, and returns all of
 * them to any query on this provider; clear() empties that list.
 */
public class GalleryProvider extends ContentProvider {
    private static final List<Map<String, Object>> rows = new ArrayList<>();

    /** Adds the image file as a row of the album named by its folder. */
    static synchronized void add(File file) {
        Map<String, Object> row = new HashMap<>();
        String album = file.getParentFile().getName();
        row.put(Media._ID, rows.size() + 1);
        row.put(Media.BUCKET_ID, String.valueOf(file.getParentFile().getAbsolutePath().hashCode()));
        row.put(Media.BUCKET_DISPLAY_NAME, album);
        row.put(Media.DATA, file.getAbsolutePath());
        row.put(Media.DISPLAY_NAME, file.getName());
        row.put(Media.TITLE, file.getName().replaceFirst("\\.[^.]*$", ""));
        row.put(Media.SIZE, file.length());
        row.put(Media.DATE_ADDED, System.currentTimeMillis() / 1000 + rows.size());
        row.put(Media.ORIENTATION, 0);
        rows.add(0, row);
    }

    static synchronized void clear() {
        rows.clear();
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] cols = projection != null ? projection : rows.isEmpty() ? new String[]{Media._ID} : rows.get(0).keySet().toArray(new String[0]);
        MatrixCursor cursor = new MatrixCursor(cols);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[cols.length];
            for (int i = 0; i < cols.length; i++) values[i] = row.get(cols[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return "image/*";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
