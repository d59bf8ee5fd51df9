/*
 * Binds one investor User to a list row and handles the row's follow, talk, submit-project and
 * share actions. setInvestor fills every widget from the User and from the PreferService and
 * ReferedInvestorsService lookups, then stores the user and adapter in fields. The click listeners
 * wired in init read that stored user, so setInvestor must run before any click is handled. After
 * a successful action, a listener changes the count in investor.statistic or sets the refered
 * flag, then calls resetData, which reruns setInvestor on the same user to redraw the row.
 */
package com.solnovio.financing.view.investor;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.login.LoginFragment;
import com.solnovio.financing.helper.AuthHelper;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.Role;
import com.solnovio.financing.model.Tag;
import com.solnovio.financing.model.User;
import com.solnovio.financing.model.UserStatistic;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.service.FollowService;
import com.solnovio.financing.service.PreferService;
import com.solnovio.financing.service.ReferedInvestorsService;
import com.solnovio.financing.utils.CircleBitmapDisplayer;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.ToastUtil;
import com.solnovio.financing.view.common.BottomPopWindow;
import com.solnovio.financing.view.common.ShareView;
import com.solnovio.financing.view.dialog.DialogConfirm;
import com.solnovio.financing.view.incubator.EditMyStarupActivity;
import com.solnovio.financing.view.startup.TalkSendView;
import com.google.gson.JsonElement;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class InvestorItemView extends FrameLayout {

	private View panelContent;
	/**
	 * Kept only so resetData can hand it back to setInvestor; this class stores and re-passes it
	 * but calls nothing on it.
	 */
	public BaseAdapter adapter;
	private ImageView imgPhoto;
	private TextView lbName;
	private TextView lbCompany;
	private TextView lbTags;
	private TextView lbIntro;
	private View vIconTags;
	private TextView vRelation;
	/**
	 * Null until the first setInvestor call. Only the content-area click checks for null; the
	 * follow, talk and more listeners use it directly and so rely on setInvestor having run.
	 */
	private User investor;
	private View vRefered;

	private View panelFollower;
	private View vFollower;
	private TextView lbFollowerCount;
	private TextView lbTalkedCount;
	private View panelTalked;
	private View vTalked;
	private View panelMore;

	/**
	 * Follow toggle. After the login check and a self-follow refusal, the locally cached followed
	 * state chooses between deleteFollow and follow. On success the follower count in the model
	 * moves by one and the row is redrawn. On failure the highlight goes back to the state the row
	 * had before the tap.
	 */
	private OnClickListener onClickBtnFollow = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (AuthHelper.checkLogin(getContext())) {
				if (investor.id.longValue() == AccountService.getInstance().userId) {
					ToastUtil.showToast(getContext(), "不能关注自己");
					return;
				}

				if (PreferService.getInstance().hasInvestorFollowed(
						investor.id)) {

					FollowService.getInstance().deleteFollow(getContext(),
							Const.EntityType.User, investor.id, true,
							new UiSafeHttpJsonResponseHandler(getContext()) {
								@Override
								public boolean onSuccessJson(
										JsonElement response) {
									// Example: follower 12 becomes 11, and resetData redraws 11.
									// resetData also re-reads hasInvestorFollowed, so its result
									// overrides the style just set here. When statistic or
									// follower is null, nothing is decremented and the row shows
									// 0.
									showFollowing();
									// 个数-1
									if (investor.statistic != null
											&& investor.statistic.follower != null) {
										investor.statistic.follower--;
									}
									resetData();

									return false;
								}

								@Override
								public boolean onFailure(int statusCode,
										String errorInfo) {
									showFollow();
									return super.onFailure(statusCode,
											errorInfo);
								}
							});
				} else {
					FollowService.getInstance().follow(getContext(),
							Const.EntityType.User, investor.id, investor.name,
							true, new UiSafeHttpJsonResponseHandler(getContext()) {
								@Override
								public boolean onSuccessJson(
										JsonElement response) {
									showFollow();
									// 个数+1
									if (investor.statistic != null
											&& investor.statistic.follower != null) {
										investor.statistic.follower++;
									}
									// Same redraw as in the unfollow case; the count is raised
									// only when statistic and follower are both non-null.
									resetData();

									return false;
								}

								@Override
								public boolean onFailure(int statusCode,
										String errorInfo) {
									showFollowing();
									return super.onFailure(statusCode,
											errorInfo);
								}
							});
				}

			}
		}
	};

	/**
	 * Followed look: selects the icon and the count and paints the count orange, the same colour
	 * setInvestor uses for a followed investor.
	 */
	private void showFollow() {
		vFollower.setSelected(true);
		lbFollowerCount.setSelected(true);

		lbFollowerCount.setTextColor(Color.parseColor("#ff8800"));
	}

	/**
	 * Not-followed look: matches the colour setInvestor uses when hasInvestorFollowed is false.
	 */
	private void showFollowing() {
		vFollower.setSelected(false);
		lbFollowerCount.setSelected(false);

		lbFollowerCount.setTextColor(getResources().getColor(
				R.color.text_light));
	}

	public InvestorItemView(Context context) {
		super(context);
		init();
	}

	public InvestorItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public InvestorItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * Shared by all three constructors. It inflates investor_item with this FrameLayout as the
	 * root, so the findViewById calls below search the inflated children.
	 */
	private void init() {
		LayoutInflater.from(getContext()).inflate(
				R.layout.investor_item, this);

		imgPhoto = (ImageView) findViewById(R.id.imgPhoto);
		lbName = (TextView) findViewById(R.id.lbName);
		vRelation = (TextView) findViewById(R.id.vRelation);
		lbCompany = (TextView) findViewById(R.id.lbCompany);
		lbIntro = (TextView) findViewById(R.id.lbIntro);
		lbTags = (TextView) findViewById(R.id.lbTags);
		vRefered = findViewById(R.id.vRefered);
		vIconTags = findViewById(R.id.vIconTags);

		panelContent = findViewById(R.id.panelContent);

		panelFollower = findViewById(R.id.panelFollower);
		panelMore = findViewById(R.id.panelMore);
		lbFollowerCount = (TextView) findViewById(R.id.lbFollowerCount);
		lbTalkedCount = (TextView) findViewById(R.id.lbTalkedCount);

		vTalked = findViewById(R.id.vTalked);
		vFollower = findViewById(R.id.vFollower);

		panelTalked = findViewById(R.id.panelTalked);

		// Tapping the content area opens the detail screen and passes both the id and the User
		// object.
		findViewById(R.id.panelContentItem).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if (investor != null) {
					InvestorDetailActivity.showUser(getContext(), investor.id, investor);
				}
			}
		});

		panelFollower.setOnClickListener(onClickBtnFollow);
		panelTalked.setOnClickListener(onClickPanelTalked);
		panelMore.setOnClickListener(onClickPanelMore);

		setFocusable(true);
		setClickable(true);
	}

	/**
	 * Redraws from the model in memory and fetches nothing, so callbacks must update investor
	 * before calling it.
	 */
	private void resetData() {
		if (investor != null) {
			setInvestor(adapter, investor);
		}
	}

	/**
	 * Talk request. A user who is not authenticated goes to login, and talking to oneself is
	 * refused with a toast. The send view opens only when checkHasBindPhone returns true. Its
	 * Runnable raises statistic.intro by one; that is the number lbTalkedCount shows.
	 */
	public OnClickListener onClickPanelTalked = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (!AccountService.getInstance().isAuthed()) {
				LoginFragment.startLogin(getContext());
			} else {
				if (investor.id.longValue() == AccountService.getInstance().userId) {
					ToastUtil.showToast(getContext(), "不能约谈自己");
					return;
				}
				if(AccountService.getInstance().checkHasBindPhone(getContext())){
					TalkSendView.startTalk(getContext(), investor, panelTalked,new Runnable() {
						@Override
						public void run() {
							// 个数+1
							if (investor.statistic != null
									&& investor.statistic.intro != null) {
								investor.statistic.intro++;
							}
							resetData();
						}
					});
				}
			}
		}
	};

	/**
	 * Builds a bottom pop-up with two buttons: submit project in orange and share. A new pop-up is
	 * created on every tap.
	 */
	public OnClickListener onClickPanelMore = new OnClickListener() {
		@Override
		public void onClick(View v) {
			final BottomPopWindow bottomPopWindow = new BottomPopWindow(
					getContext());

			bottomPopWindow.setPanelBtn2("提交项目", new OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!AccountService.getInstance().isAuthed()) {
						LoginFragment.startLogin(getContext());
						bottomPopWindow.setDismiss();
						return;
					}

					if (!AuthHelper.checkLogin(getContext())) {
						return;
					}
					if (investor.id.longValue() == AccountService
							.getInstance().userId) {
						ToastUtil.showToast(getContext(), "不能向自己提交项目" );
						return;
					}
					if(AccountService.getInstance().checkHasBindPhone(getContext())){
						// Chooses how to submit based on the account's operated startups. More
						// than one opens a picker list; exactly one is submitted directly. A null
						// list or a null current startup shows the create-project dialog instead.
						if(AccountService.getInstance().getMyOpStartupList() != null && AccountService.getInstance().getMyOpStartup() != null){
							if(AccountService.getInstance().getMyOpStartupList().size() > 1){
								ReferStartup2InvestorPopView.startReferList(getContext(), investor, AccountService.getInstance().getMyOpStartupList(), panelMore, new Runnable(){
									@Override
									public void run() {
										// Marks the investor as referred, so setInvestor shows
										// vRefered even when ReferedInvestorsService does not list
										// the id.
										investor.refered = true;
										resetData();
									}});
							}else if(AccountService.getInstance().getMyOpStartupList().size() == 1){
								ReferStartup2InvestorPopView.startRefer(getContext(), investor, AccountService.getInstance().getMyOpStartup(), panelMore,new Runnable(){
									@Override
									public void run() {
										investor.refered = true;
										resetData();
									}});
							}
						}else{
							new DialogConfirm(getContext()).show(null, "你还没有项目哦", "创建项目", new DialogConfirm.OnClickListener() {
								@Override
								public boolean onClick(AlertDialog dialog) {
									Intent intent = new Intent(getContext(),EditMyStarupActivity.class);
									intent.putExtra("fromWhichView", -1);
									getContext().startActivity(intent);
									return false;
								}
							}, "取消", null, true);
						}
						// The pop-up is dismissed only inside the bound-phone branch; when
						// checkHasBindPhone returns false it stays open.
						postInvalidate();
						bottomPopWindow.setDismiss();
					}
				}
			}, "#ff8800");

			bottomPopWindow.setPanelBtn1("分享", new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismisses the bottom pop-up first and opens the share panel 300 ms later
					// through postDelayed, so it appears after the pop-up has closed.
					bottomPopWindow.setDismiss();
					// 分享
					// 延迟处理
					postDelayed(new Runnable() {
						public void run() {
							ShareView.showSharePanel(getContext(), investor);
						}
					}, 300);
				}
			}, null);
			// Hides the title and description labels, so only the two buttons show.
			bottomPopWindow.setLbDesc(false, null);
			bottomPopWindow.setLbTitle(false, null);

			bottomPopWindow.show(v);

		}
	};

	/**
	 * Avatar options: one loading drawable covers loading, an empty URI and failure. Images are
	 * cached in memory and on disk and drawn round by CircleBitmapDisplayer with arguments 1 and a
	 * grey colour.
	 */
	DisplayImageOptions displayImageOptions = new DisplayImageOptions.Builder()
			.showImageOnLoading(R.drawable.icon_default_head_loading)
			.showImageForEmptyUri(R.drawable.icon_default_head_loading)
			.showImageOnFail(R.drawable.icon_default_head_loading)
			.cacheInMemory(true)
			.cacheOnDisk(true)
			.displayer(new CircleBitmapDisplayer(1, Color.parseColor("#d0d0d0")))
			.build();

	/**
	 * Also the redraw path behind resetData. Every widget is set both ways (visible or gone,
	 * selected or not), so a reused row never keeps the previous investor's state.
	 */
	public void setInvestor(BaseAdapter adapter, User investor) {
		this.investor = investor;
		this.adapter = adapter;

		ImageLoader.getInstance().displayImage(
				MediaUtils.logos(investor.photo), imgPhoto,
				displayImageOptions);

		lbName.setText(investor.name);

		if (investor.intro == null || investor.intro.length() == 0) {
			lbIntro.setVisibility(View.GONE);
		} else {
			lbIntro.setVisibility(View.VISIBLE);
			lbIntro.setText(investor.intro);
		}

		// Puts the residence first, then each tag, joined by a grey " / " HTML span. Example:
		// residence X with tags A and B gives "X / A / B". With no residence, the builder is still
		// empty at the first tag, so that tag gets no leading separator.
		StringBuilder sbTags = new StringBuilder();
		if (investor.residence != null) {
			sbTags.append(investor.residence.name);
		}

		if (investor.tags != null) {
			for (Tag tag : investor.tags) {
				if (sbTags.length() > 0) {
					sbTags.append("<font color=\"#c0c0c0\"> / </font>");
				}

				sbTags.append(tag.name);
			}
		}
		// An empty string hides both the tag label and its icon.
		if (sbTags.length() == 0) {
			lbTags.setVisibility(View.GONE);
			vIconTags.setVisibility(View.GONE);
		} else {
			lbTags.setVisibility(View.VISIBLE);
			vIconTags.setVisibility(View.VISIBLE);
			lbTags.setText(Html.fromHtml(sbTags.toString()));
		}

		Role curRole = investor.getCurrentRole();

		// The company line is the startup name, a space, then the title or nothing. Example: "S
		// CEO", or "S " when the title is null.
		if (curRole == null || curRole.startup == null) {
			lbCompany.setVisibility(View.GONE);
		} else {
			lbCompany.setVisibility(View.VISIBLE);
			lbCompany
					.setText(curRole.startup.name
							+ " "
							+ ((curRole.title == null) ? "" : curRole.title));
		}

		// The referred marker shows if either the service's list contains the id or the model flag
		// was set by the submit callback.
		if (ReferedInvestorsService.getInstance().hasReferedInvestorId(
				investor.id) || investor.refered) {
			vRefered.setVisibility(View.VISIBLE);
		} else {
			vRefered.setVisibility(View.GONE);
		}

		// 判断联系人的关系
		if (investor.id.equals(AccountService.getInstance().userId)
				|| investor.degree == null || investor.relation == null
				|| investor.relation.length() == 0) {
			vRelation.setVisibility(View.GONE);
		} else {
			vRelation.setVisibility(View.VISIBLE);
			// Only degrees 1 and 2 get a badge. The badge is hidden for the current user, a null
			// degree, a null or empty relation, and any other degree.
			switch (investor.degree) {
			case 1:
				vRelation.setBackgroundResource(R.drawable.relation_1_bg);
				vRelation.setText("1度");
				break;
			case 2:
				vRelation.setBackgroundResource(R.drawable.relation_2_bg);
				vRelation.setText("2度");
				break;
			default:
				vRelation.setVisibility(View.GONE);
				break;
			}
		}

		// A null statistic or a null count is shown as 0.
		UserStatistic sta = investor.statistic;

		lbFollowerCount.setText(String
				.valueOf((sta != null && sta.follower != null) ? sta.follower
						: 0));
		// The followed and talked highlights come from PreferService, not from the User, so each
		// redraw reflects the locally stored state.
		boolean hasFollowed = PreferService.getInstance().hasInvestorFollowed(
				investor.id);
		boolean hasHelloed = PreferService.getInstance().hasInvestorHello(
				investor.id);
		vFollower.setSelected(hasFollowed);
		vTalked.setSelected(hasHelloed);
		lbFollowerCount.setTextColor(
				hasFollowed ? Color.parseColor("#ff8800") : getResources()
						.getColor(R.color.text_light));

		lbTalkedCount.setTextColor(hasHelloed ? Color.parseColor("#ff8800")
				: getResources().getColor(R.color.text_light));

		lbTalkedCount.setText(String.valueOf((sta != null && sta.intro != null) ? sta.intro
				: 0));
	}
}
