package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * 登陆验证Service输入Bean
 *
 */
public class LoginVerifyInputBean extends AppWebServiceInputBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417316L;

    /**
     * APP识别键field
     */
    private String appKey;

    /**
     * 机型field
     */
    private String model;

    /**
     * 操作系统field
     */
    private String os;

    /**
     * MAC地址field
     */
    private String mac;

    /**
     * 电话号码field
     */
    private String tel;

    /**
     *  getAppKey
     * @return String   appKey
     */
    public String getAppKey()
    {
        return appKey;
    }

    /**
     * setAppKey
     * @param appKey String
     */
    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
    }

    /**
     *  getModel
     * @return String   model
     */
    public String getModel()
    {
        return model;
    }

    /**
     * setModel
     * @param model String
     */
    public void setModel(String model)
    {
        this.model = model;
    }

    /**
     *  getOs
     * @return String   os
     */
    public String getOs()
    {
        return os;
    }

    /**
     * setOs
     * @param os String
     */
    public void setOs(String os)
    {
        this.os = os;
    }

    /**
     *  getMac
     * @return String   mac
     */
    public String getMac()
    {
        return mac;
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
     *  getTel
     * @return String   tel
     */
    public String getTel()
    {
        return tel;
    }

    /**
     * setTel
     * @param tel String
     */
    public void setTel(String tel)
    {
        this.tel = tel;
    }

}
