/*
 * Sends each service request as a SOAP call whose single parameter is the input bean serialized to
 * JSON. It then parses the first property of the reply from JSON into the requested output bean.
 * init creates one shared instance holding the version endpoint, while non-version calls read
 * namespace and url, which stay null until setNamespace and setUrl are called. Before serializing,
 * fillUserInfo copies the cached user's details into the bean. Any transport or parsing failure is
 * logged and returns null, so callers get null rather than an exception.
 */
package com.fr.gather_1.webservice.client;

import com.fr.gather_1.MyApplication;
import com.fr.gather_1.util.Logger;
import com.fr.gather_1.comm.cache.bean.UserInfo;
import com.fr.gather_1.webservice.action.WebServiceAction;
import com.fr.gather_1.webservice.inputBean.AppVersionInputBean;
import com.fr.gather_1.webservice.inputBean.AppWebServiceInputBean;
import com.fr.gather_1.webservice.inputBean.ForgetLoginPwdInputBean;
import com.fr.gather_1.webservice.inputBean.LoginVerifyInputBean;
import com.fr.gather_1.webservice.inputBean.ModifyLoginPwdInputBean;
import com.fr.gather_1.webservice.outPutBean.AppWebServiceOutBean;
import com.google.gson.Gson;

import org.myksoap2.serialization.SoapObject;
import org.myksoap2.serialization.SoapSerializationEnvelope;
import org.myksoap2.transport.HttpTransportSE;

public class WebServiceClient {

    private static WebServiceClient instance = null;

    private String versionNamespace;

    private String namespace;

    private String versionUrl;

    private String url;

    /**
     * Only the first call creates the instance; later calls return the existing one and ignore
     * their arguments.
     */
    public static WebServiceClient init(String versionNamespace, String versionUrl) {
        if (instance == null) {
            instance = new WebServiceClient();
            instance.versionNamespace = versionNamespace;
            instance.versionUrl = versionUrl;
        }
        return instance;
    }

    /**
     * Returns null until init has run, so every service call made before that fails with a
     * NullPointerException.
     */
    public static WebServiceClient getInstance() {
        return instance;
    }

    public <T extends AppWebServiceOutBean> T call(AppWebServiceInputBean inputBean, WebServiceAction action, Class<T> clazz){
        String nameSpace;
        String requestUrl;
        // Version-check beans go to the separate version namespace and URL; every other bean uses
        // the main endpoint.
        if(inputBean instanceof AppVersionInputBean){
            nameSpace = versionNamespace;
            requestUrl = versionUrl;
        }else {
            nameSpace = namespace;
            requestUrl = url;
        }
        SoapObject soapObject = new SoapObject(nameSpace, action.getMethodName());
        Gson gson = new Gson();
        // Runs before toJson so the copied user fields end up in the serialized payload.
        fillUserInfo(inputBean);

        soapObject.addProperty(action.getParamName(), gson.toJson(inputBean));
        T appWebServiceOutBean ;
        SoapSerializationEnvelope envelope = new SoapSerializationEnvelope(SoapSerializationEnvelope.VER10);
        envelope.bodyOut = soapObject;
        envelope.dotNet = false;
        envelope.setOutputSoapObject(soapObject);
        HttpTransportSE httpTransportSE ;
        // A timeout of zero selects the transport constructor that takes no timeout argument.
        if(action.getTimeout() == 0){
            httpTransportSE = new HttpTransportSE(requestUrl);
        }else {
            httpTransportSE = new HttpTransportSE(requestUrl,action.getTimeout());
        }
        try {
            httpTransportSE.call(action.getSoapAction(), envelope);
            SoapObject result = (SoapObject) envelope.bodyIn;
            // Reads the reply's first property as JSON text; a null body or a body that is not a
            // SoapObject throws and lands in the catch below.
            appWebServiceOutBean = gson.fromJson(result.getProperty(0).toString(), clazz);
        }catch (Exception ex){
            Logger.error("Call WebService Error",ex);
            appWebServiceOutBean = null;
        }
        return appWebServiceOutBean;
    }

    /**
     * Skips version, login and forgot-password beans. For all other beans it copies organId and
     * dataSource from the cached user, and also loginId and password unless the bean is a
     * ModifyLoginPwdInputBean. Nothing is set when no user is cached.
     */
    private void fillUserInfo(AppWebServiceInputBean inputBean){
        if((inputBean instanceof AppVersionInputBean) || (inputBean instanceof LoginVerifyInputBean) ||
                (inputBean instanceof ForgetLoginPwdInputBean)){
            return;
        }
        UserInfo userInfo = MyApplication.getInstance().getDataCache().getUserInfo();
        if(userInfo != null) {
            inputBean.setOrganId(userInfo.getOrganId());
            inputBean.setDataSource(userInfo.getDataSource());
            if(!(inputBean instanceof ModifyLoginPwdInputBean)){
                inputBean.setLoginId(userInfo.getLoginId());
                inputBean.setPassword(userInfo.getPassword());
            }
        }
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
