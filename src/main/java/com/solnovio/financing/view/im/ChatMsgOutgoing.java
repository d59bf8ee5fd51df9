/*
 * Base view for my own chat messages. It inflates the outgoing frame, puts the subclass's body
 * view into its body area, and on each setMessage fills the time label, the notification line and
 * my avatar. Each subclass shown calls super.setMessage first and then fills its own body.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.model.User;
import com.solnovio.financing.model.message.MsgBody;
import com.solnovio.financing.service.AccountService;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.view.base.IChatMessageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

/**
 * 聊天消息 出: my own message, with my photo on the right. Subclasses build the body in createMsgBodyView, which runs
 * from the constructor.
 */
public abstract class ChatMsgOutgoing extends FrameLayout implements IChatMessageView {

	private TextView lbTime;
	private TextView lbNotification;
	private ImageView imgUserHeader;

	public ChatMsgOutgoing(Context context) {
		super(context);
		init();
	}

	public ChatMsgOutgoing(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatMsgOutgoing(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * createMsgBodyView runs here, before the subclass's field initializers and constructor body.
	 * Any subclass field it assigns must have no initializer, or that initializer would afterward
	 * reset the field.
	 */
	private void init() {
		View contentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_outgoing, this);
		lbTime = (TextView) contentView.findViewById(R.id.lbTime);
		lbNotification = (TextView) contentView.findViewById(R.id.lbNotification);
		imgUserHeader = (ImageView) contentView.findViewById(R.id.imgUserHeader);
		((FrameLayout) contentView.findViewById(R.id.areaMsgBody)).addView(createMsgBodyView());
	}

	public abstract View createMsgBodyView();

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		ChatModel chat = chats.get(position);
		// The first message passes 0 as the previous date. A null result hides the time label.
		String chatTime = MessageUtils.getChatMessageTime(chat.date, position > 0 ? chats.get(position - 1).date : 0);
		lbTime.setVisibility(chatTime != null ? View.VISIBLE : View.GONE);
		lbTime.setText(chatTime);

		MsgBody msgBody = chat.message != null ? chat.message.getMsgBody() : null;
		// The notice shows only when the body exists and its _notification is non-empty.
		boolean hasNotification = msgBody != null && !TextUtils.isEmpty(msgBody._notification);
		lbNotification.setVisibility(hasNotification ? View.VISIBLE : View.GONE);
		lbNotification.setText(hasNotification ? msgBody._notification : "");

		User me = AccountService.getInstance().me;
		// With no signed-in user, the loader gets a null URI and the header options decide what is
		// shown.
		ImageLoader.getInstance().displayImage(me != null ? MediaUtils.logos(me.photo) : null, imgUserHeader,
				ImageLoaderUtils.getHeaderImageOptions());
	}
}
