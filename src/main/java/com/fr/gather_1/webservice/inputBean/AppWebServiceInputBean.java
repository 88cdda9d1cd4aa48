package com.fr.gather_1.webservice.inputBean;

import java.io.Serializable;

/**
 * 
 * APP服务输入公共基类
 *
 */
public class AppWebServiceInputBean implements Serializable
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417312L;
    /**
     * LoginIDfield
     */
    private String loginId;
    /**
     * passwordfield
     */
    private String password;
    
    /**
     * organIdfield
     */
    private String organId;
    
    /**
     * 数据存储先字段
     */
    private String dataSource;
    
    /**
     * 响应数据返回类型field
     */
    private String responseDataType = "0";
    
    /**
     *  getLoginId
     * @return String   loginId
     */
    public String getLoginId()
    {
        return loginId;
    }
    /**
     * setLoginId
     * @param loginId String
     */
    public void setLoginId(String loginId)
    {
        this.loginId = loginId;
    }
    /**
     *  getPassword
     * @return String   password
     */
    public String getPassword()
    {
        return password;
    }
    /**
     * setPassword
     * @param password String
     */
    public void setPassword(String password)
    {
        this.password = password;
    }
    /**
     *  getResponseDataType
     * @return String   responseDataType
     */
    public String getResponseDataType()
    {
        return responseDataType;
    }
    /**
     * setResponseDataType
     * @param responseDataType String
     */
    public void setResponseDataType(String responseDataType)
    {
        this.responseDataType = responseDataType;
    }
    /**
     *  getOrganId
     * @return String   organId
     */
    public String getOrganId()
    {
        return organId;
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
     *  getDataSource
     * @return String   dataSource
     */
    public String getDataSource()
    {
        return dataSource;
    }
    /**
     * setDataSource
     * @param dataSource String
     */
    public void setDataSource(String dataSource)
    {
        this.dataSource = dataSource;
    }
    
    
}
