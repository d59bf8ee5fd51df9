/*
 * Handles RequestIntroMsgBody messages with the inherited request view, binding and summary logic.
 */
package com.solnovio.financing.view.rongim;

import com.solnovio.financing.model.message.RequestIntroMsgBody;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = RequestIntroMsgBody.class)
public class ChatMsgRequestIntroProvider extends ChatMsgRequestProvider {
	
}
