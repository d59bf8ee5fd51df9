/*
 * Represents a type 2 topic that lists successful startups together with a timeline of time and
 * note entries.
 */
package com.solnovio.financing.model.topic;

import com.solnovio.financing.model.StartupSucceed;

import java.util.List;

public class TopicStartupSucceeds extends BaseTopic {
    public List<StartupSucceed> data;
    public List<TimeLine> timeline;

    /**
     * Presets type to 2 for instances built in code; Gson parsing overwrites it when the JSON
     * carries a type.
     */
    public TopicStartupSucceeds(){
        type=2;
    }

    public static class TimeLine{
        public String time;
        public String note;

    }
}
