package com.solnovio.financing.view.im;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.ClassRequestMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestMsgBody;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 出 请求 (hello, intro, plan apply): the request I sent, with its result once answered; a request about an entity
 * also shows its card.
 */
public class ChatMsgOutRequest extends ChatMsgOutgoing {

	private TextView lbTitle;
	private TextView lbDesc;
	private View panelEntity;
	private TextView lbSubTitle;
	private TextView lbSubDesc;
	private ImageView imgThumb;
	private View panelAccepted;

	public ChatMsgOutRequest(Context context) {
		super(context);
	}

	@Override
	public View createMsgBodyView() {
		View msgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_request, null);
		msgBodyView.findViewById(R.id.msgBodyView).setBackgroundResource(R.drawable.chat_msg_out_request);
		lbTitle = (TextView) msgBodyView.findViewById(R.id.lbTitle);
		lbDesc = (TextView) msgBodyView.findViewById(R.id.lbDesc);
		panelEntity = msgBodyView.findViewById(R.id.panelEntity);
		lbSubTitle = (TextView) msgBodyView.findViewById(R.id.lbSubTitle);
		lbSubDesc = (TextView) msgBodyView.findViewById(R.id.lbSubDesc);
		imgThumb = (ImageView) msgBodyView.findViewById(R.id.imgThumb);
		panelAccepted = msgBodyView.findViewById(R.id.panelAccepted);
		// The action button stays hidden for every outgoing request; setMessage never shows it
		// again.
		msgBodyView.findViewById(R.id.btnAction).setVisibility(View.GONE);
		return msgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		ChatModel chat = chats.get(position);
		// Any other body type leaves every field as an earlier call set it.
		if (chat.message != null && chat.message.getMsgBody() instanceof RequestMsgBody) {
			RequestMsgBody msgBody = (RequestMsgBody) chat.message.getMsgBody();
			lbTitle.setText(msgBody.title == null ? "" : msgBody.title);
			lbDesc.setText(msgBody.desc == null ? "" : msgBody.desc);
			// A null or empty result hides the accepted panel. Any non-empty result shows it,
			// whatever its text.
			panelAccepted.setVisibility(TextUtils.isEmpty(msgBody.result) ? View.GONE : View.VISIBLE);
			// The card's visibility is set for every request, so a plain request never shows a
			// card left over from an earlier ClassRequestMsgBody. The card's texts and image are
			// set only in the branch below.
			panelEntity.setVisibility(msgBody instanceof ClassRequestMsgBody ? View.VISIBLE : View.GONE);
			if (msgBody instanceof ClassRequestMsgBody) {
				ClassRequestMsgBody entity = (ClassRequestMsgBody) msgBody;
				lbSubTitle.setText(entity.subtitle == null ? "" : entity.subtitle);
				lbSubDesc.setText(entity.subdesc == null ? "" : entity.subdesc);
				ImageLoader.getInstance().displayImage(MediaUtils.logos(entity.thumb), imgThumb, ImageLoaderUtils.getCommonImageOptions());
			}
		}
	}
}
