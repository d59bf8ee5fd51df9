/*
 * Renders one incubator entry with a check button. init inflates the layout and wires the clicks.
 * setStartup binds a Startup, showing only its first address. The check button toggles its
 * selected state and reports the change through OnCheckedListener. The isShowBtnCheck flag,
 * cleared by hideBtnCheck, decides whether setStartup touches the check and applied buttons at
 * all, so buttons hidden that way stay hidden across rebinds. onMeasure caps the width of the name
 * label so that the flag views beside it keep their room.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.incubator.IncubatorDetailActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

public class IncubatorMapItemView extends FrameLayout{

	private View panelContent;
	
	private ImageView imgLogo;

	private TextView lbName;
	
	private TextView lbIntro;
	
	private TextView lbAddrs;
	
	private View panelAddrsContainer;

	private View vFlagInvest;

	private View vFlagFree;

	public Startup startup;

	private View btnCheck;
	private View btnApplied;
	
	/**
	 * Optional. While it is null, check changes are applied to the button but not reported.
	 */
	private OnCheckedListener onCheckedListener ;
	
	private String mLogoUrl;
	
	public IncubatorMapItemView(Context context) {
		super(context);
		init();
	}

	public IncubatorMapItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public IncubatorMapItemView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	public void setOnCheckedListener(OnCheckedListener onCheckedListener) {
		this.onCheckedListener = onCheckedListener;
	}

	private void init (){
		LayoutInflater.from(getContext()).inflate(R.layout.incubator_map_item_view, this);

		panelContent = findViewById(R.id.panelContent);
		
		imgLogo = (ImageView) findViewById(R.id.imgLogo);

		lbName = (TextView) findViewById(R.id.lbName);
		
		lbIntro = (TextView) findViewById(R.id.lbIntro);
		
		lbAddrs = (TextView) findViewById(R.id.lbTags);
		
		vFlagFree = findViewById(R.id.vFlagFree);
		
		vFlagInvest = findViewById(R.id.vFlagInvest);

		panelAddrsContainer = findViewById(R.id.panelAddrsContainer);

		btnCheck = findViewById(R.id.btnCheck);
		btnApplied = findViewById(R.id.btnApplied);
		// onClickBtnCheck is a field initializer. Java runs field initializers after super() and
		// before the rest of the constructor body, so it is already set when init runs here.
		btnCheck.setOnClickListener(onClickBtnCheck);
		
		findViewById(R.id.panelContentItem).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				IncubatorDetailActivity.showIncubator(getContext(), startup);
			}
		});
		
		setFocusable(true);
		setClickable(true);
	}

	public void setStartup(Startup startup) {
		this.startup = startup ;
		
		String logoUrl = startup.logo;
		// Same reload rule as the list row: only a changed or first-seen URL triggers a new image
		// load.
		if (mLogoUrl == null || !mLogoUrl.equals(logoUrl)) {
			mLogoUrl = logoUrl;
			// logo
			ImageLoader.getInstance().displayImage(MediaUtils.logom(logoUrl), imgLogo, logoDisplayOption);
		}

		// name
		lbName.setText(startup.name);
		//intro
		lbIntro.setText(startup.concept == null?"":startup.concept);
		
		//flag
		if(startup.camp != null){
			vFlagFree.setVisibility(startup.camp.free > 0 ? VISIBLE : GONE);
			vFlagInvest.setVisibility(startup.camp.invest > 0 ? VISIBLE : GONE);
		}else {
			vFlagInvest.setVisibility(GONE);
			vFlagFree.setVisibility(GONE);
			
		}
		
		
		//address info
		if (startup.addrs != null && startup.addrs.size() > 0){
			panelAddrsContainer.setVisibility(View.VISIBLE);
			StringBuilder sbTags = new StringBuilder();
			// Only the first address is shown, as the residence name plus a space, then the
			// detail. For example, name "X" and detail "Y" give "X Y". A missing detail leaves a
			// trailing space, and a missing name leaves just the detail.
			Startup.Address add = startup.addrs.get(0);
			if (add.residence != null && add.residence.name != null){
				sbTags.append(add.residence.name).append(" ");
			}
			if (add.detail != null){
				sbTags.append(add.detail);
			}
			lbAddrs.setText(Html.fromHtml(sbTags.toString()));
		}else {
			panelAddrsContainer.setVisibility(View.GONE);
		}
		
		// When the flag is set, exactly one of the two buttons is shown. A startup with no camp
		// counts as not applied and gets the check button.
		if (isShowBtnCheck){
			if (startup.camp != null && startup.camp.applied){
				btnApplied.setVisibility(VISIBLE);
				btnCheck.setVisibility(GONE);
			}else {
				btnApplied.setVisibility(GONE);
				btnCheck.setVisibility(VISIBLE);
			}
		}
	}
	
	
	public Startup getStartup() {
		return startup;
	}
	
	/**
	 * Rebinds the stored startup. It does nothing if setStartup has never run.
	 */
	private void resetData (){
		if (startup != null){
			setStartup(startup);
		}
	}
	
	/**
	 * Starts true, so setStartup manages the button pair until hideBtnCheck is called.
	 */
	private boolean isShowBtnCheck = true ;
	
	/**
	 * Hides both buttons now. Clearing the flag stops later setStartup calls from showing them
	 * again.
	 */
	public void hideBtnCheck (){
		isShowBtnCheck = false ;
		btnCheck.setVisibility(GONE);
		btnApplied.setVisibility(GONE);
	}
	
	/**
	 * Silent variant: changes the selection without calling the listener.
	 */
	public void setChecked (boolean checked){
		setChecked(checked, false);
	}
	
	/**
	 * Only the selected state of btnCheck changes. The listener is called only when notifListener
	 * is true and a listener is set.
	 */
	public void setChecked (boolean checked, boolean notifListener){
		btnCheck.setSelected(checked);
		if (notifListener && null != onCheckedListener ){
			onCheckedListener.onCheckChanged(this, startup, checked);
		}
	}

	/**
	 * Uses the same placeholder and caching as the list row, but draws the logo with corners
	 * rounded by 5 dp instead of as a circle.
	 */
	DisplayImageOptions logoDisplayOption = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.icon_default_head_loading)
		.showImageForEmptyUri(R.drawable.icon_default_head_loading)
		.showImageOnFail(R.drawable.icon_default_head_loading)
		.cacheInMemory(true)
		.cacheOnDisk(true)
		.displayer(new RoundedBitmapDisplayer(ViewUtils.dp2px(5)))
		.delayBeforeLoading(200)
		.build();

	/**
	 * Receives the view, its bound startup, and the new selected state.
	 */
	public interface OnCheckedListener {
		public void onCheckChanged (IncubatorMapItemView mapItemView, Startup startup, boolean isChecked);
	}
	
	
	View.OnClickListener	onClickBtnCheck = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// When the user is not signed in, the login screen opens instead and the selection is
			// left unchanged.
			if (!AccountService.getInstance().isAuthed()){
				LoginFragment.startLogin(getContext());
				return ;
			}
			
			// Flips the selection, then reports the state it was flipped to.
			btnCheck.setSelected(!btnCheck.isSelected());
			if (null != onCheckedListener){
				onCheckedListener.onCheckChanged(IncubatorMapItemView.this,startup, btnCheck.isSelected());
			}
		}
	};
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		// A spec of 0 is MeasureSpec.UNSPECIFIED with size 0. This gives each flag its natural
		// width, which is subtracted below.
		vFlagFree.measure(0, 0);
		vFlagInvest.measure(0, 0);
		
		// This first pass gives the name label's parent a measured width to budget from.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Example: a parent of 300 px, a 20 dp border that converts to 40 px, and a visible 60 px
		// invest flag leave 300 − 40 − 60 = 200 px for the name.
		int maxWidth = ((View)lbName.getParent()).getMeasuredWidth();
		int borderDp = ViewUtils.dp2px(20);
		maxWidth = maxWidth - borderDp;
		if (vFlagInvest.getVisibility() == View.VISIBLE){
			maxWidth = maxWidth - vFlagInvest.getMeasuredWidth();
		}
		if (vFlagFree.getVisibility() == View.VISIBLE){
			maxWidth = maxWidth - vFlagFree.getMeasuredWidth();
		}
		
		lbName.setMaxWidth(maxWidth);
		// A second pass is needed so the new max width affects the label's measured size in this
		// layout.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}
	
}
