/*
 * Maps the form master table, keyed by form ID. Each row holds a name and type, how its material
 * is obtained, the customer type, minimum size, display area, frame type and angle, stage and sort
 * number. The fields have no setters, so their values come only from the database rows.
 * RecordCache groups records by customer type and orders each group by sort number.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/**帳票マスタ
 * */
@DatabaseTable(tableName = "record")
public class Record {

    /**帳票ID*/
    @DatabaseField(id = true)
    private String recordId;

    /**帳票名*/
    @DatabaseField(canBeNull = false)
    private String recordName;

    /**帳票種別*/
    @DatabaseField(canBeNull = false)
    private String recordType;

    /**資料*/
    @DatabaseField
    private String recordMarking;

    /**資料取得方法*/
    @DatabaseField(canBeNull = false)
    private String recordGetWay;

    /**顧客タイプ*/
    @DatabaseField
    private String customerType;

    /**最小サイズ*/
    @DatabaseField
    private Integer minSize;

    /**画像表示範囲*/
    @DatabaseField
    private String displayArea;

    /**フレームタイプ*/
    @DatabaseField
    private String frameType;

    /**フレーム角度*/
    @DatabaseField
    private Integer frameAngle;

    /**ビジネス段階*/
    @DatabaseField
    private String recordStage;

    /**ソート順*/
    @DatabaseField
    private Integer sortNo;

    public String getRecordId() {return recordId;}
    public String getRecordName() {return recordName;}
    public String getRecordType() {return recordType;}
    public String getRecordMarking() {return recordMarking;}
    public String getRecordGetWay() {return recordGetWay;}
    /**
     * RecordCache uses this as its grouping key; the column may be null.
     */
    public String getCustomerType() {return customerType;}
    public Integer getMinSize() {return minSize;}
    public String getDisplayArea() {return displayArea;}
    public String getFrameType() {return frameType;}
    public Integer getFrameAngle() {return frameAngle;}
    public String getRecordStage() {return recordStage;}
    /**
     * Ascending sort key within a customer type; when it is null, RecordCache treats the form as
     * equal to any other.
     */
    public Integer getSortNo() {return sortNo;}
}
