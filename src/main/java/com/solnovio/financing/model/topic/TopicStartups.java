/*
 * Represents a type 1 topic carrying a list of startups; the constructor presets type to 1 to
 * match BaseTopic.fromJson.
 */
package com.solnovio.financing.model.topic;

import com.solnovio.financing.model.Startup;

import java.util.List;

public class TopicStartups extends BaseTopic {
    public List<Startup> data;

    public TopicStartups(){
        type=1;
    }
}
