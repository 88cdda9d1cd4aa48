/*
 * Stand-in for the SOAP client library's HttpTransportSE (org.myksoap2, not to be had here).
 * Written from the calls in WebServiceClient: it posts the envelope's body as a SOAP 1.1 request
 * with HttpURLConnection and the given timeout, and parses the reply's first Body element into a
 * SoapObject whose properties are its child elements' texts. Every failure (connection, timeout,
 * HTTP status, bad XML, a SOAP Fault) is thrown to the caller.
 */
package org.myksoap2.transport;

import org.myksoap2.serialization.SoapObject;
import org.myksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xmlpull.v1.XmlPullParserException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class HttpTransportSE {

    /** Connect and read timeout when none is given, in milliseconds. */
    private static final int DEFAULT_TIMEOUT = 20000;

    private final String url;
    private final int timeout;

    public HttpTransportSE(String url) {
        this(url, DEFAULT_TIMEOUT);
    }

    public HttpTransportSE(String url, int timeout) {
        this.url = url;
        this.timeout = timeout;
    }

    public void call(String soapAction, SoapSerializationEnvelope envelope) throws IOException, XmlPullParserException {
        byte[] request = writeEnvelope(envelope).getBytes(StandardCharsets.UTF_8);
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            connection.setDoOutput(true);
            connection.setUseCaches(false);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "text/xml;charset=utf-8");
            connection.setRequestProperty("SOAPAction", "\"" + (soapAction == null ? "" : soapAction) + "\"");
            connection.setFixedLengthStreamingMode(request.length);
            OutputStream out = connection.getOutputStream();
            out.write(request);
            out.close();

            int status = connection.getResponseCode();
            // A SOAP 1.1 fault comes with status 500 and is read from the error stream.
            InputStream in = status == HttpURLConnection.HTTP_OK ? connection.getInputStream() : connection.getErrorStream();
            byte[] reply = in == null ? new byte[0] : readAll(in);
            if (status != HttpURLConnection.HTTP_OK && status != HttpURLConnection.HTTP_INTERNAL_ERROR) {
                throw new IOException("HTTP request failed, HTTP status: " + status);
            }
            envelope.bodyIn = parseBody(reply, status);
        } finally {
            connection.disconnect();
        }
    }

    private static String writeEnvelope(SoapSerializationEnvelope envelope) {
        SoapObject body = (SoapObject) envelope.bodyOut;
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<v:Envelope xmlns:i=\"").append(SoapSerializationEnvelope.XSI).append("\" xmlns:d=\"").append(SoapSerializationEnvelope.XSD)
                .append("\" xmlns:c=\"").append(SoapSerializationEnvelope.ENC)
                .append("\" xmlns:v=\"").append(SoapSerializationEnvelope.ENV).append("\">");
        xml.append("<v:Header />");
        xml.append("<v:Body>");
        xml.append("<n0:").append(body.getName()).append(" xmlns:n0=\"").append(escape(body.getNamespace())).append("\">");
        for (int i = 0; i < body.getPropertyCount(); i++) {
            String name = body.getPropertyName(i);
            xml.append('<').append(name).append(" i:type=\"d:string\">").append(escape(body.getProperty(i).toString()))
                    .append("</").append(name).append('>');
        }
        xml.append("</n0:").append(body.getName()).append('>');
        xml.append("</v:Body>");
        xml.append("</v:Envelope>");
        return xml.toString();
    }

    private static SoapObject parseBody(byte[] reply, int status) throws IOException, XmlPullParserException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            DocumentBuilder builder = factory.newDocumentBuilder();
            document = builder.parse(new ByteArrayInputStream(reply));
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new XmlPullParserException("Bad SOAP reply (HTTP status " + status + "): " + e.getMessage());
        }
        Element body = firstChild(document.getDocumentElement(), "Body");
        if (body == null) {
            throw new XmlPullParserException("SOAP reply without Body");
        }
        Element first = firstChild(body, null);
        if (first == null) {
            throw new XmlPullParserException("SOAP reply with an empty Body");
        }
        if ("Fault".equals(first.getLocalName())) {
            Element faultString = firstChild(first, "faultstring");
            throw new IOException("SOAP Fault: " + (faultString == null ? first.getTextContent() : faultString.getTextContent()));
        }
        if (status != HttpURLConnection.HTTP_OK) {
            throw new IOException("HTTP request failed, HTTP status: " + status);
        }
        SoapObject result = new SoapObject(first.getNamespaceURI(), first.getLocalName());
        for (Node node = first.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                result.addProperty(node.getLocalName(), node.getTextContent());
            }
        }
        return result;
    }

    /** The first child element, with the given local name if one is given. */
    private static Element firstChild(Element parent, String localName) {
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE && (localName == null || localName.equals(node.getLocalName()))) {
                return (Element) node;
            }
        }
        return null;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        try {
            ByteArrayOutputStream buffer = new ByteArrayOutputStream();
            byte[] chunk = new byte[8192];
            int n;
            while ((n = in.read(chunk)) != -1) {
                buffer.write(chunk, 0, n);
            }
            return buffer.toByteArray();
        } finally {
            in.close();
        }
    }

    private static String escape(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\r': sb.append("&#13;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }
}
