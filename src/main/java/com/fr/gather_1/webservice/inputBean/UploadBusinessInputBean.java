package com.fr.gather_1.webservice.inputBean;

import com.fr.gather_1.webservice.dto.BusinessInfoDto;

/**
 * 
 * 业务上传（提交）Service输入Bean
 *
 */
public class UploadBusinessInputBean extends AppWebServiceInputBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417319L;

    /**
     * 模式field（0：上传 1：提交）
     */
    private String mode;

    /**
     * MAC地址field
     */
    private String mac;

    /**
     * 电话号码field
     */
    private String tel;

    /**
     * businessInfofield
     */
    private BusinessInfoDto businessInfo;

    /**
     *  getMode
     * @return String   mode
     */
    public String getMode()
    {
        return mode;
    }

    /**
     * setMode
     * @param mode String
     */
    public void setMode(String mode)
    {
        this.mode = mode;
    }

    /**
     * setMac
     * @param mac String
     */
    public void setMac(String mac)
    {
        this.mac = mac;
    }

    /**
     * setTel
     * @param tel String
     */
    public void setTel(String tel)
    {
        this.tel = tel;
    }

    /**
     *  getBusinessInfo
     * @return BusinessInfoDto   businessInfo
     */
    public BusinessInfoDto getBusinessInfo()
    {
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
