/*
 * Lists the startups the signed-in user follows, page by page, so one can be picked and referred
 * to the investor passed in as JSON. onCreate decodes the investor and starts loading page 1.
 * loadMyFollowings fills the shared startups list that MAdapter draws, and the scroll listener
 * asks for the next page once the end of the list is reached while idle. Tapping a row stores it
 * in selectedStartup and opens ReferStartup2InvestorPopView; when that popup runs its callback,
 * the startup and investor go back as JSON extras with RESULT_OK and the screen closes. The
 * isLoading, currentPage and totalPage fields keep paging to one request at a time.
 */
package com.solnovio.financing.controller.investor;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FollowService;
import com.solnovio.financing.utils.ActivityUtils;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.EmptyView;
import com.solnovio.financing.view.common.ListViewFooter;
import com.solnovio.financing.view.investor.ReferStartup2InvestorPopView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

/**
 * 项目推荐给投资人
 */
public class ReferStartup2InvestorActivity extends BaseActivity {
	
	/**
	 * Intent extra key under which the investor travels as a JSON string; the result intent uses
	 * the same literal key.
	 */
	public static final String INTENT_INVESTOR = "investor";
	
	/**
	 * Backing list shared by the loader, the adapter and the click handler; page 1 replaces its
	 * contents, later pages append to it.
	 */
	private List<Startup> startups = new ArrayList<Startup>();
	private MAdapter mAdapter;
	private User investor;
	
	private View btnBack;
	private View btnSend;
	private ListView lsStartups;
	private EmptyView panelEmptyNotify;
	private ListViewFooter footerLoadMore;
	/**
	 * Startup chosen by the last row tap, null until a row is tapped; read by the send button and
	 * by MAdapter to show the tick.
	 */
	private Startup selectedStartup;

    /**
     * Serializes the investor to JSON and starts this screen for a result from the Activity found
     * behind ctx, so the returned startup and investor arrive in that Activity's onActivityResult
     * under startActivityRequestCode.
     */
    public static void startRefer(Context ctx, User investor, int startActivityRequestCode){
    	Intent intent = new Intent(ctx, ReferStartup2InvestorActivity.class);
		intent.putExtra(INTENT_INVESTOR, GSONUtil.getGsonInstence().toJson(investor));
		ActivityUtils.scanForActivity(ctx).startActivityForResult(intent, startActivityRequestCode);
    }
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// A missing or empty extra leaves investor null, and the screen closes without building
		// its layout; finish() does not end onCreate, hence the else branch.
		String strInvestor = getIntent().getStringExtra(INTENT_INVESTOR);
		if(strInvestor != null && strInvestor.length() > 0)
			this.investor = GSONUtil.getGsonInstence().fromJson(strInvestor, User.class);
		if(investor == null)
			finish();
		
		else {
			
			setContentView(R.layout.refer_startup_2_investor);
            
            this.btnBack = findViewById(R.id.btnBack);
            this.btnSend = findViewById(R.id.btnSend);
            this.lsStartups = (ListView)findViewById(R.id.lsStartups);
            this.panelEmptyNotify = (EmptyView)findViewById(R.id.panelEmptyNotify);

            btnBack.setOnClickListener(onClickBtnBack);
            btnSend.setOnClickListener(onClickBtnSend);
            ViewUtils.onTouchStyleHelper(btnSend);
            
            // The footer sits after all startups, at position startups.size(), which the click and
            // scroll checks rely on.
            footerLoadMore = new ListViewFooter(this);
            lsStartups.addFooterView(footerLoadMore);
            mAdapter = new MAdapter();
            lsStartups.setAdapter(mAdapter);
            lsStartups.setOnItemClickListener(this.onItemClickListener);
            lsStartups.setOnScrollListener(onScrollListener);
    		
    		// The empty notice stays hidden until the first page comes back with no startups.
    		this.panelEmptyNotify.setVisibility(View.GONE);
    		this.panelEmptyNotify.setInfo("你还没有关注任何项目，关注项目后可提交");
            
            loadMyFollowings(1);
    		
		}
        
	}

    /**
     * Requests one page of the user's followed startups; a call made while another is in flight is
     * dropped, so overlapping scroll events cannot fetch the same page twice.
     */
    private void loadMyFollowings(int page)
    {
    	if(isLoading)
    		return;
        else
            isLoading = true;
        
        // currentPage is advanced before the reply arrives and rolled back in onFailure, so a
        // failed page can be asked for again.
        currentPage = page;
    	
    	FollowService.getInstance().loadUserFollows(this, AccountService.getInstance().userId, Const.Followable.Startup, page, new UiSafeHttpJsonResponseHandler(this) {
			public boolean onSuccessJson(JsonElement response) {
		        JsonObject res = response.getAsJsonObject();
		    	
		        int count = res.get("count").getAsInt();
                // Ceiling division: count 45 with pageSize 20 gives 2 + 1 = 3 pages, while count
                // 40 gives exactly 2.
                totalPage = count / pageSize + ((count % pageSize) > 0 ? 1 : 0);
		        // The footer switches to its loaded state when nothing is followed or this was the
		        // last page, e.g. page 3 of 3.
		        if(count == 0 || totalPage == page)
                    footerLoadMore.showLoadedStatus();
		        // Page 1 clears the list first so a reload replaces rows rather than duplicating
		        // them.
		        if(page == 1)
                    startups.clear();
		        
		       	List<Startup> st = GSONUtil.getGsonInstence().fromJson(
		        		res.get("data"),
		        		new TypeToken<List<Startup>>(){}.getType()
		        		);
		    	if(st != null && st.size() > 0)
		    		startups.addAll(st);
                
		    	mAdapter.notifyDataSetChanged();
                
                isLoading = false; 
		    	
		    	if(page == 1 && startups.size() == 0)
		    		panelEmptyNotify.setVisibility(View.VISIBLE);
		    	
		    	return false;
			};
            
            public boolean onFailure(int code, String msg) {
                isLoading = false;
                // Rolling back means a failure on page 1 leaves currentPage at 0.
                currentPage = page - 1;
                return super.onFailure(code, msg);
            }
		});
    }
    
    View.OnClickListener onClickBtnBack = new View.OnClickListener() {
		
		public void onClick(View v) {
			finish();
		}
	};
	
	/**
	 * Only guards against sending with nothing selected; the result is returned by the popup
	 * callback set up in the row click handler.
	 */
	View.OnClickListener onClickBtnSend = new View.OnClickListener() {
		
		public void onClick(View v) {
			if(selectedStartup == null){
				ToastUtil.showToast(ReferStartup2InvestorActivity.this, "请选择提交的项目");
				return;
			}
		}
	};
	
	/**
	 * Paging state shared by loadMyFollowings and the scroll listener; pageSize is only used to
	 * derive totalPage from the reply's count.
	 */
	private boolean isLoading = false;
    private int totalPage = 0;
    private int currentPage = 1;
    private int pageSize = 20;
    
    private OnScrollListener onScrollListener = new OnScrollListener() {
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        }
        
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        	 // The next page loads only when scrolling stops with the last startup row or the
        	 // footer in view and pages remain. For example, with 20 startups getCount() is 20, so
        	 // a last visible position of 19 or 20 loads page 2 if totalPage is at least 2.
        	 if (scrollState == OnScrollListener.SCROLL_STATE_IDLE)
                 if(lsStartups.getLastVisiblePosition() >= mAdapter.getCount()-1)
                     if(currentPage < totalPage)
                    	 loadMyFollowings(currentPage + 1);
        }
    };
    
    AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener(){
		public void onItemClick(AdapterView<?> adapter, View view, int position, long arg3) {
			// Positions past the list, which means the footer row, are ignored.
			if(position <= startups.size() - 1){
				selectedStartup = startups.get(position);
				
				ReferStartup2InvestorPopView.startRefer(
						ReferStartup2InvestorActivity.this,
						investor,
						selectedStartup,
						lsStartups,
						new Runnable() {
							// Runs when the popup confirms: it reuses this screen's launch intent,
							// adds the chosen startup and investor as JSON, and hands it back with
							// RESULT_OK.
							public void run() {
								Intent intent = getIntent();
								intent.putExtra("startup", GSONUtil.getGsonInstence().toJson(selectedStartup));
								intent.putExtra("investor", GSONUtil.getGsonInstence().toJson(investor));
								setResult(Activity.RESULT_OK, intent);
								finish();
							}
						}
				);
				// Redraws the rows so the tick moves to the new selection.
				mAdapter.notifyDataSetChanged();
			}
		}
    };
    
    /**
     * Draws each followed startup with its logo, its name and a tick shown only for
     * selectedStartup; the footer is not counted.
     */
    private class MAdapter extends BaseAdapter{
    	
    	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_default_head_loading) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.icon_default_head)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.icon_default_head)  //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .displayer(new RoundedBitmapDisplayer(ViewUtils.dp2px(20)))  //设置成圆角图片
        .build();//构建完成

		@Override
		public int getCount() {
			return startups == null ? 0 : startups.size();
		}

		@Override
		public Startup getItem(int position) {
			return startups.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled through a ViewHolder kept in the view's tag, so findViewById runs
			// once per inflated row.
			ViewHolder viewHolder = null;
			
			if(convertView == null){
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ReferStartup2InvestorActivity.this).inflate(R.layout.refer_startup_2_investor_item, null);
				viewHolder.imgPhoto = (ImageView) convertView.findViewById(R.id.imgPhoto);
				viewHolder.lbName = (TextView) convertView.findViewById(R.id.lbName);
				viewHolder.vIconSelected = convertView.findViewById(R.id.vIconSelected);
				convertView.setTag(viewHolder);
			}else
				viewHolder = (ViewHolder) convertView.getTag();
			
			Startup startup = getItem(position);

			ImageLoader.getInstance().displayImage(MediaUtils.logos(startup.logo), viewHolder.imgPhoto, displayImageOptions);
			viewHolder.lbName.setText(startup.name);
			
			// Selection is matched by id rather than by object, so a reloaded Startup with the
			// same id stays ticked.
			if(selectedStartup != null && selectedStartup.id == startup.id)
				viewHolder.vIconSelected.setVisibility(View.VISIBLE);
			else
				viewHolder.vIconSelected.setVisibility(View.GONE);
			
			return convertView;
		}
		
		private class ViewHolder{
			private ImageView imgPhoto;
			private TextView lbName;
			private View vIconSelected;
		}
    }
	
}
