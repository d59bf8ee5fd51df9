/*
 * Adds a 项目 ("project") button to the IM input extension panel. Clicking it opens
 * ReferStartup2InvestorActivity for a result, passing the current conversation's peer as the
 * investor. The peer's contact data is copied into a new User, which is serialized to JSON under
 * the "investor" extra.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.solnovio.financing.SolnoVioApplication;
import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.ReferStartup2InvestorActivity;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.GSONUtil;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.provider.InputProvider;

public class InputMsgProjectProvider extends InputProvider.ExtendProvider{

    /**
     * Request code passed to startActivityForResult; onActivityResult below only delegates to
     * super.
     */
    public final static int REQUEST_CODE_REFER_STARTUP = 3;

    public InputMsgProjectProvider(RongContext context) {
        super(context);
    }

    @Override
    public Drawable obtainPluginDrawable(Context context) {
        return context.getResources().getDrawable(R.drawable.icon_addproject_rong);
    }

    @Override
    public CharSequence obtainPluginTitle(Context context) {
        return "项目";
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onPluginClick(View view) {
        Intent intent = new Intent(view.getContext(), ReferStartup2InvestorActivity.class);
        User investor = new User();
        // The conversation target id must be numeric, or Long.parseLong throws. The contact is
        // looked up with the application context and merged into an empty User before
        // serialization.
        String targetId = getCurrentConversation().getTargetId();
        ContactModel mContact =
                ContactService.getInstance()
                        .getContact(SolnoVioApplication.getInstance(), Long.parseLong(targetId));
        ContactService.getInstance().mixUserWithContact(investor, mContact);
        intent.putExtra("investor", GSONUtil.getGsonInstence().toJson(investor));
        startActivityForResult(intent, REQUEST_CODE_REFER_STARTUP);
    }

}
