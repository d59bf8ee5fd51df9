/*
 * Renders an incoming request message as a title, a description and either an action button or an
 * accepted panel, chosen by whether the request body already has a result. setMessage lets the
 * base class fill the avatar, time and notice first, then stores the row's chat and shows the
 * accepted or pending state. Tapping the button sends an Accepted audit for the request id. On
 * success, the returned result is written into the message body and the message is saved through
 * ChatService. The accepted state is then applied, which also marks the sender as a friend and
 * broadcasts the change.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.helper.TextViewHelper;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.im.model.message.msgbody.RequestMsgBody;
import com.solnovio.financing.im.model.message.msgbody.RequestPlanApplyMsgBody;
import com.solnovio.financing.im.service.ChatService;
import com.solnovio.financing.im.service.ContactService;
import com.solnovio.financing.im.util.XMPPUtils;
import com.solnovio.financing.model.Const;
import com.solnovio.financing.net.UiSafeHttpJsonResponseHandler;
import com.solnovio.financing.service.NotifyService;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;

/**
 * 项目请求 消息
 */
public class ChatMsgInRequestView extends ChatMsgIncomming {

	public static final String TAG = "ChatMsgInRequestView";

	private View mMsgBodyView = null;
	private TextView lbTitle;
	private TextView lbDesc;
	private Button btnAction;
	/**
	 * Chat last bound by setMessage, which sets it only when the body is a RequestMsgBody; the
	 * click handler reads it to find the request to accept.
	 */
	private ChatModel mChat;
	private View panelAccepted;

	public ChatMsgInRequestView(Context context) {
		super(context);
	}

	public ChatMsgInRequestView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMsgInRequestView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View createMsgBodyView() {

		mMsgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_request, null);

		lbTitle = (TextView) mMsgBodyView.findViewById(R.id.lbTitle);
		lbDesc = (TextView) mMsgBodyView.findViewById(R.id.lbDesc);
		btnAction = (Button) mMsgBodyView.findViewById(R.id.btnAction);
		panelAccepted = mMsgBodyView.findViewById(R.id.panelAccepted);

		// Inflating with a null parent drops the root's layout params, so full width and wrapped
		// height are set here before the base class adds the view.
		mMsgBodyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		btnAction.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(final View v) {

				// The body type check guards the cast below; a row with no bound chat or with
				// another body type only logs.
				if (mChat != null && mChat.message.getMsgBody() != null && mChat.message.getMsgBody() instanceof RequestMsgBody) {

					final RequestMsgBody msgBody = (RequestMsgBody) mChat.message.getMsgBody();
					final long contactId = XMPPUtils.getUserIdByJabberId(mChat.message.creator);
					// The chat and body are captured now because the row can be rebound to another
					// message before the network reply arrives.
					final ChatModel finalChat = mChat;
					final RequestMsgBody finalMsgBody = msgBody;

					NotifyService.getInstance().auditNotification(getContext(), msgBody.reqId, Const.Audit.Accepted, new UiSafeHttpJsonResponseHandler(getContext()) {
						@Override
						public boolean onSuccessJson(final JsonElement res) {
							final JsonObject response = res.getAsJsonObject();
							// The server's result string is stored on the captured body, and
							// setMessage later treats a non-empty result as accepted.
							finalMsgBody.result = response.get("result").getAsString();

							ChatService.getInstance().updateChatMessage(getContext(), finalChat);
							// Visibilities are saved before setRequestAccepted changes them, so
							// they can be restored below.
							int btnVisibility = btnAction.getVisibility();
							int panelVisibility = panelAccepted.getVisibility();
							ChatMsgInRequestView.this.setRequestAccepted(finalMsgBody.result, contactId);
							// A row rebound to another message keeps the display of that message.
							if (mChat != finalChat) {
								btnAction.setVisibility(btnVisibility);
								panelAccepted.setVisibility(panelVisibility);
							}
							return false;
						}
					});

				} else {
					Log.e(TAG, "can not audit notification, the mChat model is not correct");
				}
			}
		});

		return mMsgBodyView;
	}

	/**
	 * Replaces the button with the accepted panel and marks the sender as a friend in the database
	 * when the contact is stored and not yet a friend.
	 */
	private void setRequestAccepted(String result, long contactId) {

		btnAction.setVisibility(View.GONE);
		panelAccepted.setVisibility(View.VISIBLE);

		ContactService contactService = ContactService.getInstance();

		ContactModel contact = contactService.getContact(getContext(), contactId);
		if (contact != null && !contact.isFriend) {
			contact.isFriend = true;
			contactService.updateContactToDB(getContext(), contact);
		}

		// A contact id of zero or below sends no broadcast, though the view changes above still
		// happen.
		Intent intent = new Intent("com.solnovio.financing.contact.friend_status");
		if (contactId > 0) {
			intent.putExtra("userId", contactId);
			getContext().sendBroadcast(intent);
		}

	}

	/**
	 * Plan-apply requests always show the button, with a notice worded by whether the sender is
	 * already a friend. Other request types show the button, titled with actTitle, only to
	 * non-friends, and hide both controls for friends.
	 */
	private void setRequestPending(String actTitle, long contactId) {

		if (mChat != null && mChat.message != null && mChat.message.getMsgBody() instanceof RequestPlanApplyMsgBody) {

			btnAction.setVisibility(View.VISIBLE);
			panelAccepted.setVisibility(View.GONE);

			if (ContactService.getInstance().isFriend(getContext(), contactId)) {
				showNotification(View.VISIBLE, "对方向你发起项目查看请求。");
			} else {
				showNotification(View.VISIBLE, "对方向你发起项目查看请求，接受后可与TA对话。");
			}

		} else {

			boolean isFriend = ContactService.getInstance().isFriend(getContext(), contactId);
			if (isFriend) {
				btnAction.setVisibility(View.GONE);
				panelAccepted.setVisibility(View.GONE);
			} else {
				btnAction.setText(actTitle);
				btnAction.setVisibility(View.VISIBLE);
				panelAccepted.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {

		super.setMessage(chats, position);

		ChatModel chat = chats.get(position);
		if (chat != null && chat.message.getMsgBody() instanceof RequestMsgBody) {
			mChat = chat;
			RequestMsgBody msgBody = (RequestMsgBody) chat.message.getMsgBody();
			TextViewHelper.setText(lbTitle, msgBody.title);
			TextViewHelper.setText(lbDesc, msgBody.desc);

			// A null or empty result counts as pending; a null actTitle is passed on as an empty
			// button title.
			if (msgBody.result != null && msgBody.result.length() > 0) {
				this.setRequestAccepted(msgBody.result, XMPPUtils.getUserIdByJabberId(chat.message.creator));
			} else {
				// This runs after super.setMessage, so for plan-apply requests the notice set in
				// setRequestPending replaces the one the base class chose.
				this.setRequestPending(msgBody.actTitle == null ? "" : msgBody.actTitle, XMPPUtils.getUserIdByJabberId(chat.message.creator));
			}
		}

	}

}
