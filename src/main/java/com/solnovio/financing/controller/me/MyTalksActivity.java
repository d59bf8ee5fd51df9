/*
 * Shows the startups found in the current user's intro records, with one entry per startup.
 * onCreate binds the views, hands items to the list view and loads page 1. The response handler
 * parses "data" into UserIntroRecord objects. When page 1 has records, it clears items and the
 * seen ids before appending. It then skips records with no startup or with a startup already
 * shown, and refreshes the list. An empty page 1 shows the empty view with a message instead.
 */
package com.solnovio.financing.controller.me;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.UserIntroRecord;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.ReqGetUserIntros;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.StartupListView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MyTalksActivity extends Activity {
	
	private TitleDefault titleDefault;
	private StartupListView lsItems;
	private EmptyView emptyView;
	
	private List<Startup> items = new ArrayList<Startup>();
	/**
	 * Ids of startups already in items, used to drop repeats; for example, records for startups 5,
	 * 5 and 9 add two entries.
	 */
	private List<Long> exitStartupIds = new ArrayList<Long>();
    private int currentPage = 0;
    private int loadingPage = 0;
    private int pageSize = 20;
    private int count = 0;
	
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_talks_activity);
		
		titleDefault = (TitleDefault) findViewById(R.id.title);
		lsItems = (StartupListView) findViewById(R.id.lsItems);
		emptyView = (EmptyView) findViewById(R.id.panelEmpty);
		titleDefault.setTitle("我的约谈");
		
		lsItems.setStartups(items);
		
		loadMyTalks(1);
	}
	
	private void loadMyTalks(final int page){
		ReqGetUserIntros req = new ReqGetUserIntros();
		req.userId = AccountService.getInstance().userId;
		req.page = page;
		
		NetworkManager.startQuery(req, 
				new CacheJsonResponseHandler(this, req.getUrl()) {
			
			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				JsonObject res = response.getAsJsonObject();

				List<UserIntroRecord> records = GSONUtil.getGsonInstence()
		                .fromJson(res.get("data"), new TypeToken<List<UserIntroRecord>>(){}.getType());
				// Clearing happens only on page 1 with data, so later pages append to what is
				// already shown.
				if (page == 1) {//首页数据
					if (records==null || records.size()==0) {//数据为空
						emptyView.setVisibility(View.VISIBLE);
				        emptyView.setInfo("没有约谈记录");
				        return false;
					}else {
						items.clear();
						exitStartupIds.clear();
					}
				}
				
				// This null and size check matters for later pages; an empty page 1 has already
				// returned above.
				if (records!=null && records.size()>0)
					for (int i = 0; i < records.size(); i++) {
						UserIntroRecord r = records.get(i);
						if (r.startup ==null) {
							continue;
						}else if (exitStartupIds.contains(r.startup.id)) {
							continue;
						}else {
							exitStartupIds.add(r.startup.id);
							items.add(r.startup);
						}
					}
				
				lsItems.notifyDataSetChanged();
				lsItems.setLoadingFooterVisible(false);
				return false;
			}
		});
	}
	
}
