package com.ixdaria.obc;

/**
 * The stream of a file's data as it is sent to the server, with its progress and checksums.
 */
public interface ChecksumStream extends ProgressChecksumStream
{
}
