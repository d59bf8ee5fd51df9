/*
 * Robolectric tests of the Messages tab, plus static helpers that other tests reuse. Tests act
 * through clicks, then poll with waitFor until the asynchronous IM and network work shows on
 * screen. find walks the visible view tree depth-first. clickRow waits for a ListView row showing
 * a text and clicks it by adapter position. followChat resolves the next started intent and builds
 * ChatActivity from it. switchTo resets the account and drops the AccountService singleton before
 * logging in again, so one test can act as both sides of a conversation. latest reads the IM
 * client's local store and returns whatever its callback stored before the call came back.
 */
package com.solnovio.financing.im;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.im.ChatActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.notification.NotificationsActivity;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.net.request.ReqPostHellos;
import com.solnovio.financing.net.request.ReqPostStartupAddMember;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.NotifyService;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.rongim.ChatMsgTextProvider;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.Conversation;
import io.rong.imlib.model.Message;

/** The Messages tab: conversations, request cards, chat, notifications. */
public class MessagesTest extends AppTestBase {

    @Before
    public void forgetUserConfig() {
        // the per-user settings cache is static: a former test's IM token and first-login flag must not leak in
        UserConfigUtil.clearCahceConfig();
    }

    @Test
    public void guestIsAskedToLogInOnMessagesTab() throws Exception {
        MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_msg).performClick();
        // Idling the main looper runs the work the tab click posted, so the login button exists
        // and its click is handled before the next check.
        shadowOf(Looper.getMainLooper()).idle();
        main.findViewById(R.id.btnLogin).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The login screen is a LoginFragment placed over android.R.id.content, not a new
        // activity, so the check goes through the fragment manager.
        assertTrue(main.getSupportFragmentManager().findFragmentById(android.R.id.content) instanceof LoginFragment);
    }

    @Test
    public void firstLoginListsPinnedNoticesAndAssistantWithUnreadBadge() throws Exception {
        login("13800000006", "123456");
        final MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_msg).performClick();
        final TextView badge = (TextView) main.findViewById(R.id.lbMsgCount);
        final View tab = main.findViewById(R.id.panelTabContent);
        // Both conditions are awaited together: the welcome text and the unread badge can arrive
        // in either order.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(tab).contains("你好，刘创始！我是小秘书，有问题随时可以在这里问我。") && badge.getVisibility() == View.VISIBLE;
            }
        });
        List<String> rows = texts(tab);
        // texts returns strings in view-tree order. Index 0 is the pinned row's title, 2 its empty
        // notice and 3 the assistant row's title; index 1 is left unchecked.
        assertEquals(Arrays.asList("系统通知", "暂无通知", "天天投小秘书"), Arrays.asList(rows.get(0), rows.get(2), rows.get(3)));
        // A badge of "1" counts the single unread welcome message.
        assertEquals("1", badge.getText().toString());
        // reading the welcome clears the badge
        clickRow(tab, "天天投小秘书");
        followChat();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return badge.getVisibility() != View.VISIBLE;
            }
        });
    }

    @Test
    public void helloAcceptedFromChatCardThenTextReachesSender() throws Exception {
        login("13800000002", "123456");
        // The hello is posted straight through the request as user 2 to user 1, skipping the UI,
        // so the receiving side has something to show.
        ReqPostHellos hello = new ReqPostHellos();
        hello.userId = 1L;
        hello.message = "想和您聊聊云帆科技";
        query(hello);

        switchTo("13800000001");
        MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_msg).performClick();
        // On the receiver's list the conversation row shows the sender's name.
        clickRow(main.findViewById(R.id.panelTabContent), "李创业");
        final ChatActivity chat = followChat();
        final View root = chat.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(root, "接受") != null;
            }
        });
        assertTrue(texts(root).contains("想和您聊聊云帆科技"));
        // Until the request is accepted, the hidden-input view stands in for the text input and
        // shows this notice.
        assertEquals("接受请求后可对话", ((TextView) chat.findViewById(R.id.hiden_input_view)).getText().toString());
        // a received hello request is marked "0", like the ones this side sends
        assertEquals("0", latest("2").getExtra());
        find(root, "接受").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Accepting both relabels the card and hides the notice view, which opens the real
                // input.
                return find(root, "已接受") != null && chat.findViewById(R.id.hiden_input_view).getVisibility() == View.GONE;
            }
        });
        assertEquals("1", latest("2").getExtra());
        ((EditText) find(root, EditText.class)).setText("李总您好，明天见");
        find(root, "发送").performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return latest("2").getSentStatus() == Message.SentStatus.SENT && texts(root).contains("李总您好，明天见");
            }
        });

        switchTo("13800000002");
        main = startApp();
        main.findViewById(R.id.ll_tab_msg).performClick();
        // On the sender's side the row is found by the reply text, which is now the conversation's
        // latest message.
        clickRow(main.findViewById(R.id.panelTabContent), "李总您好，明天见");
        ChatActivity back = followChat();
        final View backRoot = back.getWindow().getDecorView();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(backRoot, "李总您好，明天见") != null;
            }
        });
        ViewParent row = find(backRoot, "李总您好，明天见").getParent();
        // Climbs the parents of the text view until a ChatMsgTextView is met. row ends as null if
        // the text has no such ancestor, which the assertion below reports.
        while (row != null && !(row instanceof ChatMsgTextProvider.ChatMsgTextView)) {
            row = row.getParent();
        }
        assertNotNull("drawn by the app's text renderer", row);
        assertTrue(texts(backRoot).contains("张投资接受了你的约谈请求"));
        // the contact notice made them friends: the input is open
        assertTrue(ContactService.getInstance().isFriend(back, 1));
        assertEquals(View.GONE, back.findViewById(R.id.hiden_input_view).getVisibility());
    }

    @Test
    public void systemNoticeIsListedInNotificationsFromPinnedConversation() throws Exception {
        login("13800000007", "123456");
        // User 7 adds user 3 to startup 203 as "顾问"; this server-side change is what produces the
        // system notice for user 3.
        ReqPostStartupAddMember add = new ReqPostStartupAddMember();
        add.startId = 203;
        add.userId = 3;
        add.title = "顾问";
        query(add);
        switchTo("13800000003");
        MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_msg).performClick();
        final View tab = main.findViewById(R.id.panelTabContent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The row is clicked only after NotifyService has cached notifications, so the
                // notices screen has something to list.
                return NotifyService.getInstance().getLastNotifications(RuntimeEnvironment.getApplication()) != null;
            }
        });
        clickRow(tab, "系统通知");
        NotificationsActivity notices = follow(NotificationsActivity.class);
        assertTrue(texts(notices.getWindow().getDecorView()).contains("周创始将你添加为学而教育的成员"));
        // opening the notices read them: the pinned row's unread count is gone
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Index 3 holds the assistant row's title in the layout the first-login test
                // checks; an extra text in the pinned row, such as its unread count, pushes it to
                // a later index.
                return texts(tab).get(3).equals("天天投小秘书");
            }
        });
    }

    /** The latest message of the private chat with this user, from the current user's store. */
    public static Message latest(String targetId) {
        // A one-element array lets the anonymous callback hand its result back to this method.
        final Message[] found = new Message[1];
        // A count of 1 asks only for the newest message of the private conversation with targetId.
        RongIMClient.getInstance().getLatestMessages(Conversation.ConversationType.PRIVATE, targetId, 1,
                new RongIMClient.ResultCallback<List<Message>>() {
                    public void onSuccess(List<Message> messages) {
                        // An empty conversation yields null, not an exception.
                        found[0] = messages.isEmpty() ? null : messages.get(0);
                    }

                    // Errors are ignored, so a failed read also returns null.
                    public void onError(RongIMClient.ErrorCode e) {
                    }
                });
        return found[0];
    }

    /** Logs out as the app does once the server agreed, then logs in as another user. */
    static void switchTo(String phone) throws Exception {
        // resetAccountInfo clears the stored account as a logout would; dropping the singleton
        // also discards its in-memory state before the next login.
        AccountService.getInstance().resetAccountInfo(RuntimeEnvironment.getApplication());
        AccountService._instance = null;
        login(phone, "123456");
    }

    /** Clicks the conversation row showing this text, once it is listed. */
    static void clickRow(final View tab, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The ListView itself must be visible and list the text, because find skips hidden
                // views.
                return find(tab, ListView.class) != null && texts(find(tab, ListView.class)).contains(text);
            }
        });
        ListView list = (ListView) find(tab, ListView.class);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                // getChildAt indexes only the rows on screen, so the adapter position adds the
                // first visible position. For example, first visible 2 and child 1 give position
                // 3.
                int position = list.getFirstVisiblePosition() + i;
                // performItemClick calls the list's item-click listener as a tap would. Only the
                // first matching row is clicked; if no on-screen row matches, nothing is clicked.
                list.performItemClick(list.getChildAt(i), position, list.getItemIdAtPosition(position));
                return;
            }
        }
    }

    /** The chat the app opened through its rong:// conversation link. */
    public static ChatActivity followChat() {
        // The app starts the chat with an intent that is resolved by the package manager rather
        // than naming ChatActivity, so the test resolves it the same way and checks where it
        // leads.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ChatActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(next, 0).activityInfo.name);
        // The activity is built from the very intent the app sent, so it sees the same
        // conversation data; setup runs it through create, start and resume.
        return Robolectric.buildActivity(ChatActivity.class, next).setup().get();
    }

    /** The first visible view showing this text, or of this class. */
    public static View find(View view, Object what) {
        // A view that is not VISIBLE ends the search of its whole subtree, so a visible child
        // under a hidden parent is never found.
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // A Class argument matches by type. Any other value matches a TextView, or a subclass such
        // as Button or EditText, whose text equals it exactly.
        if (what instanceof Class ? ((Class<?>) what).isInstance(view)
                : view instanceof TextView && what.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), what);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
