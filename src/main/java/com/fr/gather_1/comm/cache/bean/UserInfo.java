/*
 * Plain data holder for the logged-in user, filled field by field from the login response by Gson
 * and stored through UserPrefs; every field is a string that stays null when the response leaves
 * it out, since no defaults are assigned here.
 */
package com.fr.gather_1.comm.cache.bean;

/**ログインユーザー情報（ログイン応答からGsonで作成、UserPrefsに保存）*/
public class UserInfo {

    /**ログインID*/
    private String loginId;
    /**パスワード*/
    private String password;
    /**氏名*/
    private String name;
    /**機構ID*/
    private String organId;
    /**機構名*/
    private String organName;
    /**機構タイプ*/
    private String organType;
    /**データソース*/
    private String dataSource;
    /**支店ID*/
    private String branchId;
    /**支店名*/
    private String branchName;
    /**Siebel番号*/
    private String siebelNo;

    /**
     * Each accessor reads or writes its field directly, with no validation, trimming or
     * defaulting, so callers must expect null values.
     */
    public String getLoginId() {
        return loginId;
    }
    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }
    /**
     * Returns the password exactly as it was set; this class does no hashing or masking of it.
     */
    public String getPassword() {
        return password;
    }
    public void setPassword(String password) {
        this.password = password;
    }
    public String getName() {
        return name;
    }
    public void setName(String name) {
        this.name = name;
    }
    public String getOrganId() {
        return organId;
    }
    public void setOrganId(String organId) {
        this.organId = organId;
    }
    public String getOrganName() {
        return organName;
    }
    public void setOrganName(String organName) {
        this.organName = organName;
    }
    public String getOrganType() {
        return organType;
    }
    public void setOrganType(String organType) {
        this.organType = organType;
    }
    public String getDataSource() {
        return dataSource;
    }
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }
    public String getBranchId() {
        return branchId;
    }
    public void setBranchId(String branchId) {
        this.branchId = branchId;
    }
    public String getBranchName() {
        return branchName;
    }
    public void setBranchName(String branchName) {
        this.branchName = branchName;
    }
    public String getSiebelNo() {
        return siebelNo;
    }
    public void setSiebelNo(String siebelNo) {
        this.siebelNo = siebelNo;
    }
}
