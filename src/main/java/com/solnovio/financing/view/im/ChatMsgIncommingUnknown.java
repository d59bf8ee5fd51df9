/*
 * Fallback row for message types without their own view: it shows a fixed body layout and binds
 * only what the base class handles.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.solnovio.financing.R;
import com.solnovio.financing.im.model.ChatModel;

import java.util.List;

/**
 * 未知消息 类型
 * 
 */
public class ChatMsgIncommingUnknown extends ChatMsgIncomming {

	private View mMsgBodyView = null;
	private TextView txtMsg;

	public ChatMsgIncommingUnknown(Context context) {
		super(context);
	}

	public ChatMsgIncommingUnknown(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ChatMsgIncommingUnknown(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public View createMsgBodyView() {
		mMsgBodyView = LayoutInflater.from(getContext()).inflate(R.layout.chat_msg_incomming_unknown, null);
		return mMsgBodyView;
	}

	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		// Only the base binding runs (avatar, time and notice); the body layout stays static.
		super.setMessage(chats, position);
	}

}
