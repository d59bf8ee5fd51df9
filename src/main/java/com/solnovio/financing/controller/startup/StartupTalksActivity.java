package com.solnovio.financing.controller.startup;

import android.content.Context;

import com.solnovio.financing.controller.common.RoleDetailActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;

/**
 * Investors who asked a startup for a talk, from its intro records (/startups/{id}/intros).
 */
public class StartupTalksActivity extends RoleDetailActivity {

    public static void showStartupTalks(Context ctx, Startup startup) {
        ctx.startActivity(buildIntent(ctx, StartupTalksActivity.class, "约谈的人", "共{{count}}个约谈的人",
                Const.EntityType.Startup, startup.id, "Intro"));
    }
}
