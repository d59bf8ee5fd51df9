/*
 * Draws an incoming referral request. The parent request view draws the request itself, then this
 * class fills the entity card with the referred startup's subtitle, subdesc and thumbnail from a
 * ClassRequestMsgBody.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.ClassRequestMsgBody;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 入 引荐项目请求: the request with the card of the referred startup.
 */
public class ChatMsgInRequestReferView extends ChatMsgInRequestView {

	public ChatMsgInRequestReferView(Context context) {
		super(context);
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		ChatModel chat = chats.get(position);
		if (chat.message != null && chat.message.getMsgBody() instanceof ClassRequestMsgBody) {
			ClassRequestMsgBody msgBody = (ClassRequestMsgBody) chat.message.getMsgBody();
			// The card views are looked up by id on each call and the card is forced visible.
			// Because this runs after the parent's setMessage, its visibility wins over whatever
			// was set before.
			findViewById(R.id.panelEntity).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.lbSubTitle)).setText(msgBody.subtitle == null ? "" : msgBody.subtitle);
			((TextView) findViewById(R.id.lbSubDesc)).setText(msgBody.subdesc == null ? "" : msgBody.subdesc);
			ImageLoader.getInstance().displayImage(MediaUtils.logos(msgBody.thumb), (ImageView) findViewById(R.id.imgThumb),
					ImageLoaderUtils.getCommonImageOptions());
		}
	}
}
