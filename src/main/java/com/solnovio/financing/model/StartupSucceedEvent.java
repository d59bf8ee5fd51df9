/*
 * One timeline event of a StartupSucceed, linked back to it through succeedId.
 */
package com.solnovio.financing.model;

public class StartupSucceedEvent {
    public Long   id;
    public Long   succeedId;
    public Long   time;
    public Integer type;
    public String event;
    public String link;
}
