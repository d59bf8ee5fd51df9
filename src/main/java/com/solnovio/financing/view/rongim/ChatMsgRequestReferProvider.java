/*
 * Handles RequestReferMsgBody messages with the parent's request view and its refer-specific
 * summary built from the subtitle.
 */
package com.solnovio.financing.view.rongim;

import com.solnovio.financing.model.message.RequestReferMsgBody;

import io.rong.imkit.model.ProviderTag;

@ProviderTag(messageContent = RequestReferMsgBody.class)
public class ChatMsgRequestReferProvider extends ChatMsgRequestProvider {
	
}
