/*
 * Runs the searchAppVersion call through the shared WebServiceClient. Because the bean is an
 * AppVersionInputBean, it goes to the version endpoint without user details, and returns null on
 * failure.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.SearchAppVersionAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.AppVersionInputBean;
import com.fr.gather_1.webservice.outPutBean.AppVersionOutputBean;

public class AppVersionService extends BaseService{

    public AppVersionOutputBean getAppVersion(AppVersionInputBean inputBean){
       return  WebServiceClient.getInstance().call(inputBean,new SearchAppVersionAction(),AppVersionOutputBean.class);
    }
}
