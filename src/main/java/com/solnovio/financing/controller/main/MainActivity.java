package com.solnovio.financing.controller.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.UpdateInfo;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.NotifyService;
import com.solnovio.financing.service.StatsService;
import com.solnovio.financing.service.UpdateService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.extra.slidingabovemenu.SlidingAboveMenu;
import com.solnovio.financing.view.main.TabIndicator;
import com.google.gson.JsonElement;

import io.rong.imkit.RongIM;
import io.rong.imlib.model.Conversation;

/**
 * The main screen: the four tabs of TabIndicator under a sliding menu. Logged-in users get their
 * new notifications, discovery counters and the unread message badge; everyone gets the update
 * check once per process.
 */
public class MainActivity extends BaseActivity {

    private static boolean hasCheckedUpgrade = false;

    public SlidingAboveMenu slidingAboveMenu;
    private TabIndicator tabIndicator;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity);
        slidingAboveMenu = (SlidingAboveMenu) findViewById(R.id.slidingAboveMenu);
        tabIndicator = (TabIndicator) findViewById(R.id.tabIndicator);
        tabIndicator.setFragmentManager(getSupportFragmentManager(),
                (FrameLayout) findViewById(R.id.panelTabContent));
        // A notification tap arrives with its extras (passed on by StartActivity) and opens the
        // message tab.
        tabIndicator.setCurrentItem(getIntent().getExtras() != null ? tabIndicator.indexOfTabMsg() : 0);

        if (AccountService.getInstance().isAuthed()) {
            NotifyService.getInstance().getNewNotificationFromServer(this);
            StatsService.loadStatsData(this);
            RongIM.getInstance().setOnReceiveUnreadCountChangedListener(new RongIM.OnReceiveUnreadCountChangedListener() {
                @Override
                public void onMessageIncreased(int count) {
                    tabIndicator.lbMsgCount.setText(count > 99 ? "99+" : String.valueOf(count));
                    tabIndicator.lbMsgCount.setVisibility(count > 0 ? View.VISIBLE : View.INVISIBLE);
                }
            }, Conversation.ConversationType.PRIVATE);
        }

        if (!hasCheckedUpgrade) {
            hasCheckedUpgrade = true;
            UpdateService.getInstance().loadUpgradeInfo(this, new UiSafeHttpJsonResponseHandler(this) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    UpdateInfo info = GSONUtil.getGsonInstence().fromJson(response, UpdateInfo.class);
                    if (info != null && !TextUtils.isEmpty(info.ver) && !isFinishing()) {
                        UpdateService.getInstance().checkUpgrade(MainActivity.this, info);
                    }
                    return false;
                }
            });
        }
    }
}
