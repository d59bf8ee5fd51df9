/*
 * Update notice with a version string, title, description, url, date and a force flag.
 */
package com.solnovio.financing.model;

public class UpdateInfo {
    public String   ver;
    public String   title;
    public String   desc;
    public String   url;
    public long     date;
    public boolean  force;
}
