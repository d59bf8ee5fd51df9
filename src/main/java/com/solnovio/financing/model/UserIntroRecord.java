/*
 * Intro entry seen from the user side: a note, the startup, a time and a count.
 */
package com.solnovio.financing.model;

public class UserIntroRecord {
    public String  note;
    public Startup startup;
    public long    time;
    public int     times;
}
