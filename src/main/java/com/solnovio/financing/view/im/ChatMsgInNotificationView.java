/*
 * Draws an incoming system notification as the notice line alone. The body is an empty placeholder
 * view that setMessage hides, and the notice text comes from a MsgBodySystemNotification.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.view.View;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.MsgBodySystemNotification;

import java.util.List;

/**
 * 入 系统通知: only the notice line, no bubble.
 */
public class ChatMsgInNotificationView extends ChatMsgIncomming {

	public ChatMsgInNotificationView(Context context) {
		super(context);
	}

	@Override
	public View createMsgBodyView() {
		return new View(getContext());
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		// The body is hidden before the type check, so a message shown here has no bubble even
		// when its body is of another type.
		setMsgBodyVisibility(View.GONE);
		ChatModel chat = chats.get(position);
		if (chat.message != null && chat.message.getMsgBody() instanceof MsgBodySystemNotification) {
			showNotification(View.VISIBLE, ((MsgBodySystemNotification) chat.message.getMsgBody()).notification);
		}
	}
}
