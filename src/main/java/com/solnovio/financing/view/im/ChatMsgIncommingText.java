/*
 * Shows an incoming text message and offers to copy it on long press. The text comes from the
 * TextMsgBody content when the body is of that type, and otherwise from the chat's raw body
 * string.
 */
package com.solnovio.financing.view.im;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.helper.TextViewHelper;
import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.im.model.message.msgbody.TextMsgBody;
import com.solnovio.financing.view.dialog.DialogConfirm;

import java.util.List;

/**
 * 入 文本信息
 * 
 */
public class ChatMsgIncommingText extends ChatMsgIncomming {

	private View mMsgBodyView = null;
	/**
	 * Bubble container that receives the long press; the text itself is in txtMsg.
	 */
	private MsgBodyView msgBody;
	private TextView txtMsg;

	public ChatMsgIncommingText(Context context) {
		super(context);
	}

	public ChatMsgIncommingText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMsgIncommingText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View createMsgBodyView() {
		mMsgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_text, null);
		msgBody = (MsgBodyView) mMsgBodyView.findViewById(R.id.msgBody);
		txtMsg = (TextView) mMsgBodyView.findViewById(R.id.txtMsg);

		msgBody.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Confirm dialog with copy and cancel buttons; only the copy button has a
				// listener.
				new DialogConfirm(getContext()).show("复制消息", null, "复制", new DialogConfirm.OnClickListener() {
					@Override
					public boolean onClick(AlertDialog dialog) {
						android.content.ClipboardManager clip = (android.content.ClipboardManager) getContext().getSystemService(getContext().CLIPBOARD_SERVICE);
						// txtMsg is read when copy is pressed, so the row's current message is
						// copied, with its text used as both clip label and content.
						clip.setPrimaryClip(android.content.ClipData.newPlainText(txtMsg.getText().toString(), txtMsg.getText().toString()));
						return false;
					}
				}, "取消", null, true);
				// Returning true consumes the long press.
				return true;
			}
		});

		return mMsgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		super.setMessage(chats, position);

		ChatModel chat = chats.get(position);
		if (chat != null) {
			if (chat.message.getMsgBody() instanceof TextMsgBody) {
				TextMsgBody msgBody = (TextMsgBody) chat.message.getMsgBody();
				TextViewHelper.setText(txtMsg, msgBody.content);
			} else {
				TextViewHelper.setText(txtMsg, chat.body);
			}
		}
	}
}
