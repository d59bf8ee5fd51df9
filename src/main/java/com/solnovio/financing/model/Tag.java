/*
 * ORMLite-mapped row of the tag table: each annotated field is a column, id is the primary key,
 * and type is stored as an integer. Tag also extends EntityView, so tags can sit in mixed entity
 * lists.
 */
package com.solnovio.financing.model;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

@DatabaseTable(tableName = "tag")
public class Tag extends EntityView {
    @DatabaseField(id = true)
    public Long          id;
    @DatabaseField
    public String        name;
    @DatabaseField
    public String        alias;
    @DatabaseField
    public Long          createdAt;
    @DatabaseField
    public String        pinyin;
    @DatabaseField
    public Boolean       confirmed;
    /**
     * ENUM_INTEGER stores the constant's ordinal, so reordering or inserting Const.TagType
     * constants changes what existing rows read back as.
     */
    @DatabaseField(dataType = DataType.ENUM_INTEGER)
    public Const.TagType type;
    @DatabaseField
    public String        extra;

    /**
     * ORMLite builds rows through this no-argument constructor.
     */
    public Tag() { }

    public Tag(long id, String name) {
        this.id = id;
        this.name = name;
    }
}
