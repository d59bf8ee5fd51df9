/*
 * Reuses RoleDetailActivity for an entity's followers, passing buildIntent a title, a summary
 * template with a {{count}} placeholder, the entity type, the id and the "Follower" kind.
 */
package com.solnovio.financing.controller.me;

import android.content.Context;

import com.solnovio.financing.controller.common.RoleDetailActivity;
import com.solnovio.financing.model.Const;

/**
 * Users following an entity, loaded from /{entityType}s/{id}/followers.
 */
public class MyFollowersActivity extends RoleDetailActivity {

    public static void showFollowers(Context ctx, Const.EntityType entityType, long id) {
        ctx.startActivity(buildIntent(ctx, MyFollowersActivity.class, "关注的人", "共{{count}}个关注的人",
                entityType, id, "Follower"));
    }
}
