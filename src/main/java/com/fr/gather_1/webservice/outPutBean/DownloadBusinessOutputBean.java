/*
 * Holds the reply to the single-case download: one BusinessInfoDto, matched to
 * DownloadBusinessInputBean's business ID, application number and branch ID, plus a remark-type
 * string, on top of the inherited reply fields. Both fields start null and are only set through
 * the setters.
 */
package com.fr.gather_1.webservice.outPutBean;

import com.fr.gather_1.webservice.dto.BusinessInfoDto;

/**
 * 
 * 下载案件任务（返回修正入力后重新任务下载）Service输出Bean
 *
 */
public class DownloadBusinessOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417323L;
    
    
    /**
     * 付加情报field
     */
    private String remarkType;

    /**
     * businessInfofield
     */
    private BusinessInfoDto businessInfo;
    

    /**
     *  getRemarkType
     * @return String   remarkType
     */
    public String getRemarkType()
    {
        return remarkType;
    }


    /**
     * setRemarkType
     * @param remarkType String
     */
    public void setRemarkType(String remarkType)
    {
        this.remarkType = remarkType;
    }


    /**
     *  getBusinessInfo
     * @return BusinessInfoDto   businessInfo
     */
    public BusinessInfoDto getBusinessInfo()
    {
        // Holds a single case, whereas GetReturnBusinessOutputBean carries a list.
        return businessInfo;
    }


    /**
     * setBusinessInfo
     * @param businessInfo BusinessInfoDto
     */
    public void setBusinessInfo(BusinessInfoDto businessInfo)
    {
        this.businessInfo = businessInfo;
    }
}
