/*
 * Shows one investment record of a startup to an investor and lets the record be adjusted. The
 * static showInvestRecord(Context, ...) passes both objects as JSON extras. onCreate parses them
 * back and closes the screen if either is missing or unreadable. It then binds the views and calls
 * the private showInvestRecord() to fill the state text, amount and share, note, optional leader
 * panel and the title's right button. That button opens InvestActivity, and whatever it returns is
 * forwarded to this screen's caller before this screen finishes.
 */
package com.solnovio.financing.controller.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.FundStates;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.google.gson.JsonSyntaxException;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.DecimalFormat;

public class InvestRecordActivity extends Activity {

    public static final String INTENT_STARTUP = "startup";
    public static final String INTENT_FUND_RECORD = "fundRecord";

    public Startup startup;
    public FundRecord fundRecord;

    private TitleDefault titleDefault;

    private TextView lbAuditState;
    private TextView lbAmount;
    private TextView lbNote;

    private View panelLeader;
    private ImageView imgLeaderPhoto;
    private TextView lbLeaderName;
    private TextView lbLeaderDesc;

    /**
     * Both objects travel as JSON strings in the extras, and onCreate parses them back with the
     * same Gson instance. Starting for a result (request code 1) lets the result forwarded by
     * onActivityResult reach the caller.
     */
    public static void showInvestRecord(Context ctx, Startup startup, FundRecord fundRecord) {
        Intent intent = new Intent(ctx, InvestRecordActivity.class);
        intent.putExtra(INTENT_STARTUP, GSONUtil.getGsonInstence().toJson(startup));
        intent.putExtra(INTENT_FUND_RECORD, GSONUtil.getGsonInstence().toJson(fundRecord));
        ActivityUtils.scanForActivity(ctx).startActivityForResult(intent, 1);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Missing or empty extras close the screen before any layout is set, so no view is touched
        // with absent data.
        String strStartup = getIntent().getStringExtra(INTENT_STARTUP);
        String strRecord = getIntent().getStringExtra(INTENT_FUND_RECORD);
        if (strStartup == null || strStartup.length() == 0
                || strRecord == null || strRecord.length() == 0) {
            finish();
            return;
        }
        // A syntax error is only printed; the fields stay null and the check below finishes the
        // activity instead.
        try {
            startup = GSONUtil.getGsonInstence().fromJson(strStartup, Startup.class);
            fundRecord = GSONUtil.getGsonInstence().fromJson(strRecord, FundRecord.class);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        if (startup == null || fundRecord == null) {
            finish();
            return;
        }

        setContentView(R.layout.invest_record_activity);

        titleDefault = (TitleDefault) findViewById(R.id.title);
        titleDefault.setTitle("询价");

        lbAuditState = (TextView) findViewById(R.id.lbAuditState);
        lbAmount = (TextView) findViewById(R.id.lbAmount);
        lbNote = (TextView) findViewById(R.id.lbNote);
        panelLeader = findViewById(R.id.panelLeader);
        imgLeaderPhoto = (ImageView) findViewById(R.id.imgLeaderHeader);
        lbLeaderName = (TextView) findViewById(R.id.lbLeaderName);
        lbLeaderDesc = (TextView) findViewById(R.id.lbLeaderDesc);

        showInvestRecord();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Any result, whatever its request code, is handed unchanged to this screen's caller, and
        // this screen closes.
        setResult(resultCode, data);
        finish();
    }

    private void showInvestRecord() {
        String strDesc = FundStates.getStateDescForInvestor(fundRecord.status);
        lbAuditState.setText(strDesc);

        // Integer division gives whole units of ten thousand, so 125000 shows as 12 and the
        // remainder is dropped. The share is a fraction shown as a percent with up to two
        // decimals, so 0.125 shows as 12.5%.
        String strAmount = String.valueOf(fundRecord.amount.longValue() / 10000L) + "万元，占股"
                + new DecimalFormat("#.##%").format(fundRecord.share);
        lbAmount.setText(strAmount);
        lbNote.setText(fundRecord.note == null ? "" : fundRecord.note);
        // The leader panel appears only when the startup has a raising round with a leader;
        // otherwise it is set GONE.
        if (startup.raising != null && startup.raising.leader != null) {
            panelLeader.setVisibility(View.VISIBLE);
            User leader = startup.raising.leader;

            ImageLoader.getInstance().displayImage(MediaUtils.logos(leader.photo),
                    imgLeaderPhoto, ImageLoaderUtils.getHeaderImageOptions());
            lbLeaderName.setText(leader.name);

            // Without a current role the description is set to empty text, so no stale text
            // remains.
            Role leaderCurRole = leader.getCurrentRole();
            if (leaderCurRole != null) {
                String strLeaderDesc = leaderCurRole.startup.name + " " + leaderCurRole.title;
                lbLeaderDesc.setText(strLeaderDesc);
            }
            else {
                lbLeaderDesc.setText("");
            }
        }
        else {
            panelLeader.setVisibility(View.GONE);
        }

        // The adjust action is attached only while the startup is funding, its raising round
        // exists and is valid, and the record status is 0 or -2. Every other case resets the right
        // button with null text and a null listener.
        if (startup.fundState == Const.FundState.Funding && startup.raising != null
                && startup.raising.status == Const.RaisingStatus.Valid
                && (fundRecord.status.intValue() == 0
                || fundRecord.status.intValue() == -2)) {
            titleDefault.setRightButton("调整", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // InvestActivity is started from this activity, so its result arrives in
                    // onActivityResult above.
                    InvestActivity.startInvest(InvestRecordActivity.this, startup, fundRecord);
                }
            });
        }
        else {
            titleDefault.setRightButton(null, null);
        }
    }

}
