/* Stand-in for the RongCloud IM SDK (io.rong.imlib.model.MessageContent): the body of a message.
 * A registered subclass is sent as encode() and rebuilt on the receiving side by its (byte[]) constructor. */
package io.rong.imlib.model;

import android.os.Parcelable;

public abstract class MessageContent implements Parcelable {

    public MessageContent() {
    }

    public abstract byte[] encode();
}
