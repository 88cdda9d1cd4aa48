/*
 * Stand-in for the SOAP client library's SoapSerializationEnvelope (org.myksoap2, not to be had
 * here). Written from the calls in WebServiceClient: the envelope version, the outgoing body, the
 * dotNet flag, and the parsed incoming body that HttpTransportSE fills.
 */
package org.myksoap2.serialization;

public class SoapSerializationEnvelope {

    /** SOAP 1.1 envelope with the 1999 schema namespaces; later versions use the 2001 ones. */
    private static final int VER10 = 100;

    public static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    public static final String ENC = "http://schemas.xmlsoap.org/soap/encoding/";

    public final String xsd;
    public final String xsi;

    /** The request body: a SoapObject naming the operation. */
    public Object bodyOut;

    /** The reply body: the first element of the reply's Body, as a SoapObject. */
    public Object bodyIn;

    /** true: the parameters are qualified with the operation's namespace. */
    public boolean dotNet;

    public SoapSerializationEnvelope(int version) {
        if (version == VER10) {
            xsd = "http://www.w3.org/1999/XMLSchema";
            xsi = "http://www.w3.org/1999/XMLSchema-instance";
        } else {
            xsd = "http://www.w3.org/2001/XMLSchema";
            xsi = "http://www.w3.org/2001/XMLSchema-instance";
        }
    }

    public void setOutputSoapObject(Object soapObject) {
        bodyOut = soapObject;
    }
}
