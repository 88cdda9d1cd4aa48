package com.fr.gather_1.webservice.dto;

/**
 * 
 * APP版本信息情报项目
 *
 */
public class AppVersionDto extends AppBaseDto
{
    /** seria1UID */
    private static final long serialVersionUID = -2192071924325894824L;
    /** APP新版本号 */
    private String appVersionNo;
    /** 新版本下载地址 */
    private String appDownloadPath;
    /** 菜单版本号 */
    private String configVersionNo;
    
    /** APP服务命名字符串 */
    private String appNamespace;
    
    /** APP服务WSDL地址 */
    private String appWsdl;
    
    /**
     *  getAppDownloadPath
     * @return String   appDownloadPath
     */
    public String getAppDownloadPath()
    {
        return appDownloadPath;
    }
    
    /**
     * setAppDownloadPath
     * @param appDownloadPath String
     */
    public void setAppDownloadPath(String appDownloadPath)
    {
        this.appDownloadPath = appDownloadPath;
    }
    
    /**
     *  getAppVersionNo
     * @return String   appVersionNo
     */
    public String getAppVersionNo()
    {
        return appVersionNo;
    }
    
    /**
     * setAppVersionNo
     * @param appVersionNo String
     */
    public void setAppVersionNo(String appVersionNo)
    {
        this.appVersionNo = appVersionNo;
    }

    /**
     *  getConfigVersionNo
     * @return String   configVersionNo
     */
    public String getConfigVersionNo()
    {
        return configVersionNo;
    }

    /**
     * setConfigVersionNo
     * @param configVersionNo String
     */
    public void setConfigVersionNo(String configVersionNo)
    {
        this.configVersionNo = configVersionNo;
    }

    /**
     *  getAppNamespace
     * @return String   appNamespace
     */
    public String getAppNamespace()
    {
        return appNamespace;
    }

    /**
     * setAppNamespace
     * @param appNamespace String
     */
    public void setAppNamespace(String appNamespace)
    {
        this.appNamespace = appNamespace;
    }

    /**
     *  getAppWsdl
     * @return String   appWsdl
     */
    public String getAppWsdl()
    {
        return appWsdl;
    }

    /**
     * setAppWsdl
     * @param appWsdl String
     */
    public void setAppWsdl(String appWsdl)
    {
        this.appWsdl = appWsdl;
    }
    
    
}
