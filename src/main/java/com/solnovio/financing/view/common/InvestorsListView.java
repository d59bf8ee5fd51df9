/*
 * List of users with a loading footer and a built-in adapter; callers pass a list through setUsers
 * and toggle the footer while more data loads. Each row shows a photo, the name and a subtitle
 * built from the current role's startup name and title. A tap opens either a talk sender or the
 * investor detail screen, chosen from clickItemFor at tap time, so setClickItemFor also affects
 * rows already on screen.
 */
package com.solnovio.financing.view.common;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.User;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.view.startup.TalkSendView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class InvestorsListView extends ListView{

	public static final int CLICK_FOR_VIEW = 0;
	public static final int CLICK_FOR_TALK = 1;
	
	public InvestorAdapter investorAdapter;
	public View loadingFooter;
	
	/**
	 * Read by the row click listener on every tap, not when rows are built.
	 */
	private int clickItemFor = CLICK_FOR_VIEW;
	
	
	public InvestorsListView(Context context) {
		super(context);
		
		init();
	}

	public InvestorsListView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init();		
	}

	public InvestorsListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	
		init();		
	}
	
	
	
	public void setClickItemFor(int v){
		clickItemFor = v;
	}
	
	private void init(){
		
		//分隔线
		this.setDividerHeight(0);
		
		//取消item的selector
		this.setSelector(new ColorDrawable(0));
		//设定Footer
		FrameLayout footerContainer = new FrameLayout(getContext());
		// Wrapping lets setLoadingFooterVisible hide the inner view while the container stays
		// registered as the list footer.
		loadingFooter = new ListViewFooter(getContext());
		footerContainer.addView(loadingFooter);
		this.addFooterView(footerContainer);	
		
		
		//设定adapter
		investorAdapter = new InvestorAdapter(getContext());
		this.setAdapter(investorAdapter);
	}
	

	
	public List<User> getUsers(){
		// Returns the adapter's own list reference.
		return investorAdapter.users;
	}
	
	public void setUsers(List<User> users){
		// The list is kept by reference, so a caller that later changes it must call
		// notifyDataSetChanged.
		investorAdapter.users = users;
		
		notifyDataSetChanged();
	}
	
	public void notifyDataSetChanged(){
		investorAdapter.notifyDataSetChanged();
	}
	
	public void setLoadingFooterVisible(boolean isVisible){
		if(isVisible){
			loadingFooter.setVisibility(View.VISIBLE);
		}else{
			loadingFooter.setVisibility(View.GONE);
		}
	}
	
	
	public class InvestorAdapter extends BaseAdapter{

		public Context mContext;	
		
		public List<User> users;
		
		public InvestorAdapter(Context context){
			mContext = context;
		}
		@Override
		public int getCount() {
			// A null list gives zero rows, so the view can be shown before setUsers.
			return users == null ? 0 : users.size();
		}

		@Override
		public Object getItem(int position) {
			// ListView asks only for positions below getCount, so a null list never reaches this
			// call.
			return users.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			ViewHolder holder = null;
			if(convertView == null){
				holder = new ViewHolder();
				ViewGroup view = (ViewGroup)LayoutInflater.from(mContext).inflate(R.layout.user_item_simple, null);
				holder.imgPhoto = (ImageView)view.findViewById(R.id.imgPhoto);
				holder.lbName = (TextView)view.findViewById(R.id.lbName);	
				holder.lbDesc = (TextView)view.findViewById(R.id.lbDesc);
	
				convertView = view;
				convertView.setTag(holder);
				
				// The listener is attached once per inflated row and reads the user from the tag's
				// holder, which each rebind updates, so a recycled row opens the user it currently
				// shows.
				convertView.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						if(v.getTag() != null){
							ViewHolder hd = (ViewHolder)v.getTag();
							User user = hd.user;
							// A row that has not been bound yet ignores taps.
							if(user == null) return;
							
							if(clickItemFor == CLICK_FOR_TALK){
								TalkSendView.startTalk(getContext(), user, v, null);
							}else{
								//进入投资人详情页
								InvestorDetailActivity.showUser(mContext, user.id,user);
							}
						}						
					}
				});
				
				
			}else{
				holder = (ViewHolder)convertView.getTag();
			}
		
			User user = (User)getItem(position);
			holder.user = user;
			
			// 通过 ImageLoader.getInstance() 获取 ImageLoader对象
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(	
					MediaUtils.logos(user.photo),					
					holder.imgPhoto, 
					ImageLoaderUtils.getStartupLogoCircleOptions());	
			
			// A null name shows as an empty string.
			holder.lbName.setText(user.name == null ? "" : user.name);
			
			Role curRole = user.getCurrentRole();
			String smallTitle = "";
			// Startup name S with title T gives "S T"; with no startup the subtitle stays empty,
			// even if a title is set.
			if(curRole != null && curRole.startup != null){
				smallTitle = curRole.startup.name;
				if(curRole.title != null){
					smallTitle += " "+curRole.title;
				}
			}
			holder.lbDesc.setText(smallTitle);

			return convertView;
		}
		
		public class ViewHolder{
			public ImageView imgPhoto;
			public TextView lbName;		
			public TextView lbDesc;
			public User user;
		}
		
	}
}
