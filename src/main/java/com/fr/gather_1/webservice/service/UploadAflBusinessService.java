/*
 * Runs the uploadAflBusiness call with the upload-business timeout, after the cached user's
 * details are added. It returns the parsed UploadBusinessOutputBean, or null if the call or
 * parsing fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.UploadAflBusinessAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.UploadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.UploadBusinessOutputBean;

public class UploadAflBusinessService extends BaseService{

    public UploadBusinessOutputBean uploadAflBusiness(UploadBusinessInputBean inputBean){
        return  WebServiceClient.getInstance().call(inputBean,new UploadAflBusinessAction(),UploadBusinessOutputBean.class);
    }
}
