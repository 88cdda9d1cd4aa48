/*
 * Runs the getReturnBusiness call through the shared WebServiceClient, which adds the cached
 * user's details. It returns the parsed GetReturnBusinessOutputBean, or null if the call or
 * parsing fails.
 */
package com.fr.gather_1.webservice.service;

import com.fr.gather_1.webservice.action.GetReturnBusinessAction;
import com.fr.gather_1.webservice.client.WebServiceClient;
import com.fr.gather_1.webservice.inputBean.GetReturnBusinessInputBean;
import com.fr.gather_1.webservice.outPutBean.GetReturnBusinessOutputBean;

public class GetReturnBusinessService extends BaseService{

    public GetReturnBusinessOutputBean getReturnBusiness(GetReturnBusinessInputBean inputBean){
        return  WebServiceClient.getInstance().call(inputBean,new GetReturnBusinessAction(),GetReturnBusinessOutputBean.class);
    }
}
