/*
 * A referral request that reuses the entity request body, so it carries the request fields plus
 * thumb, subtitle, subdesc and url. Its constructors delegate entirely to that class, and its
 * CREATOR keeps the evc:request/refer tag on unparcelling.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "evc:request/refer", flag = 3)
public class RequestReferMsgBody extends EntityRequestMsgBody {

    public RequestReferMsgBody() {}

    public RequestReferMsgBody(byte[] data) {
        super(data);
    }

    public RequestReferMsgBody(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RequestReferMsgBody> CREATOR = new Parcelable.Creator<RequestReferMsgBody>() {

        @Override
        public RequestReferMsgBody createFromParcel(Parcel source) {
            return new RequestReferMsgBody(source);
        }

        @Override
        public RequestReferMsgBody[] newArray(int size) {
            return new RequestReferMsgBody[size];
        }
    };
}
