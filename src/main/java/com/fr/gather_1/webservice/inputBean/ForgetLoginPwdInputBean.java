package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * (忘记)登陆密码Service输入Bean
 *
 */
public class ForgetLoginPwdInputBean extends AppWebServiceInputBean
{
    
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3811804065159417314L;
}
