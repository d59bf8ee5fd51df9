package com.solnovio.financing.mystartup;

import static com.solnovio.financing.startup.DiscoveryTest.openHotList;
import static com.solnovio.financing.startup.DiscoveryTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.startup.MyStartupEditDetail;

import org.junit.Test;

import java.util.concurrent.Callable;

/**
 * 设置查看权限: the startup lists show a raising's amount only to viewers of the level the founder set; the founder
 * keeps it. In a class of its own, as FundraisingTest stops 云帆科技's seeded raising.
 */
public class RaisingViewPermissionTest extends MyStartupTestBase {

    @Test
    public void viewPermissionLocksTheRaisingInTheHotList() throws Exception {
        assertEquals("仅投资人可见", raiseInfo(null));
        assertEquals("仅投资人可见", raiseInfo("13800000006"));
        assertEquals("融资￥300万", raiseInfo("13800000003"));

        MyStartupEditDetail detail = openMyStartup("13800000002", "云帆科技").get();
        detail.findViewById(R.id.btnPfundMore).performClick();
        pick(2);   // 仅投资机构
        waitWithClock(new Callable<Boolean>() {
            public Boolean call() throws Exception {
                return serverGet("/startups/201").get("pfund").getAsInt() == 2;
            }
        });
        assertTrue(serverGet("/startups/201").has("raising"));
        assertEquals("仅机构投资者可见", raiseInfo("13800000003"));
        assertEquals("融资￥300万", raiseInfo("13800000004"));
    }

    /** 云帆科技's raising as its row in the hot list shows it to this user (null: a guest). */
    static String raiseInfo(String phone) throws Exception {
        if (phone != null) {
            login(phone, "123456");
        }
        return ((TextView) row(openHotList(startApp()), "云帆科技").findViewById(R.id.lbRaiseInfo)).getText().toString();
    }
}
