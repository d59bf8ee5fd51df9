/*
 * Pages through the user's incubator applications into a ListView. loadRecords requests one page.
 * On success it records the page in curPage, takes the server's count, and replaces or extends
 * records. The scroll listener asks for the next page only when three things hold: the list is
 * scrolled to its end, no request is pending (loadingPage equals curPage), and count says more
 * items remain. MAdapter draws each record with its logo, name and apply time, plus a status label
 * whose text, icon and colour come from the status code.
 */
package com.solnovio.financing.controller.incubator;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.IncubatorApplyRecord;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.EmptyView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The incubators the user applied to (GET /camps/applications), 20 per page; a row opens the
 * incubator.
 */
public class MyAppliedIncubator extends BaseActivity {

    private ListView lsItems;
    private EmptyView panelEmpty;
    /**
     * The adapter reads records directly, so every change to records is followed by
     * notifyDataSetChanged.
     */
    private MAdapter mAdapter = new MAdapter();
    private List<IncubatorApplyRecord> records = new ArrayList<IncubatorApplyRecord>();
    /**
     * Formats the apply time as month-day hour:minute, without the year.
     */
    private SimpleDateFormat sdfCreatedAt = new SimpleDateFormat("MM-dd HH:mm");
    /**
     * Only used locally to tell whether more pages remain; it is not sent with the request.
     */
    private int pageSize = 20;
    private int curPage = 0;
    /**
     * Equal to curPage when no request is pending; loadRecords raises it before sending.
     */
    private int loadingPage = 0;
    /**
     * Server total; the first load must succeed before any next page is asked for.
     */
    private int count = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_applied_incubator_activity);
        ((TitleDefault) findViewById(R.id.title)).setTitle("我申请的孵化器");
        lsItems = (ListView) findViewById(R.id.lsItems);
        panelEmpty = (EmptyView) findViewById(R.id.panelEmpty);
        panelEmpty.setInfo("暂无申请记录");
        lsItems.setAdapter(mAdapter);
        lsItems.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE && lsItems.getLastVisiblePosition() >= records.size() - 1
                        && loadingPage == curPage && curPage * pageSize < count) {
                    // With count 25: after page 1, 20 < 25 loads page 2; after page 2, 40 >= 25
                    // stops.
                    loadRecords(curPage + 1);
                }
            }

            @Override
            public void onScroll(AbsListView view, int first, int visible, int total) {
            }
        });
        loadRecords(1);
    }

    private void loadRecords(final int page) {
        loadingPage = page;
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", page);
        NetworkManager.startQuery(new GetRequest("/camps/applications", params), new UiSafeHttpJsonResponseHandler(this) {
            @Override
            public boolean onSuccessJson(JsonElement response) {
                // Set only on success, which lets the scroll listener trigger again.
                curPage = page;
                JsonObject res = response.getAsJsonObject();
                // The response must carry "count"; it sets how many pages the listener will
                // request.
                count = res.get("count").getAsInt();
                List<IncubatorApplyRecord> data = GSONUtil.getGsonInstence().fromJson(res.get("data"),
                        new TypeToken<List<IncubatorApplyRecord>>() {}.getType());
                // Page 1 replaces the list; later pages append.
                if (page == 1) records.clear();
                if (data != null) records.addAll(data);
                // The empty panel follows the list size, so it shows when page 1 comes back empty.
                panelEmpty.setVisibility(records.size() == 0 ? View.VISIBLE : View.GONE);
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Rolls loadingPage back so the same page can be requested on the next idle
                // scroll.
                loadingPage = curPage;
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    private class MAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public IncubatorApplyRecord getItem(int position) {
            return records.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The click listener is set once per new row and reads the record from the tag, so a
            // recycled row opens the record it currently shows.
            if (convertView == null) {
                convertView = View.inflate(MyAppliedIncubator.this, R.layout.incubator_apply_records_item, null);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IncubatorDetailActivity.showIncubator(MyAppliedIncubator.this, ((IncubatorApplyRecord) v.getTag()).camp);
                    }
                });
            }
            IncubatorApplyRecord record = getItem(position);
            // The tag is refreshed on every bind for that listener.
            convertView.setTag(record);
            // Each row needs a record with a camp, since the logo and name are read from it.
            ImageLoader.getInstance().displayImage(record.camp.logo, (ImageView) convertView.findViewById(R.id.imgLogo),
                    ImageLoaderUtils.getStartupLogoCircleBorderOptions());
            ((TextView) convertView.findViewById(R.id.lbName)).setText(record.camp.name);
            ((TextView) convertView.findViewById(R.id.lbCreatedAt)).setText(record.createdAt == null ? ""
                    : "申请时间：" + sdfCreatedAt.format(record.createdAt));

            // Pending and not-eligible records are yellow and grey; accepted and invest stages green.
            String status;
            // The green OK icon and colour are the defaults, kept by codes 2, 3 and 4.
            int icon = R.drawable.icon_incubator_apply_record_item_ok;
            String color = "#66bb6a";
            switch (record.status) {
                // Codes -2 and -1 are both shown as not eligible, in grey.
                case -2:
                case -1:
                    status = "不符合条件";
                    icon = R.drawable.icon_incubator_apply_record_item_alert_grey;
                    color = "#a6a8af";
                    break;
                case 1:
                    status = "有意向见面沟通";
                    icon = R.drawable.icon_incubator_apply_record_item_alert_yellow;
                    color = "#ff9900";
                    break;
                case 2:
                    status = "同意入驻";
                    break;
                case 3:
                    status = "确定投资意向";
                    break;
                case 4:
                    status = "完成项目投资";
                    break;
                // Every other code, 0 included, shows as awaiting review in yellow, like code 1.
                default:
                    status = "待审核";
                    icon = R.drawable.icon_incubator_apply_record_item_alert_yellow;
                    color = "#ff9900";
            }
            // Icon, colour and text are all set on each bind, so recycled rows never keep an old
            // status.
            convertView.findViewById(R.id.vIconStatus).setBackgroundResource(icon);
            TextView lbStatus = (TextView) convertView.findViewById(R.id.lbStatus);
            lbStatus.setTextColor(Color.parseColor(color));
            lbStatus.setText(status);
            return convertView;
        }
    }
}
