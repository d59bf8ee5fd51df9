/*
 * Fallback chat row that ChatMsgViewHelper returns when a message's direction or content type is
 * null, or when the direction is neither incoming nor outgoing. It holds one TextView built in
 * code.
 */
package com.solnovio.financing.view.im;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solnovio.financing.im.model.ChatModel;
import com.solnovio.financing.view.base.IChatMessageView;

import java.util.List;

public class ChatMsgUnknonwView extends FrameLayout implements IChatMessageView {

	private TextView txtView; 
	
	public ChatMsgUnknonwView(Context context) {
		super(context);
		init();
	}

	public ChatMsgUnknonwView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public ChatMsgUnknonwView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	
	private void init(){
		txtView = new TextView(getContext());
		addView(txtView);
		
	}
	
	@Override
	public void setMessage(List<ChatModel> chats, int position) {
		// Throws if position is outside the list's range.
		ChatModel model = chats.get(position);
	}



}
