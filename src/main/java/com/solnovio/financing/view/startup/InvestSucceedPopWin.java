/*
 * Full-screen confirmation shown after an investment, with a finish button and two share buttons
 * that pass the startup to WeChatService. buildContentView hides the base title and close button,
 * inflates the layout, and wires both share buttons. btnFinish is exposed but gets no listener
 * here. The share handlers read startup at click time, so setStartup needs to have been called
 * before either is tapped.
 */
package com.solnovio.financing.view.startup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.solnovio.financing.R;
import com.solnovio.financing.model.Startup;
import com.solnovio.financing.service.WeChatService;
import com.solnovio.financing.utils.ViewUtils;
import com.solnovio.financing.view.common.BaseFullScreenWindow;

public class InvestSucceedPopWin extends BaseFullScreenWindow {

	public View btnFinish;
	public View btnShareToFriend;
	public View btnShareToTimeline;

	private Startup startup;

	public InvestSucceedPopWin(Context ctx) {
		super(ctx);
	}

	@Override
	protected View buildContentView() {

		setTitleVisibility(View.GONE);
		setBtnCloseVisibility(View.GONE);

		ViewGroup mContentView = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.invest_succeed_pop_win, null);
		
		btnFinish = mContentView.findViewById(R.id.btnFinished);
		btnShareToFriend = mContentView.findViewById(R.id.btnShareToFriend);
		btnShareToTimeline = mContentView.findViewById(R.id.btnShareToTimeline);

		btnShareToFriend.setOnClickListener(onClickBtnShareToFriend);
		btnShareToTimeline.setOnClickListener(onClickBtnShareToTimeline);

		// Gives both share buttons the shared touch styling.
		ViewUtils.onTouchStyleHelper(btnShareToFriend);
		ViewUtils.onTouchStyleHelper(btnShareToTimeline);

		return mContentView;
	}

	View.OnClickListener	onClickBtnShareToFriend = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The description is the name plus the concept, with a missing concept treated as
			// empty. This share passes code 1, while the other button passes code 2 with an empty
			// description.
			String desc = startup.name + " " + (startup.concept == null ? "" : startup.concept);
			WeChatService.getInstance().shareStartupInfo(getContext(), startup, 1, "［投资推荐］我刚投资了" + startup.name + "，项目靠谱，推荐一下。", desc);
		}
	};

	View.OnClickListener	onClickBtnShareToTimeline = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			WeChatService.getInstance().shareStartupInfo(getContext(), startup, 2, "［投资推荐］我刚投资了" + startup.name + "，项目靠谱，推荐一下。", "");
		}
	};

	/**************************get***************************/

	public Startup getStartup()
	{
		return startup;
	}


	/**************************set***************************/

	public void setStartup(Startup startup)
	{
		this.startup = startup;
	}
}
