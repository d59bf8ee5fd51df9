/*
 * A request message that differs only by its tag value. All fields, the JSON form and the Parcel
 * layout come from the request body it extends, and its CREATOR builds this subtype so
 * unparcelling keeps the class and its tag.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "evc:request/hello", flag = 3)
public class RequestHelloMsgBody extends RequestMsgBody {

    public RequestHelloMsgBody() {}

    public RequestHelloMsgBody(byte[] data) {
        super(data);
    }

    public RequestHelloMsgBody(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RequestHelloMsgBody> CREATOR = new Parcelable.Creator<RequestHelloMsgBody>() {

        @Override
        public RequestHelloMsgBody createFromParcel(Parcel source) {
            return new RequestHelloMsgBody(source);
        }

        @Override
        public RequestHelloMsgBody[] newArray(int size) {
            return new RequestHelloMsgBody[size];
        }
    };
}
