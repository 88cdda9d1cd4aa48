/*
 * Describes the uploadBusiness SOAP operation for WebServiceClient.call: the JSON input goes under
 * uploadBusinessInput, the SOAP action is empty, and the upload-business timeout applies.
 */
package com.fr.gather_1.webservice.action;

import com.fr.gather_1.webservice.config.ServiceConfig;

public class UploadBusinessAction implements WebServiceAction {

    @Override
    public String getMethodName() {
        return "uploadBusiness";
    }

    @Override
    public String getParamName() {
        return "uploadBusinessInput";
    }

    @Override
    public String getSoapAction() {
        return "";
    }

    @Override
    public int getTimeout() {
        return ServiceConfig.TimeoutConfig.uploadBusinessTimeout;
    }
}
