/*
 * Holds a mutable key and value string. Both start as null until set.
 */
package com.fr.gather_1.main.bean;

public class StringPair {

    private String key;
    private String value;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

}
