/*
 * Runs the checkUploadBusiness call through the shared WebServiceClient, which adds the cached
 * user's details. It returns the parsed UploadBusinessOutputBean, or null if the call or parsing
 * fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.CheckUploadBusinessAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.UploadBusinessOutputBean;

public class CheckUploadBusinessService extends BaseService{

    public UploadBusinessOutputBean checkUploadBusiness(UploadBusinessInputBean inputBean){
        return  WebServiceClient.getInstance().call(inputBean,new CheckUploadBusinessAction(),UploadBusinessOutputBean.class);
    }
}
