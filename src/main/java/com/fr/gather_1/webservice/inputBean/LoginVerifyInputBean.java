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
     * setAppKey
     * @param appKey String
     */
    public void setAppKey(String appKey)
    {
        this.appKey = appKey;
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
     * setOs
     * @param os String
     */
    public void setOs(String os)
    {
        this.os = os;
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

}
