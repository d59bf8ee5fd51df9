/*
 * Stores chat rows in the chats table of chat.db through a content provider. query, update and
 * delete pass their selection through where, which narrows it to one row when the URI ends in a
 * numeric id. insert ignores the URI it is given. Each write announces a change: inserts on
 * CHAT_INSERT_URI/<id>, updates on CHAT_UPDATE_URI or CHAT_UPDATE_URI/<id>, and deletes on
 * CONTENT_URI.
 */
package com.solnovio.financing.im.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The XMPP-era chat rows (database chat.db, table chats). CONTENT_URI/<id> addresses one row; an insert is announced
 * on CHAT_INSERT_URI/<id>, an update on CHAT_UPDATE_URI/<id>.
 */
public class ChatProvider extends ContentProvider {
    public static final String AUTHORITY = "com.solnovio.financing.provider.Chats";
    /**
     * Base URI for queries and row addressing; its last segment "chats" is not numeric, so it
     * selects by the selection alone.
     */
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/chats");
    /**
     * Inserts are announced here rather than on CONTENT_URI, so observers of new rows must
     * register on this URI.
     */
    public static final Uri CHAT_INSERT_URI = Uri.parse("content://" + AUTHORITY + "/insert");
    public static final Uri CHAT_UPDATE_URI = Uri.parse("content://" + AUTHORITY + "/update");

    public static final String _ID = "_id";
    /** the contact's jid, e.g. "42@messaging.example" */
    public static final String JID = "jid";
    /** the msg XML */
    public static final String BODY = "body";
    public static final String DATE = "date";
    public static final String HAS_READ = "hasRead";
    /** ChatModel.Direction ordinal */
    public static final String DIRECTION = "direction";
    /** ChatModel.DeliveryStatus ordinal */
    public static final String DELIVERY_STATUS = "deliveryStatus";

    private static final String TABLE = "chats";

    /**
     * Created in onCreate; the database itself opens on the first getReadableDatabase or
     * getWritableDatabase call.
     */
    private SQLiteOpenHelper mHelper;

    @Override
    public boolean onCreate() {
        mHelper = new SQLiteOpenHelper(getContext(), "chat.db", null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
                // Defaults follow ChatModel's enum order: direction 0 is Incoming, deliveryStatus
                // 1 is DSSent, and hasRead 0 means unread.
                db.execSQL("CREATE TABLE " + TABLE + " (" + _ID + " INTEGER PRIMARY KEY AUTOINCREMENT, " + JID + " TEXT, "
                        + BODY + " TEXT, " + DATE + " INTEGER, " + HAS_READ + " INTEGER DEFAULT 0, " + DIRECTION
                        + " INTEGER DEFAULT 0, " + DELIVERY_STATUS + " INTEGER DEFAULT 1)");
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
        return true;
    }

    /** the selection, narrowed to the row id when the uri ends with one */
    private static String where(Uri uri, String selection) {
        // For example, ".../chats/7" with selection "hasRead=0" gives "_id=7 AND (hasRead=0)",
        // while ".../chats" returns the selection unchanged.
        String id = uri.getLastPathSegment();
        if (!TextUtils.isDigitsOnly(id)) {
            return selection;
        }
        // The caller's selection is wrapped in parentheses so an OR inside it cannot escape the id
        // condition.
        return _ID + "=" + id + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = mHelper.getReadableDatabase().query(TABLE, projection, where(uri, selection), selectionArgs, null, null, sortOrder);
        // The cursor watches CONTENT_URI, which delete announces; inserts and updates are
        // announced on their own URIs.
        cursor.setNotificationUri(getContext().getContentResolver(), CONTENT_URI);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 on failure, and that value is then appended to both
        // URIs.
        long id = mHelper.getWritableDatabase().insert(TABLE, null, values);
        getContext().getContentResolver().notifyChange(ContentUris.withAppendedId(CHAT_INSERT_URI, id), null);
        return ContentUris.withAppendedId(CONTENT_URI, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().update(TABLE, values, where(uri, selection), selectionArgs);
        // A row-addressed update is announced with its id; any other update is announced on the
        // bare update URI.
        getContext().getContentResolver().notifyChange(
                TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? Uri.withAppendedPath(CHAT_UPDATE_URI, uri.getLastPathSegment()) : CHAT_UPDATE_URI, null);
        return n;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int n = mHelper.getWritableDatabase().delete(TABLE, where(uri, selection), selectionArgs);
        getContext().getContentResolver().notifyChange(CONTENT_URI, null);
        return n;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
