/*
 * Maps a row of the local config table: a config ID, which is the primary key, and its string
 * value, which ConfigCache reads by that ID.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**ローカルデータベースのmasterTable='config'*/
@DatabaseTable(tableName = "config")
public class Config {

    @DatabaseField(id = true)
    private String configId;
    @DatabaseField
    private String configValue;
    public String getConfigId() {
        return configId;
    }
    public String getConfigValue() {
        return configValue;
    }
}
