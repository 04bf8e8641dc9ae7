/*
 * Pairs a parameter name with a value of any type; both are final and unchecked, and nothing here
 * turns the value into text.
 */
package com.cybezo.network;

/**
 * One request parameter.
 */
public class NameValuePair {
    private final String name;
    private final Object value;

    public NameValuePair(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
