/*
 * Request bean for the app-version check: it adds the app key, set through its only setter, to the
 * common fields of AppWebServiceInputBean.
 */
package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * android app版本信息取得Service输入Bean
 *
 */
public class AppVersionInputBean extends AppWebServiceInputBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417311L;

    /**
     * APP识别键field
     */
    private String appKey;

    /**
     * setAppKey
     * @param appKey String
     */
    public void setAppKey(String appKey)
    {
        // The key is stored as given; nothing here checks it for null or empty.
        this.appKey = appKey;
    }

}
