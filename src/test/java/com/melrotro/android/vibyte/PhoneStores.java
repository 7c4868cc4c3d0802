package com.melrotro.android.vibyte;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.Map;

/**
 * The phone's own stores the app reads, which Robolectric lacks: the SMS store (content://sms, an in-memory SQLite
 * table with the columns the SMS app keeps) and the contacts' phone lookup (content://com.android.contacts/data/
 * phones/filter/NUMBER). Registered for one run with {@link #install()}.
 */
final class PhoneStores {
    static SmsStore sms;
    static Contacts contacts;

    private PhoneStores() {
    }

    static void install() {
        // Each call builds fresh provider instances, so a new install starts with an empty SMS
        // table and no contacts.
        sms = Robolectric.setupContentProvider(SmsStore.class, "sms");
        contacts = Robolectric.setupContentProvider(Contacts.class, "com.android.contacts");
    }

    /** A message arrives: the SMS app writes it to the inbox, unread; returns its id. */
    static long receiveSms(String from, String body) {
        ContentValues row = new ContentValues();
        row.put("address", from);
        row.put("body", body);
        row.put("date", System.currentTimeMillis());
        // Type 1 and read 0 are the values of an unread inbox message in the table SmsStore
        // creates.
        row.put("type", 1);
        row.put("read", 0);
        Uri uri = RuntimeEnvironment.getApplication().getContentResolver().insert(Uri.parse("content://sms/inbox"), row);
        return Long.parseLong(uri.getLastPathSegment());
    }

    public static class SmsStore extends ContentProvider {
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            // A null path gives an in-memory database, which is gone with the provider.
            db = SQLiteDatabase.create(null);
            db.execSQL("CREATE TABLE sms (_id INTEGER PRIMARY KEY AUTOINCREMENT, thread_id INTEGER, address TEXT,"
                    + " person INTEGER, date INTEGER, read INTEGER DEFAULT 0, type INTEGER, body TEXT)");
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return db.query("sms", projection, selection, args, null, null, order);
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            long id = db.insert("sms", null, values);
            Uri row = Uri.parse("content://sms/" + id);
            getContext().getContentResolver().notifyChange(row, null);
            return row;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            int n = db.update("sms", values, "_id = ?", new String[]{uri.getLastPathSegment()});
            getContext().getContentResolver().notifyChange(uri, null);
            return n;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }

    /** The contacts' phone lookup by number. */
    public static class Contacts extends ContentProvider {
        private final Map<String, String> names = new HashMap<>();

        /**
         * A second add for the same number replaces its name.
         */
        void add(String number, String name) {
            names.put(number, name);
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor is never null. An unknown number or another path gives it no rows, which
            // a reader sees as no contact.
            MatrixCursor found = new MatrixCursor(new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME});
            // The number must match the stored key exactly as a string, so the same number written
            // differently finds no name.
            if (uri.getPath().startsWith("/data/phones/filter/") && names.containsKey(uri.getLastPathSegment())) {
                found.addRow(new Object[]{names.get(uri.getLastPathSegment())});
            }
            return found;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }
    }
}
