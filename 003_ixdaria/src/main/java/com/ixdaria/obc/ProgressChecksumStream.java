package com.ixdaria.obc;

import java.io.IOException;

/**
 * A progress reporting stream which also accumulates a checksum.
 */

public interface ProgressChecksumStream {

	/** read some bytes from the stream, maintaining internal checksum. */
	public int read(byte[] buf, int offset, int len) throws IOException;

	/** read some bytes from the stream, maintaining internal checksum. */
	public int read(byte[] buf) throws IOException;

	/**
	 * Return the percentage complete.
	 */
	public int percentComplete();

	/** Return the number of bytes which have been read so far. */
	public long bytesRead();

	/** Return the checksum for what has been read so far. */
	public long getChecksum();

	/** Return the compressed checksum for what has been read so far. */
	public long getCompressedChecksum();

	/**
	 * Close the stream.
	 */
	public void close() throws IOException;

	/**
	 * Return the number of bytes read from underlying stream.
	 */
	public long getCompressedBytes();

	/** Bytes read from the source so far (getCompressedBytes). */
	default long getRawReadSize() { return getCompressedBytes(); }

	/** Bytes this stream has given out so far (bytesRead). */
	default long getTotalReadSize() { return bytesRead(); }

	default int getProgress() { return percentComplete(); }

}
