/*
 * Reads phone entries from the contacts provider on a new background thread and hands the
 * resulting list, or null on failure, to a UiSafeHandler through trigSuccess.
 */
package com.solnovio.financing.utils;

import android.content.Context;
import android.database.Cursor;
import android.provider.ContactsContract;

import com.solnovio.financing.helper.UiSafeHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录
 */
public class ContactsUtil {

    /**
     * One instance per phone row, so a person with two numbers appears twice with the same name.
     */
    public static class Contact {
        public String name;
        public String phone;
    }

    /**
     * 在后台线程读取通讯录中的电话联系人，结果(List&lt;Contact&gt;)交给handler.onSuccess；无法读取时为null
     */
    public static void getContactsAsync(Context ctx, final UiSafeHandler handler) {
        // Only the application context is captured by the thread, so the passed Context isn't held
        // while the query runs.
        final Context appContext = ctx.getApplicationContext();
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<Contact> contacts = null;
                Cursor cursor = null;
                try {
                    cursor = appContext.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null, null);
                    // The list is created after the query, so a null cursor gives an empty list
                    // rather than null.
                    contacts = new ArrayList<Contact>();
                    while (cursor != null && cursor.moveToNext()) {
                        Contact c = new Contact();
                        // Column indexes follow the projection order: 0 is the display name and 1
                        // is the number, and either may be null.
                        c.name = cursor.getString(0);
                        c.phone = cursor.getString(1);
                        contacts.add(c);
                    }
                } catch (Exception e) {
                    Log.e("ContactsUtil", "can not read contacts: " + e);
                    // Any exception, for example a SecurityException without the read-contacts
                    // permission, yields null so the handler can tell failure from an empty book.
                    contacts = null;
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // trigSuccess is called from this background thread on both the success path and
                // the failure path.
                handler.trigSuccess(contacts);
            }
        }).start();
    }

    private ContactsUtil() {
    }
}
