/*
 * Describes one SOAP operation: its method name, the name of its JSON parameter, its SOAP action
 * and its timeout.
 */
package com.fr.gather_1.webservice.action;

public interface WebServiceAction {

    String getMethodName();

    String getParamName();

    String getSoapAction();

    int getTimeout();
}
