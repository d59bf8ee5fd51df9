/*
 * Draws an incoming financing-link message: the parent link view fills the title, text and card
 * first, then this class rewrites the card's second line to add how much has been raised.
 */
package com.solnovio.financing.view.im;

import android.content.Context;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.FLinkMsgBody;

import java.util.List;

/**
 * 入 融资链接信息 (flink): the link card, its text followed by how much of the amount is raised.
 */
public class ChatMsgInFLinkView extends ChatMsgInLinkView {

	public ChatMsgInFLinkView(Context context) {
		super(context);
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);
		ChatModel chat = chats.get(position);
		if (chat.message != null && chat.message.getMsgBody() instanceof FLinkMsgBody) {
			FLinkMsgBody msgBody = (FLinkMsgBody) chat.message.getMsgBody();
			// Example: raised "300" and amount "1000" give "已融资 300/1000"; if either value is null
			// this part is empty.
			String raised = msgBody.raised != null && msgBody.amount != null ? "已融资 " + msgBody.raised + "/" + msgBody.amount : "";
			// This runs after super.setMessage, so it replaces the card the parent drew. A null
			// subdesc drops the prefix and its space.
			showEntity(msgBody.thumb, msgBody.subtitle, (msgBody.subdesc == null ? "" : msgBody.subdesc + " ") + raised);
		}
	}
}
