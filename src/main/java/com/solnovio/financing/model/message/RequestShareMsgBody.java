/*
 * Registers a share-request message type with the Rong IM library under tag evc:request/share and
 * flag 3, and delegates all byte and parcel decoding to EntityRequestMsgBody.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

/**
 * 请求分享类型消息 flag = 3
 */
@MessageTag(value = "evc:request/share", flag = 3)
public class RequestShareMsgBody extends EntityRequestMsgBody {


    public RequestShareMsgBody() {
    }


    public RequestShareMsgBody(byte[] data) {
        super(data);
    }



    public static final Parcelable.Creator<RequestShareMsgBody> CREATOR = new Parcelable.Creator<RequestShareMsgBody>() {

        @Override
        public RequestShareMsgBody createFromParcel(Parcel source) {
            return new RequestShareMsgBody(source);
        }

        @Override
        public RequestShareMsgBody[] newArray(int size) {
            return new RequestShareMsgBody[size];
        }
    };

    /**
     * CREATOR uses this constructor, and it reads only what the superclass reads, because this
     * class parcels no fields of its own.
     */
    public RequestShareMsgBody(Parcel in) {
        super(in);

    }

}
