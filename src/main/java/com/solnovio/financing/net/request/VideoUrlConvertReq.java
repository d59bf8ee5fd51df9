/*
 * Builds a POST request to the video convert endpoint for mobile, sending the page video URL, the
 * autoplay flag and the width and height as parameters.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.net.BaseRequest;

import java.util.HashMap;
import java.util.Map;

public class VideoUrlConvertReq extends BaseRequest {

    public String url; //页面视频网址
    public boolean autoplay; //是否自动播放
    public Integer width; //宽度
    public Integer height; //高度

    @Override
    public String getUrl() {
        return super.getUrl() + "/videos/convert/mobile";
    }

    @Override
    public int getMethod() {
        return Method.POST;
    }

    @Override
    public Map<String, Object> getParams() {
        Map<String, Object> map = new HashMap<>();
        map.put("url",url);
        // autoplay is a primitive, so it is always sent as true or false. A null width or height
        // is put into the map as a null value.
        map.put("autoplay",autoplay);
        map.put("width",width);

        map.put("height",height);

        return map;
    }
}
