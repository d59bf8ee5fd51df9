/*
 * Draws one link message card and opens its target when tapped. The constructors inflate the card
 * once and keep its child views. setMessage, called on every bind, stores the body, picks an
 * incoming or outgoing background, fills the texts and decides which sections show. The click
 * listener reads the stored body, so setMessage must run before a tap. Links with the app's own
 * scheme go to a startup or user detail screen, links starting with http open in the in-app web
 * view, and anything else is ignored.
 */
package com.solnovio.financing.view.rongim;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.model.message.ELinkMsgBody;
import com.solnovio.financing.model.message.LinkMsgBody;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.imkit.model.UIMessage;
import io.rong.imlib.model.Message;

public class ChatMsgLinkView extends FrameLayout {
	public static final String TAG = "ChatMsgInRequestReferView";
	
	/**
	 * Inner bubble whose background switches with the message direction.
	 */
	public View msgBodyView = null;
	private TextView lbTitle;
	private TextView lbDesc;
	private TextView lbSubDesc;
	private ImageView imgThumb;
	private View panelEntity;
	private View sepLine2;
	private TextView lbSubTitle;
	private ChatModel chat;
	/**
	 * Set by setMessage; the click listener reads its url at tap time rather than at bind time.
	 */
	public LinkMsgBody msgBody;

	public ChatMsgLinkView(Context context) {
		super(context);
		init();
	}

	public ChatMsgLinkView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatMsgLinkView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init() {
		View contentView = createMsgBodyView();
		addView(contentView);
	}
	
	public View createMsgBodyView() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_link, null);
		msgBodyView = contentView.findViewById(R.id.msgBody);
		lbTitle = (TextView) contentView.findViewById(R.id.lbTitle);
		lbDesc = (TextView) contentView.findViewById(R.id.lbDesc);
		panelEntity = contentView.findViewById(R.id.panelEntity);
		lbSubTitle = (TextView) contentView.findViewById(R.id.lbSubTitle);
		lbSubDesc = (TextView) contentView.findViewById(R.id.lbSubDesc);
		imgThumb = (ImageView) contentView.findViewById(R.id.imgThumb);
		sepLine2 = contentView.findViewById(R.id.sepLine2);
		// Set here because the layout was inflated without a parent, which drops its root layout
		// attributes; the card fills the width and wraps its height.
		contentView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		contentView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = msgBody.url;
				if (url != null && url.startsWith("solnovio://")) {
					// Type and id are both parsed from the URL. A null type or an id of 0 or less
					// does nothing, and types other than Startup and User are ignored.
					Const.EntityType entityType = MessageUtils.getEntityTypeFromUrl(url);
					long entityId = MessageUtils.getEntityIdFromUrl(url);
					if (entityType != null && entityId > 0) {
						if (Const.EntityType.Startup == entityType) {
							// 跳转到创业公司详情
							StartupDetailActivity.showStartup(getContext(), entityId, null);
						} else if (Const.EntityType.User == entityType) {
							// 跳转到用户详情
							InvestorDetailActivity.showUser(getContext(), entityId, null);
						}
					}
				} else if (url != null && url.startsWith("http")) {
					// This is a prefix test, so https URLs land here too.
					WebViewActivity.showWebView(getContext(), null, url);
				}
			}
		});
		return contentView;
	}
	
	public void setMessage(View view, int position, LinkMsgBody msgBody, UIMessage uiMessage) {
		this.msgBody = msgBody;
		// Only RECEIVE gets the incoming background; every other direction is treated as outgoing.
		if (uiMessage.getMessage().getMessageDirection() == Message.MessageDirection.RECEIVE) {
    		// Incomming
        	msgBodyView.setBackgroundResource(R.drawable.chat_msg_in_request);
    	} else {
    		// Outgoing
        	msgBodyView.setBackgroundResource(R.drawable.chat_msg_out_request);
    	}

		lbTitle.setText(msgBody.title == null ? "" : msgBody.title);
		// ELinkMsgBody keeps desc in lbDesc and adds its own subtitle and subdesc, each shown only
		// when non-empty. The entity panel and second separator appear only when a thumb is set.
		if (msgBody instanceof ELinkMsgBody) {
			if (msgBody.thumb != null && msgBody.thumb.length() > 0) {
				panelEntity.setVisibility(View.VISIBLE);
				sepLine2.setVisibility(View.VISIBLE);
				
			} else {
				panelEntity.setVisibility(View.GONE);
				sepLine2.setVisibility(View.GONE);
			}
			lbDesc.setVisibility(View.VISIBLE);
			lbDesc.setText(msgBody.desc == null ? "" : msgBody.desc);
			
			ELinkMsgBody msgBody1 = (ELinkMsgBody) msgBody;
			lbSubTitle.setText(msgBody1.subtitle == null ? "" : msgBody1.subtitle);
			lbSubDesc.setText(msgBody1.subdesc == null ? "" : msgBody1.subdesc);
			if (msgBody1.subtitle == null || msgBody1.subtitle.length() == 0) {
				lbSubTitle.setVisibility(View.GONE);
			} else {
				lbSubTitle.setVisibility(View.VISIBLE);
			}
			if (msgBody1.subdesc == null || msgBody1.subdesc.length() == 0) {
				lbSubDesc.setVisibility(View.GONE);
			} else {
				lbSubDesc.setVisibility(View.VISIBLE);
			}
		} else {
			// A plain link with a thumb moves desc into lbSubDesc and hides lbDesc and the
			// subtitle; the separator stays hidden in both plain-link branches.
			if (msgBody.thumb != null && msgBody.thumb.length() > 0) {
				sepLine2.setVisibility(View.GONE);
				panelEntity.setVisibility(View.VISIBLE);
				// 不支持subtitle
				lbSubTitle.setVisibility(View.GONE);
				
				lbDesc.setVisibility(View.GONE);
				lbSubDesc.setVisibility(View.VISIBLE);
				lbSubDesc.setText(msgBody.desc == null ? "" : msgBody.desc);
			} else {
				// Without a thumb the entity panel and subtitle are hidden and desc goes back to
				// lbDesc. Visibilities are set explicitly because a recycled card may still carry
				// the previous message's state.
				sepLine2.setVisibility(View.GONE);
				panelEntity.setVisibility(View.GONE);
				lbSubTitle.setVisibility(View.GONE);
				lbDesc.setVisibility(View.VISIBLE);
				lbDesc.setText(msgBody.desc == null ? "" : msgBody.desc);
				
			}
		}
		
		// The thumbnail is loaded on every bind, even when the entity panel is hidden.
		// Resource-drawable thumbs use the resource options, and all others use the common image
		// options.
		if (ImageLoaderUtils.isResourceDrawable(msgBody.thumb)) {
			ImageLoader.getInstance().displayImage(MediaUtils.logos(msgBody.thumb), imgThumb, ImageLoaderUtils.getCommonResDrawableOptions());
		} else {
			ImageLoader.getInstance().displayImage(MediaUtils.logos(msgBody.thumb), imgThumb, ImageLoaderUtils.getCommonImageOptions());
		}
	}
	
}
