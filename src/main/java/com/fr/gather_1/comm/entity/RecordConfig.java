/*
 * Maps a form setting row: a form ID and business status, an optional input mode and ID type that
 * narrow when the row applies, and change and required flags. RecordCache.findConfig treats an
 * empty input mode or ID type here as matching any value.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**帳票設定 */
@DatabaseTable(tableName = "recordConfig")
public class RecordConfig {

    /**業務状態*/
    @DatabaseField(canBeNull = false)
    private String businessStatus;

    /**帳票ID*/
    @DatabaseField(canBeNull = false)
    private String recordId;

    /**入力方式*/
    @DatabaseField
    private String inputMode;

    /**証件タイプ*/
    @DatabaseField
    private String idTp;

    /**修正権限フラグ*/
    @DatabaseField(canBeNull = false)
    private String changeFlg;

    /**必須フラグ*/
    @DatabaseField
    private String mustFlg;

    public String getBusinessStatus() {return businessStatus;}
    public String getRecordId() {return recordId;}
    public String getInputMode() {return inputMode;}
    public String getIdTp() {return idTp;}
    public String getChangeFlg() {return changeFlg;}
    public String getMustFlg() {return mustFlg;}
}
