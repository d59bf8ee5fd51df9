/*
 * Fills a startup detail section with the startup's summary, an expandable product description, a
 * product image cover with its photo count, a video cover, and either a business plan cover or a
 * locked business plan placeholder. setStartup stores the startup and sets every panel's content
 * and visibility. The click listeners read that stored startup later to open an image pager, an
 * image list, a video player or the locked plan flow. Both plan paths build server media URLs from
 * the serverUrl config, the startup and media ids, and the current access token.
 */
package com.solnovio.financing.view.startup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.ImageListViewActivity;
import com.solnovio.financing.controller.common.ImageViewPagerActivity;
import com.solnovio.financing.controller.common.VideoPlayActivity;
import com.solnovio.financing.controller.incubator.ExpandableTextView;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ConfigUtil;
import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.BottomPopWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.rong.imkit.RongIM;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class StartupIntro extends FrameLayout implements IStartupDetailItem{
	
	/**
	 * Shared by all three covers: img_nopic appears while loading, for an empty URI and on
	 * failure. Images are cached in memory and on disk and drawn with 4dp rounded corners.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
	.showImageOnLoading(R.drawable.img_nopic).showImageForEmptyUri(R.drawable.img_nopic)
	.showImageOnFail(R.drawable.img_nopic).cacheInMemory(true)
	.cacheOnDisk(true)
	.displayer(new RoundedBitmapDisplayer(ViewUtils.dp2px(4)))
	.imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
	private Startup startup;
	private ExpandableTextView lbIntro;
	private TextView lbSummary;
	private View panelIntro;
	private View panelImages;
	private TextView lbImageCount;
	private View panelVideo;
	private View panelBP;
	private View panelBPLimited;
	private ImageView imgImagesCover;
	private ImageView imgVideo;
	private ImageView imgBP;
	
	OnClickListener onClickPanelBPLimited = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Unauthenticated users are sent to login first. For signed-in users, pbp 9 opens the
			// plan apply view. Otherwise a one-button popup appears, but only when
			// checkHasBindPhone returns true.
			if(!AccountService.getInstance().isAuthed()) {
				LoginFragment.startLogin(getContext());
			}else{
				if (startup.pbp == 9) {
					PlanApplySendView.startPlayApply(getContext(), startup, panelBP, null);
				} else if(AccountService.getInstance().checkHasBindPhone(getContext())) {
					final BottomPopWindow bottomPopWindow = new BottomPopWindow(getContext());
					bottomPopWindow.setPanelBtn1("立即认证", new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							bottomPopWindow.setDismiss();
							// The private chat is opened 300 ms after the popup's dismiss call,
							// not in the same click.
							postDelayed(new Runnable() {
								public void run() {
									RongIM.getInstance().startPrivateChat(getContext(), String.valueOf("189"), "天天投小秘书");
								};
							}, 300);
						}
					}, "#ff8800");
					bottomPopWindow.setPanelBtn2(null, null, null);
					bottomPopWindow.setLbTitle(true, "仅认证投资人可查看商业计划");
					bottomPopWindow.setLbDesc(true, "将名片拍照发送给天天投小秘书即可认证");
					bottomPopWindow.show(panelBP);
				}
			}
		}
	};
	OnClickListener onClickPanelImages = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (startup == null)
				return;
			if (startup.productMedia == null || startup.productMedia.size() == 0)
				return;
			
			ImageViewPagerActivity.showMedias(getContext(), startup.productMedia);
		}
	};
	
	OnClickListener onClickPanelBP = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			if (startup == null)
				return;
			if (startup.planMedia == null || startup.planMedia.size() == 0)
				return;
			
			// Only plan media of type Photo become URLs, so a plan with no photos opens nothing.
			List<String> imageUrls = new ArrayList<String>();
			
			Date curDate = new Date(System.currentTimeMillis());
			// Formats the current month and day, e.g. "0307" on 7 March, as the _r parameter. The
			// same media therefore gives the same URL within a day and a different one on the
			// next.
			String date = new SimpleDateFormat("MMdd").format(curDate);
			
			for (Media media : startup.planMedia) {
				if (media.type == Const.MediaType.Photo) {
					//图片
					String url = ConfigUtil.getStringConfig("serverUrl", "") 
							+ "/resources/startups/" 
							+ startup.id
							+ "/media/" 
							+ media.id
							+ "@!picb?access_token=" 
							+ AccountService.getInstance().getAccessToken() 
							+ "&_r=" 
							+ date;
					imageUrls.add(url);
				}
			}
			
			if (imageUrls.size() == 0)
				return;
			
			Intent intent = new Intent(getContext(), ImageListViewActivity.class);
			intent.putExtra("images", GSONUtil.getGsonInstence().toJson(imageUrls));
			// The cast on the next line requires this view's context to be an Activity.
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
	};
	
	private FrameLayout frameLayout=null;
	View.OnClickListener onClickPanelVideo = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// No null check on startup here; panelVideo is only made visible by setStartup.
			String videoUrl = startup.getVideoUrl();
			if (videoUrl == null || videoUrl.length() == 0) {
				Log.e("StartupIntro", "can not play video ,the video url is empty");
				return;
			}
			Intent intent = new Intent(getContext(), VideoPlayActivity.class);
			intent.putExtra("url", videoUrl);
			getContext().startActivity(intent);
			((Activity) getContext()).overridePendingTransition(R.anim.activity_fade_in, R.anim.activity_fade_out);
		}
	};
	
	public StartupIntro(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public StartupIntro(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StartupIntro(Context context) {
		super(context);
		init();
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.startup_detail_intro, this);
		lbIntro = (ExpandableTextView) findViewById(R.id.lbIntro);
		lbSummary = (TextView) findViewById(R.id.lbSummary);
		panelIntro = findViewById(R.id.panelIntro);
		panelImages = findViewById(R.id.panelImages);
		lbImageCount = (TextView) findViewById(R.id.lbImagesCount);
		panelVideo = findViewById(R.id.panelVideo);
		panelBP = findViewById(R.id.panelBP);
		panelBPLimited = findViewById(R.id.panelBPLimited);
		imgImagesCover = (ImageView) findViewById(R.id.imgImagesCover);
		imgVideo = (ImageView) findViewById(R.id.imgVideo);
		imgBP = (ImageView) findViewById(R.id.imgBP);
		panelImages.setOnClickListener(onClickPanelImages);
		panelVideo.setOnClickListener(onClickPanelVideo);
		panelBP.setOnClickListener(onClickPanelBP);
		panelBPLimited.setOnClickListener(onClickPanelBPLimited);
	}

	@Override
	public int getViewType() {
		return 1;
	}

	@Override
	public void setStartup(Startup startup) {
		this.startup = startup;
		
		// The summary is shown only for a non-empty concept, so a null or "" concept hides it.
		if (!TextUtils.isEmpty(startup.concept)) {
			lbSummary.setVisibility(VISIBLE);
			lbSummary.setText(startup.concept);
		} else {
			lbSummary.setVisibility(GONE);
		}
		
		// A null product is treated as empty, and whitespace-only text also hides the intro panel
		// after trimming.
		String intro = startup.product == null ? "" : startup.product.trim();
		
		if (TextUtils.isEmpty(intro)) {
			panelIntro.setVisibility(GONE);
		} else {
			panelIntro.setVisibility(VISIBLE);
			// A fresh state array and position 0 are passed on every call.
			SparseBooleanArray mCollapsedStatus = new SparseBooleanArray(); 
			lbIntro.setText(intro,mCollapsedStatus,0);
		}
		
		if (startup.productMedia == null || startup.productMedia.size() <= 0) {
			panelImages.setVisibility(GONE);
		} else {
			// Only Photo items are counted, yet the panel shows for any non-empty productMedia. A
			// list holding only other media types therefore shows a count of 0.
			int imageCount = 0;
			for (Media m : startup.productMedia) {
				if (m.type == Const.MediaType.Photo) {
					++imageCount;
				}
			}
			panelImages.setVisibility(VISIBLE);
			ImageLoader.getInstance().displayImage(MediaUtils.picm(startup.getCoverUrl()), imgImagesCover, displayImageOptions);
			lbImageCount.setText(String.valueOf(imageCount));
		}
		
		// This first pass is redone by the visibility block below, which sets panelBP again in
		// both branches.
		if (startup.planMedia == null || startup.planMedia.size() <= 0) {
			panelBP.setVisibility(GONE);
		} else {
			panelBP.setVisibility(VISIBLE);
		}
		
		String videoUrl = startup.getVideoUrl();
		if (TextUtils.isEmpty(videoUrl)) {
			panelVideo.setVisibility(GONE);
		} else {
			panelVideo.setVisibility(VISIBLE);
			ImageLoader.getInstance().displayImage(MediaUtils.picm(startup.getVideoCoverUrl()), imgVideo, displayImageOptions);
		}
		
		//可见性控制
		int myLevel = AccountService.getInstance().getMyLevel();
		// Without plan media, the locked placeholder shows only when pbp exceeds the user's level.
		// For example, pbp 2 with level 1 shows it, while pbp 1 with level 1 hides both panels.
		if(startup.planMedia == null || startup.planMedia.size() <= 0) {
			if(startup.pbp > myLevel) {
				panelBP.setVisibility(GONE);
				panelBPLimited.setVisibility(VISIBLE);
			}else{
				panelBP.setVisibility(GONE);
				panelBPLimited.setVisibility(GONE);
			}
		}else{
			panelBPLimited.setVisibility(GONE);
			panelBP.setVisibility(VISIBLE);
			// The cover comes from the first plan media item with the "@!logos" variant and the
			// access token, but without the daily _r parameter used by the image list.
			Media planMedia = startup.planMedia.get(0);
			String bpCover = ConfigUtil.getStringConfig("serverUrl", "") 
					+ "/resources/startups/" 
					+ startup.id
					+ "/media/" 
					+ planMedia.id
					+ "@!logos?access_token=" 
					+ AccountService.getInstance().getAccessToken();
			
			ImageLoader.getInstance().displayImage(bpCover, imgBP, displayImageOptions);
		}
	}

	
}
