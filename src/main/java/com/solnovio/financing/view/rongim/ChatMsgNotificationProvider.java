/*
 * Inherits the IM kit's info-notification rendering unchanged and has no ProviderTag of its own.
 */
package com.solnovio.financing.view.rongim;

import io.rong.imkit.widget.provider.InfoNotificationMsgItemProvider;

public class ChatMsgNotificationProvider extends InfoNotificationMsgItemProvider {
}
