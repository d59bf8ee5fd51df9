/*
 * Investor 13800000001 goes from the Me tab's followings list to the startup page, which shows the
 * raising amount. The test then parses the backend's /startups/201 JSON into a Startup. It uses
 * that Startup both to start InvestActivity for a result and to build InvestRecordsPopWin on the
 * page. The invest form first refuses a missing amount, then refuses a share of 120, and accepts a
 * share of 1. After the success popup's finish button closes the form, the records panel should
 * list two investors with the new record second.
 */
package com.solnovio.financing.mystartup;

import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.me.MyFollowingsActiviy;
import com.solnovio.financing.controller.startup.InvestActivity;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.startup.InvestRecordsPopWin;
import com.solnovio.financing.view.startup.InvestSucceedPopWin;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * An investor sees a startup's raising on its page, invests and finds the record. The app
 * has no entry to the invest screen or the records panel (their openers are never called), so the
 * test opens them from the startup's page, where they belong.
 */
public class FundRecordsTest extends MyStartupTestBase {

    @Test
    public void investorSeesRaisingInvestsAndFindsRecord() throws Exception {
        MainActivity main = meTab("13800000001");
        main.findViewById(R.id.panelFocus).performClick();
        MyFollowingsActiviy followings = follow(MyFollowingsActiviy.class);
        final ListView startups = (ListView) followings.findViewById(R.id.lsStartups);
        // The followings list fills asynchronously, so its first row is only read once a child
        // exists.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return startups.getChildCount() > 0;
            }
        });
        assertTrue(texts(startups.getChildAt(0)).contains("云帆科技"));
        startups.getChildAt(0).performClick();
        StartupDetailActivity page = follow(StartupDetailActivity.class);
        waitText(page, "￥300万");

        // Parsing with the app's own Gson instance maps fields the same way the app does.
        Startup startup = GSONUtil.getGsonInstence().fromJson(serverGet("/startups/201"), Startup.class);
        InvestActivity.startInvest(page, startup, null);
        // openForResult takes the activity that startInvest launched from the page, so the invest
        // form runs on top of it.
        InvestActivity invest = openForResult(page, InvestActivity.class);
        invest.findViewById(R.id.btnCommit).performClick();
        waitToast("请填写投资金额");
        ((EditText) invest.findViewById(R.id.txtAmount)).setText("20");
        EditText share = (EditText) invest.findViewById(R.id.txtShare);
        // A share of 120 is refused with the amount-and-share toast, and the commit goes through
        // once the share is 1.
        share.setText("120");
        invest.findViewById(R.id.btnCommit).performClick();
        waitToast("请填写有效的金额和占股比例");
        share.setText("1");
        ((EditText) invest.findViewById(R.id.txtNote)).setText("看好协同办公");
        invest.findViewById(R.id.btnCommit).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return latestPopup() instanceof InvestSucceedPopWin;
            }
        });
        ((InvestSucceedPopWin) latestPopup()).btnFinish.performClick();
        // The form must finish after the success popup's finish button is pressed.
        waitFinished(invest);

        InvestRecordsPopWin records = new InvestRecordsPopWin(page, startup);
        // Anchors the panel on the page's content view.
        records.show(page.findViewById(android.R.id.content));
        final ViewGroup list = (ViewGroup) records.getContentView().findViewById(R.id.lbRecords);
        // The list is complete at two rows. The new record is the second row, holding the
        // investor's name and the note entered above.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return list.getChildCount() == 2;
            }
        });
        View mine = list.getChildAt(1);
        assertTrue(texts(mine).contains("张投资"));
        assertTrue(texts(mine).contains("看好协同办公"));
        // The panel's total line must count two investors.
        assertTrue(texts(records.getContentView()).toString().contains("共2位投资者"));
    }
}
