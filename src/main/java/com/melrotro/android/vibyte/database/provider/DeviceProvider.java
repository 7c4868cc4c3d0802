/*
 * Declares a ContentProvider whose callbacks hold no data: queries, type lookups and inserts
 * return null, and deletes and updates report zero rows. A static UriMatcher maps two path
 * patterns under one authority to integer codes.
 */
package com.melrotro.android.vibyte.database.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.support.annotation.Nullable;

public class DeviceProvider extends ContentProvider{

    // people 路径的匹配码
    private static final int PAGE_CODE = 1;

    /**
     * Under the matcher below, this URI's single "people" segment maps to PAGE_CODE.
     */
    public static final Uri PEOPLE_URI = Uri.parse("content://com.example.peopleprovider/people");
    private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);


    public static final Uri CONTENT_URI = Uri.parse("content://com.melrotro.android.vibyte.database.provider.DeviceProvider");

    static {
        // "people" maps to 1 and "people/#" with a numeric last segment, for example "people/7",
        // maps to 2; any other URI yields NO_MATCH.
        URI_MATCHER.addURI("com.example.peopleprovider", "people", PAGE_CODE);
        URI_MATCHER.addURI("com.example.peopleprovider", "people/#", 2);
    }

    @Override
    public boolean onCreate() {
        // No setup is done here, since the provider keeps no fields that need creating.
        return false;
    }

    @Nullable
    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Nullable
    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Nullable
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
