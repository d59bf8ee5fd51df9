/*
 * Hosts a startup list screen whose content is a fragment chosen from the filter string.
 * showStartupList passes a title and filter. onCreate reads them with the hidden-button flag, sets
 * the title and places either a succeeded-startups fragment or the general list fragment into
 * panelContainer, handing the filter on in the fragment arguments.
 */
package com.solnovio.financing.controller.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.fragment.startup.StartupListFragment;
import com.solnovio.financing.fragment.startup.StartupSucceedListFragment;
import com.solnovio.financing.view.base.TitleDefault;

public class StartupListActivity extends BaseActivity {
    public static final String INTENT_STRING_FILTER = "strFilter";
    public static final String INTENT_TITLE = "title";
    /**
     * Read in onCreate with default false; showStartupList never sets it, so lists opened through
     * it have the hidden button off.
     */
    public static final String INTENT_IS_ENABLE_HIDDEN = "isEnableHidden";

    private String strFilter;//用于加载startup list的过滤条件
    private Boolean isEnableHidden;//是否启动隐藏按钮
    private TitleDefault title;//title view
    private ViewGroup contentView;//activity 的contentView

    /**
     * 展示项目列表activity
     * @param ctx
     * @param title
     * @param strFilter
     */
    public static void showStartupList(Context ctx, String title, String strFilter) {
        Intent intent = new Intent(ctx, StartupListActivity.class);
        intent.putExtra(INTENT_TITLE, title);
        intent.putExtra(INTENT_STRING_FILTER, strFilter);
        ctx.startActivity(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        strFilter = getIntent().getStringExtra(INTENT_STRING_FILTER);
        isEnableHidden = getIntent().getBooleanExtra(INTENT_IS_ENABLE_HIDDEN, false);
        String strTitle = getIntent().getStringExtra(INTENT_TITLE);
        contentView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.startup_list_activity, null);
        setContentView(contentView);
        title = (TitleDefault) contentView.findViewById(R.id.title);
        // A missing title extra falls back to the default list title.
        title.setTitle(strTitle == null ? "项目列表" : strTitle);

        // The filter extra must be present, since contains is called on it directly. A filter
        // containing /succeeds selects the succeeded list, which gets only the filter; any other
        // filter gets the general list plus the hidden-button flag.
        if(strFilter.contains("/succeeds")){
            StartupSucceedListFragment startupListFragment = new StartupSucceedListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_STRING_FILTER,strFilter);
            startupListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.panelContainer,startupListFragment).commit();
        }else{
            StartupListFragment startupListFragment = new StartupListFragment();
            Bundle bundle = new Bundle();
            bundle.putString(INTENT_STRING_FILTER,strFilter);
            bundle.putBoolean(INTENT_IS_ENABLE_HIDDEN,isEnableHidden);
            startupListFragment.setArguments(bundle);
            getSupportFragmentManager().beginTransaction().replace(R.id.panelContainer,startupListFragment).commit();
        }

    }

}
