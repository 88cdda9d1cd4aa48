package com.fr.gather_1.webservice.dto;

import java.util.List;

/**
 * 
 * 客户情报项目
 *
 */
public class CustomerInfoDto extends AppBaseDto
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4294346471555355742L;

    /**
     * 本地客户ID
     */
    private int personId;

    /**
     * 客户ID
     */
    private String customerId;

    /**
     * 客户姓名
     */
    private String customerName;

    /**
     * 证件种类
     */
    private String idType;

    /**
     * 证件号码
     */
    private String idNo;

    /**
     * 性别
     */
    private String gender;

    /**
     * 国籍
     */
    private String nationality;

    /**
     * 生日
     */
    private String birthday;

    /**
     * 证件发行日
     */
    private String idBeginDate;

    /**
     * 证件有效期
     */
    private String idEndDate;

    /**
     * 证件地址
     */
    private String idAddress;

    /**
     * 发证机关
     */
    private String signOrgan;

    /**
     * 信息录入方式
     */
    private String inputMode;

    /**
     * 客户种别
     */
    private String customerType;

    /**
     * 排序号
     */
    private Integer sortNo;

    /**
     * 客户创建日时
     */
    private String customerCreateDatetime;

    /**
     * 客户更新日时
     */
    private String customerUpdateDatetime;

    /**
     * 客户下载日时（上传时为本地保存的客户更新日时）
     */
    private String customerDownloadDatetime;

    /**
     * 客户作成方法
     */
    private String customerCreateWay;

    /**
     * 客户退回原因
     */
    private String returnReason;

    /**
     * 删除标志
     */
    private String delFlg;

    /**
     * 变更标志
     */
    private String chgFlg;

    /**
     * 忽略标志（0：正常 1：忽略）
     */
    private String ignoreFlg;

    /**
     * 客户影像情报
     */
    private List<CustomerRecordInfoDto> customerRecordInfo;

    /**
     *  getPersonId
     * @return int   personId
     */
    public int getPersonId()
    {
        return personId;
    }

    /**
     * setPersonId
     * @param personId int
     */
    public void setPersonId(int personId)
    {
        this.personId = personId;
    }

    /**
     *  getCustomerId
     * @return String   customerId
     */
    public String getCustomerId()
    {
        return customerId;
    }

    /**
     * setCustomerId
     * @param customerId String
     */
    public void setCustomerId(String customerId)
    {
        this.customerId = customerId;
    }

    /**
     *  getCustomerName
     * @return String   customerName
     */
    public String getCustomerName()
    {
        return customerName;
    }

    /**
     * setCustomerName
     * @param customerName String
     */
    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
    }

    /**
     *  getIdType
     * @return String   idType
     */
    public String getIdType()
    {
        return idType;
    }

    /**
     * setIdType
     * @param idType String
     */
    public void setIdType(String idType)
    {
        this.idType = idType;
    }

    /**
     *  getIdNo
     * @return String   idNo
     */
    public String getIdNo()
    {
        return idNo;
    }

    /**
     * setIdNo
     * @param idNo String
     */
    public void setIdNo(String idNo)
    {
        this.idNo = idNo;
    }

    /**
     *  getGender
     * @return String   gender
     */
    public String getGender()
    {
        return gender;
    }

    /**
     * setGender
     * @param gender String
     */
    public void setGender(String gender)
    {
        this.gender = gender;
    }

    /**
     *  getNationality
     * @return String   nationality
     */
    public String getNationality()
    {
        return nationality;
    }

    /**
     * setNationality
     * @param nationality String
     */
    public void setNationality(String nationality)
    {
        this.nationality = nationality;
    }

    /**
     *  getBirthday
     * @return String   birthday
     */
    public String getBirthday()
    {
        return birthday;
    }

    /**
     * setBirthday
     * @param birthday String
     */
    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
    }

    /**
     *  getIdBeginDate
     * @return String   idBeginDate
     */
    public String getIdBeginDate()
    {
        return idBeginDate;
    }

    /**
     * setIdBeginDate
     * @param idBeginDate String
     */
    public void setIdBeginDate(String idBeginDate)
    {
        this.idBeginDate = idBeginDate;
    }

    /**
     *  getIdEndDate
     * @return String   idEndDate
     */
    public String getIdEndDate()
    {
        return idEndDate;
    }

    /**
     * setIdEndDate
     * @param idEndDate String
     */
    public void setIdEndDate(String idEndDate)
    {
        this.idEndDate = idEndDate;
    }

    /**
     *  getIdAddress
     * @return String   idAddress
     */
    public String getIdAddress()
    {
        return idAddress;
    }

    /**
     * setIdAddress
     * @param idAddress String
     */
    public void setIdAddress(String idAddress)
    {
        this.idAddress = idAddress;
    }

    /**
     *  getSignOrgan
     * @return String   signOrgan
     */
    public String getSignOrgan()
    {
        return signOrgan;
    }

    /**
     * setSignOrgan
     * @param signOrgan String
     */
    public void setSignOrgan(String signOrgan)
    {
        this.signOrgan = signOrgan;
    }

    /**
     *  getInputMode
     * @return String   inputMode
     */
    public String getInputMode()
    {
        return inputMode;
    }

    /**
     * setInputMode
     * @param inputMode String
     */
    public void setInputMode(String inputMode)
    {
        this.inputMode = inputMode;
    }

    /**
     *  getCustomerType
     * @return String   customerType
     */
    public String getCustomerType()
    {
        return customerType;
    }

    /**
     * setCustomerType
     * @param customerType String
     */
    public void setCustomerType(String customerType)
    {
        this.customerType = customerType;
    }

    /**
     *  getSortNo
     * @return Integer   sortNo
     */
    public Integer getSortNo()
    {
        return sortNo;
    }

    /**
     * setSortNo
     * @param sortNo Integer
     */
    public void setSortNo(Integer sortNo)
    {
        this.sortNo = sortNo;
    }

    /**
     *  getCustomerCreateDatetime
     * @return String   customerCreateDatetime
     */
    public String getCustomerCreateDatetime()
    {
        return customerCreateDatetime;
    }

    /**
     * setCustomerCreateDatetime
     * @param customerCreateDatetime String
     */
    public void setCustomerCreateDatetime(String customerCreateDatetime)
    {
        this.customerCreateDatetime = customerCreateDatetime;
    }

    /**
     *  getCustomerUpdateDatetime
     * @return String   customerUpdateDatetime
     */
    public String getCustomerUpdateDatetime()
    {
        return customerUpdateDatetime;
    }

    /**
     * setCustomerDownloadDatetime
     * @param customerDownloadDatetime String
     */
    public void setCustomerDownloadDatetime(String customerDownloadDatetime)
    {
        this.customerDownloadDatetime = customerDownloadDatetime;
    }

    /**
     *  getCustomerCreateWay
     * @return String   customerCreateWay
     */
    public String getCustomerCreateWay()
    {
        return customerCreateWay;
    }

    /**
     * setCustomerCreateWay
     * @param customerCreateWay String
     */
    public void setCustomerCreateWay(String customerCreateWay)
    {
        this.customerCreateWay = customerCreateWay;
    }

    /**
     *  getReturnReason
     * @return String   returnReason
     */
    public String getReturnReason()
    {
        return returnReason;
    }

    /**
     * setReturnReason
     * @param returnReason String
     */
    public void setReturnReason(String returnReason)
    {
        this.returnReason = returnReason;
    }

    /**
     * setDelFlg
     * @param delFlg String
     */
    public void setDelFlg(String delFlg)
    {
        this.delFlg = delFlg;
    }

    /**
     * setChgFlg
     * @param chgFlg String
     */
    public void setChgFlg(String chgFlg)
    {
        this.chgFlg = chgFlg;
    }

    /**
     *  getIgnoreFlg
     * @return String   ignoreFlg
     */
    public String getIgnoreFlg()
    {
        return ignoreFlg;
    }

    /**
     * setIgnoreFlg
     * @param ignoreFlg String
     */
    public void setIgnoreFlg(String ignoreFlg)
    {
        this.ignoreFlg = ignoreFlg;
    }

    /**
     *  getCustomerRecordInfo
     * @return List<CustomerRecordInfoDto>   customerRecordInfo
     */
    public List<CustomerRecordInfoDto> getCustomerRecordInfo()
    {
        return customerRecordInfo;
    }

    /**
     * setCustomerRecordInfo
     * @param customerRecordInfo List<CustomerRecordInfoDto>
     */
    public void setCustomerRecordInfo(List<CustomerRecordInfoDto> customerRecordInfo)
    {
        this.customerRecordInfo = customerRecordInfo;
    }

}
