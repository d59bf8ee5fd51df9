/*
 * Holds one banner entry (link URL, image, size and name). It turns a JSON array of objects into a
 * list of banners by mapping each element with the shared Gson instance and logging each image
 * value.
 */
package com.solnovio.financing.model.topic;

import com.solnovio.financing.utils.GSONUtil;
import com.solnovio.financing.utils.Log;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class Banner {
    public String url;
    public String image;
    public int width;
    public int height;
    public String name;


    /**
     * Returns null for a null or JSON-null array and an empty list for an empty one. Any element
     * that is not a JSON object makes getAsJsonObject throw.
     */
    public static List<Banner> fromJson(JsonArray array) {
        List<Banner> list = null;

        if (array != null && !array.isJsonNull()) {
            list = new ArrayList<Banner>();

            if (array.size() == 0) {
                return list;
            }
            for (int i = 0; i < array.size(); i++) {

                JsonObject jsonTopic = array.get(i).getAsJsonObject();
                Banner topicImageLink = GSONUtil.getGsonInstence().fromJson(jsonTopic, Banner.class);
                list.add(topicImageLink);
                Log.e("topicImageLink---","" + topicImageLink.image);


            }
        }

        return list;
    }
}
