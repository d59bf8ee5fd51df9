/*
 * Handles RequestHelloMsgBody messages with the parent's request view, including its
 * hello-specific summary text.
 */
package com.solnovio.financing.view.rongim;

import com.solnovio.financing.model.message.RequestHelloMsgBody;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = RequestHelloMsgBody.class)
public class ChatMsgRequestHelloProvider extends ChatMsgRequestProvider {
	
}
