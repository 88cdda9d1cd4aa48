/*
 * Runs the initAppOSSClient call through the shared WebServiceClient, which adds the cached user's
 * details. It returns the parsed InitAppOSSClientOutputBean, or null if the call or parsing fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.InitAppOSSClientAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.InitAppOSSClientInputBean;
import com.fr.gather_1.webservice.outPutBean.InitAppOSSClientOutputBean;

public class InitAppOSSClientService extends BaseService{

    public InitAppOSSClientOutputBean initAppOSSClient(InitAppOSSClientInputBean inputBean) {
        return  WebServiceClient.getInstance().call(inputBean,new InitAppOSSClientAction(),InitAppOSSClientOutputBean.class);
    }
}
