/* Stand-in for the RongCloud IM kit (io.rong.imkit.model.ProviderTag): names the content type a message provider renders. */
package io.rong.imkit.model;

import io.rong.imlib.model.MessageContent;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface ProviderTag {
    Class<? extends MessageContent> messageContent();

    /** a centred row without portrait (notices) */
    boolean centerInHorizontal() default false;
}
