/*
 * Describes the loginVerfy SOAP operation for WebServiceClient.call: the JSON input goes under
 * loginVerfyInput, the SOAP action is empty, and the common timeout applies.
 */
package com.fr.gather_1.webservice.action;

import com.fr.gather_1.webservice.config.ServiceConfig;

public class LoginVerifyAction implements WebServiceAction {

    @Override
    public String getMethodName() {
        return "loginVerfy";
    }

    @Override
    public String getParamName() {
        return "loginVerfyInput";
    }

    @Override
    public String getSoapAction() {
        return "";
    }

    @Override
    public int getTimeout() {
        return ServiceConfig.TimeoutConfig.commonTimeout;
    }
}
