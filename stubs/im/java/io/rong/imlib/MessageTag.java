/* Stand-in for the RongCloud IM SDK (io.rong.imlib.MessageTag): names a message content type on the wire. */
package io.rong.imlib;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface MessageTag {
    /** flag bit: the message is kept in the local store */
    int ISPERSISTED = 1;
    /** flag bit: a received message counts as unread */
    int ISCOUNTED = 2;

    /** the object name, unique per content type (e.g. "RC:TxtMsg") */
    String value();

    int flag();
}
