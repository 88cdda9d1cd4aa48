package com.fr.gather_1.webservice.outPutBean;

/**
 * 
 * (忘记)登陆密码Service输出bean
 *
 */
public class ForgetLoginPwdOutputBean extends AppWebServiceOutBean
{

    
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835811165159417324L;

}
