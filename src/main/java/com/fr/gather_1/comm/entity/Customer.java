/*
 * Maps one row of the ORMLite table customer, a person attached to a Gather through the indexed
 * gatherId foreign column. All persisted columns are strings except the generated key and sortNo,
 * and flags such as delFlg and chgFlg are stored as strings rather than booleans. recordList is a
 * plain field that ORMLite ignores, so it travels with the object in memory but is empty after
 * every load until something sets it again.
 */
package com.fr.gather_1.comm.entity;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.util.List;

/** 顧客 */
@DatabaseTable(tableName = "customer")
public class Customer {

    /**
     * Key generated by the database on insert; the Java field is id but the column is personId, so
     * raw SQL and query-builder column names must use personId.
     */
    @DatabaseField(generatedId = true, columnName = "personId")
    private int id;

    /**採集*/
    @DatabaseField(columnName = "gatherId", foreign = true, index = true)
    private Gather gather;

    /**顧客ID（サーバー側）*/
    @DatabaseField
    private String customerId;

    /**顧客名*/
    @DatabaseField
    private String customerName;

    /**証件タイプ*/
    @DatabaseField
    private String idKind;

    /**証件番号*/
    @DatabaseField
    private String idNo;

    /**性別*/
    @DatabaseField
    private String gender;

    /**国籍*/
    @DatabaseField
    private String nationality;

    /**生年月日 yyyyMMdd*/
    @DatabaseField
    private String birthday;

    /**証件有効期間開始日*/
    @DatabaseField
    private String idBeginDate;

    /**証件有効期間終了日*/
    @DatabaseField
    private String idEndDate;

    /**証件住所*/
    @DatabaseField
    private String idAddress;

    /**発行機関*/
    @DatabaseField
    private String signOrgan;

    /**入力方式*/
    @DatabaseField
    private String inputMode;

    /**顧客タイプ 0:主借款人 1:共同借款人 2:担保人*/
    @DatabaseField
    private String customerType;

    /**ソート順*/
    @DatabaseField
    private Integer sortNo;

    /**作成日時*/
    @DatabaseField
    private String createDatetime;

    /**更新日時*/
    @DatabaseField
    private String updateDatetime;

    /**顧客作成方式*/
    @DatabaseField
    private String customerCreateWay;

    /**差戻し理由*/
    @DatabaseField
    private String returnReason;

    /**削除フラグ*/
    @DatabaseField
    private String delFlg;

    /**変更フラグ*/
    @DatabaseField
    private String chgFlg;

    /**帳票リスト（保存しない）*/
    private List<CustomerRecord> recordList;

    /**
     * No setter: ORMLite fills id when it inserts or loads a row, so a new Customer reads 0 until
     * it has been created.
     */
    public int getId() {
        return id;
    }
    /**
     * Write-only here. ORMLite stores only the gather's generated id in gatherId, so the Gather
     * must already have its id assigned. A loaded Customer's gather carries just that id unless
     * refreshed, because the field is not declared auto-refresh.
     */
    public void setGather(Gather gather) {
        this.gather = gather;
    }
    public String getCustomerId() {
        return customerId;
    }
    public void setCustomerId(String customerId) {
        this.customerId = customerId;
    }
    public String getCustomerName() {
        return customerName;
    }
    public void setCustomerName(String customerName) {
        this.customerName = customerName;
    }
    public String getIdKind() {
        return idKind;
    }
    public void setIdKind(String idKind) {
        this.idKind = idKind;
    }
    public String getIdNo() {
        return idNo;
    }
    public void setIdNo(String idNo) {
        this.idNo = idNo;
    }
    public String getGender() {
        return gender;
    }
    public void setGender(String gender) {
        this.gender = gender;
    }
    public String getNationality() {
        return nationality;
    }
    public void setNationality(String nationality) {
        this.nationality = nationality;
    }
    public String getBirthday() {
        return birthday;
    }
    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }
    public String getIdBeginDate() {
        return idBeginDate;
    }
    public void setIdBeginDate(String idBeginDate) {
        this.idBeginDate = idBeginDate;
    }
    public String getIdEndDate() {
        return idEndDate;
    }
    public void setIdEndDate(String idEndDate) {
        this.idEndDate = idEndDate;
    }
    public String getIdAddress() {
        return idAddress;
    }
    public void setIdAddress(String idAddress) {
        this.idAddress = idAddress;
    }
    public String getSignOrgan() {
        return signOrgan;
    }
    public void setSignOrgan(String signOrgan) {
        this.signOrgan = signOrgan;
    }
    public String getInputMode() {
        return inputMode;
    }
    public void setInputMode(String inputMode) {
        this.inputMode = inputMode;
    }
    /**
     * Holds the codes 0, 1 and 2 as strings, so comparisons need equals rather than ==.
     */
    public String getCustomerType() {
        return customerType;
    }
    public void setCustomerType(String customerType) {
        this.customerType = customerType;
    }
    /**
     * Integer rather than int, so a row without a sort order reads back as null, and unboxing it
     * into an int throws NullPointerException.
     */
    public Integer getSortNo() {
        return sortNo;
    }
    public void setSortNo(Integer sortNo) {
        this.sortNo = sortNo;
    }
    public String getCreateDatetime() {
        return createDatetime;
    }
    public void setCreateDatetime(String createDatetime) {
        this.createDatetime = createDatetime;
    }
    public String getUpdateDatetime() {
        return updateDatetime;
    }
    public void setUpdateDatetime(String updateDatetime) {
        this.updateDatetime = updateDatetime;
    }
    public String getCustomerCreateWay() {
        return customerCreateWay;
    }
    public void setCustomerCreateWay(String customerCreateWay) {
        this.customerCreateWay = customerCreateWay;
    }
    public String getReturnReason() {
        return returnReason;
    }
    public void setReturnReason(String returnReason) {
        this.returnReason = returnReason;
    }
    /**
     * Stored as a string column; this class sets no default, so a new Customer has null here until
     * a value is assigned.
     */
    public String getDelFlg() {
        return delFlg;
    }
    public void setDelFlg(String delFlg) {
        this.delFlg = delFlg;
    }
    public String getChgFlg() {
        return chgFlg;
    }
    public void setChgFlg(String chgFlg) {
        this.chgFlg = chgFlg;
    }
    /**
     * Returns the list object itself, not a copy, so changes made through it are seen by every
     * holder of this Customer.
     */
    public List<CustomerRecord> getRecordList() {
        return recordList;
    }
    public void setRecordList(List<CustomerRecord> recordList) {
        this.recordList = recordList;
    }
}
