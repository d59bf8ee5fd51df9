/*
 * Base row for incoming chat messages. It inflates the shared frame with avatar, time label and
 * notice label, and puts the body view that the subclass builds into the body area. setMessage
 * looks up the sender's contact in a memory cache and falls back to a database query. It then
 * draws the avatar, decides whether to show a time label by comparing with the previous message's
 * date, and shows the body's notice text. Subclasses call super.setMessage first and then fill
 * their own body view; the stored chat is also read by the avatar click handler.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.controller.investor.InvestorDetailActivity;
import com.solnovio.financing.im.db.ImDbHelper;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.ContactModel;
import com.solnovio.financing.model.message.MsgBody;
import com.solnovio.financing.im.util.MessageUtils;
import com.solnovio.financing.im.util.XMPPUtils;
import com.solnovio.financing.utils.ImageLoaderUtils;
import com.solnovio.financing.utils.Log;
import com.solnovio.financing.utils.MediaUtils;
import com.solnovio.financing.utils.MemCacheUtil;
import com.solnovio.financing.view.base.IChatMessageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.sql.SQLException;
import java.util.List;

/**
 * 聊天消息 入
 * 
 */
public abstract class ChatMsgIncomming extends FrameLayout implements IChatMessageView {

	private View mContentView;
	private FrameLayout areaMsgBody;
	private View panelMsgBody;
	private TextView lbTime;
	private TextView lbNotification;
	private ImageView imgUserHeader;
	/**
	 * Chat last bound; the avatar click handler reads its jid to find the sender.
	 */
	private ChatModel mChat;

	/**
	 * Contact cache keyed by user id; both binding and the avatar click consult it before querying
	 * the database.
	 */
	private MemCacheUtil<Long, ContactModel> memCache;

	public ChatMsgIncomming(Context context) {
		super(context);
		init();
	}

	public ChatMsgIncomming(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatMsgIncomming(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		mContentView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming, this);

		panelMsgBody = mContentView.findViewById(R.id.panelMsgBody);
		lbTime = (TextView) mContentView.findViewById(R.id.lbTime);
		lbNotification = (TextView) mContentView.findViewById(R.id.lbNotification);
		imgUserHeader = (ImageView) mContentView.findViewById(R.id.imgUserHeader);
		areaMsgBody = (FrameLayout) mContentView.findViewById(R.id.areaMsgBody);

		// This runs inside the base constructor, before the subclass's own field initializers. Any
		// subclass field with an explicit initializer is reset after createMsgBodyView assigns it.
		View bodyView = this.createMsgBodyView();

		areaMsgBody.addView(bodyView);

		memCache = MemCacheUtil.getMemCache(ContactModel.class);

		imgUserHeader.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				long contactId = XMPPUtils.getUserIdByJabberId(mChat.jid);
				if (contactId == 189) {
					// built-in account, no profile page
					return;
				}

				// Cache first, then database; whatever the query returns, even when it finds
				// nothing, is put into the cache.
				ContactModel contact = memCache.getCache(contactId);

				if (contact == null) {
					try {
						contact = ImDbHelper.getInstance().createDao(ContactModel.class).queryForId(contactId);
						Log.d("ChatMsgOutgoing", "get a contact form db. contactId:" + contactId + " name:" + (contact == null ? null : contact.name));
						memCache.cache(contactId, contact);
					} catch (SQLException e) {
						e.printStackTrace();
					}
				}

				if (contact != null) {
					InvestorDetailActivity.showUser(getContext(), contact.id, null);
				}
			}
		});

	}

	public abstract View createMsgBodyView();

	public void setMsgBodyVisibility(int visibility) {
		panelMsgBody.setVisibility(visibility);
	}

	/**
	 * Null text is shown as empty. Subclasses call this after the base binding to replace the
	 * notice.
	 */
	public void showNotification(int visibility, String notification) {
		lbNotification.setVisibility(visibility);
		lbNotification.setText(notification == null ? "" : notification);
	}

	/**
	 * Photo path last handed to the image loader, so a rebind with the same photo skips reloading
	 * the avatar.
	 */
	private String mImgUserHeader = null;

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		ChatModel chat = chats.get(position);
		mChat = chat;

		long contactId = XMPPUtils.getUserIdByJabberId(chat.jid);
		ContactModel contact = memCache.getCache(contactId);
		if (contact == null) {
			try {
				contact = ImDbHelper.getInstance().createDao(ContactModel.class).queryForId(contactId);
				memCache.cache(contactId, contact);
			} catch (SQLException e) {
				e.printStackTrace();
			}
		}

		if (contact != null) {
			// This id gets a bundled drawable path as its photo instead of its stored one.
			if (contact.id == 189) {
				contact.photo = ImageLoaderUtils.getResDrawablePath(R.drawable.money_logo);
			}

			if (mImgUserHeader != null && mImgUserHeader.equals(contact.photo)) {
				// do nothing;
			} else {
				mImgUserHeader = contact.photo;
				// Bundled drawables and remote photos use different loader options; both paths go
				// through MediaUtils.logos first.
				if (ImageLoaderUtils.isResourceDrawable(contact.photo)) {
					ImageLoader.getInstance().displayImage(MediaUtils.logos(contact.photo), imgUserHeader, ImageLoaderUtils.getHeaderResourceDrawableOptions());
				} else {
					ImageLoader.getInstance().displayImage(MediaUtils.logos(contact.photo), imgUserHeader, ImageLoaderUtils.getHeaderImageOptions());
				}
			}
		}

		ChatModel beforeChat = null;
		// The first message has no predecessor, so 0 is passed as the earlier time. MessageUtils
		// returns null when no time label is due, and the label is then hidden.
		if (position > 0) {
			beforeChat = chats.get(position - 1);
		}

		long beforeChatTime = 0;
		if (beforeChat != null) {
			beforeChatTime = beforeChat.date;
		}

		String chatTime = MessageUtils.getChatMessageTime(chat.date, beforeChatTime);
		if (chatTime != null) {
			lbTime.setVisibility(View.VISIBLE);
			lbTime.setText(chatTime);
		} else {
			lbTime.setVisibility(View.GONE);
		}

		MsgBody msgBody = null;
		if (mChat.message != null) {
			msgBody = mChat.message.getMsgBody();
		}

		// Any non-empty _notification is shown; otherwise the label is hidden and cleared, so a
		// recycled row does not keep the previous message's notice.
		if (msgBody != null && msgBody._notification != null && msgBody._notification.length() > 0) {
			this.showNotification(View.VISIBLE, msgBody._notification);
		} else {
			this.showNotification(View.GONE, "");
		}
	}
}
