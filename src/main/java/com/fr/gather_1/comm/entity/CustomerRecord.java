/*
 * Stores one captured file for a customer and a gather in the local customerRecord table. The row
 * records which form the file belongs to, where it is saved, its key, flags for encryption and
 * upload, and its height and width. For video it also records the start and end times and the
 * orientation. The customer and gather are foreign references stored in the personId and gatherId
 * columns, indexed together with the form and file IDs for lookups.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 顧客帳票*/
@DatabaseTable(tableName = "customerRecord")
public class CustomerRecord {

    /**
     * Generated by the database on insert, so it stays 0 in a new object until the row is created.
     * It is stored under the column name customerRecordId.
     */
    @DatabaseField(generatedId = true, columnName = "customerRecordId")
    private int id;

    /**帳票ID*/
    @DatabaseField(index = true, canBeNull = false)
    private String recordId;

    /**ファイルID*/
    @DatabaseField(index = true)
    private String fileId;

    /**顧客*/
    @DatabaseField(columnName = "personId", foreign = true, index = true)
    private Customer customer;

    /**採集*/
    @DatabaseField(columnName = "gatherId", foreign = true, index = true)
    private Gather gather;

    /**
     * Where the file is saved; the column has no not-null rule, so it may be empty for a row.
     */
    @DatabaseField
    private String fileSavePath;

    @DatabaseField
    private String updateDatetime;

    @DatabaseField
    private String fileKey;

    /**暗号化フラグ*/
    @DatabaseField
    private String encryptFlg;

    /**アップロードフラグ*/
    @DatabaseField(canBeNull = false)
    private String uploadFlg;

    /**属性 写真ビデオ共用*/
    /**ファイルの高さ*/
    @DatabaseField
    private Integer fileHeight;
    /**ファイルの幅*/
    @DatabaseField
    private Integer fileWidth;

    /**属性 ビデオ*/

    /**撮影開始日時*/
    @DatabaseField
    private String videoStartDatetime;

    /**撮影終了日時*/
    @DatabaseField
    private String videoEndDatetime;

    /**ビデオ角度*/
    @DatabaseField
    private Integer videoOrientation;

    /**
     * There is no setter because the database assigns this value.
     */
    public int getId() {
        return id;
    }
    public String getFileId() {
        return fileId;
    }
    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
    public String getRecordId() {
        return recordId;
    }
    public void setRecordId(String recordId) {
        this.recordId = recordId;
    }
    public Integer getFileHeight() {
        return fileHeight;
    }
    public void setFileHeight(Integer fileHeight) {
        this.fileHeight = fileHeight;
    }
    public Integer getFileWidth() {
        return fileWidth;
    }
    public void setFileWidth(Integer fileWidth) {
        this.fileWidth = fileWidth;
    }
    public String getVideoStartDatetime() {
        return videoStartDatetime;
    }
    public void setVideoStartDatetime(String videoStartDatetime) {
        this.videoStartDatetime = videoStartDatetime;
    }
    public String getVideoEndDatetime() {
        return videoEndDatetime;
    }
    public void setVideoEndDatetime(String videoEndDatetime) {
        this.videoEndDatetime = videoEndDatetime;
    }
    /**
     * With foreign set, only the customer's ID is stored in personId. A loaded object carries just
     * that ID until the reference is refreshed.
     */
    public Customer getCustomer() {
        return customer;
    }
    public void setCustomer(Customer customer) {
        this.customer = customer;
    }
    /**
     * Stored the same way as the customer: only the gather's ID goes into the gatherId column.
     */
    public Gather getGather() {
        return gather;
    }
    public void setGather(Gather gather) {
        this.gather= gather;
    }
    public String getFileSavePath() {
        return fileSavePath;
    }
    public void setFileSavePath(String fileSavePath) {
        this.fileSavePath = fileSavePath;
    }
    public String getUpdateDatetime() {
        return updateDatetime;
    }
    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
    /**
     * Must be set before the row is created, because its column is declared not null.
     */
    public String getUploadFlg() {
        return uploadFlg;
    }
    public void setUploadFlg(String uploadFlg) {
        this.uploadFlg = uploadFlg;
    }
    public String getFileKey() {
        return fileKey;
    }
    public void setFileKey(String fileKey) {
        this.fileKey = fileKey;
    }
    public Integer getVideoOrientation() {
        return videoOrientation;
    }
    public void setVideoOrientation(Integer videoOrientation) {
        this.videoOrientation = videoOrientation;
    }
    /**
     * Like the upload flag this is a string flag, but its column allows null.
     */
    public String getEncryptFlg() {
        return encryptFlg;
    }
    public void setEncryptFlg(String encryptFlg) {this.encryptFlg= encryptFlg;}
}
