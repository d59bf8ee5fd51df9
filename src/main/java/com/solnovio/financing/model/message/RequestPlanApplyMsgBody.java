/*
 * A plan application request with no fields of its own. JSON decoding, encoding and the six-slot
 * Parcel layout all come from the request body. Its CREATOR builds this subtype so unparcelling
 * keeps the evc:request/planApply tag.
 */
package com.solnovio.financing.model.message;

import android.os.Parcel;
import android.os.Parcelable;

import io.rong.imlib.MessageTag;

@MessageTag(value = "evc:request/planApply", flag = 3)
public class RequestPlanApplyMsgBody extends RequestMsgBody {

    public RequestPlanApplyMsgBody() {}

    public RequestPlanApplyMsgBody(byte[] data) {
        super(data);
    }

    public RequestPlanApplyMsgBody(Parcel in) {
        super(in);
    }

    public static final Parcelable.Creator<RequestPlanApplyMsgBody> CREATOR = new Parcelable.Creator<RequestPlanApplyMsgBody>() {

        @Override
        public RequestPlanApplyMsgBody createFromParcel(Parcel source) {
            return new RequestPlanApplyMsgBody(source);
        }

        @Override
        public RequestPlanApplyMsgBody[] newArray(int size) {
            return new RequestPlanApplyMsgBody[size];
        }
    };
}
