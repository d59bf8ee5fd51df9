/*
 * Collects an investment commitment for a startup's current raising and sends it as a
 * ReqCommitments. The startup and an optional FundRecord arrive as Gson JSON extras. Without a
 * record, the one returned by ReqGetFundRecord for this startup and raising prefills the form. The
 * form shows the amount in 万 and the share in percent, while records and requests carry the amount
 * scaled by 10000 and the share as a fraction. The lead or follow choice lives in leader and is
 * set through a bottom dialog. Success sets RESULT_OK and shows a popup whose dismissal finishes
 * the activity.
 */
package com.solnovio.financing.controller.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.ProgressBarResponseHandler;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.ReqCommitments;
import com.solnovio.financing.net.request.ReqGetFundRecord;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.dialog.DialogInvest;
import com.solnovio.financing.view.startup.InvestSucceedPopWin;
import com.google.gson.JsonElement;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Commits (or adjusts) an investment in a startup's current raising: amount in 万元, share in %,
 * lead or follow, note. Started for a result; RESULT_OK once the commitment is accepted.
 */
public class InvestActivity extends BaseActivity {

    public static final String INTENT_STARTUP = "startup";
    public static final String INTENT_FUND_RECORD = "fundRecord";

    /**
     * fundRecord is the record being adjusted, or null for a new investment (the last commitment
     * is then loaded as the starting values).
     */
    public static void startInvest(Context ctx, Startup startup, FundRecord fundRecord) {
        // Startup and record are passed as JSON strings built by the shared Gson instance and
        // parsed back in onCreate.
        Intent intent = new Intent(ctx, InvestActivity.class);
        intent.putExtra(INTENT_STARTUP, GSONUtil.getGsonInstence().toJson(startup));
        if (fundRecord != null) {
            intent.putExtra(INTENT_FUND_RECORD, GSONUtil.getGsonInstence().toJson(fundRecord));
        }
        // ctx need not itself be an Activity; scanForActivity provides the Activity used for
        // startActivityForResult. The caller sees request code 1 with RESULT_OK after a successful
        // commit.
        ActivityUtils.scanForActivity(ctx).startActivityForResult(intent, 1);
    }

    private Startup startup;
    private EditText txtAmount;
    private EditText txtShare;
    private EditText txtNote;
    private TextView lbLeader;
    private CheckBox ckbAcceptAny;
    /**
     * false means follow (跟投) and true means lead (领投). It starts as follow and is not taken from
     * a prefilled record.
     */
    private boolean leader = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String strStartup = getIntent().getStringExtra(INTENT_STARTUP);
        if (strStartup != null) {
            startup = GSONUtil.getGsonInstence().fromJson(strStartup, Startup.class);
        }
        // The raising supplies the raisingId for both requests and the amount shown in the header.
        // Without it nothing can be committed, so the screen closes before any layout is set.
        if (startup == null || startup.raising == null) {
            finish();
            return;
        }
        setContentView(R.layout.invest_activity);
        ((TitleDefault) findViewById(R.id.title)).setTitle("认领投资");
        ((TextView) findViewById(R.id.lbStartupName)).setText(startup.name + "  融资￥" + startup.raising.amount / 10000L + "万");
        txtAmount = (EditText) findViewById(R.id.txtAmount);
        txtShare = (EditText) findViewById(R.id.txtShare);
        txtNote = (EditText) findViewById(R.id.txtNote);
        lbLeader = (TextView) findViewById(R.id.lbLeader);
        ckbAcceptAny = (CheckBox) findViewById(R.id.ckbAcceptAny);
        findViewById(R.id.panelLeader).setOnClickListener(onClickLeader);
        findViewById(R.id.btnCommit).setOnClickListener(onClickCommit);

        String strRecord = getIntent().getStringExtra(INTENT_FUND_RECORD);
        if (strRecord != null) {
            // A record passed by the caller is shown directly, and no fetch is made.
            showRecord(GSONUtil.getGsonInstence().fromJson(strRecord, FundRecord.class));
        } else {
            ReqGetFundRecord req = new ReqGetFundRecord();
            req.startupId = startup.id;
            req.raisingId = startup.raising.raisingId;
            // The fetched record fills the form whenever it arrives, overwriting anything the user
            // has typed by then.
            NetworkManager.startQuery(req, new UiSafeHttpJsonResponseHandler(this) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    showRecord(GSONUtil.getGsonInstence().fromJson(response, FundRecord.class));
                    return false;
                }
            });
        }
    }

    private void showRecord(FundRecord record) {
        // With no record or no amount there is nothing to prefill. The fields stay as laid out and
        // leader stays follow.
        if (record == null || record.amount == null) {
            return;
        }
        DecimalFormat df = new DecimalFormat("#.##");
        // The stored amount is scaled to 万 with at most two decimals. For example, 1234500 shows
        // as "123.45" and 1000000 as "100".
        txtAmount.setText(df.format(record.amount / 10000.0));
        // The share is stored as a fraction and shown as a percent, so 0.125 shows as "12.5". A
        // null share leaves the field empty.
        if (record.share != null) txtShare.setText(df.format(record.share * 100));
        txtNote.setText(record.note == null ? "" : record.note);
        // acceptAny is a nullable Boolean; null counts as unchecked.
        ckbAcceptAny.setChecked(record.acceptAny != null && record.acceptAny);
    }

    private View.OnClickListener onClickLeader = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            List<DialogInvest.DialogListItem> items = new ArrayList<DialogInvest.DialogListItem>();
            items.add(new DialogInvest.DialogListItem(null, "跟投", "0"));
            items.add(new DialogInvest.DialogListItem(null, "领投", "1"));
            // The dialog is preselected by value, "1" for lead and "0" for follow, matching the
            // values of the two items below.
            DialogInvest dialog = new DialogInvest(InvestActivity.this, leader ? "1" : "0");
            dialog.showDialog(InvestActivity.this, "投资方式", items, null, "取消", null, true);
            dialog.setPanelDifferent(true);
            dialog.setItemOnClickListener(new DialogInvest.ItemOnClickListener() {
                @Override
                public boolean onClick(int position, DialogInvest.DialogListItemView itemView) {
                    // Position 1 is the second item, 领投. Any other position sets follow.
                    leader = position == 1;
                    lbLeader.setText(leader ? "领投" : "跟投");
                    return false;
                }
            });
            dialog.getWindow().setGravity(Gravity.BOTTOM);
            dialog.show();
        }
    };

    private View.OnClickListener onClickCommit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Both fields must parse as numbers. Empty or non-numeric input shows a toast naming
            // the field and sends nothing.
            float amount, share;
            try {
                amount = Float.parseFloat(txtAmount.getText().toString().trim());
            } catch (NumberFormatException e) {
                ToastUtil.showToast(InvestActivity.this, "请填写投资金额");
                return;
            }
            try {
                share = Float.parseFloat(txtShare.getText().toString().trim());
            } catch (NumberFormatException e) {
                ToastUtil.showToast(InvestActivity.this, "请填写占股比例");
                return;
            }
            // The amount must be positive and the share must lie in (0, 100]. For example, a share
            // of 0 or 120 is rejected.
            if (amount <= 0 || share <= 0 || share > 100) {
                ToastUtil.showToast(InvestActivity.this, "请填写有效的金额和占股比例");
                return;
            }
            ReqCommitments req = new ReqCommitments();
            req.startupId = startup.id;
            req.raisingId = startup.raising.raisingId;
            // Converts 万 back to the request's scale, rounded to a whole number. For example, 12.5
            // becomes 125000.
            req.amount = Math.round(amount * 10000);
            // Percent to fraction. For example, 12.5 becomes 0.125, the same scale showRecord
            // reads.
            req.share = share / 100;
            req.note = txtNote.getText().toString();
            req.acceptAny = ckbAcceptAny.isChecked();
            req.leader = leader;
            NetworkManager.startQuery(req, new ProgressBarResponseHandler(InvestActivity.this, "提交中...", "提交成功", null) {
                @Override
                public boolean onSuccessJson(JsonElement response) {
                    showSucceed();
                    return false;
                }
            });
        }
    };

    private void showSucceed() {
        // The result is set before the popup is shown, so the caller gets RESULT_OK however the
        // screen finally closes.
        setResult(RESULT_OK);
        final InvestSucceedPopWin popWin = new InvestSucceedPopWin(this);
        popWin.setStartup(startup);
        // Any dismissal of the popup finishes the activity, whether by its button or otherwise.
        popWin.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        popWin.show(findViewById(android.R.id.content));
        // The finish button only dismisses the popup; the dismiss listener then calls finish.
        popWin.btnFinish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWin.dismiss();
            }
        });
    }
}
