package com.fr.gather_1.webservice.dto;

import java.util.List;

/**
 * 
 * 业务情报项目
 *
 */
public class BusinessInfoDto extends AppBaseDto
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 4294346471555355741L;

    /**
     * 业务ID
     */
    private String businessId;

    /**
     * 本地业务ID
     */
    private int gatherId;

    /**
     * 机构ID
     */
    private String organId;

    /**
     * 申请号
     */
    private String applicationNo;

    /**
     * 分公司ID
     */
    private String branchId;

    /**
     * 业务状态（05：贷前 10：签约 30：贷后）
     */
    private String businessStatus;

    /**
     * 业务类型
     */
    private String businessType;

    /**
     * 业务创建日时
     */
    private String createTime;

    /**
     * 业务提交日时（本地）
     */
    private String commitTime;

    /**
     * 业务下载日时（上传时为本地保存的业务更新日时）
     */
    private String businessDownloadDatetime;

    /**
     * 业务更新日时
     */
    private String businessUpdateDatetime;

    /**
     * 业务作成方法
     */
    private String businessCreateWay;

    /**
     * 业务退回原因
     */
    private String returnReason;

    /**
     * 基本信息退回原因
     */
    private String returnReason1;

    /**
     * 业务提交日时
     */
    private String businessSubmitDatetime;

    /**
     * 业务退件日时
     */
    private String returnDatetime;

    /**
     * 本地客户ID（贷前：第一个客户）
     */
    private Integer personId;

    /**
     * 客户ID（贷前：第一个客户）
     */
    private String customerId;

    /**
     * 客户姓名（贷前：第一个客户）
     */
    private String customerName;

    /**
     * 证件种类（贷前：第一个客户）
     */
    private String idType;

    /**
     * 证件号码（贷前：第一个客户）
     */
    private String idNo;

    /**
     * 性别（贷前：第一个客户）
     */
    private String gender;

    /**
     * 生日（贷前：第一个客户）
     */
    private String birthday;

    /**
     * 客户作成方法（贷前：第一个客户）
     */
    private String customerCreateWay;

    /**
     * 客户情报
     */
    private List<CustomerInfoDto> customerInfo;

    /**
     * 业务影像情报（不属于客户）
     */
    private List<CustomerRecordInfoDto> recordInfo;

    /**
     *  getBusinessId
     * @return String   businessId
     */
    public String getBusinessId()
    {
        return businessId;
    }

    /**
     * setBusinessId
     * @param businessId String
     */
    public void setBusinessId(String businessId)
    {
        this.businessId = businessId;
    }

    /**
     * setGatherId
     * @param gatherId int
     */
    public void setGatherId(int gatherId)
    {
        this.gatherId = gatherId;
    }

    /**
     * setOrganId
     * @param organId String
     */
    public void setOrganId(String organId)
    {
        this.organId = organId;
    }

    /**
     *  getApplicationNo
     * @return String   applicationNo
     */
    public String getApplicationNo()
    {
        return applicationNo;
    }

    /**
     * setApplicationNo
     * @param applicationNo String
     */
    public void setApplicationNo(String applicationNo)
    {
        this.applicationNo = applicationNo;
    }

    /**
     * setBranchId
     * @param branchId String
     */
    public void setBranchId(String branchId)
    {
        this.branchId = branchId;
    }

    /**
     *  getBusinessStatus
     * @return String   businessStatus
     */
    public String getBusinessStatus()
    {
        return businessStatus;
    }

    /**
     * setBusinessStatus
     * @param businessStatus String
     */
    public void setBusinessStatus(String businessStatus)
    {
        this.businessStatus = businessStatus;
    }

    /**
     *  getBusinessType
     * @return String   businessType
     */
    public String getBusinessType()
    {
        return businessType;
    }

    /**
     * setBusinessType
     * @param businessType String
     */
    public void setBusinessType(String businessType)
    {
        this.businessType = businessType;
    }

    /**
     *  getCreateTime
     * @return String   createTime
     */
    public String getCreateTime()
    {
        return createTime;
    }

    /**
     * setCreateTime
     * @param createTime String
     */
    public void setCreateTime(String createTime)
    {
        this.createTime = createTime;
    }

    /**
     * setCommitTime
     * @param commitTime String
     */
    public void setCommitTime(String commitTime)
    {
        this.commitTime = commitTime;
    }

    /**
     * setBusinessDownloadDatetime
     * @param businessDownloadDatetime String
     */
    public void setBusinessDownloadDatetime(String businessDownloadDatetime)
    {
        this.businessDownloadDatetime = businessDownloadDatetime;
    }

    /**
     *  getBusinessUpdateDatetime
     * @return String   businessUpdateDatetime
     */
    public String getBusinessUpdateDatetime()
    {
        return businessUpdateDatetime;
    }

    /**
     *  getBusinessCreateWay
     * @return String   businessCreateWay
     */
    public String getBusinessCreateWay()
    {
        return businessCreateWay;
    }

    /**
     * setBusinessCreateWay
     * @param businessCreateWay String
     */
    public void setBusinessCreateWay(String businessCreateWay)
    {
        this.businessCreateWay = businessCreateWay;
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
     *  getReturnReason1
     * @return String   returnReason1
     */
    public String getReturnReason1()
    {
        return returnReason1;
    }

    /**
     * setReturnReason1
     * @param returnReason1 String
     */
    public void setReturnReason1(String returnReason1)
    {
        this.returnReason1 = returnReason1;
    }

    /**
     *  getBusinessSubmitDatetime
     * @return String   businessSubmitDatetime
     */
    public String getBusinessSubmitDatetime()
    {
        return businessSubmitDatetime;
    }

    /**
     * setBusinessSubmitDatetime
     * @param businessSubmitDatetime String
     */
    public void setBusinessSubmitDatetime(String businessSubmitDatetime)
    {
        this.businessSubmitDatetime = businessSubmitDatetime;
    }

    /**
     *  getReturnDatetime
     * @return String   returnDatetime
     */
    public String getReturnDatetime()
    {
        return returnDatetime;
    }

    /**
     * setReturnDatetime
     * @param returnDatetime String
     */
    public void setReturnDatetime(String returnDatetime)
    {
        this.returnDatetime = returnDatetime;
    }

    /**
     * setPersonId
     * @param personId Integer
     */
    public void setPersonId(Integer personId)
    {
        this.personId = personId;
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
     * setCustomerName
     * @param customerName String
     */
    public void setCustomerName(String customerName)
    {
        this.customerName = customerName;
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
     * setIdNo
     * @param idNo String
     */
    public void setIdNo(String idNo)
    {
        this.idNo = idNo;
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
     * setBirthday
     * @param birthday String
     */
    public void setBirthday(String birthday)
    {
        this.birthday = birthday;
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
     *  getCustomerInfo
     * @return List<CustomerInfoDto>   customerInfo
     */
    public List<CustomerInfoDto> getCustomerInfo()
    {
        return customerInfo;
    }

    /**
     * setCustomerInfo
     * @param customerInfo List<CustomerInfoDto>
     */
    public void setCustomerInfo(List<CustomerInfoDto> customerInfo)
    {
        this.customerInfo = customerInfo;
    }

    /**
     *  getRecordInfo
     * @return List<CustomerRecordInfoDto>   recordInfo
     */
    public List<CustomerRecordInfoDto> getRecordInfo()
    {
        return recordInfo;
    }

    /**
     * setRecordInfo
     * @param recordInfo List<CustomerRecordInfoDto>
     */
    public void setRecordInfo(List<CustomerRecordInfoDto> recordInfo)
    {
        this.recordInfo = recordInfo;
    }

}
