/*
 * Describes the forgetPassword SOAP operation for WebServiceClient.call: the JSON input goes under
 * forgetPasswordInput, the SOAP action is empty, and the common timeout applies.
 */
package com.fr.gather_1.webservice.action;

import com.fr.gather_1.webservice.config.ServiceConfig;

public class ForgetPasswordAction implements WebServiceAction {

    @Override
    public String getMethodName() {
        return "forgetPassword";
    }

    @Override
    public String getParamName() {
        return "forgetPasswordInput";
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
