package com.solnovio.financing.utils;

import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.solnovio.financing.AppTestBase;
import com.solnovio.financing.service.FilterService;
import com.solnovio.financing.view.startup.IncubatorFilterView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;
import java.util.List;

/** With nothing cached, a cached loader's caller shows the data bundled in assets before the network answers. */
public class AssetUtilsTest extends AppTestBase {

    @Test
    public void incubatorFilterPanelShowsBundledOptionsWhenCacheIsEmpty() {
        FilterService.getInstance().setFilterOptions(null);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The main looper has not run, so no network answer has been delivered yet.
        List<String> shown = texts(new IncubatorFilterView(activity));
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("城市", "上海", "免费入驻", "提供投资")));
    }
}
