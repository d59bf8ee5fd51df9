/*
 * Holds a key with two counts, count and quiet, all set by the only constructor.
 */
package com.solnovio.financing.model;

public class StatsDiscovery {
    public String key;
    public int    count;
    public int    quiet;

    public StatsDiscovery(String key, int count, int quiet) {
        this.key = key;
        this.count = count;
        this.quiet = quiet;
    }
}
