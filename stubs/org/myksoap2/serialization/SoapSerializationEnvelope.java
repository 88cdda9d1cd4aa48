/*
 * Stand-in for the SOAP client library's SoapSerializationEnvelope (org.myksoap2, not to be had
 * here). Written from the calls in WebServiceClient: the envelope version (the app sends VER10),
 * the outgoing body, the dotNet flag (the app sends false), and the parsed incoming body that
 * HttpTransportSE fills.
 */
package org.myksoap2.serialization;

public class SoapSerializationEnvelope {

    /** Envelope version: SOAP 1.1 envelope with the 1999 schema namespaces below. */
    public static final int VER10 = 100;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";
    /** SOAP 1.1 envelope with the 1999 schema namespaces. */
    public static final String XSD = "http://www.w3.org/1999/XMLSchema";
    public static final String XSI = "http://www.w3.org/1999/XMLSchema-instance";

    /** The request body: a SoapObject naming the operation. */
    public Object bodyOut;

    /** The reply body: the first element of the reply's Body, as a SoapObject. */
    public Object bodyIn;

    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
