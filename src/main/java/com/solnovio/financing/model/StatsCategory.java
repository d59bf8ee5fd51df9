/*
 * Per-category count record with a name. The constructor sets only id and name and leaves every
 * count null until it is filled.
 */
package com.solnovio.financing.model;

public class StatsCategory {
    public Long    id;
    public String  name;
    public Integer startupNew;
    public Integer startupFunding;
    public Integer startupSucceed;
    public Integer investorBehalf;
    public Integer investorPerson;

    public StatsCategory(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
