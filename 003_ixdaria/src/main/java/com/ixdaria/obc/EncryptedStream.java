package com.ixdaria.obc;

/**
 * A ChecksumStream made by CryptoSettings.createReader: plain, compressed, or compressed and
 * encrypted data of a file.
 */
public interface EncryptedStream extends ChecksumStream
{
}
