/*
 * Sends a PUT that reorders a startup's media. Each media with an id becomes an entry holding its
 * 1-based position, and the first position is marked as cover.
 */
package com.solnovio.financing.net.request;

import com.android.volley.Request.Method;
import com.solnovio.financing.model.Media;
import com.solnovio.financing.net.BaseRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 调整媒体排序
 */
public class ReqPutMediaOrder extends BaseRequest{

    public long startupId;
    public List<Media> medias;

    @Override
    public String getUrl() {
        return super.getUrl() + "/startups/" + String.valueOf(startupId) + "/media";
    }

    @Override
    public int getMethod() {
        return Method.PUT;
    }

    @Override
    public Map<String, Object> getParams() {

        // With no media there is nothing to send, and null is returned instead of an empty data
        // list.
        if (medias == null || medias.size() == 0) {
            return null;
        }

        HashMap<String, Object> params = new HashMap<>();

        HashMap<String, Object> mParams;
        List<HashMap<String, Object>> data = new ArrayList<>();
        Media media;
        for (int i = 0; i < medias.size(); i++) {
            media = medias.get(i);
            // Media with id 0 are skipped, but seq still comes from the list index. For ids [0, 5,
            // 7] this gives seq 2 and 3, and no entry is marked as cover.
            if (media.id == 0) {
                continue;
            }
            mParams = new HashMap<>();
            data.add(mParams);
            mParams.put("id", media.id);
            mParams.put("seq", i + 1);
            if (i == 0) {
                mParams.put("cover", true);
            }
        }
        params.put("data", data);
        return params;
    }
}
