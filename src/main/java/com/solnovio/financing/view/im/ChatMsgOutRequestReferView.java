package com.solnovio.financing.view.im;

import android.content.Context;

/**
 * 出 引荐项目请求: the request I sent with the referred startup's card (drawn by ChatMsgOutRequest).
 */
public class ChatMsgOutRequestReferView extends ChatMsgOutRequest {

	public ChatMsgOutRequestReferView(Context context) {
		super(context);
	}
}
