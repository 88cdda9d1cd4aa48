/*
 * Response bean for uploading or submitting a business. On top of the common result fields it
 * returns a result code, extra remark text, a list of customer IDs and a BusinessInfoDto. Each
 * getter returns the stored reference, or null when nothing was set.
 */
package com.fr.gather_1.webservice.outPutBean;

import com.fr.gather_1.webservice.dto.BusinessInfoDto;
import java.util.List;

/**
 * 
 * 业务上传（提交）Service输出Bean
 *
 */
public class UploadBusinessOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417326L;

    /**
     * 结果代码field（205：存在可忽略的客户）
     */
    private String resultCode;

    /**
     * 付加情报field
     */
    private String remarkType;

    /**
     * 客户ID一览field
     */
    private List<String> customerId;

    /**
     * businessInfofield
     */
    private BusinessInfoDto businessInfo;

    /**
     *  getResultCode
     * @return String   resultCode
     */
    public String getResultCode()
    {
        // Held as a String, so a code such as 205 arrives as the text "205".
        return resultCode;
    }

    /**
     *  getRemarkType
     * @return String   remarkType
     */
    public String getRemarkType()
    {
        return remarkType;
    }

    /**
     *  getCustomerId
     * @return List<String>   customerId
     */
    public List<String> getCustomerId()
    {
        // Returns the stored list itself, not a copy. It is null when the reply set none.
        return customerId;
    }

    /**
     *  getBusinessInfo
     * @return BusinessInfoDto   businessInfo
     */
    public BusinessInfoDto getBusinessInfo()
    {
        return businessInfo;
    }

}
