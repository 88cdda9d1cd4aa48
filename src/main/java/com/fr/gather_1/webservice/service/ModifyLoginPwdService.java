/*
 * Runs the modifyPassword call through the shared WebServiceClient. Only the cached organId and
 * dataSource are added, so loginId and password keep the caller's values, and the method returns
 * null on failure.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.ModifyPasswordAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.ModifyLoginPwdInputBean;
import com.fr.gather_1.webservice.outPutBean.ModifyLoginPwdOutputBean;

public class ModifyLoginPwdService extends BaseService{
    public ModifyLoginPwdOutputBean modifyLoginPwd(ModifyLoginPwdInputBean inputBean){
         return  WebServiceClient.getInstance().call(inputBean,new ModifyPasswordAction(),ModifyLoginPwdOutputBean.class);
    }
}
