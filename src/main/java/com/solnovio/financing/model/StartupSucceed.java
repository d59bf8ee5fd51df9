/*
 * Record of a completed raise for a startup, with amounts, share, stage, duration and an event
 * timeline. The startup and events fields carry the related objects alongside startupId.
 */
package com.solnovio.financing.model;

import java.util.List;

public class StartupSucceed {
    public Long id;
    public Long startupId;
    public Long createdAt;
    public String raisingId;
    public String summary;
    public String cover;
    public Long   value;
    public Long   amount;
    public Float  share;
    public Long   raised;
    public Const.StartupStage startupStage;
    public String fundStage;
    public Integer days;
    public Long confirmedRaised;
    public Integer adscore;

    public Startup startup;
    public List<StartupSucceedEvent> events;
}
