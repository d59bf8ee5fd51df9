/*
 * Shows ELinkMsgBody messages with the inherited link provider's view, binding and summary.
 */
package com.solnovio.financing.view.rongim;

import com.solnovio.financing.model.message.ELinkMsgBody;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = ELinkMsgBody.class)
public class ChatMsgELinkProvider extends ChatMsgLinkProvider {
	
}
