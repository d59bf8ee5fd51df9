/*
 * An ORMLite row in the config table that holds one local app setting as a string key/value pair,
 * with the key as the required primary id.
 */
package com.solnovio.financing.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * 应用的一些配置项目，用于记录本地应用状态
 */
@DatabaseTable(tableName = "config")
public class EvcConfig {
    @DatabaseField(canBeNull = false, id = true, index = true)
    public String key;
    @DatabaseField
    public String value;

    public EvcConfig() {}

    public EvcConfig(String key, String value) {
        this.key = key;
        this.value = value;
    }
}
