/*
 * Lists the fund records of one raising that arrives as JSON. onCreate sets the title, parses the
 * raising from the intent and closes the screen if the extra is missing or parses to null.
 * Otherwise the raising's records list backs the adapter, which binds each record to a
 * StartupFundRecordView row.
 */
package com.solnovio.financing.controller.startup;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.FundRecord;
import com.solnovio.financing.model.Raising;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.startup.StartupFundRecordView;

import java.util.List;

public class StartupFundRecordsListActivity extends BaseActivity {
    public static final String INTENT_RAISING = "raising";

    private Raising raising;
    /**
     * Taken straight from raising.records and may be null, which the adapter shows as an empty
     * list.
     */
    private List<FundRecord> fundRecords = null;
    private TitleDefault titleDefault;
    private ListView lsFundRecords;
    private MAdapter mAdapter;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.startup_fund_records_list_activity);
        titleDefault = (TitleDefault) findViewById(R.id.title);
        lsFundRecords = (ListView) findViewById(R.id.lsFundRecords);
        titleDefault.setTitle("投资人评论");

        String strRaising = getIntent().getStringExtra(INTENT_RAISING);
        if (strRaising == null || strRaising.length() == 0) {
            finish();
        } else {
            raising = GSONUtil.getGsonInstence().fromJson(strRaising, Raising.class);
            if (raising == null) {
                finish();
            } else {
                fundRecords = raising.records;
                mAdapter = new MAdapter();
                lsFundRecords.setAdapter(mAdapter);
            }
        }
    }

    public class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return fundRecords == null ? 0 : fundRecords.size();
        }

        @Override
        public FundRecord getItem(int i) {
            return fundRecords.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        /**
         * Rows are only ever created as StartupFundRecordView here, so a recycled view can be cast
         * back to it. Each call rebinds the row to the record at that position, keeping reused
         * rows from showing stale data.
         */
        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            View item = view;
            StartupFundRecordView record;
            if (item == null) {
                item = record = new StartupFundRecordView(StartupFundRecordsListActivity.this);
            } else {
                record = (StartupFundRecordView) item;
            }
            FundRecord fundRecord = getItem(i);
            record.setFundRecord(fundRecord);
            return item;
        }
    }
}
