/*
 * Walks a user with no startup (13800000003) through the create form opened from the Me tab. The
 * title button validates the name first and the industry next. Once a domain and a fund state are
 * picked, it saves and shows IncubatorSucceedPopWin. The test waits until AccountService holds the
 * new startup, closes the panel, checks MyStartupEditDetail, and then restarts the app to find the
 * startup's card on the Me tab.
 */
package com.solnovio.financing.mystartup;

import static org.junit.Assert.assertTrue;

import android.widget.EditText;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.main.MainActivity;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.incubator.IncubatorSucceedPopWin;

import org.junit.Test;

import java.util.concurrent.Callable;

/** A user without a startup creates the draft from the Me tab and sees it there. */
public class CreateMyStartupTest extends MyStartupTestBase {

    @Test
    public void createsDraftAndSeesItOnMeTab() throws Exception {
        MainActivity main = meTab("13800000003");
        main.findViewById(R.id.panelAddStartup).performClick();
        EditMyStarupActivity edit = follow(EditMyStarupActivity.class);
        waitText(edit, "创建项目");

        // With every field empty, the first rejection is the name toast.
        tapTitleButton(edit);
        waitToast("请填写项目名称！");

        ((EditText) edit.findViewById(R.id.editName)).setText("青松物联");
        ((EditText) edit.findViewById(R.id.editCity)).setText("北京");
        ((EditText) edit.findViewById(R.id.editIntro)).setText("农业传感网络");
        ((EditText) edit.findViewById(R.id.editJob)).setText("CEO");
        // After name, city, intro and job are filled, the next missing field reported is the
        // industry.
        tapTitleButton(edit);
        waitToast("请选择项目所属行业！");

        edit.findViewById(R.id.panelDomain).performClick();
        pick(0);
        edit.findViewById(R.id.panelFundState).performClick();
        pick(0);
        // pick(0) takes whatever domain is listed first, so its label is read here and looked for
        // on the detail screen later.
        String cate = ((TextView) edit.findViewById(R.id.txt_domain)).getText().toString();
        tapTitleButton(edit);
        // Saving is done once the success popup exists.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return latestPopup() != null;
            }
        });
        final IncubatorSucceedPopWin done = (IncubatorSucceedPopWin) latestPopup();
        assertTrue(texts(done.getContentView()).contains("你已成功创建项目!"));
        // The panel is closed only after AccountService reports the new startup, so the following
        // screens see the saved state.
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return AccountService.getInstance().getMyOpStartup() != null;
            }
        });
        // Finishing the panel must close the editor and open the startup's detail screen.
        done.btnFinish.performClick();   // (or the panel closes itself after 3 s)
        assertTrue(edit.isFinishing());
        MyStartupEditDetail detail = follow(MyStartupEditDetail.class);
        waitText(detail, "青松物联");
        assertTrue(texts(detail.getWindow().getDecorView()).contains(cate));

        // back on the Me tab (the app started again) the new startup has its card
        MainActivity again = openMeTab(startApp());
        waitText(again, "青松物联");
        assertTrue(texts(again.findViewById(R.id.paneStartupContainer)).contains("农业传感网络"));
    }
}
