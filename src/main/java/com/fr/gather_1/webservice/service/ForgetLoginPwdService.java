/*
 * Runs the forgetPassword call through the shared WebServiceClient. No cached user details are
 * added for this bean type, and the method returns null if the call or parsing fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.ForgetPasswordAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.ForgetLoginPwdInputBean;
import com.fr.gather_1.webservice.outPutBean.ForgetLoginPwdOutputBean;

public class ForgetLoginPwdService extends BaseService{

    public ForgetLoginPwdOutputBean forgetLoginPwd(ForgetLoginPwdInputBean inputBean){
       return  WebServiceClient.getInstance().call(inputBean,new ForgetPasswordAction(),ForgetLoginPwdOutputBean.class);
    }
}
