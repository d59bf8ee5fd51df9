/*
 * Contract for rows in a startup detail list: each row is bound to a Startup and reports one of
 * three view-type codes.
 */
package com.solnovio.financing.view.startup;

import com.solnovio.financing.model.Startup;

public interface IStartupDetailItem {
    public static final int TYPE_ITEM_DETAIL = 1;
    public static final int TYPE_SECIONT_HEADER = 2;
    public static final int TYPE_ACTION = 3;

    public void setStartup(Startup startup);

    public int getViewType();
}
