/*
 * Maps one row of the ORMLite table gather, a business record whose generated key is the target of
 * Customer's gatherId foreign column. It holds the local upload state in status and the
 * server-side stage in businessStatus, both as code strings, with several timestamps also kept as
 * strings. The three list fields are not columns, so the customers and the before- and after-loan
 * records must be loaded and attached separately after each query.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/** 採集（業務） */
@DatabaseTable(tableName = "gather")
public class Gather {

    /**
     * Generated on insert into column gatherId, the same name Customer uses for its foreign
     * column, so joins compare customer.gatherId with gather.gatherId.
     */
    @DatabaseField(generatedId = true, columnName = "gatherId")
    private int id;

    /**業務ID（サーバー側）*/
    @DatabaseField
    private String businessId;

    /**申請番号*/
    @DatabaseField
    private String applyNum;

    /**ローカル状態 0:編集 1:アップロード中 2:アップロード済 3:提出中 4:提出済 9/12/21/22:失敗・中止*/
    @DatabaseField
    private String status;

    /**業務状態 05:放款前 10:签约 30:放款后*/
    @DatabaseField(canBeNull = false, index = true)
    private String businessStatus;

    /**業務タイプ*/
    @DatabaseField
    private String businessType;

    /**作成日時*/
    @DatabaseField
    private String createTime;

    /**提出日時 yyyyMMddHHmmss*/
    @DatabaseField
    private String commitTime;

    /**更新日時*/
    @DatabaseField
    private String updateDatetime;

    /**業務作成方式*/
    @DatabaseField
    private String businessCreateWay;

    /**業務差戻し理由*/
    @DatabaseField
    private String bizReturnReason;

    /**基本情報差戻し理由*/
    @DatabaseField
    private String basicReturnReason;

    /**業務提出日時*/
    @DatabaseField
    private String businessSubmitDatetime;

    /**差戻し日時*/
    @DatabaseField
    private String returnDatetime;

    /**操作者ログインID*/
    @DatabaseField
    private String operatorLoginId;

    /**顧客リスト（保存しない）*/
    private List<Customer> customerList;

    /**放款前帳票リスト（保存しない）*/
    private List<CustomerRecord> blRecordList;

    /**放款後帳票リスト（保存しない）*/
    private List<CustomerRecord> alRecordList;

    /**
     * No setter: the value comes from ORMLite on create or load, and it is 0 on a Gather that was
     * never saved.
     */
    public int getId() {
        return id;
    }
    public String getBusinessId() {
        return businessId;
    }
    public void setBusinessId(String businessId) {
        this.businessId = businessId;
    }
    public String getApplyNum() {
        return applyNum;
    }
    public void setApplyNum(String applyNum) {
        this.applyNum = applyNum;
    }
    public String getStatus() {
        return status;
    }
    /**
     * Takes the local state codes listed on the field; the value is not checked against them here.
     */
    public void setStatus(String status) {
        this.status = status;
    }
    public String getBusinessStatus() {
        return businessStatus;
    }
    /**
     * The column is declared not-null and indexed, so this must be set before create or the insert
     * fails; the index serves queries filtered by this stage code.
     */
    public void setBusinessStatus(String businessStatus) {
        this.businessStatus = businessStatus;
    }
    public String getBusinessType() {
        return businessType;
    }
    public void setBusinessType(String businessType) {
        this.businessType = businessType;
    }
    public String getCreateTime() {
        return createTime;
    }
    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
    public String getCommitTime() {
        return commitTime;
    }
    /**
     * In the fixed-width yyyyMMddHHmmss form every digit has a fixed place, so comparing two
     * values as text gives the same order as comparing the times.
     */
    public void setCommitTime(String commitTime) {
        this.commitTime = commitTime;
    }
    public String getUpdateDatetime() {
        return updateDatetime;
    }
    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
    public String getBusinessCreateWay() {
        return businessCreateWay;
    }
    public void setBusinessCreateWay(String businessCreateWay) {
        this.businessCreateWay = businessCreateWay;
    }
    public String getBizReturnReason() {
        return bizReturnReason;
    }
    public void setBizReturnReason(String bizReturnReason) {
        this.bizReturnReason = bizReturnReason;
    }
    public String getBasicReturnReason() {
        return basicReturnReason;
    }
    public void setBasicReturnReason(String basicReturnReason) {
        this.basicReturnReason = basicReturnReason;
    }
    public String getBusinessSubmitDatetime() {
        return businessSubmitDatetime;
    }
    public void setBusinessSubmitDatetime(String businessSubmitDatetime) {
        this.businessSubmitDatetime = businessSubmitDatetime;
    }
    public String getReturnDatetime() {
        return returnDatetime;
    }
    public void setReturnDatetime(String returnDatetime) {
        this.returnDatetime = returnDatetime;
    }
    /**
     * Write-only in this class: no getter exposes operatorLoginId, though it is still persisted as
     * a column.
     */
    public void setOperatorLoginId(String operatorLoginId) {
        this.operatorLoginId = operatorLoginId;
    }
    /**
     * Returns the field itself, which stays null until setCustomerList is called and is never
     * filled by ORMLite queries.
     */
    public List<Customer> getCustomerList() {
        return customerList;
    }
    public void setCustomerList(List<Customer> customerList) {
        this.customerList = customerList;
    }
    public List<CustomerRecord> getBlRecordList() {
        return blRecordList;
    }
    public void setBlRecordList(List<CustomerRecord> blRecordList) {
        this.blRecordList = blRecordList;
    }
    public List<CustomerRecord> getAlRecordList() {
        return alRecordList;
    }
    public void setAlRecordList(List<CustomerRecord> alRecordList) {
        this.alRecordList = alRecordList;
    }
}
