/*
 * Lists stored notifications a page at a time. loadNextPage fetches page curPage + 1 from
 * NotifyService, appends it and marks hasMore only when the page came back full. The scroll
 * listener calls it when the last row is visible and hasMore is set. onCreate loads the first page
 * and then asks NotifyService to fetch new notifications from the server.
 */
package com.solnovio.financing.controller.notification;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Notification;
import com.solnovio.financing.service.NotifyService;
import com.solnovio.financing.view.base.TitleDefault;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * The system notifications kept in the local database, newest first, a page at a time as the
 * list is scrolled to its end. New ones are fetched from the server in the background.
 */
public class NotificationsActivity extends BaseActivity {

    /**
     * This size is also the fullness test that decides hasMore.
     */
    private static final int PAGE_SIZE = 20;

    private List<Notification> notifications = new ArrayList<Notification>();
    private int curPage = 0;
    /**
     * hasMore starts true so that scrolling can load the next page; the first short page clears
     * it.
     */
    private boolean hasMore = true;
    /**
     * The format has no year, so notifications from different years show the same kind of date.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("MM-dd HH:mm");
    private BaseAdapter adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.notifications_activity);
        ((TitleDefault) findViewById(R.id.title)).setTitle("通知");
        ListView lsNotifications = (ListView) findViewById(R.id.lsNotifications);
        lsNotifications.setEmptyView(findViewById(R.id.lbEmpty));
        adapter = new NotificationAdapter();
        lsNotifications.setAdapter(adapter);
        lsNotifications.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // onScroll fires often. Example: with 20 rows, first 12 and 8 visible, 20 >= 20
                // loads page 2. The added rows raise totalItemCount, which stops repeats until the
                // list is scrolled to the end again. totalItemCount > 0 keeps an empty list from
                // loading.
                if (hasMore && totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount) {
                    loadNextPage();
                }
            }
        });
        loadNextPage();
        NotifyService.getInstance().getNewNotificationFromServer(this);
    }

    private void loadNextPage() {
        // Pages are numbered from 1, so the first call asks for page 1.
        List<Notification> page = NotifyService.getInstance().getNotifications(this, curPage + 1, PAGE_SIZE);
        curPage++;
        // Example: 20 rows give hasMore true and 7 give false. If the last page holds exactly 20,
        // one more call returns fewer than 20 rows and ends paging. A null page also ends paging
        // while curPage still advances.
        hasMore = page != null && page.size() == PAGE_SIZE;
        if (page != null) {
            notifications.addAll(page);
        }
        adapter.notifyDataSetChanged();
    }

    private class NotificationAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return notifications.size();
        }

        @Override
        public Notification getItem(int position) {
            return notifications.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position stands in as the id, since rows are only appended.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused and only inflated when none is offered.
            if (convertView == null) {
                convertView = LayoutInflater.from(NotificationsActivity.this)
                        .inflate(R.layout.notification_item, parent, false);
            }
            Notification n = getItem(position);
            ((TextView) convertView.findViewById(R.id.lbTitle)).setText(n.title);
            ((TextView) convertView.findViewById(R.id.lbMessage)).setText(n.message);
            ((TextView) convertView.findViewById(R.id.lbTime)).setText(n.time == null ? "" : timeFormat.format(n.time));
            return convertView;
        }
    }
}
