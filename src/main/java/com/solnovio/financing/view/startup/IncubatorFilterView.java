/*
 * Builds a panel of FilterGroupView rows for the incubator filters and reports the user's picks on
 * submit. Options come from FilterService when it already holds them. Otherwise they are loaded
 * through a cache-aware handler that falls back to a bundled JSON asset, stores the result in the
 * service, and builds the rows then. refreshSelections remembers the latest selection so it can be
 * reapplied after a load rebuilds the rows. Submit collects a copy of each row's group holding
 * only its selected options.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.solnovio.financing.R;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.request.ReqGetStartupsList;
import com.solnovio.financing.service.FilterService;
import com.solnovio.financing.utils.AssetUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.List;

public class IncubatorFilterView extends FrameLayout {
    private Button btnSubmit;
    private ViewGroup panelFiltersContainer;
    private OnSubmitListener onSubmitListener;
    private ReqGetStartupsList reqGetStartupsList;
    private List<FilterService.FilterGroup> selectedFilters;
    private FilterService.FilterOptions filterOptions;
    private View.OnClickListener onClickBtnSubmit = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each submitted group copies key and label but gets a fresh options list from
            // getSelected. The groups held by FilterService keep their full option lists.
            List<FilterService.FilterGroup> selFilters = new ArrayList<FilterService.FilterGroup>();
            for (int i = 0; i < panelFiltersContainer.getChildCount(); i++) {
                FilterGroupView filterItemView = (FilterGroupView) panelFiltersContainer.getChildAt(i);
                List<FilterService.FilterItem> selItems = filterItemView.getSelected();

                // Rows with nothing selected are left out, so an empty list means no filter is
                // applied.
                if (selItems.size() == 0 || selItems.size() == 0) continue;
                FilterService.FilterGroup filterGroup = filterItemView.getFilterGroup();

                FilterService.FilterGroup selFilterGroup = new FilterService.FilterGroup();
                selFilterGroup.key = filterGroup.key;
                selFilterGroup.label = filterGroup.label;
                selFilterGroup.options = selItems;
                selFilters.add(selFilterGroup);
            }
            // With no listener set, the collected selection is discarded.
            if (onSubmitListener != null) {
                onSubmitListener.onSubmit(selFilters);
            }
        }
    };
    
    public IncubatorFilterView(Context context) {
        super(context);
        init();
    }

    public IncubatorFilterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public IncubatorFilterView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void setOnSubmitListener(OnSubmitListener onSubmitListener) {
        this.onSubmitListener = onSubmitListener;
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.incubator_filter_view, this);
        btnSubmit = (Button) findViewById(R.id.btnSubmit);
        panelFiltersContainer = (ViewGroup) findViewById(R.id.panelFiltersContainer);
        ViewUtils.onTouchStyleHelper(btnSubmit);

        btnSubmit.setOnClickListener(onClickBtnSubmit);
        // This runs during construction. With options already in the service the rows are built
        // now; otherwise they are built in the load callback.
        loadFilterOptions();
    }

    /**
     * Null becomes an empty list, which clears every row. The list is stored so onSuccessJson can
     * reapply it after a load. Each row takes the first group with an equal key, and a row with no
     * match is cleared.
     */
    public void refreshSelections(List<FilterService.FilterGroup> selectedFilters) {
        if(selectedFilters == null) selectedFilters = new ArrayList<FilterService.FilterGroup>();
        this.selectedFilters = selectedFilters;
        for (int i = 0; i < panelFiltersContainer.getChildCount(); i++) {
            FilterGroupView filterItemView = (FilterGroupView) panelFiltersContainer.getChildAt(i);
            FilterService.FilterGroup group = filterItemView.getFilterGroup();
            FilterService.FilterGroup selectedFilterGroup = null;
            if (selectedFilters != null) {
                for (FilterService.FilterGroup f : selectedFilters) {
                    // group.key must not be null. The row's group is always set because
                    // initFilterOptionsView builds each row from a group.
                    if (group.key.equals(f.key)) {
                        selectedFilterGroup = f;
                        break;
                    } 
                }
            }
            filterItemView.setSelectedItems(selectedFilterGroup != null ? selectedFilterGroup.options : null);
        }
    }

    private void loadFilterOptions() {
        final FilterService filterService = FilterService.getInstance();
        filterOptions = filterService.getFilterOptions();

        if (filterOptions == null) {
            FilterService.getInstance().loadFilter(getContext(), new CacheJsonResponseHandler(getContext(), "/filterOptions") {
                @Override
                public boolean onStart() {
                    boolean ret = super.onStart();
                    if (!hasCacheValue()) {
                        onSuccessJson(AssetUtils.readAsJsonElement(context, "data/filters.json"), true);
                    }
                    return ret;
                }

                @Override
                public boolean onSuccessJson(JsonElement response, boolean cacheValue) {
                    // Each delivery parses the options again, replaces them in the service, and
                    // rebuilds every row. Picks made since the last refreshSelections are lost,
                    // and only the stored selection is restored.
                    filterOptions = GSONUtil.getGsonInstence().fromJson(response, FilterService.FilterOptions.class);
                    filterService.setFilterOptions(filterOptions);
                    initFilterOptionsView();
                    refreshSelections(selectedFilters);
                    return false;
                }
            });
        } else {
            initFilterOptionsView();
        }
    }


    private void initFilterOptionsView() {
        panelFiltersContainer.removeAllViews();
        // Only the incubator groups are shown. If there are none the panel stays empty and submit
        // reports an empty list.
        if(filterOptions.incubator == null || filterOptions.incubator.size() == 0) return;
        for (FilterService.FilterGroup filterGroup : filterOptions.incubator) {
            FilterGroupView filterGroupView = new FilterGroupView(getContext());
            filterGroupView.setFilterGroup(filterGroup);
            panelFiltersContainer.addView(filterGroupView);
        }
    }
    public interface OnSubmitListener {
        public void onSubmit(List<FilterService.FilterGroup> selectFilters);
    }
    

}
