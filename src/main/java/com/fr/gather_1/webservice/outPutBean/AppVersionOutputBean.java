/*
 * Carries the reply to the app version check: the inherited result flag and remark, plus one
 * AppVersionDto with the app and config version numbers, the download path, and the service
 * namespace and WSDL address.
 */
package com.fr.gather_1.webservice.outPutBean;

import com.fr.gather_1.webservice.dto.AppVersionDto;

/**
 * 
 *android app硬件情报版本信息取得Service輸出Bean
 *
 */
public class AppVersionOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417321L;
    
    /**
     * versionInfofield
     */
    private AppVersionDto versionInfo;

    /**
     *  getVersionInfo
     * @return AppVersionDto   versionInfo
     */
    public AppVersionDto getVersionInfo()
    {
        // Can be null even when the reply succeeded, so AppUpdateChecker checks for null before
        // reading it.
        return versionInfo;
    }

    /**
     * setVersionInfo
     * @param versionInfo AppVersionDto
     */
    public void setVersionInfo(AppVersionDto versionInfo)
    {
        this.versionInfo = versionInfo;
    }
}
