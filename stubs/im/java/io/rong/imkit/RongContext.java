/* Stand-in for the RongCloud IM kit (io.rong.imkit.RongContext): the kit's application context, holding the
 * registered message renderers, input extensions, listeners, the user-info cache and the kit's event bus; it posts
 * the notice of a received message the app left to the kit while none of the app's screens is shown. */
package io.rong.imkit;

import android.app.Activity;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import io.rong.imkit.widget.provider.IContainerItemProvider;
import io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider;
import io.rong.imkit.widget.provider.InputProvider;
import io.rong.imkit.model.ProviderTag;
import io.rong.imlib.MessageTag;
import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;
import io.rong.imlib.model.MessageContent;
import io.rong.imlib.model.UserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

public class RongContext extends ContextWrapper {

    /** Delivers posted events to the registered listeners on the main thread. */
    public static class EventBus {
        public interface OnEventListener {
            void onEvent(Object event);
        }

        private final List<OnEventListener> mListeners = new CopyOnWriteArrayList<>();
        private final Handler mMain = new Handler(Looper.getMainLooper());

        public void register(OnEventListener listener) {
            if (!mListeners.contains(listener)) {
                mListeners.add(listener);
            }
        }

        public void unregister(OnEventListener listener) {
            mListeners.remove(listener);
        }

        public void post(final Object event) {
            mMain.post(new Runnable() {
                @Override
                public void run() {
                    for (OnEventListener l : mListeners) {
                        l.onEvent(event);
                    }
                }
            });
        }
    }

    private static RongContext sInstance;

    private final Map<Class<? extends MessageContent>, IContainerItemProvider.MessageProvider> mTemplates = new HashMap<>();
    private final Map<Conversation.ConversationType, InputProvider.ExtendProvider[]> mExtendProviders = new HashMap<>();
    private final Map<String, UserInfo> mUserInfoCache = new HashMap<>();
    private final EventBus mEventBus = new EventBus();
    RongIM.UserInfoProvider mUserInfoProvider;
    boolean mCacheUserInfo;
    RongIM.ConversationBehaviorListener mConversationBehaviorListener;
    RongIM.ConversationListBehaviorListener mConversationListBehaviorListener;
    RongIM.OnSendMessageListener mSendMessageListener;
    private RongIM.OnReceiveUnreadCountChangedListener mUnreadListener;
    private Conversation.ConversationType[] mUnreadTypes;
    /** the app's screens now shown */
    private int mResumed;

    private RongContext(Context base) {
        super(base);
    }

    static void init(Context context) {
        sInstance = new RongContext(context.getApplicationContext());
        sInstance.registerMessageTemplate(new InfoNotificationMsgItemProvider());
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityResumed(Activity a) {
                sInstance.mResumed++;
            }

            public void onActivityPaused(Activity a) {
                sInstance.mResumed--;
            }

            public void onActivityCreated(Activity a, Bundle b) { }

            public void onActivityStarted(Activity a) { }

            public void onActivityStopped(Activity a) { }

            public void onActivitySaveInstanceState(Activity a, Bundle b) { }

            public void onActivityDestroyed(Activity a) { }
        });
        RongIMClient.setStoreWatcher(new Runnable() {
            @Override
            public void run() {
                // the store changed: lists reload, the unread count is told again
                sInstance.mEventBus.post(RongIMClient.getInstance());
                sInstance.countUnread();
            }
        });
    }

    /** null until RongIM.init */
    public static RongContext getInstance() {
        return sInstance;
    }

    void registerMessageTemplate(IContainerItemProvider.MessageProvider provider) {
        mTemplates.put(provider.getClass().getAnnotation(ProviderTag.class).messageContent(), provider);
    }

    /** the renderer registered for exactly this content class, or null */
    public IContainerItemProvider.MessageProvider getMessageTemplate(Class<? extends MessageContent> type) {
        return mTemplates.get(type);
    }

    public EventBus getEventBus() {
        return mEventBus;
    }

    void setExtendProviders(Conversation.ConversationType type, InputProvider.ExtendProvider[] providers) {
        mExtendProviders.put(type, providers);
    }

    public InputProvider.ExtendProvider[] getExtendProviders(Conversation.ConversationType type) {
        InputProvider.ExtendProvider[] providers = mExtendProviders.get(type);
        return providers != null ? providers : new InputProvider.ExtendProvider[0];
    }

    /** from the cache, else from the app's UserInfoProvider; may be null */
    public synchronized UserInfo getUserInfo(String userId) {
        UserInfo info = mUserInfoCache.get(userId);
        if (info == null && mUserInfoProvider != null) {
            info = mUserInfoProvider.getUserInfo(userId);
            if (info != null && mCacheUserInfo) {
                mUserInfoCache.put(userId, info);
            }
        }
        return info;
    }

    synchronized void refreshUserInfo(UserInfo info) {
        mUserInfoCache.put(info.getUserId(), info);
        mEventBus.post(info);
    }

    void setUnreadCountListener(RongIM.OnReceiveUnreadCountChangedListener listener, Conversation.ConversationType[] types) {
        mUnreadListener = listener;
        mUnreadTypes = types;
        countUnread();
    }

    private void countUnread() {
        final RongIM.OnReceiveUnreadCountChangedListener listener = mUnreadListener;
        if (listener != null) {
            RongIMClient.getInstance().getUnreadCount(new RongIMClient.ResultCallback<Integer>() {
                @Override
                public void onSuccess(Integer count) {
                    listener.onMessageIncreased(count);
                }

                @Override
                public void onError(RongIMClient.ErrorCode e) {
                }
            }, mUnreadTypes);
        }
    }

    /**
     * The kit's handling of a received message the app did not handle: while the app is in the background, a counted
     * message shows a notice (sender, summary; one per conversation) that opens the app's launcher with the
     * conversation's "targetId".
     */
    void notifyInBackground(Message message) {
        MessageTag tag = message.getContent().getClass().getAnnotation(MessageTag.class);
        IContainerItemProvider.MessageProvider provider = getMessageTemplate(message.getContent().getClass());
        if (mResumed > 0 || (tag.flag() & MessageTag.ISCOUNTED) == 0 || provider == null) {
            return;
        }
        UserInfo user = getUserInfo(message.getSenderUserId());
        Intent open = getPackageManager().getLaunchIntentForPackage(getPackageName()).putExtra("targetId", message.getTargetId());
        int id = message.getTargetId().hashCode();
        Notification notice = new Notification.Builder(this).setSmallIcon(getApplicationInfo().icon).setAutoCancel(true)
                .setContentTitle(user != null ? user.getName() : message.getSenderUserId())
                .setContentText(provider.getContentSummary(message.getContent()))
                .setContentIntent(PendingIntent.getActivity(this, id, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE))
                .build();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(id, notice);
    }

    public RongIM.ConversationBehaviorListener getConversationBehaviorListener() {
        return mConversationBehaviorListener;
    }

    public RongIM.ConversationListBehaviorListener getConversationListBehaviorListener() {
        return mConversationListBehaviorListener;
    }
}
