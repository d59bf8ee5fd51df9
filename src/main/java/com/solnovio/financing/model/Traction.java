/*
 * One value of a traction metric for an entity at a point in time, with its period, metric id and
 * name, and creation and update times.
 */
package com.solnovio.financing.model;

public class Traction {
    public Long        id;
    public Long        metricId;
    public Long        entityId;
    public Const.TracPeriod     period;
    public String      metricName;
    public Long        time;
    public Long        value;
    public String      extra;
    public Long        createdAt;
    public Long        updatedAt;
}
