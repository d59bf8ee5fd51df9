/*
 * Counters for one startup; boxed Integers let an absent count stay null.
 */
package com.solnovio.financing.model;

public class StartupStatistic {
    public Long    id;
    public Integer view;
    public Integer thumb;
    public Integer intro;
    public Integer feed;
    public Integer follower;
}
