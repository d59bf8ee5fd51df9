/*
 * Shows the investors who belong to an investment firm, passed in as a Startup in JSON, and lets
 * the signed-in user refer their own startup to one of them. onCreate decodes the firm, and
 * loadInvestors fetches its member list in a single request with no paging. MAdapter puts a fixed
 * notice row at position 0 and an ItemView for each investor after it, so adapter positions are
 * offset by one. Tapping an investor row checks login and the user's own startup before opening
 * ReferStartup2InvestorPopView. onActivityResult marks an investor as referred when a referral
 * comes back with RESULT_OK.
 */
package com.solnovio.financing.controller.investor;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.BaseActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.model.User;
import com.solnovio.financing.net.NetworkManager;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.net.request.GetRequest;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.base.TitleDefault;
import com.solnovio.financing.view.common.ListViewFooter;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.investor.ReferStartup2InvestorPopView;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class ReferStartup2VcfirmActivity extends BaseActivity {
	/**
	 * Request code that onActivityResult treats as a finished referral.
	 */
	public static final int REQUEST_REFER = 1;
	
    /**
     * A null firm starts nothing; otherwise the firm goes in as JSON under INTENT_VCFIRM and the
     * screen is started without expecting a result.
     */
    static public void startRefer(Context ctx, Startup vcfirm){
        if(vcfirm != null) {
            Intent intent = new Intent(ctx, ReferStartup2VcfirmActivity.class);
            intent.putExtra(INTENT_VCFIRM, GSONUtil.getGsonInstence().toJson(vcfirm));
            ctx.startActivity(intent);
        }
    }
	
	
	private TitleDefault title;
	private ListView lsInvestors;
	private MAdapter mAdatper;
	/**
	 * Investors shown by MAdapter; each loadInvestors call replaces them, and onActivityResult
	 * updates them in place.
	 */
	private List<User> investors = new ArrayList<User>();
	
	private ListViewFooter listViewFooter;
	
	private Startup mVcfirm;
	
	public final static String INTENT_VCFIRM = "vcfirm";
	
	public void onCreate(android.os.Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		String strVcfirm = getIntent().getStringExtra(INTENT_VCFIRM);
		// An empty extra, or JSON that decodes to null, closes the screen before any view is
		// built; finish() does not end onCreate, hence the nested else branches.
		if(strVcfirm == null || strVcfirm.length() == 0)
			finish();
		else{
			mVcfirm = GSONUtil.getGsonInstence().fromJson(strVcfirm, Startup.class);

			if(mVcfirm == null)
				finish();
			
			else{
				setContentView(R.layout.refer_startup_2_vcfirm_activity);
				
				title = (TitleDefault) findViewById(R.id.title);
				lsInvestors = (ListView) findViewById(R.id.lsInvestors);
				
				title.setTitle("选择投资人");
				
				// The footer doubles as the status line: it shows the investor count, the empty
				// notice or the load error.
				listViewFooter = new ListViewFooter(this);
				lsInvestors.addFooterView(listViewFooter);
				
				mAdatper = new MAdapter();
				lsInvestors.setAdapter(mAdatper);
				
				loadInvestors();
			}
		}
		
    }
	
	/**
	 * Clears and redraws first so stale rows vanish while the request for /startups/{id}/members
	 * runs.
	 */
	private void loadInvestors(){
		investors.clear();
		mAdatper.notifyDataSetChanged();
		
		NetworkManager.startQuery(
        		new GetRequest("/startups/"+String.valueOf(mVcfirm.id) + "/members", null),
        		new UiSafeHttpJsonResponseHandler(this) {
        			public boolean onSuccessJson(JsonElement response) {
				        JsonObject res = response.getAsJsonObject();
				        
				       	List<User> data = GSONUtil.getGsonInstence().fromJson(
				        		res.get("data"),
				        		new TypeToken<List<User>>(){}.getType()
				        		);
				    	if(data != null && data.size() > 0)
				    		investors.addAll(data);
				    	
				    	mAdatper.notifyDataSetChanged();
				    	
				    	// With 3 investors the footer shows a count of 3; with none it says the
				    	// firm has no investors yet.
				    	if(investors.size() == 0)
				    		listViewFooter.showLoadedInfo("该投资机构暂无投资人入驻");
				    	else
				    		listViewFooter.showLoadedInfo("共"+investors.size()+"个投资人");
				    		
				        return false;
                    }
                    public boolean onFailure(int code,String msg) {
                    	// On failure the footer shows a retry message, and the base handler still
                    	// runs.
                    	listViewFooter.showLoadedInfo("加载数据失败，请重试");
                        return super.onFailure(code,msg);
                    }
                }
        );
	}
	
	/**
	 * Position 0 is the notice row, so getCount adds one and getView reads investors[position -
	 * 1]. With 3 investors getCount is 4, and position 1 shows investors[0].
	 */
	public class MAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return investors.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return investors.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if(position == 0){
				// The notice row is built fresh every time and is never reused.
				return new NotifItemView(ReferStartup2VcfirmActivity.this);
			}else{
				ItemView itemView = null;
				// The instanceof check keeps a recycled notice view from being cast to ItemView;
				// such a view is replaced with a new row instead.
				if(convertView == null || !(convertView instanceof ItemView)){
					itemView = new ItemView(ReferStartup2VcfirmActivity.this);
					convertView = itemView;
				}else
					itemView = (ItemView) convertView;
				User investor = (User) getItem(position-1);
				itemView.setInvestor(investor);
				
				return convertView;
			}
		}
		
	}
	
	/**
	 * One investor row: it inflates its own layout, binds a User through setInvestor and handles
	 * its own taps.
	 */
	public class ItemView extends FrameLayout{
		
		DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.icon_default_head_loading) //设置图片在下载期间显示的图片
        .showImageForEmptyUri(R.drawable.icon_default_head_loading)//设置图片Uri为空或是错误的时候显示的图片
        .showImageOnFail(R.drawable.icon_default_head_loading)  //设置图片加载/解码过程中错误时候显示的图片
        .cacheInMemory(true)//设置下载的图片是否缓存在内存中
        .cacheOnDisk(true)//设置下载的图片是否缓存在SD卡中
        .displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0")))  //设置成圆角图片
        .build();//构建完成

		/**
		 * Set by setInvestor; a signed-in tap before it is set does nothing.
		 */
		private User investor;
		
		private ImageView imgPhoto;
		private TextView lbName;
		private TextView vRelation;
		private TextView lbCompany;
		private TextView lbTags;
		private View vRefered;
		private View vIconTags;

		public ItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
		public ItemView (Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public ItemView(Context context) {
			super(context);
			init();
		}
		
		private void init(){
			// Inflates straight into this FrameLayout, so the views found below are its children.
			LayoutInflater.from(getContext()).inflate(R.layout.refer_startup_2_vcfirm_item, this);
			
            imgPhoto = (ImageView)findViewById(R.id.imgPhoto);  
            lbName = (TextView)findViewById(R.id.lbName);
            vRelation = (TextView)findViewById(R.id.vRelation);
            lbCompany = (TextView)findViewById(R.id.lbCompany);
            lbTags = (TextView)findViewById(R.id.lbTags);
            vRefered = findViewById(R.id.vRefered);
            vIconTags = findViewById(R.id.vIconTags);
            
            setOnClickListener(new OnClickListener() {
                public void onClick(View v) {
            		// Signed-out users are sent to login. Signed-in users who have their own
            		// startup get the referral popup for this investor, with no callback. Users
            		// without one are offered to create a project.
            		if(!AccountService.getInstance().isAuthed())
            			LoginFragment.startLogin(getContext());
            		else if(investor != null)
            			if(AccountService.getInstance().getMyOpStartup() != null){
            				ReferStartup2InvestorPopView.startRefer(
            						ReferStartup2VcfirmActivity.this, 
            						investor,
            						AccountService.getInstance().getMyOpStartup(),
            						lsInvestors,
            						null
            				);
            			}else
            				new DialogConfirm(getContext()).show(
        							null, "你还没有项目哦", "创建项目", new DialogConfirm.OnClickListener() {
										public boolean onClick(AlertDialog dialog) {
											Intent intent = new Intent(getContext(), EditMyStarupActivity.class);
											intent.putExtra("fromWhichView", -1);
											startActivity(intent);
											return false;
										}
        							}, "取消", null, true);
                }
            });
		}

		/**
		 * Rebinds every field and hides parts that have nothing to show, because rows are recycled
		 * across investors.
		 */
		public void setInvestor(User u){
			this.investor = u;
			
			ImageLoader.getInstance().displayImage(MediaUtils.logos(u.photo), imgPhoto, displayImageOptions);
			
			lbName.setText(u.name);
			
			// Joins the residence and tag names as HTML separated by a grey " / ": residence A
			// with tags B and C reads A / B / C. A separator is added only when something is
			// already in the builder.
			StringBuilder sbTags = new StringBuilder();
			
			if(u.residence != null)
				sbTags.append(u.residence.name);
			
			if(u.tags != null)
				for(Tag tag : u.tags){
					if(sbTags.length() > 0)
						sbTags.append("<font color=\"#c0c0c0\"> / </font>");
					sbTags.append(tag.name);
				}
			// With neither residence nor tags, both the text and its icon are hidden.
			if(sbTags.length() == 0){
				lbTags.setVisibility(GONE);
				vIconTags.setVisibility(GONE);
			}else{
				lbTags.setVisibility(VISIBLE);
				vIconTags.setVisibility(VISIBLE);
				lbTags.setText(Html.fromHtml(sbTags.toString()));
			}
			
			Role curRole = u.getCurrentRole();
			if(curRole != null && curRole.startup != null){
				lbCompany.setVisibility(VISIBLE);
				// Company name and title are separated by a space; a null title leaves the company
				// name followed by a trailing space.
				lbCompany.setText(curRole.startup.name +" "+(curRole.title == null ? "" : curRole.title));
			}else
				lbCompany.setVisibility(GONE);
			
			vRefered.setVisibility(u.refered ? VISIBLE : GONE);
			
			// The relation badge is hidden on the user's own row and whenever degree or relation
			// is missing; the null check on degree also keeps the switch from unboxing null.
			if(u.id.equals(AccountService.getInstance().userId) || u.degree == null || u.relation == null || u.relation.length() == 0)
				vRelation.setVisibility(GONE);
			else{
				vRelation.setVisibility(VISIBLE);
				// Only degrees 1 and 2 get a label and background; any other degree hides the
				// badge.
				switch (u.degree) {
				case 1:
					vRelation.setBackgroundResource(R.drawable.relation_1_bg);
					vRelation.setText("1度");
					break;
				case 2:
					vRelation.setBackgroundResource(R.drawable.relation_2_bg);
					vRelation.setText("2度");
					break;
				default:
					vRelation.setVisibility(GONE);
					break;
				}
			}
		}
	}
	
	/**
	 * Fixed notice row at the top of the list, telling the user they may submit a project to only
	 * one investor of the firm.
	 */
	public class NotifItemView extends FrameLayout{
		
		public NotifItemView(Context context, AttributeSet attrs, int defStyle) {
			super(context, attrs, defStyle);
			init();
		}
		
		public NotifItemView (Context context, AttributeSet attrs) {
			super(context, attrs);
			init();
		}

		public NotifItemView(Context context) {
			super(context);
			init();
		}
		
		private void init(){
			setPadding(
					ViewUtils.dp2px(15), 
					ViewUtils.dp2px(15), 
					ViewUtils.dp2px(15), 
					ViewUtils.dp2px(10)
			);
			
			setBackgroundColor(Color.parseColor("#ebebeb"));
			
			TextView txtView = new TextView(getContext());
			// The width and height are set only after addView, because that is when the TextView
			// receives its layout params.
			addView(txtView);
			txtView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
			txtView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
			
			txtView.setText("你只能向投资机构中的一位投资人提交项目");
			txtView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			txtView.setTextColor(Color.parseColor("#8a8a99"));
			txtView.setLineSpacing(ViewUtils.dp2px(6), 1f);
			
		}
	}
	
	
	/**
	 * A referral that returns RESULT_OK carries the investor as JSON under "investor", the same
	 * key that ReferStartup2InvestorActivity's callback writes. The matching row is flagged
	 * refered so its badge appears.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(resultCode == Activity.RESULT_OK){
			if(requestCode == REQUEST_REFER){//投递成功
				String strInvestor = data.getStringExtra("investor");
				if(strInvestor != null && strInvestor.length() > 0){
					try{
						User investor = GSONUtil.getGsonInstence().fromJson(strInvestor, User.class);
						for(User u : investors){
							// Stops at the first id match; an unknown id changes nothing, and
							// malformed JSON is only logged.
							if(u.id.equals(investor.id)){
								u.refered = true;
								mAdatper.notifyDataSetChanged();
								break;
							}
						}
					}catch(JsonSyntaxException e){
						e.printStackTrace();
					}
				}
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
}
