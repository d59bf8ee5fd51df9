/*
 * Contract for profile sections: each reports one of the three view-type codes and is filled by
 * setUser.
 */
package com.solnovio.financing.view.investor;

import com.solnovio.financing.model.User;

public interface IUserDetailItem {

    int TYPE_ITEM_DETAIL = 1;
    int TYPE_SECIONT_HEADER = 2;
    int TYPE_ACTION = 3;

    int getViewType();

    void setUser(User user);
}
