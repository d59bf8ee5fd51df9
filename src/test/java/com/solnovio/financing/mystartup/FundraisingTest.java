/*
 * Covers two founder flows on the raising section of MyStartupEditDetail. Starting a raising
 * validates in order: amount, accepted investors, then visibility. Each step shows its toast until
 * that field is set, and then the success popup appears and the stop button becomes visible.
 * amount() enters values in 万元 and the backend stores yuan, so 800 becomes 8000000 and 450 becomes
 * 4500000. On an open raising each change is saved on its own, and stopping the raising sets
 * fundState to None.
 */
package com.solnovio.financing.mystartup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.view.dialog.DialogEditText;
import com.solnovio.financing.view.incubator.IncubatorSucceedPopWin;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** The founder starts a raising (amount, investors, visibility), sees it on the startup's page, tunes it and stops it. */
public class FundraisingTest extends MyStartupTestBase {

    @Test
    public void startsRaisingAndSeesItOnStartupPage() throws Exception {
        MyStartupEditDetail detail = openMyStartup("13800000006", "康途医疗").get();
        detail.findViewById(R.id.btnEnableRaising).performClick();
        waitToast("请填写融资金额");

        // With the amount set, the next missing field reported is the investor level.
        amount(detail, "800");
        detail.findViewById(R.id.btnEnableRaising).performClick();
        waitToast("请设置接受的投资方");

        detail.findViewById(R.id.btnRaisingLevelMore).performClick();
        pick(1);   // 机构或个人
        detail.findViewById(R.id.btnEnableRaising).performClick();
        waitToast("请设置查看权限");

        detail.findViewById(R.id.btnPfundMore).performClick();
        pick(0);   // 公开
        detail.findViewById(R.id.btnEnableRaising).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return latestPopup() instanceof IncubatorSucceedPopWin;
            }
        });
        assertTrue(texts(latestPopup().getContentView()).contains("你已成功开启融资"));
        // After a successful start, the stop button is shown.
        assertEquals(View.VISIBLE, detail.findViewById(R.id.btnUnableRaising).getVisibility());
        JsonObject raising = serverGet("/startups/202").getAsJsonObject("raising");
        // 800 万元 × 10000 = 8000000, and list index 1 is stored as level 1.
        assertEquals(8000000L, raising.get("amount").getAsLong());
        assertEquals(1, raising.get("level").getAsInt());

        // The title button opens the public startup page as a preview, which must show the new
        // amount.
        tapTitleButton(detail);   // 预览
        StartupDetailActivity page = follow(StartupDetailActivity.class);
        waitText(page, "￥800万");
    }

    @Test
    public void tunesThenStopsOpenRaising() throws Exception {
        final MyStartupEditDetail detail = openMyStartup("13800000002", "云帆科技").get();
        // Startup 201 already has an open raising of 300 万元.
        waitText(detail, "300万元");
        amount(detail, "450");
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverGet("/startups/201").getAsJsonObject("raising").get("amount").getAsLong() == 4500000L;
            }
        });
        detail.findViewById(R.id.btnRaisingLevelMore).performClick();
        // List index 0 is stored as level 2, so list positions do not equal the stored numbers.
        pick(0);   // 仅限机构
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverGet("/startups/201").getAsJsonObject("raising").get("level").getAsInt() == 2;
            }
        });

        // Stopping hides the raising, brings the start button back, and resets the prompt text.
        detail.findViewById(R.id.btnUnableRaising).performClick();
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() {
                return detail.findViewById(R.id.btnEnableRaising).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals("None", serverGet("/startups/201").get("fundState").getAsString());
        assertEquals("启动融资后投资人才可访问你的项目", ((TextView) detail.findViewById(R.id.lbPrompt)).getText().toString());
    }

    /** 融资金额 (万元) through its dialog. */
    static void amount(MyStartupEditDetail detail, String wan) throws Exception {
        // Opens the amount dialog, types the value and submits. It returns only once the detail
        // shows the value followed by 万元, so callers continue after the label has updated.
        detail.findViewById(R.id.btnRaisingAmountMore).performClick();
        DialogEditText dialog = (DialogEditText) ShadowDialog.getLatestDialog();
        dialog.editSum.setText(wan);
        dialog.findViewById(R.id.btnSubmit).performClick();
        waitText(detail, wan + "万元");
    }
}
