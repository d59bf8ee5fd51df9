/* Stand-in for the RongCloud IM SDK (io.rong.imlib.RongIMClient). Talks to the replacement backend's IM relay
 * (token "<secret>@<relayBase>": GET connect, POST send, GET pull) over HttpURLConnection, keeps messages and
 * conversations in the SQLite store files/RONG_APP_KEY/<userId>/storage (tables RCT_CONVERSATION, RCT_MESSAGE)
 * and polls the relay on a background thread, delivering received messages on the main thread. */
package io.rong.imlib;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.os.Looper;
import android.util.Base64;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import io.rong.imlib.RongIMClient.ConnectionStatusListener.ConnectionStatus;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Conversation.ConversationType;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.message.ImageMessage;
import io.rong.message.InformationNotificationMessage;
import io.rong.message.TextMessage;
import io.rong.message.VoiceMessage;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Scanner;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class RongIMClient {

    /**
     * Only two codes exist in this stub, while the SDK's ErrorCode has many more. Here
     * IPC_DISCONNECT means no store is open, and RC_NET_UNAVAILABLE covers every relay failure,
     * including a rejected send.
     */
    public enum ErrorCode {
        /** not connected: no store is open */
        IPC_DISCONNECT,
        /** the relay could not be reached */
        RC_NET_UNAVAILABLE
    }

    public abstract static class ResultCallback<T> {
        public abstract void onSuccess(T t);

        public abstract void onError(ErrorCode e);
    }

    public abstract static class ConnectCallback extends ResultCallback<String> {
        public abstract void onTokenIncorrect();
    }

    public interface OnReceiveMessageListener {
        /** @param left messages of the same pull still to be delivered */
        boolean onReceived(Message message, int left);
    }

    public interface ConnectionStatusListener {
        /**
         * A narrower set than the SDK's enum. KICKED_OFFLINE_BY_OTHER_CLIENT is reported whenever
         * the relay answers a pull with 401, and that ends the session.
         */
        enum ConnectionStatus {
            CONNECTED, CONNECTING, DISCONNECTED, NETWORK_UNAVAILABLE, KICKED_OFFLINE_BY_OTHER_CLIENT
        }

        void onChanged(ConnectionStatus status);
    }

    private static final String[] COLUMNS = {"id", "category_id", "target_id", "sender_id", "message_direction",
            "clazz_name", "content", "read_status", "send_status", "send_time", "receive_time", "extra_content", "message_uid"};
    private static final String CONVERSATION = "target_id=? AND category_id=?";

    private static RongIMClient sInstance;
    private static final Map<String, Class<? extends MessageContent>> sTypes = new HashMap<>();
    private static OnReceiveMessageListener sReceiveListener;
    private static ConnectionStatusListener sStatusListener;
    private static Runnable sStoreWatcher;

    static {
        registerMessageType(TextMessage.class);
        registerMessageType(ImageMessage.class);
        registerMessageType(VoiceMessage.class);
        registerMessageType(InformationNotificationMessage.class);
    }

    private final Handler mMain = new Handler(Looper.getMainLooper());
    /** sends one message at a time, in order */
    private final ExecutorService mSender = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "rong-send");
            thread.setDaemon(true);
            return thread;
        }
    });
    private Context mContext;
    /** bumped by every connect and logout; background work of an older session is dropped */
    private volatile int mSession;
    private SQLiteDatabase mDb;
    private String mUserId;
    private String mSecret;
    private String mRelay;
    private ConnectionStatus mStatus = ConnectionStatus.DISCONNECTED;

    public static synchronized RongIMClient getInstance() {
        if (sInstance == null) {
            sInstance = new RongIMClient();
        }
        return sInstance;
    }

    /** Starts the client for a (new) application: no session survives from before. */
    public static void init(Context context) {
        getInstance().logout();
        getInstance().mContext = context.getApplicationContext();
    }

    public static void registerMessageType(Class<? extends MessageContent> type) {
        sTypes.put(type.getAnnotation(MessageTag.class).value(), type);
    }

    public static void setOnReceiveMessageListener(OnReceiveMessageListener listener) {
        sReceiveListener = listener;
    }

    public static void setConnectionStatusListener(ConnectionStatusListener listener) {
        sStatusListener = listener;
    }

    /** The kit's hook: run on the main thread after every change of the store. */
    public static void setStoreWatcher(Runnable watcher) {
        sStoreWatcher = watcher;
    }

    public String getCurrentUserId() {
        return mUserId;
    }

    // ------------------------------------------------------------------ connection

    public void connect(String token, final ConnectCallback cb) {
        logout();
        // Unlike the SDK, which treats the token as opaque and reaches RongCloud's servers, the
        // token is split at its last '@'. So "abc@base" gives secret "abc" and relay "base",
        // "a@b@base" gives secret "a@b", and a token without '@' gives an empty secret with the
        // whole token as the relay base.
        int at = token.lastIndexOf('@');
        final String secret = token.substring(0, Math.max(at, 0));
        final String relay = token.substring(at + 1);
        final int session = mSession;
        setStatus(ConnectionStatus.CONNECTING);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonObject res = null;
                SQLiteDatabase db = null;
                boolean unknown = false;
                try {
                    res = http(relay + "/connect?token=" + encode(secret), null);
                    // A 401 makes http return null, which ends as onTokenIncorrect. Any exception,
                    // including a reply without userId, leaves the store null and ends as
                    // RC_NET_UNAVAILABLE.
                    unknown = res == null;
                    if (res != null) {
                        db = openStore(res.get("userId").getAsString());
                    }
                } catch (IOException | RuntimeException e) {
                    db = null;
                }
                final JsonObject result = res;
                final SQLiteDatabase store = db;
                final boolean badToken = unknown;
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        // A logout or newer connect during the request bumped mSession, so the
                        // freshly opened store is closed and the callback never fires.
                        if (session != mSession) {
                            if (store != null) {
                                store.close();
                            }
                        } else if (store != null) {
                            synchronized (RongIMClient.this) {
                                mDb = store;
                                mUserId = result.get("userId").getAsString();
                                mSecret = secret;
                                mRelay = relay;
                            }
                            setStatus(ConnectionStatus.CONNECTED);
                            cb.onSuccess(mUserId);
                            changed();
                            startPolling(session);
                        } else {
                            setStatus(ConnectionStatus.DISCONNECTED);
                            if (badToken) {
                                cb.onTokenIncorrect();
                            } else {
                                cb.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        }
                    }
                });
            }
        }).start();
    }

    public void logout() {
        stop(ConnectionStatus.DISCONNECTED);
    }

    private synchronized void stop(ConnectionStatus status) {
        mSession++;
        if (mDb != null) {
            mDb.close();
        }
        mDb = null;
        mUserId = null;
        setStatus(status);
    }

    private void setStatus(ConnectionStatus status) {
        if (status != mStatus) {
            mStatus = status;
            if (sStatusListener != null) {
                sStatusListener.onChanged(status);
            }
        }
    }

    private SQLiteDatabase openStore(String userId) {
        File file = new File(mContext.getFilesDir(), "RONG_APP_KEY" + File.separator + userId + File.separator + "storage");
        file.getParentFile().mkdirs();
        SQLiteDatabase db = SQLiteDatabase.openOrCreateDatabase(file, null);
        db.execSQL("CREATE TABLE IF NOT EXISTS RCT_CONVERSATION (target_id TEXT, category_id INTEGER, is_top INTEGER DEFAULT 0,"
                + " last_time INTEGER, extra_column1 INTEGER, extra_column2 INTEGER)");
        db.execSQL("CREATE TABLE IF NOT EXISTS RCT_MESSAGE (id INTEGER PRIMARY KEY AUTOINCREMENT, target_id TEXT,"
                + " category_id INTEGER, message_direction INTEGER, read_status INTEGER DEFAULT 0, receive_time INTEGER,"
                + " send_time INTEGER, clazz_name TEXT, content TEXT, send_status INTEGER, sender_id TEXT, extra_content TEXT,"
                + " extra_column1 INTEGER, extra_column2 INTEGER, extra_column3 INTEGER, message_uid TEXT)");
        return db;
    }

    /**
     * Instead of the SDK's long-lived connection, new messages are polled from the relay's pull
     * endpoint: once a second while nothing arrives, and at once again after a non-empty batch.
     * The highest seq seen is kept per user in SharedPreferences, so a restart resumes after the
     * last batch that delivered anything.
     */
    private void startPolling(final int session) {
        final String url = mRelay + "/pull?token=" + encode(mSecret) + "&since=";
        final SharedPreferences prefs = mContext.getSharedPreferences("rong_" + mUserId, Context.MODE_PRIVATE);
        Thread poller = new Thread(new Runnable() {
            @Override
            public void run() {
                long seq = prefs.getLong("seq", 0);
                ConnectionStatus reported = ConnectionStatus.CONNECTED;
                while (session == mSession) {
                    boolean idle = true;
                    ConnectionStatus status = ConnectionStatus.CONNECTED;
                    try {
                        JsonObject res = http(url + seq, null);
                        if (res == null) {
                            post(session, ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT);
                            return;
                        }
                        JsonArray data = res.getAsJsonArray("data");
                        for (int i = 0; data != null && i < data.size(); i++) {
                            JsonObject item = data.get(i).getAsJsonObject();
                            seq = Math.max(seq, item.get("seq").getAsLong());
                            idle = false;
                            try {
                                // left counts down to 0 on the batch's last item; for a batch of
                                // three, the listener sees 2, 1, 0.
                                receive(session, item, data.size() - 1 - i);
                            } catch (RuntimeException e) {
                                // a message this client cannot read is skipped
                            }
                        }
                        if (!idle) {
                            prefs.edit().putLong("seq", seq).apply();
                        }
                    } catch (IOException | RuntimeException e) {
                        status = ConnectionStatus.NETWORK_UNAVAILABLE;
                    }
                    if (status != reported) {
                        reported = status;
                        post(session, status);
                    }
                    try {
                        Thread.sleep(idle ? 1000 : 0);
                    } catch (InterruptedException e) {
                        return;
                    }
                }
            }
        }, "rong-pull");
        poller.setDaemon(true);
        poller.start();
    }

    /** Reports a status seen by the poller; being kicked ends the session. */
    private void post(final int session, final ConnectionStatus status) {
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (session != mSession) {
                    return;
                }
                if (status == ConnectionStatus.KICKED_OFFLINE_BY_OTHER_CLIENT) {
                    stop(status);
                } else {
                    setStatus(status);
                }
            }
        });
    }

    private void receive(final int session, JsonObject item, final int left) {
        String objectName = item.get("objectName").getAsString();
        MessageContent content = decode(sTypes.get(objectName), Base64.decode(item.get("content").getAsString(), Base64.DEFAULT));
        if (content == null) {
            return;
        }
        ConversationType type = ConversationType.valueOf(item.get("conversationType").getAsString());
        String sender = item.get("senderUserId").getAsString();
        // A content type without the ISCOUNTED flag is stored as already read (flag 1), so it
        // never adds to unread counts.
        boolean counted = (content.getClass().getAnnotation(MessageTag.class).flag() & MessageTag.ISCOUNTED) != 0;
        final Message message = new Message(0, type, type == ConversationType.PRIVATE ? sender : item.get("targetId").getAsString(),
                sender, Message.MessageDirection.RECEIVE, content, new Message.ReceivedStatus(counted ? 0 : 1),
                Message.SentStatus.SENT, item.get("sentTime").getAsLong(), System.currentTimeMillis(), null,
                item.has("messageUId") ? item.get("messageUId").getAsString() : null);
        synchronized (this) {
            if (session != mSession) {
                return;
            }
            store(message);
        }
        mMain.post(new Runnable() {
            @Override
            public void run() {
                if (session == mSession) {
                    if (sReceiveListener != null) {
                        sReceiveListener.onReceived(message, left);
                    }
                    changed();
                }
            }
        });
    }

    // ------------------------------------------------------------------ sending and the store

    /** Stores the message (SENDING) and sends it to the relay; the message becomes SENT or FAILED. */
    public Message sendMessage(final Message message, String pushContent, final ResultCallback<Message> sentCallback,
                               ResultCallback<Message> storedCallback) {
        if (!ready(sentCallback)) {
            return null;
        }
        store(message);
        if (storedCallback != null) {
            storedCallback.onSuccess(message);
        }
        changed();
        final String url = mRelay + "/send";
        final String form = "token=" + encode(mSecret) + "&targetId=" + encode(message.getTargetId())
                + "&conversationType=" + message.getConversationType().name() + "&objectName=" + encode(message.getObjectName())
                + "&content=" + encode(Base64.encodeToString(message.getContent().encode(), Base64.NO_WRAP))
                + (pushContent == null ? "" : "&pushContent=" + encode(pushContent));
        final int session = mSession;
        mSender.execute(new Runnable() {
            @Override
            public void run() {
                JsonObject res = null;
                try {
                    res = http(url, form);
                } catch (IOException | RuntimeException e) {
                    res = null;
                }
                final boolean sent = res != null;
                if (sent) {
                    message.setUId(res.get("messageUId").getAsString());
                    message.setSentTime(res.get("sentTime").getAsLong());
                }
                message.setSentStatus(sent ? Message.SentStatus.SENT : Message.SentStatus.FAILED);
                synchronized (RongIMClient.this) {
                    // A message whose content lacks ISPERSISTED was never inserted and keeps id 0,
                    // so it has no row to update. The mSession check avoids writing into a store
                    // that a logout has since closed.
                    if (session == mSession && message.getMessageId() > 0) {
                        mDb.update("RCT_MESSAGE", values("send_status", message.getSentStatus().getValue(),
                                "send_time", message.getSentTime(), "message_uid", message.getUId()), "id=?", id(message.getMessageId()));
                    }
                }
                mMain.post(new Runnable() {
                    @Override
                    public void run() {
                        changed();
                        if (sentCallback != null) {
                            if (sent) {
                                sentCallback.onSuccess(message);
                            } else {
                                sentCallback.onError(ErrorCode.RC_NET_UNAVAILABLE);
                            }
                        }
                    }
                });
            }
        });
        return message;
    }

    /** A new outgoing message from the current user. */
    public Message obtainMessage(ConversationType type, String targetId, MessageContent content) {
        return new Message(0, type, targetId, mUserId, Message.MessageDirection.SEND, content, new Message.ReceivedStatus(1),
                Message.SentStatus.SENDING, System.currentTimeMillis(), System.currentTimeMillis(), null, null);
    }

    /** Writes a message into the local store only; sent by the current user it shows as sent. */
    public void insertMessage(ConversationType type, String targetId, String senderUserId, MessageContent content,
                              ResultCallback<Message> cb) {
        if (!ready(cb)) {
            return;
        }
        boolean mine = senderUserId != null && senderUserId.equals(mUserId);
        boolean counted = (content.getClass().getAnnotation(MessageTag.class).flag() & MessageTag.ISCOUNTED) != 0;
        long now = System.currentTimeMillis();
        Message message = new Message(0, type, targetId, senderUserId,
                mine ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE, content,
                new Message.ReceivedStatus(mine || !counted ? 1 : 0), Message.SentStatus.SENT, now, now, null, null);
        store(message);
        changed();
        if (cb != null) {
            cb.onSuccess(message);
        }
    }

    private synchronized void store(Message m) {
        // A content type without ISPERSISTED is neither stored nor gives its conversation a row.
        // Nothing is written while no store is open.
        if (mDb == null || (m.getContent().getClass().getAnnotation(MessageTag.class).flag() & MessageTag.ISPERSISTED) == 0) {
            return;
        }
        int category = m.getConversationType().getValue();
        m.setMessageId((int) mDb.insert("RCT_MESSAGE", null, values("target_id", m.getTargetId(), "category_id", category,
                "message_direction", m.getMessageDirection().ordinal(), "read_status", m.getReceivedStatus().getFlag(),
                "receive_time", m.getReceivedTime(), "send_time", m.getSentTime(), "clazz_name", m.getObjectName(),
                "content", new String(m.getContent().encode(), StandardCharsets.UTF_8), "send_status", m.getSentStatus().getValue(),
                "sender_id", m.getSenderUserId(), "extra_content", m.getExtra(), "message_uid", m.getUId())));
        String[] key = {m.getTargetId(), String.valueOf(category)};
        // The row is updated first and inserted only when no conversation row matched, so
        // last_time follows the send time of the message stored last.
        if (mDb.update("RCT_CONVERSATION", values("last_time", m.getSentTime()), CONVERSATION, key) == 0) {
            mDb.insert("RCT_CONVERSATION", null, values("target_id", m.getTargetId(), "category_id", category, "is_top", 0,
                    "last_time", m.getSentTime()));
        }
    }

    /** Messages of a conversation, newest first. */
    private synchronized List<Message> query(ConversationType type, String targetId, int count) {
        List<Message> list = new ArrayList<>();
        Cursor c = mDb.query("RCT_MESSAGE", COLUMNS, CONVERSATION, new String[]{targetId, String.valueOf(type.getValue())},
                null, null, "send_time DESC, id DESC", String.valueOf(count));
        while (c.moveToNext()) {
            MessageContent content = c.isNull(6) ? null : decode(sTypes.get(c.getString(5)), c.getString(6).getBytes(StandardCharsets.UTF_8));
            if (content != null) {
                list.add(new Message(c.getInt(0), ConversationType.fromValue(c.getInt(1)), c.getString(2), c.getString(3),
                        c.getInt(4) == 0 ? Message.MessageDirection.SEND : Message.MessageDirection.RECEIVE, content,
                        new Message.ReceivedStatus(c.getInt(7)), Message.SentStatus.fromValue(c.getInt(8)), c.getLong(9),
                        c.getLong(10), c.getString(11), c.getString(12)));
            }
        }
        c.close();
        return list;
    }

    /** The latest messages of a conversation, newest first. */
    public void getLatestMessages(ConversationType type, String targetId, int count, ResultCallback<List<Message>> cb) {
        if (ready(cb)) {
            cb.onSuccess(query(type, targetId, count));
        }
    }

    /** All conversations, pinned first, then the most recent first. */
    public void getConversationList(ResultCallback<List<Conversation>> cb) {
        if (!ready(cb)) {
            return;
        }
        List<Conversation> list = new ArrayList<>();
        synchronized (this) {
            Cursor c = mDb.rawQuery("SELECT target_id, category_id, MAX(is_top), MAX(last_time) FROM RCT_CONVERSATION"
                    + " GROUP BY target_id, category_id", null);
            while (c.moveToNext()) {
                ConversationType type = ConversationType.fromValue(c.getInt(1));
                List<Message> latest = query(type, c.getString(0), 1);
                long unread = DatabaseUtils.longForQuery(mDb, "SELECT COUNT(*) FROM RCT_MESSAGE WHERE " + CONVERSATION
                        + " AND message_direction=1 AND read_status=0", new String[]{c.getString(0), c.getString(1)});
                list.add(new Conversation(type, c.getString(0), c.getInt(2) == 1, (int) unread,
                        latest.isEmpty() ? null : latest.get(0), c.getLong(3)));
            }
            c.close();
        }
        Collections.sort(list, new Comparator<Conversation>() {
            @Override
            public int compare(Conversation a, Conversation b) {
                return a.isTop() != b.isTop() ? (a.isTop() ? -1 : 1) : Long.compare(b.getSentTime(), a.getSentTime());
            }
        });
        cb.onSuccess(list);
    }

    /** received messages still unread in conversations of these types */
    public void getUnreadCount(ResultCallback<Integer> cb, ConversationType... types) {
        if (!ready(cb)) {
            return;
        }
        long count = 0;
        synchronized (this) {
            for (ConversationType type : types) {
                count += DatabaseUtils.longForQuery(mDb, "SELECT COUNT(*) FROM RCT_MESSAGE WHERE category_id=?"
                        + " AND message_direction=1 AND read_status=0", new String[]{String.valueOf(type.getValue())});
            }
        }
        cb.onSuccess((int) count);
    }

    public void setMessageSentStatus(int messageId, Message.SentStatus status, ResultCallback<Boolean> cb) {
        updateMessage(messageId, values("send_status", status.getValue()), cb);
    }

    public void setMessageReceivedStatus(int messageId, Message.ReceivedStatus status, ResultCallback<Boolean> cb) {
        updateMessage(messageId, values("read_status", status.getFlag()), cb);
    }

    /** The message-level extra, read back by Message.getExtra(). */
    public void setMessageExtra(int messageId, String value, ResultCallback<Boolean> cb) {
        updateMessage(messageId, values("extra_content", value), cb);
    }

    public void deleteMessages(int[] messageIds, ResultCallback<Boolean> cb) {
        if (!ready(cb)) {
            return;
        }
        int n = 0;
        for (int id : messageIds) {
            n += write("RCT_MESSAGE", null, id(id));
        }
        done(cb, n > 0);
    }

    public void clearMessagesUnreadStatus(ConversationType type, String targetId, ResultCallback<Boolean> cb) {
        if (ready(cb)) {
            // read_status goes from 0 to 1 only for received messages. The callback reports true
            // even when no row changed.
            write("RCT_MESSAGE", values("read_status", 1), new String[]{targetId, String.valueOf(type.getValue())},
                    " AND message_direction=1 AND read_status=0");
            done(cb, true);
        }
    }

    public void setConversationToTop(ConversationType type, String targetId, boolean isTop, ResultCallback<Boolean> cb) {
        if (ready(cb)) {
            done(cb, write("RCT_CONVERSATION", values("is_top", isTop ? 1 : 0), new String[]{targetId,
                    String.valueOf(type.getValue())}, "") > 0);
        }
    }

    private void updateMessage(int messageId, ContentValues values, ResultCallback<Boolean> cb) {
        if (ready(cb)) {
            done(cb, write("RCT_MESSAGE", values, id(messageId)) > 0);
        }
    }

    /** Updates (values) or deletes (null) the row with the given id. */
    private synchronized int write(String table, ContentValues values, String[] id) {
        int n = values == null ? mDb.delete(table, "id=?", id) : mDb.update(table, values, "id=?", id);
        if (n > 0) {
            changed();
        }
        return n;
    }

    /** Updates the rows of one conversation matching the extra condition. */
    private synchronized int write(String table, ContentValues values, String[] conversation, String condition) {
        int n = mDb.update(table, values, CONVERSATION + condition, conversation);
        if (n > 0) {
            changed();
        }
        return n;
    }

    // ------------------------------------------------------------------ helpers

    private boolean ready(ResultCallback<?> cb) {
        if (mDb != null) {
            return true;
        }
        if (cb != null) {
            cb.onError(ErrorCode.IPC_DISCONNECT);
        }
        return false;
    }

    private static void done(ResultCallback<Boolean> cb, boolean value) {
        if (cb != null) {
            cb.onSuccess(value);
        }
    }

    private void changed() {
        if (sStoreWatcher != null) {
            mMain.post(sStoreWatcher);
        }
    }

    private static String[] id(int id) {
        return new String[]{String.valueOf(id)};
    }

    private static ContentValues values(Object... pairs) {
        ContentValues v = new ContentValues();
        for (int i = 0; i < pairs.length; i += 2) {
            Object value = pairs[i + 1];
            if (value instanceof Number) {
                // Every Number, including int ids and status values, is stored as a long. Any
                // other value is cast to String, so null is stored as SQL NULL.
                v.put((String) pairs[i], ((Number) value).longValue());
            } else {
                v.put((String) pairs[i], (String) value);
            }
        }
        return v;
    }

    private static MessageContent decode(Class<? extends MessageContent> type, byte[] data) {
        try {
            // Content classes are rebuilt through a public constructor that takes the encoded
            // bytes. An unregistered object name or a failing constructor gives null, and the
            // caller then drops that message.
            return type == null ? null : type.getConstructor(byte[].class).newInstance(data);
        } catch (ReflectiveOperationException | RuntimeException e) {
            return null;
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls the relay; returns null for 401 (an unknown token). */
    private static JsonObject http(String url, String form) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(10000);
        c.setReadTimeout(30000);
        try {
            if (form != null) {
                c.setDoOutput(true);
                c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                try (OutputStream out = c.getOutputStream()) {
                    out.write(form.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = c.getResponseCode();
            if (code == 401) {
                return null;
            }
            if (code / 100 != 2) {
                throw new IOException("relay answered " + code);
            }
            try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8")) {
                // The \A delimiter makes next() return the whole body. An empty body parses as {},
                // so callers get an object with no fields.
                return JsonParser.parseString(s.useDelimiter("\\A").hasNext() ? s.next() : "{}").getAsJsonObject();
            }
        } finally {
            c.disconnect();
        }
    }
}
