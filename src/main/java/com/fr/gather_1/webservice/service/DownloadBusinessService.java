/*
 * Runs the downloadBusiness call through the shared WebServiceClient, which adds the cached user's
 * details. It returns the parsed DownloadBusinessOutputBean, or null if the call or parsing fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.DownloadBusinessAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.DownloadBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.DownloadBusinessOutputBean;

public class DownloadBusinessService extends BaseService{

    public DownloadBusinessOutputBean downloadBusiness(DownloadBusinessInputBean inputBean){
        return  WebServiceClient.getInstance().call(inputBean,new DownloadBusinessAction(),DownloadBusinessOutputBean.class);
    }
}
