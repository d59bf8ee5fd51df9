/*
 * Holds one stored chat row plus its parsed message. fromCursor fills the stored columns, and
 * setMessage then attaches the parsed message and copies its content type. message and contentType
 * have no column of their own.
 */
package com.solnovio.financing.im.model;

import android.database.Cursor;

import com.solnovio.financing.im.model.message.Message;
import com.solnovio.financing.im.provider.ChatProvider;

/**
 * A stored XMPP-era chat row (ChatProvider): the raw msg XML in body, the contact's jid, and its parsed message.
 */
public class ChatModel {

    public enum Direction {
        Incoming, OutGoing
    }

    public enum DeliveryStatus {
        DSSending, DSSent, DSFailed
    }

    /** the row id */
    public long id;
    public String jid;
    public String body;
    public String contentType;
    public Message message;
    public long date;
    public boolean hasRead;
    public Direction direction;
    public DeliveryStatus deliveryStatus;

    public static ChatModel fromCursor(Cursor cursor) {
        ChatModel chat = new ChatModel();
        // getColumnIndexOrThrow throws IllegalArgumentException if the cursor lacks a column.
        chat.id = cursor.getLong(cursor.getColumnIndexOrThrow(ChatProvider._ID));
        chat.jid = cursor.getString(cursor.getColumnIndexOrThrow(ChatProvider.JID));
        chat.body = cursor.getString(cursor.getColumnIndexOrThrow(ChatProvider.BODY));
        chat.date = cursor.getLong(cursor.getColumnIndexOrThrow(ChatProvider.DATE));
        chat.hasRead = cursor.getInt(cursor.getColumnIndexOrThrow(ChatProvider.HAS_READ)) != 0;
        // Stored as an ordinal, so 1 becomes OutGoing; a value outside the enum range throws.
        chat.direction = Direction.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ChatProvider.DIRECTION))];
        chat.deliveryStatus = DeliveryStatus.values()[cursor.getInt(cursor.getColumnIndexOrThrow(ChatProvider.DELIVERY_STATUS))];
        return chat;
    }

    /** Sets the parsed message; its content type becomes the chat's. */
    public void setMessage(Message message) {
        this.message = message;
        // A null message leaves the previous contentType in place.
        if (message != null) {
            contentType = message.contentType;
        }
    }
}
