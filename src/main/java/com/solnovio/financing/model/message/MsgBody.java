/*
 * Pairs a notification string with an abstract content type.
 */
package com.solnovio.financing.model.message;

public abstract class MsgBody {

    public String _notification;

    abstract public String getContentType();
}
