/*
 * Builds a POST request to the storage request endpoint and sends its four public fields (type,
 * content type, trId and SMS code) as the request parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class StorageRequest extends BaseRequest {
    public String type; // 类型
    public String contentType; // 内容类型
    public String trId;

    public String smsCode; // 短信验证码

    @Override
    public String getUrl() {
        return super.getUrl() + "/storage/request";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    private Map<String, Object> getHashParams() {
        // Fields that were never set are still put into the map, with null values.
        Map<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("type", type);
        hashMap.put("contentType", contentType);
        hashMap.put("trId", trId);
        hashMap.put("smsCode", smsCode);
        return hashMap;
    }



    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> params = null;
        int method = getMethod();
        switch (method) {
            // Volley's Method.POST equals 1, so this case matches what getMethod returns and the
            // hash parameters are sent. Any other method would leave params null.
            case 1:
                params = getHashParams();
                break;
        }
        return params;
    }

}
