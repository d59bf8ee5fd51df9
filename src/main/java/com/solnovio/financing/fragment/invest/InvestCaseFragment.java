/*
 * Shows a list of investment cases, loaded from a static JSON resource, under a header image sized
 * to the screen. onCreateView inflates the layout and calls init, which adds the header, attaches
 * the adapter and starts loadData. The network callback replaces dataList and notifies the
 * adapter, whose getCount and getItem treat a null list as empty. Item clicks subtract one from
 * the position to skip the header row.
 */
package com.solnovio.financing.fragment.invest;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.model.InvestCase;
import com.solnovio.financing.net.CacheJsonResponseHandler;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.request.GetStaticResourceRequest;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

// 我的投资案例
public class InvestCaseFragment extends Fragment {
	private View contentView;
	private Context mContext;
	private ListView mListView;
	private View topLayout;
	/**
	 * Null until the first response arrives; the adapter reports zero rows in the meantime.
	 */
	private ArrayList<InvestCase> dataList;
	private MAdapter mAdapter;
	
	
	/**
	 * Avatar options: the same placeholder for loading, empty URI and failure, cached in memory
	 * and on disk, and drawn through CircleBitmapDisplayer with a gray border color.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.icon_default_head_loading)
	.showImageForEmptyUri(R.drawable.icon_default_head_loading)
	.showImageOnFail(R.drawable.icon_default_head_loading)
	.cacheInMemory(true)
	.cacheOnDisk(true)
	.displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0")))
	.build();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		contentView = inflater.inflate(R.layout.invest_case_fragment, null);
		mListView = (ListView)contentView.findViewById(R.id.listview);
		init();
		return contentView;
	}
	
	private void init(){
		// mContext is set here, before loadData and the adapter's getView use it.
		mContext = getActivity();
		
		topLayout = View.inflate(getActivity(), R.layout.invest_casefrag_topview, null);
		ImageView img = (ImageView)topLayout.findViewById(R.id.topImg);
		// The header image keeps a 32:19 ratio to the screen width; e.g. a width of 1080 gives
		// 1080/32*19 = 641.25, truncated to 641.
		float height = ((float)ViewUtils.getScreenWidth())/32*19;
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)height);
		img.setLayoutParams(params);
		// The header is added before setAdapter, which older ListView versions require.
		mListView.addHeaderView(topLayout);
		
		mAdapter = new MAdapter();
		mListView.setAdapter(mAdapter);
		
		loadData();
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position 0 is the header view
				if(position < 1){
					return;
				}
				// getItem takes a data index, so list position 1 maps to dataList entry 0.
				InvestCase item = (InvestCase)mAdapter.getItem(position-1);
				if(item != null){
				}
			}
		});
	}
	
	private void loadData(){
		NetworkManager.startQuery(new GetStaticResourceRequest("/static/invest_cases.json", null),
				new CacheJsonResponseHandler(mContext, "/static/invest_cases.json") {
			
			@Override
			public boolean onSuccessJson(JsonElement response, boolean fromCache) {
				if(response != null){
					// The response is expected to be a JSON object whose "date" member is an
					// array. fromCache is not checked, so each result, cached or fresh, replaces
					// dataList wholesale through Gson.
					JsonElement dateElement = ((JsonObject)response).get("date");
					JsonArray dateArray = dateElement.getAsJsonArray();
					dataList = GSONUtil.getGsonInstence().fromJson(dateArray, new TypeToken<ArrayList<InvestCase>>() {}.getType());
					mAdapter.notifyDataSetChanged();
				}
				return false;
			}
	
			@Override
			public boolean onFailure(int statusCode, String errorInfo) {
				return super.onFailure(statusCode, errorInfo);
			}
		});
	}

	
	private class MAdapter extends BaseAdapter
	{
		@Override
		public int getCount() {
			// The null check lets the list show only the header before any data has loaded.
			return dataList != null ? dataList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return dataList != null ? dataList.get(position) : null;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Row views are recycled: a new row is inflated and its ViewHolder stored as the tag,
			// while a recycled row reads its holder back.
			ViewHolder holder = null;
			InvestCase item = dataList.get(position);
			if(convertView == null){
				convertView = View.inflate(mContext, R.layout.adapter_invest_case_item, null);
				holder = new ViewHolder();
				holder.img = (ImageView)convertView.findViewById(R.id.img);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.desc = (TextView)convertView.findViewById(R.id.desc);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			
			ImageLoader.getInstance().displayImage(item.getLogo(), holder.img, displayImageOptions);
			// Null or empty names and descriptions are shown as blank text.
			holder.title.setText(TextUtils.isEmpty(item.getName())?"":item.getName());
			holder.desc.setText(TextUtils.isEmpty(item.getCaseDesc())?"":item.getCaseDesc());
			return convertView;
		}
	}
	
	private static class ViewHolder{
		public ImageView img;
		public TextView title;
		public TextView desc;
	}
}
