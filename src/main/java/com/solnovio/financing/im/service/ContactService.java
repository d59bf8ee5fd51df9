/*
 * Manages contacts stored in ImDbHelper's contact table and answers friend checks from them. Reads
 * go through getContact, which turns a database error into null, so a failed lookup counts as "no
 * contact" and "not a friend". Writes go through write, which picks a DAO operation by mode and
 * announces each successful write on CONTACT_URL. Contacts can come from a User or from the server
 * roster.
 */
package com.solnovio.financing.im.service;

import android.content.Context;
import android.net.Uri;

import com.solnovio.financing.im.db.ImDbHelper;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.model.User;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.net.HttpJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.net.request.GetUserInfoReq;
import com.solnovio.financing.net.response.ListRosterResponse;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonElement;
import com.j256.ormlite.dao.Dao;

import java.sql.SQLException;
import java.util.List;

/**
 * 联系人: the contacts in ImDbHelper, and whether each is a friend (chatting is open with friends only).
 */
public class ContactService {

    /** observed for changes of the contacts */
    public static final Uri CONTACT_URL = Uri.parse("content://com.solnovio.financing.provider.Contacts/contacts");

    /**
     * Modes for write: CREATE leaves an existing row untouched, SAVE inserts or overwrites, and
     * UPDATE only changes an existing row.
     */
    private static final int CREATE = 0;
    private static final int SAVE = 1;
    private static final int UPDATE = 2;

    private static ContactService instance;

    public static ContactService getInstance() {
        if (instance == null) {
            instance = new ContactService();
        }
        return instance;
    }

    /** the "系统通知" entry of the chat list */
    public static ContactModel getNotificationAccount() {
        ContactModel contact = new ContactModel();
        // Built in memory with the fixed id 1 and never written to the database.
        contact.id = 1L;
        contact.name = "系统通知";
        return contact;
    }

    private Dao<ContactModel, Long> dao() {
        return ImDbHelper.getInstance().createDao(ContactModel.class);
    }

    public ContactModel getContact(Context ctx, long id) {
        try {
            return dao().queryForId(id);
        } catch (SQLException e) {
            // The error is logged and null is returned, so callers cannot tell a failure from a
            // missing contact.
            Log.e("ContactService", "get contact " + id + ": " + e);
            return null;
        }
    }

    public boolean isContactExist(Context ctx, long id) {
        return getContact(ctx, id) != null;
    }

    public boolean isFriend(Context ctx, long id) {
        ContactModel contact = getContact(ctx, id);
        return contact != null && contact.isFriend;
    }

    /** the first of the startup's operators who is a friend, or null */
    public Long whichIsFriendsStartup(Context ctx, List<Long> operatorIds) {
        if (operatorIds != null) {
            for (Long id : operatorIds) {
                if (id != null && isFriend(ctx, id)) {
                    return id;
                }
            }
        }
        return null;
    }

    public boolean isFriendsStartup(Context ctx, List<Long> operatorIds) {
        return whichIsFriendsStartup(ctx, operatorIds) != null;
    }

    public void fillWithUser(ContactModel contact, User user) {
        AccountService.getInstance().fillWithUser(contact, user);
        contact.intro = user.intro;
    }

    public void mixUserWithContact(User target, ContactModel src) {
        if (src == null) {
            return;
        }
        target.id = src.id;
        target.name = src.name;
        target.photo = src.photo;
        target.intro = src.intro;
        target.achievement = src.achievement;
        // A contact with no level maps to 0.
        target.level = src.level != null ? src.level : 0;
        target.founder = src.founder;
        target.leader = src.leader;
    }

    public void saveUserAsContact(Context ctx, User user, boolean isFriend) {
        ContactModel contact = new ContactModel();
        // AccountService copies the shared user fields first, then intro is added here.
        fillWithUser(contact, user);
        contact.isFriend = isFriend;
        // createOrUpdate replaces the whole row, so fields not set from the user are overwritten.
        saveOrUpdateContactToDb(ctx, contact);
    }

    public void createContactToDB(Context ctx, ContactModel contact) {
        write(ctx, contact, CREATE);
    }

    public void saveOrUpdateContactToDb(Context ctx, ContactModel contact) {
        write(ctx, contact, SAVE);
    }

    public void updateContactToDB(Context ctx, ContactModel contact) {
        write(ctx, contact, UPDATE);
    }

    private void write(Context ctx, ContactModel contact, int how) {
        try {
            if (how == CREATE) {
                dao().createIfNotExists(contact);
            } else if (how == SAVE) {
                dao().createOrUpdate(contact);
            } else {
                dao().update(contact);
            }
            // Runs after any write that did not throw, even when the DAO changed no row.
            ctx.getContentResolver().notifyChange(CONTACT_URL, null);
        } catch (SQLException e) {
            // Write failures are logged only; no change is announced.
            Log.e("ContactService", "save contact " + contact.id + ": " + e);
        }
    }

    /** Loads the roster (GET /contacts, {count, data:[ContactModel]}) into the contacts. */
    public void getContactFromServer(final Context ctx) {
        NetworkManager.startQuery(new GetRequest("/contacts", null), new HttpJsonResponseHandler() {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // Each roster contact is written with createOrUpdate, and each write announces its
                // own change; contacts missing from the roster stay in the table.
                ListRosterResponse.Response roster = GSONUtil.getGsonInstence().fromJson(response, ListRosterResponse.Response.class);
                if (roster.data != null) {
                    for (ContactModel contact : roster.data) {
                        saveOrUpdateContactToDb(ctx, contact);
                    }
                }
                return false;
            }
        });
    }

    public void getUserInfoFromServer(Context ctx, long userId, UiSafeHttpResponseHandler handler) {
        NetworkManager.startQuery(new GetUserInfoReq(userId), handler);
    }
}
