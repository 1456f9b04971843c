/*
 * Keeps a name and a string value, both set once by the constructor and only read afterwards;
 * either may be null.
 */
package se.priratia.components;

import java.io.Serializable;

/**
 * A header or setting: its name and its value.
 */
public class NameValuePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private String name;
    private String value;

    public NameValuePair(String name, String value)
    {
        this.name = name;
        this.value = value;
    }

    public String getName()
    {
        return name;
    }

    public String getValue()
    {
        return value;
    }
}
