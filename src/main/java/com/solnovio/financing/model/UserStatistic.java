/*
 * Counters for one user, boxed so an absent count stays null, plus a Long lastlog value.
 */
package com.solnovio.financing.model;

public class UserStatistic {
    public Long    id;
    public Integer view;
    public Integer follower;
    public Integer intro;
    public Integer invest;
    public Integer feed;
    public Integer backer;
    public Integer following;
    public Integer followUser;
    public Integer followStartup;
    public Long lastlog;
}
