/*
 * Holds the fields shared by every topic kind, plus a factory that turns a JSON array of topics
 * into concrete subclasses. fromJson reads each element's numeric type and picks the subclass that
 * Gson maps it to. The returned list holds TopicStartups, TopicStartupSucceeds, TopicInvestEvent
 * or TopicImageLink instances typed as BaseTopic.
 */
package com.solnovio.financing.model.topic;

import com.solnovio.financing.utils.GSONUtil;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class BaseTopic {

    public Long id;
    public Integer type;

    public String name;
    public String desc;
    public long since;


    /**
     * Returns null for a null or JSON-null array and an empty list for an empty array. Elements
     * with no type key, or with a type other than 1 to 6, 11 or 12, are skipped, so the list can
     * be shorter than the array. For example, types [1, 7, 5] yield a TopicStartups and a
     * TopicImageLink.
     */
    public static List<BaseTopic> fromJson(JsonArray array) {
        List<BaseTopic> list = null;

        if (array != null && !array.isJsonNull()) {
            list = new ArrayList<BaseTopic>();

            if (array.size() == 0) {
                return list;
            }
            for (int i = 0; i < array.size(); i++) {

                JsonObject jsonTopic = array.get(i).getAsJsonObject();
                if (jsonTopic.has("type")) {

                    int type = jsonTopic.get("type").getAsInt();
                    switch (type) {


                        case 1:
                            TopicStartups topicStartups = GSONUtil.getGsonInstence().fromJson(jsonTopic, TopicStartups.class);
                            list.add(topicStartups);
                            break;

                        case 2:
                            TopicStartupSucceeds topicStartupSucceeds = GSONUtil.getGsonInstence().fromJson(jsonTopic, TopicStartupSucceeds.class);
                            list.add(topicStartupSucceeds);
                            break;
                        case 3:
                            TopicInvestEvent topicInvestEvent = GSONUtil.getGsonInstence().fromJson(jsonTopic, TopicInvestEvent.class);
                            list.add(topicInvestEvent);
                            break;
                        // Types 4, 5, 6, 11 and 12 share the image-link shape. The parsed type
                        // value is kept in the object's type field, so callers can still tell them
                        // apart.
                        case 6:
                        case 5:
                        case 4:
                        case 11:
                        case 12:
                            TopicImageLink topicImageLink = GSONUtil.getGsonInstence().fromJson(jsonTopic, TopicImageLink.class);
                            list.add(topicImageLink);
                            break;
                    }
                }

            }
        }

        return list;
    }
}
