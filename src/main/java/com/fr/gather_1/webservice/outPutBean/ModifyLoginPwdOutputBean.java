/*
 * Response bean for a password change. It adds the new password to the common result fields and
 * declares only a getter for it.
 */
package com.fr.gather_1.webservice.outPutBean;

/**
 * 
 * 修改登陆密码Service输出Bean
 *
 */
public class ModifyLoginPwdOutputBean extends AppWebServiceOutBean
{
    /**
     * serialVersionUID
     */
    private static final long serialVersionUID = 3835804065159417325L;

    /**
     * 新密码field
     */
    private String newPassword;

    /**
     *  getNewPassword
     * @return String   newPassword
     */
    public String getNewPassword()
    {
        // Null unless the field was filled from outside this class.
        return newPassword;
    }

}
