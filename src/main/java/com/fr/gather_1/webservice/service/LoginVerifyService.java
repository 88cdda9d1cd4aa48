/*
 * Runs the loginVerfy call through the shared WebServiceClient. No cached user details are added
 * for this bean type, and the method returns null if the call or parsing fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.LoginVerifyAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.outPutBean.LoginVerifyOutputBean;

public class LoginVerifyService extends BaseService{
    public LoginVerifyOutputBean loginVerify(LoginVerifyInputBean inputBean){
       return  WebServiceClient.getInstance().call(inputBean,new LoginVerifyAction(),LoginVerifyOutputBean.class);
    }
}
