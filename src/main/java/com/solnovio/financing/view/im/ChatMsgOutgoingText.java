/*
 * Outgoing text message bubble. createMsgBodyView inflates the bubble layout and wires a long
 * press that offers to copy the text, and setMessage fills the text from the chat at the given
 * position. The long press relies on MsgBodyView's own timer, because that view stores the
 * listener itself.
 */
package com.solnovio.financing.view.im;

import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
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

public class ChatMsgOutgoingText extends ChatMsgOutgoing {

	public ChatMsgOutgoingText(Context context) {
		super(context);
	}

	public ChatMsgOutgoingText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMsgOutgoingText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	/**
	 * Root of the inflated bubble, set by createMsgBodyView. That method must run before
	 * setMessage, or txtMsg is still null when the text is set.
	 */
	private View mMsgBodyView = null;

	private MsgBodyView msgBody;
	private TextView txtMsg;
	
	public View createMsgBodyView() {

		mMsgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_outgong_text, null);
		msgBody = (MsgBodyView) mMsgBodyView.findViewById(R.id.msgBody);
		txtMsg = (TextView) mMsgBodyView.findViewById(R.id.txtMsg);
		
		msgBody.setOnLongClickListener(new OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				new DialogConfirm(getContext()).show("复制消息", null, "复制", new DialogConfirm.OnClickListener() {
					
					@Override
					public boolean onClick(AlertDialog dialog) {
						
						ClipboardManager clip = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);

						// The message text is used both as the clip label and as the clip
						// contents.
						clip.setPrimaryClip(ClipData.newPlainText(txtMsg.getText().toString(), txtMsg.getText().toString() ));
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
	public void setMessage(List<ChatModel> chats, int position){
		super.setMessage(chats, position);
		ChatModel chat =  chats.get(position);
		// A null chat leaves txtMsg showing whatever the recycled row last held.
		if( chat != null ) {
			if( chat.message != null && chat.message.getMsgBody() instanceof TextMsgBody ) {
				TextMsgBody msgBody = (TextMsgBody) chat.message.getMsgBody();
				TextViewHelper.setText(txtMsg, msgBody.content );
			}else{
				// Falls back to the chat's plain body when the message has no typed text body.
				TextViewHelper.setText(txtMsg, chat.body );
			}
		}
	}
	
}
