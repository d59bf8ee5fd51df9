/*
 * Represents a type 3 topic describing an investment event: the user, the startup involved and a
 * note, all filled by Gson in BaseTopic.fromJson.
 */
package com.solnovio.financing.model.topic;

import com.solnovio.financing.model.Startup;
import com.solnovio.financing.model.User;

public class TopicInvestEvent extends BaseTopic{

    public User user;
    public Startup startup;
    public String note;

}
