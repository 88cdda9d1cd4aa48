package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * 下载案件任务（返回修正入力后重新任务下载）输入Bean
 *
 */
public class DownloadBusinessInputBean extends AppWebServiceInputBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417313L;
    
    /**
     * 业务IDfield
     */
    private String businessId;
    
    /**
     * 业务号码field
     */
    private String applicationNo;
    
    /** 案件分公司ID */
    private String branchId;
    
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
     *  getBranchId
     * @return String   branchId
     */
    public String getBranchId()
    {
        return branchId;
    }

    /**
     * setBranchId
     * @param branchId String
     */
    public void setBranchId(String branchId)
    {
        this.branchId = branchId;
    }
    
    
}
