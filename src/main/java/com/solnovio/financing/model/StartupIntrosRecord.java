/*
 * StartupIntroRecord without the note, made an EntityView so it fits entity lists.
 */
package com.solnovio.financing.model;

public class StartupIntrosRecord extends EntityView {
    public long time;
    public int  times;
    public User investor;
}
