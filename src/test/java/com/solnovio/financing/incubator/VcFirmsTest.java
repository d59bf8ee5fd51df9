/*
 * Tests the VC-firm screen opened from the incubator tab. One test reads the full firm list and
 * opens one firm's detail page. The other logs in from the 推荐 tab, submits a project through the
 * create form and checks which firms the match list shows. Both tests enter through openVcFirms.
 * Each step passes a condition to waitFor before asserting, so slower list loads do not fail the
 * test.
 */
package com.solnovio.financing.incubator;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorOrgsActivity;
import com.solnovio.financing.controller.investor.InvestorOrgsDetailActivity;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.utils.UserConfigUtil;
import com.solnovio.financing.view.incubator.CreateStarupActivity;
import com.solnovio.financing.view.investor.InvestorOrgsListItemView;
import com.solnovio.financing.view.investor.InvestorOrgsMatchListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

/** The VC firms from the discovery tab, all and recommended, and a firm's detail. */
public class VcFirmsTest extends AppTestBase {

    @Before
    public void freshProcess() {
        // Resets UserConfigUtil's cached config before each test. The second test waits for
        // isMatchInvestor to turn true, and that wait only proves something if the flag did not
        // start out true.
        UserConfigUtil.clearCahceConfig();
    }

    @Test
    public void browseVcFirmsAndOpenOne() throws Exception {
        final View root = openVcFirms().get().getWindow().getDecorView();
        // "共3个机构" is the list's count line. The next assertion runs only after that line appears,
        // so it checks a list that has finished loading.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(root).contains("共3个机构");
            }
        });
        assertTrue(texts(root).containsAll(Arrays.asList("远山资本", "海岸创投", "南岭基金")));
        // The click goes to the row's panelContentItem, not to the row view itself.
        IncubatorsTest.find(root, InvestorOrgsListItemView.class, "远山资本").findViewById(R.id.panelContentItem).performClick();
        final View page = follow(InvestorOrgsDetailActivity.class).getWindow().getDecorView();
        // 入驻成员 is the members section. Waiting for it lets the firm's intro, cases and members all
        // be asserted in one check.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(page).contains("入驻成员");
            }
        });
        assertTrue(texts(page).containsAll(Arrays.asList("远山资本", "机构简介", "专注企业服务与金融科技的早期投资机构，管理两期人民币基金",
                "投资案例", "张投资", "陈机构")));
    }

    @Test
    public void recommendedVcFirmsAfterDescribingMyProject() throws Exception {
        ActivityController<InvestorOrgsActivity> orgs = openVcFirms();
        final View root = orgs.get().getWindow().getDecorView();
        // Switches the screen to its 推荐 page, where btnMatch lives.
        IncubatorsTest.find(root, TextView.class, "推荐").performClick();
        // A guest is asked to log in first.
        root.findViewById(R.id.btnMatch).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Popping the back stack removes the login screen, so later taps reach the firm screen
        // again.
        assertTrue(IncubatorsTest.loginShown(orgs.get()));
        orgs.get().getSupportFragmentManager().popBackStackImmediate();
        // the founder of a medical startup in 上海 describes another project
        login("13800000006", "123456");
        root.findViewById(R.id.btnMatch).performClick();
        CreateStarupActivity form = follow(CreateStarupActivity.class);
        // The project is in 深圳 and 文化娱乐, not the founder's 上海 medical startup, so the match result
        // shows which project the backend matched against.
        IncubatorsTest.fillProject(form, "像素山海", "深圳", "文化娱乐", "B轮");
        form.findViewById(R.id.btnSubmit).performClick();
        // Submitting sets the isMatchInvestor config flag. The test then pauses and resumes the
        // activity so the match list reloads.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return UserConfigUtil.getBooleanConfig("isMatchInvestor", false);
            }
        });
        orgs.pause().resume();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The match list view may not exist yet, so the condition checks for null before
                // reading its texts.
                View list = IncubatorsTest.find(root, InvestorOrgsMatchListView.class, null);
                return list != null && texts(list).contains("南岭基金");
            }
        });
        // The project sent is matched, not the founder's medical startup.
        List<String> matched = texts(IncubatorsTest.find(root, InvestorOrgsMatchListView.class, null));
        assertFalse(matched.contains("海岸创投"));
    }

    /**
     * Package-level so other test classes can open the firm screen the same way. The panel is
     * searched for until it exists, because it is not present right after the tab tap.
     */
    static ActivityController<InvestorOrgsActivity> openVcFirms() throws Exception {
        final MainActivity main = startApp();
        main.findViewById(R.id.ll_tab_incubator).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return main.findViewById(R.id.panelInvestOrgs) != null;
            }
        });
        main.findViewById(R.id.panelInvestOrgs).performClick();
        return open(InvestorOrgsActivity.class);
    }
}
