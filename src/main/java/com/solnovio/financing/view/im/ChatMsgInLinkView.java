/*
 * Draws an incoming link message as a bubble with a title, a text and an optional entity card, and
 * opens the link's target on tap. createMsgBodyView inflates the layout and keeps its child views
 * in fields. setMessage then fills those views from a LinkMsgBody and stores the URL in mUrl,
 * which the click listener reads later. showEntity is protected so subclasses can call it after
 * this setMessage to redraw the card.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.common.WebViewActivity;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.controller.startup.StartupDetailActivity;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.ELinkMsgBody;
import com.solnovio.financing.im.model.message.msgbody.LinkMsgBody;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 入 链接信息 (link, elink): title, text and an entity card; a tap opens the startup or user ("solnovio://" links)
 * or the web page.
 */
public class ChatMsgInLinkView extends ChatMsgIncomming {

	private TextView lbTitle;
	private TextView lbDesc;
	private View panelEntity;
	private TextView lbSubTitle;
	private TextView lbSubDesc;
	private ImageView imgThumb;
	/**
	 * URL of the last link message shown. It is read only when the bubble is tapped, so a tap does
	 * nothing until setMessage has stored a usable URL.
	 */
	private String mUrl;

	public ChatMsgInLinkView(Context context) {
		super(context);
	}

	@Override
	public View createMsgBodyView() {
		View msgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_link, null);
		lbTitle = (TextView) msgBodyView.findViewById(R.id.lbTitle);
		lbDesc = (TextView) msgBodyView.findViewById(R.id.lbDesc);
		panelEntity = msgBodyView.findViewById(R.id.panelEntity);
		lbSubTitle = (TextView) msgBodyView.findViewById(R.id.lbSubTitle);
		lbSubDesc = (TextView) msgBodyView.findViewById(R.id.lbSubDesc);
		imgThumb = (ImageView) msgBodyView.findViewById(R.id.imgThumb);
		msgBodyView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Internal links carry an entity type and id. A Startup opens the startup page, a
				// User opens the user page, and any other type does nothing.
				if (mUrl != null && mUrl.startsWith("solnovio://")) {
					long entityId = MessageUtils.getEntityIdFromUrl(mUrl);
					if (MessageUtils.getEntityTypeFromUrl(mUrl) == Const.EntityType.Startup) {
						StartupDetailActivity.showStartup(getContext(), entityId, null);
					} else if (MessageUtils.getEntityTypeFromUrl(mUrl) == Const.EntityType.User) {
						InvestorDetailActivity.showUser(getContext(), entityId, null);
					}
				} else if (mUrl != null && mUrl.startsWith("http")) {
					WebViewActivity.showWebView(getContext(), null, mUrl);
				}
			}
		});
		return msgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		ChatModel chat = chats.get(position);
		// When the body is not a LinkMsgBody, nothing here is updated, so the labels and mUrl keep
		// their earlier values.
		if (chat.message != null && chat.message.getMsgBody() instanceof LinkMsgBody) {
			LinkMsgBody msgBody = (LinkMsgBody) chat.message.getMsgBody();
			mUrl = msgBody.url;
			lbTitle.setText(msgBody.title == null ? "" : msgBody.title);
			lbDesc.setText(msgBody.desc == null ? "" : msgBody.desc);
			// Only an ELinkMsgBody has a subtitle and subdesc. A plain link passes nulls, so its
			// card shows only when there is a thumbnail.
			if (msgBody instanceof ELinkMsgBody) {
				showEntity(msgBody.thumb, ((ELinkMsgBody) msgBody).subtitle, ((ELinkMsgBody) msgBody).subdesc);
			} else {
				showEntity(msgBody.thumb, null, null);
			}
		}
	}

	/** The card shows when there is a picture or a subtitle. */
	protected void showEntity(String thumb, String subtitle, String subdesc) {
		panelEntity.setVisibility(TextUtils.isEmpty(thumb) && TextUtils.isEmpty(subtitle) ? View.GONE : View.VISIBLE);
		lbSubTitle.setText(subtitle == null ? "" : subtitle);
		lbSubDesc.setText(subdesc == null ? "" : subdesc);
		// The image is requested even when thumb is empty. The display options depend on whether
		// thumb names a resource drawable.
		ImageLoader.getInstance().displayImage(MediaUtils.logos(thumb), imgThumb, ImageLoaderUtils.isResourceDrawable(thumb)
				? ImageLoaderUtils.getCommonResDrawableOptions() : ImageLoaderUtils.getCommonImageOptions());
	}
}
