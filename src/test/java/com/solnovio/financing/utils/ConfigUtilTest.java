/*
 * Checks ConfigUtil's two kinds of setting: one saved with persist true is still read after
 * clearCahceConfig and after init, while one saved with false reads back as the caller's default
 * after either.
 */
package com.solnovio.financing.utils;

import static org.junit.Assert.assertEquals;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.service.AccountService;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Settings the app saves survive a restart; the ones it keeps only in memory do not. */
public class ConfigUtilTest extends AppTestBase {

    @Test
    public void persistedValueOutlivesRestartUnpersistedOneIsDropped() {
        ConfigUtil.setConfig("lastInstallAppVersion", 7, true);
        ConfigUtil.setConfig(AccountService.CFG_GET_ME_INFO_LAST_TIME, 1234L, false);

        ConfigUtil.clearCahceConfig();
        assertEquals(7, ConfigUtil.getIntConfig("lastInstallAppVersion", 0));
        assertEquals(0L, ConfigUtil.getLongConfig(AccountService.CFG_GET_ME_INFO_LAST_TIME, 0));

        // Set again, so the check below shows that init drops it, not the earlier clear.
        ConfigUtil.setConfig(AccountService.CFG_GET_ME_INFO_LAST_TIME, 1234L, false);
        ConfigUtil.init(RuntimeEnvironment.getApplication()); // a new process
        assertEquals(7, ConfigUtil.getIntConfig("lastInstallAppVersion", 0));
        assertEquals(0L, ConfigUtil.getLongConfig(AccountService.CFG_GET_ME_INFO_LAST_TIME, 0));
        // init also leaves serverUrl equal to the test server's URL.
        assertEquals(server.url(), ConfigUtil.getStringConfig("serverUrl", null));
    }
}
