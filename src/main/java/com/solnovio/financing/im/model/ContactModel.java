package com.solnovio.financing.im.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 联系人: a user this account talks with (ImDbHelper table "contact"); also an item of the contacts roster.
 */
@DatabaseTable(tableName = "contact")
public class ContactModel {
    @DatabaseField(id = true)
    public Long id;
    @DatabaseField
    public String name;
    @DatabaseField
    public String photo;
    @DatabaseField
    public String intro;
    @DatabaseField
    public String achievement;
    @DatabaseField
    public Integer level;
    @DatabaseField
    public int founder;
    @DatabaseField
    public boolean leader;
    /** the other side accepted a request: chatting is open */
    @DatabaseField
    public boolean isFriend;
}
