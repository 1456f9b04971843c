/*
 * A generic key and value pair whose key is fixed at construction and whose value can be replaced;
 * Gson reads and writes them under the JSON names Key and Value.
 */
package se.priratia.components;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class KeyValuePair<K, V> implements Serializable
{
    private static final long serialVersionUID = 1L;

    @SerializedName("Key")
    private K key;

    @SerializedName("Value")
    private V value;

    public KeyValuePair(K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public K getKey()
    {
        return key;
    }

    public V getValue()
    {
        return value;
    }

    public void setValue(V value)
    {
        this.value = value;
    }
}
