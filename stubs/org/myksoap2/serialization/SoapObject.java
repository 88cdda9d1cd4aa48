/*
 * Stand-in for the SOAP client library's SoapObject (org.myksoap2, not to be had here).
 * Written from the calls in WebServiceClient: the request element with its named properties,
 * and the parsed reply element whose properties are read by index.
 */
package org.myksoap2.serialization;

import java.util.ArrayList;
import java.util.List;

public class SoapObject {

    private final String namespace;
    private final String name;
    private final List<String> propertyNames = new ArrayList<>();
    private final List<Object> propertyValues = new ArrayList<>();

    public SoapObject(String namespace, String name) {
        this.namespace = namespace;
        this.name = name;
    }

    /** Adds a child element; the value is written as its text. */
    public SoapObject addProperty(String name, Object value) {
        propertyNames.add(name);
        propertyValues.add(value);
        return this;
    }

    /** The value of the child element at the index (for a reply: its text). */
    public Object getProperty(int index) {
        return propertyValues.get(index);
    }

    public int getPropertyCount() {
        return propertyValues.size();
    }

    public String getPropertyName(int index) {
        return propertyNames.get(index);
    }

    public String getNamespace() {
        return namespace;
    }

    public String getName() {
        return name;
    }
}
