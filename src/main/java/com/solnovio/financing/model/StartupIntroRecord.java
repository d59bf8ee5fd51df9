/*
 * Intro entry seen from the startup side: a note, the investor, a time and a count.
 */
package com.solnovio.financing.model;

public class StartupIntroRecord {
    public String note;
    public User   investor;
    public long   time;
    public int    times;
}
