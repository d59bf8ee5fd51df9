package com.solnovio.financing;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonParser;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import stubserver.StubServer;

/**
 * Starts the app as its host would: the replacement backend where settings.json points, StartActivity from
 * its launcher intent, then every activity it starts, printing the texts each screen shows. A new
 * user pages through the welcome screens and enters; the main screen's four tabs are shown in turn.
 * Run: mvn -B -ntp -q test -Dtest=StartApp -DredirectTestOutput=false
 */
public class StartApp extends AppTestBase {

    private static final int[] TABS = {R.id.ll_tab_investor, R.id.ll_tab_incubator, R.id.ll_tab_msg, R.id.ll_tab_my};

    /** The backend comes up where the bundled settings point, so the app's first request (the enums update) reaches it. */
    @BeforeClass
    public static void startServer() throws Exception {
        String settings = new String(Files.readAllBytes(Paths.get("src/main/assets/settings.json")), StandardCharsets.UTF_8);
        server = StubServer.start(URI.create(JsonParser.parseString(settings).getAsJsonObject().get("serverUrl").getAsString()).getPort());
    }

    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(StartActivity.class, StartAppTest.launcher()).setup();
        Intent next;
        while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
            Activity screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                    .asSubclass(Activity.class), next).setup().get();
            ViewPager pages = (ViewPager) screen.findViewById(R.id.vpWelcome);
            for (int page = 0; pages != null && page < pages.getAdapter().getCount(); page++) {
                pages.setCurrentItem(page, false);
                show(screen, "page " + (page + 1));
                for (int i = 0; i < pages.getChildCount(); i++) {
                    if (pages.getChildAt(i).getLeft() == pages.getScrollX()) {
                        System.out.println(texts(pages.getChildAt(i)));
                        if (page == pages.getAdapter().getCount() - 1) {
                            pages.getChildAt(i).findViewById(R.id.btnEnter).performClick();
                        }
                    }
                }
            }
            for (int tab : TABS) {
                if (screen.findViewById(tab) != null) {
                    screen.findViewById(tab).performClick();
                    show(screen, "tab");
                    for (int other : TABS) {
                        TextView label = (TextView) ((ViewGroup) screen.findViewById(other)).getChildAt(0);
                        assertEquals(screen.getResources().getColor(other == tab ? R.color.colorPrimary : R.color.text), label.getCurrentTextColor());
                    }
                }
            }
        }
    }

    private static void show(Activity screen, String part) throws Exception {
        long end = System.currentTimeMillis() + 3000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        System.out.println("== " + screen.getClass().getSimpleName() + " (" + part + ")");
        if (!part.startsWith("page")) {
            System.out.println(texts(screen.getWindow().getDecorView()));
        }
    }
}
