/*
 * An immutable record of algorithm, mode, key and length, stored exactly as passed, nulls
 * included.
 */
package com.ixdaria.obcs;

/**
 * The encryption of a set as the login's configuration records it.
 */
public class EncryptingKeyInfo
{
    private final String algorithm;
    private final String mode;
    private final String key;
    private final int length;

    public EncryptingKeyInfo(String algorithm, String mode, String key, int length)
    {
        this.algorithm = algorithm;
        this.mode = mode;
        this.key = key;
        this.length = length;
    }

    public String getAlgorithm() { return algorithm; }

    public String getMode() { return mode; }

    public String getKey() { return key; }

    public int getLength() { return length; }
}
