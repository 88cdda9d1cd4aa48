/*
 * Carries a list of BusinessInfoDto entries on top of the inherited reply fields. The setter keeps
 * the list reference it is given, so the caller and this bean share the same list.
 */
package com.fr.gather_1.webservice.outPutBean;

import com.fr.gather_1.webservice.dto.BusinessInfoDto;

import java.util.List;

/**
 * 
 * 待修正案件取得Service输出Bean
 *
 */
public class GetReturnBusinessOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417329L;
    
    /**
     * businessInfofield
     */
    private List<BusinessInfoDto> businessInfo;

    /**
     *  getBusinessInfo
     * @return List<BusinessInfoDto>   businessInfo
     */
    public List<BusinessInfoDto> getBusinessInfo()
    {
        // Null until setBusinessInfo is called, so callers must handle null as well as an empty
        // list.
        return businessInfo;
    }

    /**
     * setBusinessInfo
     * @param businessInfo List<BusinessInfoDto>
     */
    public void setBusinessInfo(List<BusinessInfoDto> businessInfo)
    {
        this.businessInfo = businessInfo;
    }
}
