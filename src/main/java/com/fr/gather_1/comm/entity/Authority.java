/*
 * Maps one row of the local authority table, whose only column, the authority ID, is also its
 * primary key.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**権限（ローカルデータベースのauthorityテーブル）*/
@DatabaseTable(tableName = "authority")
public class Authority {

    @DatabaseField(id = true)
    private String authorityId;
    public String getAuthorityId() {
        return authorityId;
    }
}
