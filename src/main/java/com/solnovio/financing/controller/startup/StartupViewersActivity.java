/*
 * Opens the shared role-list screen set up to list the users who viewed a startup.
 */
package com.solnovio.financing.controller.startup;

import android.content.Context;

import com.solnovio.financing.controller.common.RoleDetailActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;

/**
 * Users who viewed a startup (/startups/{id}/viewers).
 */
public class StartupViewersActivity extends RoleDetailActivity {

    /**
     * startup must be non-null, since its id is read here. "Viewer" is the list kind passed with
     * the titles.
     */
    public static void showStartupViews(Context ctx, Startup startup) {
        ctx.startActivity(buildIntent(ctx, StartupViewersActivity.class, "浏览的人", "共{{count}}个浏览的人",
                Const.EntityType.Startup, startup.id, "Viewer"));
    }
}
