/*
 * Handles RequestShareMsgBody messages with the inherited request view, binding and summary logic.
 */
package com.solnovio.financing.view.rongim;

import com.solnovio.financing.model.message.RequestShareMsgBody;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = RequestShareMsgBody.class)
public class ChatMsgRequestShareProvider extends ChatMsgRequestProvider {
	
}
