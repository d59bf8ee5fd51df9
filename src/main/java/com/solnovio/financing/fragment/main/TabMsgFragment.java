/*
 * Shows the messages tab as a list whose first row is a fixed notification account and whose other
 * rows are contacts that have a last-chat entry. reloadData (run from onResume and the contacts
 * observer) and the two chat observers write per-contact last chats into userLastChatMsg and add
 * missing contacts to contacts. notifyDataSetChanged then rebuilds talkingContacts from those two
 * and refreshes MAdapter. asyncLoadLastChat and asyncLoadContacts do the same queries on worker
 * threads and hand results back through mLoadDataHandler. Observers are registered in onCreateView
 * and unregistered in onDestroyView, and the inflated view is kept and reattached when the view is
 * recreated.
 */
package com.solnovio.financing.fragment.main;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.im.ChatActivity;
import com.solnovio.financing.controller.notification.NotificationsActivity;
import com.solnovio.financing.im.db.ImDbHelper;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.model.message.msgbody.TextMsgBody;
import com.solnovio.financing.im.provider.ChatProvider;
import com.solnovio.financing.im.service.ChatService;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.im.util.XMPPUtils;
import com.solnovio.financing.model.Notification;
import com.solnovio.financing.service.NotifyService;
import com.solnovio.financing.utils.DeviceUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.main.TitleTabMsg;
import com.j256.ormlite.dao.Dao;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Messages tab: a fixed notification row on top, then every contact that has an entry in
 * userLastChatMsg, newest chat first. The fields are read and written on the main thread.
 * asyncLoadLastChat fills a local map on a worker thread and merges it on the main thread.
 */
public class TabMsgFragment extends Fragment {
    public final static String TAG = "TabMsgFragment";

    /**
     * What codes mLoadDataHandler handles: this one carries a loaded contact list in msg.obj, and
     * MSG_NOTIFIDATASETCHANGED only triggers a refresh.
     */
    private final static int MSG_LOAD_CONTACTS = 1;
    private static final int MSG_NOTIFIDATASETCHANGED = 2;

    /**
     * Set in onCreate from getActivity(). Every other method uses it, so none of them may run
     * before onCreate.
     */
    private Context mContext;
    /**
     * Kept across view destruction, so a later onCreateView reuses it instead of inflating and
     * binding again.
     */
    private View contentView;
    /**
     * Bound to the main looper in initLoadDataHandler, so its messages and posted runnables run on
     * the thread that owns the lists below.
     */
    private Handler mLoadDataHandler;
    private TitleTabMsg mTitle;
    private ListView lvChatRoom;

    /**
     * Null until bindView runs; notifyDataSetChanged does nothing while it is null.
     */
    private MAdapter mAdapter;
    /**
     * list of all people
     */
    private List<ContactModel> contacts = new ArrayList<ContactModel>();
    /**
     * list of people talking to
     */
    private List<ContactModel> talkingContacts = new ArrayList<ContactModel>();

    /**
     * Keyed by contact id. Entries are added or overwritten by reloadData, both chat observers and
     * asyncLoadLastChat, and removed only by deleteSession, so an entry stays until its session is
     * deleted.
     */
    private Map<Long, ChatModel> userLastChatMsg = new HashMap<Long, ChatModel>();

    /**
     * Non-null while a last-chat load is running; asyncLoadLastChat starts no second worker until
     * the running one sets this back to null.
     */
    private Thread threadGetUserLastMsg = null;

    /**
     * Set by asyncLoadContacts and reset to null by its worker only after a non-null list was
     * loaded; while it is non-null, further asyncLoadContacts calls start nothing.
     */
    private Thread loadDataThread;
    /**
     * Watches ChatProvider.CHAT_INSERT_URI and puts each newly inserted chat in as its user's last
     * chat.
     */
    private ContentObserver chatNewMsgObserver;
    /**
     * Watches ChatProvider.CHAT_UPDATE_URI and replaces a user's last chat only when the updated
     * chat is at least as new.
     */
    private ContentObserver chatUpdateObserver;
    /**
     * Watches ContactService.CONTACT_URL and runs reloadData on any change.
     */
    private ContentObserver contactsObserver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuse path: onDestroyView unregistered the observers, so they are registered again here
        // without being recreated.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                // A view that still has a parent cannot be added to a new container, so it is
                // detached from the old one first.
                parent.removeView(contentView);
            }
            registerContentObservers();
        } else {
            contentView = inflater.inflate(R.layout.tab_msg_fragment, null);
            bindView();
            initLoadDataHandler();

            // new Handler() is created on the thread running onCreateView, so onChange is
            // delivered there and may touch the lists directly.
            chatNewMsgObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    Log.d("//", ">>>>>> msg fragment, chatNewMsgObserver uri:" + uri);
                    // The chat id is the last path segment, e.g. a URI ending in /42 gives "42";
                    // any other segment that is not all digits is ignored below.
                    String chatId = uri.getPathSegments().get(uri.getPathSegments().size() - 1);

                    if (TextUtils.isDigitsOnly(chatId)) {
                        ChatModel chat = ChatService.getInstance().getChat(mContext, Long.parseLong(chatId, 10));

                        if (chat != null) {
                            // A chat whose jid maps to no positive user id is dropped without
                            // touching the map.
                            long userId = ChatService.getInstance().getUserIdByJid(chat.jid);
                            if (userId > 0) {
                                userLastChatMsg.put(userId, chat);
                                // A contact not yet in contacts is fetched and appended, since
                                // notifyDataSetChanged only shows contacts present in that list.
                                ContactModel cm = getUserInfoByJid(chat.jid);
                                if (cm == null) {
                                    cm = ContactService.getInstance().getContact(mContext, userId);
                                    if (cm != null) {
                                        contacts.add(cm);
                                    }
                                }
                                notifyDataSetChanged();
                            }
                        }
                    }

                }

                // When DeviceUtil reports a platform older than 4.0, this uri-less callback
                // reloads every contact's last chat asynchronously instead of updating one entry.
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (DeviceUtil.isAndroidVersionOlderThan4_0()) {
                        asyncLoadLastChat();
                    }
                }
            };
            chatUpdateObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    String strchatId = uri.getPathSegments().get(uri.getPathSegments().size() - 1);

                    if (TextUtils.isDigitsOnly(strchatId)) {
                        long chatId = Long.parseLong(strchatId, 10);
                        // Stays false when the chat is missing or its user has no stored entry, so
                        // updates never add new rows.
                        boolean isUserLastMsg = false;
                        ChatModel updated = ChatService.getInstance().getChat(mContext, chatId);
                        if (updated != null) {
                            ChatModel last = userLastChatMsg.get(ChatService.getInstance().getUserIdByJid(updated.jid));
                            // E.g. a stored date of 5000 and an updated date of 4000 give false
                            // and the update is ignored; 5000 and 5000 give true.
                            isUserLastMsg = last != null && updated.date >= last.date;
                        }
                        if (isUserLastMsg) {


                            // The chat is read again and then handled exactly as in the insert
                            // observer.
                            ChatModel chat = ChatService.getInstance().getChat(mContext, chatId);
                            if (chat != null) {
                                long userId = ChatService.getInstance().getUserIdByJid(chat.jid);
                                if (userId > 0) {
                                    userLastChatMsg.put(userId, chat);
                                    ContactModel cm = getUserInfoByJid(chat.jid);
                                    if (cm == null) {
                                        cm = ContactService.getInstance().getContact(mContext, userId);
                                        if (cm != null) {
                                            contacts.add(cm);
                                        }
                                    }

                                    notifyDataSetChanged();
                                }
                            }
                        }

                    }
                }

                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (DeviceUtil.isAndroidVersionOlderThan4_0()) {
                        asyncLoadLastChat();
                    }
                }
            };
            contactsObserver = new ContentObserver(new Handler()) {
                @Override
                public void onChange(boolean selfChange, Uri uri) {
                    reloadData();
                }

                // Same platform check as the chat observers, but here it triggers a full
                // synchronous reload.
                @Override
                public void onChange(boolean selfChange) {
                    super.onChange(selfChange);
                    if (DeviceUtil.isAndroidVersionOlderThan4_0()) {
                        reloadData();
                    }
                }
            };
            registerContentObservers();
        }
        return contentView;
    }

    /**
     * The true flag also notifies for descendant URIs, which is how the per-chat URIs ending in an
     * id reach the observers.
     */
    private void registerContentObservers() {
        mContext.getContentResolver().registerContentObserver(ChatProvider.CHAT_INSERT_URI, true, chatNewMsgObserver);
        mContext.getContentResolver().registerContentObserver(ChatProvider.CHAT_UPDATE_URI, true, chatUpdateObserver);
        mContext.getContentResolver().registerContentObserver(ContactService.CONTACT_URL, true, contactsObserver);
    }

    @Override
    public void onDestroyView() {
        // Pairs with the registration in onCreateView; the observers are kept, so the reuse branch
        // can register the same objects again.
        mContext.getContentResolver().unregisterContentObserver(chatNewMsgObserver);
        mContext.getContentResolver().unregisterContentObserver(chatUpdateObserver);
        mContext.getContentResolver().unregisterContentObserver(contactsObserver);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Reloads each time the fragment resumes, so entries changed while it was hidden are
        // picked up.
        reloadData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    private void bindView() {
        mTitle = (TitleTabMsg) contentView.findViewById(R.id.titleTagMsg);
        lvChatRoom = (ListView) contentView.findViewById(R.id.lvChatRooms);


        lvChatRoom.setOnItemClickListener(onRoomClicked);
        lvChatRoom.setOnItemLongClickListener(onRoomLongClicked);
        // The adapter reads talkingContacts and userLastChatMsg directly, so it must be refreshed
        // through this class's notifyDataSetChanged after those change.
        mAdapter = new MAdapter();
        lvChatRoom.setAdapter(mAdapter);
    }

    public void initLoadDataHandler() {
        // Handled on the main looper, so the contact list is replaced on the same thread that
        // reads it in the adapter.
        mLoadDataHandler = new Handler(mContext.getMainLooper()) {
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_LOAD_CONTACTS: {
                        if (msg.obj != null || msg.obj instanceof ArrayList) {
                            List<ContactModel> list = (List<ContactModel>) msg.obj;
                            // Replaces the whole list, then asyncLoadLastChat takes its snapshot
                            // from the new contents.
                            contacts.clear();
                            contacts.addAll(list);
                            notifyDataSetChanged();
                            asyncLoadLastChat();
                        }
                        break;
                    }
                    case MSG_NOTIFIDATASETCHANGED:
                        notifyDataSetChanged();
                        break;
                }
            }
        };
    }


    /**
     * Runs its ChatService and NotifyService queries on the calling thread and only adds or
     * overwrites map entries. If getLastChatsByUser returns null, nothing is updated, including
     * the notification entry.
     */
    private void reloadData() {
        List<ChatModel> lastChats = ChatService.getInstance().getLastChatsByUser(mContext);
        if (lastChats != null) {
            for (ChatModel chat : lastChats) {
                ContactModel contact = getUserInfoByJid(chat.jid);
                if (contact == null) {
                    // A contact missing from the list is fetched by id and appended so its row can
                    // be shown.
                    contact = ContactService.getInstance().getContact(mContext, XMPPUtils.getUserIdByJabberId(chat
                            .jid));
                    if (contact != null) {
                        contacts.add(contact);
                    }
                }

                if (contact != null) {
                    // Stored only when a contact was found, so chats of unknown users are not
                    // shown.
                    userLastChatMsg.put(contact.id, chat);
                }

            }
            Notification noti = NotifyService.getInstance().getLastNotifications(mContext);
            if (noti != null) {
                // The latest notification is wrapped as a ChatModel with its time, read flag and
                // title as text, so the adapter can render it like a chat.
                ChatModel chat = new ChatModel();
                chat.date = noti.time;
                chat.hasRead = noti.read;
                com.solnovio.financing.im.model.message.Message msg = new com.solnovio.financing.im.model.message.Message();
                msg.setMsgBody(new TextMsgBody(noti.title));
                chat.message = msg;
                // Stored under key 1L, which the adapter reads for whichever row contact has that
                // id.
                userLastChatMsg.put(1L, chat);
            }
            notifyDataSetChanged();
        }
    }

    /**
     * Linear scan of contacts for the first entry whose id equals the id derived from the jid;
     * returns null when none matches or when the loop throws.
     */
    private ContactModel getUserInfoByJid(String jid) {
        long userId = ChatService.getInstance().getUserIdByJid(jid);
        try {
            for (int i = 0; i < contacts.size() && i < contacts.size(); i++) {
                ContactModel c = contacts.get(i);
                if (c.id == userId) {
                    return c;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * get last chat record of each contact, then display it
     */
    private void asyncLoadLastChat() {
        // Context and contact list are captured on the calling thread before the worker starts.
        final Context ctx = mContext;
        final List<ContactModel> contactsSnapshot = new ArrayList<ContactModel>(contacts);
        // A call made while a load is running is dropped, so contacts added in the meantime are
        // picked up only by a later call.
        if (threadGetUserLastMsg == null) {
            threadGetUserLastMsg = new Thread(new Runnable() {
                @Override
                public void run() {
                    final Map<Long, ChatModel> loaded = new HashMap<Long, ChatModel>();
                    try {
                        // Works on a copy of contacts taken on the main thread, so changes made
                        // there while this runs do not affect the loop.
                        for (int i = 0; i < contactsSnapshot.size(); i++) {
                            long userId = contactsSnapshot.get(i).id;
                            // One query per contact; contacts with no chat add nothing.
                            ChatModel lastChat = ChatService.getInstance().getUserLastChatRecord(ctx, userId);
                            if (lastChat != null) {
                                loaded.put(userId, lastChat);
                            }
                        }
                    } catch (Exception e) {
                        // An exception ends the loop, but chats loaded before it are still merged
                        // below.
                        e.printStackTrace();
                    }
                    // Same notification-to-chat wrapping as in reloadData, also under key 1L.
                    Notification noti = NotifyService.getInstance().getLastNotifications(ctx);
                    if (noti != null) {
                        ChatModel chat = new ChatModel();
                        chat.date = noti.time;
                        chat.hasRead = noti.read;
                        com.solnovio.financing.im.model.message.Message msg = new com.solnovio.financing.im.model.message.Message();
                        msg.setMsgBody(new TextMsgBody(noti.title));
                        chat.message = msg;
                        loaded.put(1L, chat);
                    }

                    // The loaded chats are merged into the map and the adapter is refreshed on the
                    // main thread.
                    mLoadDataHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            // putAll only adds or overwrites, so entries absent from this load are
                            // kept.
                            userLastChatMsg.putAll(loaded);
                            notifyDataSetChanged();
                        }
                    });
                    // Cleared on the worker after posting the merge, which lets the next call
                    // start a new load.
                    threadGetUserLastMsg = null;
                }
            });
            threadGetUserLastMsg.start();
        }


    }

    /**
     * Loads all contacts on a worker, sorts them, and delivers them as MSG_LOAD_CONTACTS; the
     * worker starts after a 500 ms delay on the main looper.
     */
    private void asyncLoadContacts() {
        if (loadDataThread == null) {
            loadDataThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    List<ContactModel> data = loadContacts();
                    if (data != null) {
                        orderContacts(data);
                        Message msg = mLoadDataHandler.obtainMessage(MSG_LOAD_CONTACTS);
                        msg.obj = data;
                        msg.sendToTarget();
                        loadDataThread = null;
                    }
                }
            });
            mLoadDataHandler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    // Checks the field at run time, so the start is skipped if the field was
                    // cleared during the delay.
                    if (loadDataThread != null) {
                        loadDataThread.start();
                    }
                }
            }, 500);
        }
    }

    /**
     * Returns null when there is no context or the query throws SQLException; asyncLoadContacts
     * then delivers nothing.
     */
    private List<ContactModel> loadContacts() {
        if (mContext == null) {
            return null;
        }

        ImDbHelper dbHelper = ImDbHelper.getInstance();
        Dao<ContactModel, Long> contactDao = dbHelper.createDao(ContactModel.class);
        List<ContactModel> list = null;
        try {
            // Reads every ContactModel row through an ORMLite Dao from ImDbHelper.
            list = contactDao.queryForAll();
        } catch (SQLException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Sorts in place by last-chat date, newest first. A contact with no entry in userLastChatMsg
     * counts as date 0 and sorts after every dated contact.
     */
    private void orderContacts(List<ContactModel> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        Collections.sort(list, new Comparator<ContactModel>() {
            @Override
            public int compare(ContactModel lhs, ContactModel rhs) {
                ChatModel c1 = userLastChatMsg.get(lhs.id);
                ChatModel c2 = userLastChatMsg.get(rhs.id);
                long t1 = c1 != null ? c1.date : 0l;
                long t2 = c2 != null ? c2.date : 0;
                // Dates are compared in whole seconds. For example, dates 10 000 and 12 500 give
                // seconds 10 and 12, so the later one sorts first. Dates within the same whole
                // second compare equal and keep their order.
                return Long.compare(t2 / 1000, t1 / 1000);
            }
        });
    }


    private void deleteSession(ContactModel contact) {
        // Messages are deleted first; the map entry is removed only when at least one message was
        // deleted.
        int delCount = ChatService.getInstance().deleteSessionMessage(mContext, contact.id);
        if (delCount > 0) {
            userLastChatMsg.remove(contact.id);
        }
        // Refreshes either way; if the entry was removed, the rebuild drops the contact's row.
        notifyDataSetChanged();
    }

    private void gotoNotification() {
        Intent intent = new Intent(mContext, NotificationsActivity.class);
        startActivity(intent);
    }

    private void gotoChatWindow(long contactId) {
        Intent intent = new Intent(mContext, ChatActivity.class);
        // The chat screen receives the contact id under the "targetId" key.
        intent.putExtra("targetId", contactId);
        startActivity(intent);
    }

    /**
     * Rebuilds talkingContacts from contacts, keeping those with a non-null id that has a map
     * entry. E.g. contacts A, B, C with entries for A and C give [A, C], which is then sorted by
     * date. Does nothing before bindView creates the adapter.
     */
    private void notifyDataSetChanged() {
        if (mAdapter != null) {
            if (talkingContacts != null && talkingContacts.size() != 0) {
                talkingContacts.clear();
            }

            for (ContactModel c : contacts) {
                if (c != null && c.id != null) {
                    if (userLastChatMsg.containsKey(c.id)) {
                        talkingContacts.add(c);
                    }
                }
            }
            orderContacts(talkingContacts);
            mAdapter.notifyDataSetChanged();
        }
    }

    AdapterView.OnItemLongClickListener onRoomLongClicked = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
            // Row 0 is the notification row; it gets no delete dialog and the long click is not
            // consumed.
            if (position != 0) {
                final ContactModel contact = mAdapter.getItem(position);

                new DialogConfirm(mContext).show("删除和" + contact.name + "的聊天记录？", null, "删除", new DialogConfirm.OnClickListener() {
                    @Override
                    public boolean onClick(AlertDialog dialog) {
                        deleteSession(contact);
                        return false;
                    }
                }, "取消", null, true);
                return true;
            }
            return false;
        }
    };

    private AdapterView.OnItemClickListener onRoomClicked = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Opening notifications first marks them all as read, so the row's unread flag clears
            // on the next reload.
            if (position == 0) {
                NotifyService.getInstance().setAllNotificationHasRead(mContext);
                gotoNotification();
            } else if (position < mAdapter.getCount()) {
                final ContactModel contact = mAdapter.getItem(position);
                gotoChatWindow(contact.id);
            }
        }
    };

    /**
     * Row 0 is notificationAccount and row n is talkingContacts[n - 1], e.g. three talking
     * contacts give four rows.
     */
    class MAdapter extends BaseAdapter {
        private class ViewHolder {
            public ImageView imgHeader;
            public TextView lbName;
            public TextView lbDate;
            public TextView lbLastMessage;
            public View vNewFlag;
            public ImageView investor_mark;

            /**
             * Photo path last loaded into this holder's image; a recycled row skips reloading when
             * the path is unchanged.
             */
            public String strHeaderUrl;
        }

        /**
         * Fetched once, when the adapter is created.
         */
        private ContactModel notificationAccount = ContactService.getNotificationAccount();

        @Override
        public int getCount() {
            int count = 0;
            if (talkingContacts != null) {
                count = talkingContacts.size();
            }
            count++;    // one more for notification
            return count;
        }

        @Override
        public ContactModel getItem(int position) {
            ContactModel contact = null;
            if (position == 0) {
                contact = notificationAccount;
            } else {
                contact = talkingContacts.get(position - 1);
            }
            return contact;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {

                convertView = LayoutInflater.from(mContext).inflate(R.layout.chat_room_list_item, null);
                holder = new ViewHolder();
                holder.imgHeader = (ImageView) convertView.findViewById(R.id.imgHeader);
                holder.lbName = (TextView) convertView.findViewById(R.id.lbName);
                holder.lbDate = (TextView) convertView.findViewById(R.id.lbDate);
                holder.lbLastMessage = (TextView) convertView.findViewById(R.id.lbLastMessage);
                holder.vNewFlag = convertView.findViewById(R.id.vNewFlag);
                holder.investor_mark = (ImageView) convertView.findViewById(R.id.invesrtor_mark);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // set display data

            ContactModel contact = getItem(position);

            // Looked up by the row contact's id for every row, including the notification row.
            ChatModel lastChat = userLastChatMsg.get(contact.id);

            holder.lbName.setText(contact.name == null ? "" : contact.name);
            if (lastChat != null) {
                holder.lbLastMessage.setText(MessageUtils.getMessageSummary(lastChat));
                holder.lbDate.setText(MessageUtils.getDataFormat(lastChat.date));
                if (!lastChat.hasRead) {
                    holder.vNewFlag.setVisibility(View.VISIBLE);
                } else {
                    holder.vNewFlag.setVisibility(View.GONE);
                }
            } else {
                // Without a last chat, the contact's intro is shown instead of a summary, with no
                // date and no unread flag.
                holder.lbLastMessage.setText(contact.intro);
                holder.lbDate.setText("");
                holder.vNewFlag.setVisibility(View.GONE);
            }


            // Id 189 always gets the bundled contact_solnovio drawable, overwriting the model's
            // photo before the comparison below.
            if(contact.id == 189L){
                contact.photo = ImageLoaderUtils.getResDrawablePath(R.drawable.contact_solnovio);
            }

            if (holder.strHeaderUrl == null || !holder.strHeaderUrl.equals(contact.photo)) {
                holder.strHeaderUrl = contact.photo;
                // Resource-drawable paths and remote photos are loaded with different display
                // options, both through MediaUtils.logos.
                if(ImageLoaderUtils.isResourceDrawable(contact.photo)){
                    ImageLoader.getInstance().displayImage(MediaUtils.logos(contact.photo),
                                                           holder.imgHeader,
                                                           ImageLoaderUtils.getHeaderResourceDrawableOptions());
                }else {
                    ImageLoader.getInstance().displayImage(MediaUtils.logos(contact.photo),
                                                           holder.imgHeader,
                                                           ImageLoaderUtils.getHeaderImageOptions());
                }
            }

            // The mark shows only for a non-null level above 0.
            if (contact.level != null) {
                if (contact.level > 0) {
                    holder.investor_mark.setVisibility(View.VISIBLE);
                } else {
                    holder.investor_mark.setVisibility(View.GONE);
                }
            } else {
                holder.investor_mark.setVisibility(View.GONE);
            }

            return convertView;
        }

    }
}
