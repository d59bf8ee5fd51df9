/*
 * Reads and writes chat rows through ChatProvider for chat lists. Every read goes through query,
 * which returns rows newest first and parses each stored XML body into a message. Per-contact
 * lookups turn a user id into a jid with XMPPUtils. Writes go back to the provider, which
 * announces each change.
 */
package com.solnovio.financing.im.service;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.provider.ChatProvider;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.im.util.XMPPUtils;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads and writes the XMPP-era chat rows of ChatProvider.
 */
public class ChatService {

    private static ChatService instance;

    public static ChatService getInstance() {
        if (instance == null) {
            instance = new ChatService();
        }
        return instance;
    }

    /** rows newest first, with their messages parsed */
    private List<ChatModel> query(Context ctx, String selection, String[] args) {
        List<ChatModel> chats = new ArrayList<ChatModel>();
        // Ordering by date descending is what makes the first row the latest in getChat,
        // getUserLastChatRecord and getLastChatsByUser.
        Cursor cursor = ctx.getContentResolver().query(ChatProvider.CONTENT_URI, null, selection, args, ChatProvider.DATE + " desc");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                ChatModel chat = ChatModel.fromCursor(cursor);
                // setMessage also copies the parsed message's content type onto the chat.
                chat.setMessage(MessageUtils.parserMessage(chat.body));
                chats.add(chat);
            }
            cursor.close();
        }
        return chats;
    }

    public ChatModel getChat(Context ctx, long chatId) {
        List<ChatModel> chats = query(ctx, ChatProvider._ID + "=?", new String[]{String.valueOf(chatId)});
        // Returns null when no row has that id.
        return chats.isEmpty() ? null : chats.get(0);
    }

    public long getUserIdByJid(String jid) {
        return XMPPUtils.getUserIdByJabberId(jid);
    }

    public ChatModel getUserLastChatRecord(Context ctx, long userId) {
        // Returns the newest chat with that user, or null if there are none.
        List<ChatModel> chats = query(ctx, ChatProvider.JID + "=?", new String[]{XMPPUtils.getJabberId(userId)});
        return chats.isEmpty() ? null : chats.get(0);
    }

    /** the latest chat with each contact, newest first */
    public List<ChatModel> getLastChatsByUser(Context ctx) {
        // Because rows arrive newest first, the first row seen for each jid is its latest; the
        // LinkedHashMap keeps those in order. For rows (A,t3),(B,t2),(A,t1) the result is [A at
        // t3, B at t2].
        Map<String, ChatModel> last = new LinkedHashMap<String, ChatModel>();
        for (ChatModel chat : query(ctx, null, null)) {
            if (!last.containsKey(chat.jid)) {
                last.put(chat.jid, chat);
            }
        }
        return new ArrayList<ChatModel>(last.values());
    }

    /** Deletes the chats with a contact; returns how many. */
    public int deleteSessionMessage(Context ctx, long userId) {
        // The bare CONTENT_URI keeps this selection unchanged in the provider, which then
        // announces the delete on CONTENT_URI.
        return ctx.getContentResolver().delete(ChatProvider.CONTENT_URI, ChatProvider.JID + "=?",
                new String[]{XMPPUtils.getJabberId(userId)});
    }

    /** Stores the chat's message (e.g. a request's result) back into its row. */
    public void updateChatMessage(Context ctx, ChatModel chat) {
        ContentValues values = new ContentValues();
        // Only the body column is rewritten; the other columns stay as stored.
        values.put(ChatProvider.BODY, MessageUtils.toXml(chat.message));
        // Appending the id makes the provider restrict the update to this row and announce it on
        // CHAT_UPDATE_URI/<id>.
        ctx.getContentResolver().update(ContentUris.withAppendedId(ChatProvider.CONTENT_URI, chat.id), values, null, null);
    }
}
