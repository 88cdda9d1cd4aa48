/*
 * Maps one code master entry: a code type and key, with a display name, short name, sort number
 * and delete flag. DictionaryCache groups entries by type and then key. toString returns the
 * display name, so an entry shown as text appears under that name.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**
 * コードマスタ */
@DatabaseTable(tableName = "dictionary")
public class Dictionary {

    /**タイプコード*/
    @DatabaseField(index = true, canBeNull = false)
    private String codeType;

    /**キー*/
    @DatabaseField(canBeNull = false)
    private String codeKey;

    /**名前*/
    @DatabaseField(canBeNull = false)
    private String codeValue;

    /**略称*/
    @DatabaseField
    private String shortValue;

    /**ソート順*/
    @DatabaseField
    private Integer sortNo;

    /**削除フラグ*/
    @DatabaseField
    private String delFlg;

    /**タイプ*/
    public String getCodeType() {
        return codeType;
    }

    /**キー*/
    public String getCodeKey() {
        return codeKey;
    }

    /**名前*/
    public String getCodeValue() {
        return codeValue;
    }

    /**略称*/
    public String getShortValue() {
        return shortValue;
    }

    /**ソート順*/
    public Integer getSortNo() {
        return sortNo;
    }

    /**削除フラグ*/
    public String getDelFlg() {
        // DictionaryCache treats the value "1" as deleted.
        return delFlg;
    }

    @Override
    public String toString() {
        return codeValue;
    }
}
