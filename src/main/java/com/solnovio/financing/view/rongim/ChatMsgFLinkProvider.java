/*
 * Shows FLinkMsgBody messages with the inherited link provider's view, binding and summary.
 */
package com.solnovio.financing.view.rongim;

import com.solnovio.financing.model.message.FLinkMsgBody;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = FLinkMsgBody.class)
public class ChatMsgFLinkProvider extends ChatMsgLinkProvider {
	
}
