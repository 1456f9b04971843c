/*
 * Holds an int key and an object value for reading only; nothing in the class sets them, so a new
 * instance holds 0 and null.
 */
package se.priratia.components;

import java.io.Serializable;

/**
 * A value under an int key.
 */
public class IntKeyValuePair implements Serializable
{
    private static final long serialVersionUID = 1L;

    private int key;
    private Object value;

    public int getKey()
    {
        return key;
    }

    public Object getValue()
    {
        return value;
    }
}
