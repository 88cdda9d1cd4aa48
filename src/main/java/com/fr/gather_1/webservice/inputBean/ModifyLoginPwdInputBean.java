/*
 * Request bean for changing the login password: it adds the new password, through its single
 * setter, to the fields of AppWebServiceInputBean.
 */
package com.fr.gather_1.webservice.inputBean;

/**
 * 
 * 修改登陆密码Service输入Bean（password为旧密码）
 *
 */
public class ModifyLoginPwdInputBean extends AppWebServiceInputBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417317L;

    /**
     * 新密码field
     */
    private String newPassword;

    /**
     * setNewPassword
     * @param newPassword String
     */
    public void setNewPassword(String newPassword)
    {
        // Stored as given, with no check for null, empty or equal to the old password.
        this.newPassword = newPassword;
    }

}
