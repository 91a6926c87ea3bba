/*
 * Holds a set's key settings as mutable strings and a length. Every string setter maps null to an
 * empty string, so no string getter returns null.
 */
package com.ixdaria.obcs;

/**
 * The encryption key of a set: who holds it (key type), algorithm, mode, key and its length.
 */
public class EncryptingKey
{
    private String keyType = "";
    private String algorithm = "";
    private String mode = "";
    private String key = "";
    private int length = 0;

    public String getKeyType() { return keyType; }

    public void setKeyType(String keyType) { this.keyType = keyType == null ? "" : keyType; }

    public String getAlgorithm() { return algorithm; }

    public void setAlgorithm(String algorithm) { this.algorithm = algorithm == null ? "" : algorithm; }

    public String getMode() { return mode; }

    public void setMode(String mode) { this.mode = mode == null ? "" : mode; }

    public String getKey() { return key; }

    public void setKey(String key) { this.key = key == null ? "" : key; }

    /**
     * Key string accessors read and write the same field as getKey and setKey, so the two pairs
     * are interchangeable.
     */
    public String getKeyString() { return key; }

    public void setKeyString(String key) { setKey(key); }

    /**
     * The length is stored as given, with no check against the key or algorithm.
     */
    public int getLength() { return length; }

    public void setLength(int length) { this.length = length; }
}
