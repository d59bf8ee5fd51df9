package com.solnovio.financing.fragment.startup;

import com.solnovio.financing.model.StartupSucceed;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.startup.StartupListItemView2;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;

import java.util.List;

/**
 * Paged list of success stories (each a startup with its funding events) from the GET path in
 * argument strFilter. Rows cannot be hidden.
 */
public class StartupSucceedListFragment extends StartupListFragment {

    @Override
    protected List<?> parseItems(JsonElement data) {
        return GSONUtil.getGsonInstence().fromJson(data, new TypeToken<List<StartupSucceed>>() {}.getType());
    }

    @Override
    protected void bindItem(StartupListItemView2 row, Object item) {
        row.setScrollHidden(false);
        row.setStartupSucceed(mAdapter, (StartupSucceed) item);
    }
}
