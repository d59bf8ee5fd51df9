/*
 * An introduction request that adds no fields of its own. Each constructor hands off to the
 * request body, and its CREATOR rebuilds this subtype so a parcelled message keeps the
 * evc:request/intro tag.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "evc:request/intro", flag = 3)
public class RequestIntroMsgBody extends RequestMsgBody {

    public RequestIntroMsgBody() {}

    public RequestIntroMsgBody(byte[] data) {
        super(data);
    }

    public RequestIntroMsgBody(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RequestIntroMsgBody> CREATOR = new Parcelable.Creator<RequestIntroMsgBody>() {

        @Override
        public RequestIntroMsgBody createFromParcel(Parcel source) {
            return new RequestIntroMsgBody(source);
        }

        @Override
        public RequestIntroMsgBody[] newArray(int size) {
            return new RequestIntroMsgBody[size];
        }
    };
}
