/*
 * Shows a paged list of startups fetched from the GET path passed in the arguments, with
 * pull-to-refresh and load-more. onCreateView reads the arguments, wires the list to MAdapter and
 * requests page 1; refresh reloads page 1 and load-more asks for the page after curPage. Each
 * successful response either replaces (page 1) or extends the shared items list, then notifies the
 * adapter, which, when hiding is enabled, first strips out startups the user has hidden.
 * parseItems and bindItem are the hooks subclasses override to change the element type and how a
 * row is bound.
 */
package com.solnovio.financing.fragment.startup;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Prefer;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.common.RefreshLoadMoreListView;
import com.solnovio.financing.view.startup.StartupListItemView2;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Paged startup list from the GET path in argument strFilter, 20 a page, with pull-to-refresh and
 * load-more. With isEnableHidden a row can be swiped away; hidden startups leave the list.
 */
public class StartupListFragment extends Fragment {

    public static final String ARG_STRING_FILTER = "strFilter";
    public static final String ARG_IS_ENABLE_HIDDEN = "isEnableHidden";

    /**
     * Used only to decide whether more pages exist; the request sends just the page number, not a
     * size.
     */
    private static final int PAGE_SIZE = 20;

    /**
     * Element type is whatever parseItems returns, and bindItem and removeHiddenStartups cast to
     * it.
     */
    protected List<Object> items = new ArrayList<Object>();
    protected BaseAdapter mAdapter;
    protected boolean isEnableHidden;
    private String strFilter;
    private RefreshLoadMoreListView lsStartups;
    /**
     * The last page that loaded successfully, so a load-more after a failed request asks for the
     * same page again.
     */
    private int curPage = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The arguments bundle must be set, or getArguments() returns null and this line throws.
        strFilter = getArguments().getString(ARG_STRING_FILTER);
        isEnableHidden = getArguments().getBoolean(ARG_IS_ENABLE_HIDDEN, false);
        ViewGroup contentView = (ViewGroup) inflater.inflate(R.layout.startup_list_fragment2, null);
        contentView.findViewById(R.id.lbListIndicator).setVisibility(View.GONE);
        lsStartups = (RefreshLoadMoreListView) contentView.findViewById(R.id.lsStartups);
        mAdapter = new MAdapter();
        lsStartups.setAdapter(mAdapter);
        lsStartups.setRrefreshLoadMoreListViewListener(new RefreshLoadMoreListView.RefreshLoadMoreListener() {
            @Override
            public void onRefresh() {
                loadPage(1);
            }

            @Override
            public void onLoadMore() {
                loadPage(curPage + 1);
            }
        });
        loadPage(1);
        return contentView;
    }

    /**
     * Page p (from 1); a failed page leaves the list as it was.
     */
    private void loadPage(final int p) {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("page", p);
        NetworkManager.startQuery(new GetRequest(strFilter, params), new UiSafeHttpJsonResponseHandler(getActivity()) {
            @Override
            public boolean onSuccessJson(JsonElement res) {
                JsonObject response = res.getAsJsonObject();
                // Set only inside the success callback, so failed pages never advance the counter.
                curPage = p;
                if (p == 1) {
                    items.clear();
                    lsStartups.stopRefresh();
                } else {
                    lsStartups.stopLoadMore();
                }
                // For example, with a count of 45, page 2 gives 40 < 45 so more can load, and page
                // 3 gives 60, which is not below 45, so load-more stops.
                lsStartups.setCanLoadMore(PAGE_SIZE * p < response.get("count").getAsInt());
                List<?> data = parseItems(response.get("data"));
                // A null result adds nothing, but the adapter is still notified, so page 1 with no
                // data empties the list.
                if (data != null) {
                    items.addAll(data);
                }
                mAdapter.notifyDataSetChanged();
                return false;
            }

            @Override
            public boolean onFailure(int statusCode, String errorInfo) {
                // Both are stopped because this handler is shared by refresh and load-more
                // requests.
                lsStartups.stopRefresh();
                lsStartups.stopLoadMore();
                return super.onFailure(statusCode, errorInfo);
            }
        });
    }

    /**
     * Subclasses override this together with bindItem, since bindItem casts each item to the type
     * parsed here.
     */
    protected List<?> parseItems(JsonElement data) {
        return GSONUtil.getGsonInstence().fromJson(data, new TypeToken<List<Startup>>() {}.getType());
    }

    protected void bindItem(StartupListItemView2 row, Object item) {
        row.setScrollHidden(isEnableHidden);
        row.setStartup(mAdapter, (Startup) item);
    }

    /**
     * Drops the startups listed in my prefer's hides (ids in a text).
     */
    private void removeHiddenStartups() {
        Prefer prefer = PreferService.getInstance().getPrefer(getActivity());
        if (prefer == null || prefer.hides == null) {
            return;
        }
        // Splits on runs of non-digits, so hides "3,17" gives ["3","17"], and ids are then
        // compared as text.
        List<String> hides = Arrays.asList(prefer.hides.split("\\D+"));
        // Removal goes through the iterator so the list can shrink while it is walked.
        for (Iterator<Object> it = items.iterator(); it.hasNext(); ) {
            if (hides.contains(String.valueOf(((Startup) it.next()).id))) {
                it.remove();
            }
        }
    }

    private class MAdapter extends BaseAdapter {

        @Override
        public void notifyDataSetChanged() {
            // A row swiped away calls this once the startup is hidden.
            if (isEnableHidden) {
                removeHiddenStartups();
            }
            super.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, so they shift whenever a row is removed or a page replaces the
            // list.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled row only when it is already a StartupListItemView2.
            StartupListItemView2 row = convertView instanceof StartupListItemView2
                    ? (StartupListItemView2) convertView : new StartupListItemView2(getActivity());
            bindItem(row, getItem(position));
            return row;
        }
    }
}
