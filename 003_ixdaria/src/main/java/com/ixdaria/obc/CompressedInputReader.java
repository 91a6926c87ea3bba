/*
 * Serves a compressed view of a source stream, either passed in or built by StreamFactory, and
 * tracks progress and two CRC32 values while it is read. Reads go through a CheckedInputStream,
 * which wraps a CompressingInputStream, which wraps the buffered source. So getChecksum covers the
 * bytes this reader returns, and getCompressedChecksum reads the CRC32 that was handed to the
 * compressor. bytesRead counts returned bytes, while percentComplete and getCompressedBytes use
 * the compressor's own count, measured against the target size.
 */
package com.ixdaria.obc;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedInputStream;

public class CompressedInputReader implements ProgressChecksumStream, EncryptedStream {
	private long totalSize = 0;
	private long bytesRead = 0;

	private CompressingInputStream compressor;
	private CheckedInputStream checksumStream;

	public CompressedInputReader(String sEncryptionType, long lLength, boolean isLegacyEncryption) {
		// Passes the negated legacy flag to StreamFactory and always selects the default
		// compression name.
		this(StreamFactory.createInputStream(sEncryptionType, !isLegacyEncryption), lLength, "GzipDefaultCompression");
	}

	/**
	 * Create a compressing reader around inputStream.
	 */
	public CompressedInputReader(InputStream inputStream, long targetSize, String compressAlgorithm) {
		if ("".equals(compressAlgorithm))
			throw new IllegalArgumentException("Compression algorithm (sCompressAlgorithm) cannot be equal to Crypto." + "" + ".");
		this.totalSize = targetSize;
		InputStream in = inputStream;
		// The source is wrapped in a 32 KiB buffer unless it is both a BufferedInputStream and an
		// EncryptedStream.
		if (!(inputStream instanceof BufferedInputStream) || !(inputStream instanceof EncryptedStream))
			in = new BufferedInputStream(inputStream, 0x8000);
		boolean useBestSpeedCompression = "GzipBestSpeedCompression".equals(compressAlgorithm);
		compressor = new CompressingInputStream(in, new CRC32(), useBestSpeedCompression);
		// checksum the compressor's output
		checksumStream = new CheckedInputStream(compressor, new CRC32());
	}

	public int read(byte[] buf, int offset, int len) throws IOException {
		int extent = checksumStream.read(buf, offset, len);
		if (extent == -1)
			return extent;
		bytesRead += extent;
		return extent;
	}

	public int read(byte[] buf) throws IOException {
		return read(buf, 0, buf.length);
	}

	public long getChecksum() {
		return checksumStream.getChecksum().getValue();
	}

	public long getCompressedChecksum() {
		return compressor.getChecksum().getValue();
	}

	public void close() throws IOException {
		checksumStream.close();
	}

	public int percentComplete() {
		if (totalSize == 0L)
			return 100;
		// Multiplies in long before dividing: 50,000 read of a 200,000 target gives 25, with the
		// division truncating.
		return (int) (100L * compressor.getBytesRead() / totalSize);
	}

	public long bytesRead() {
		return bytesRead;
	}

	public long getCompressedBytes() {
		return compressor.getBytesRead();
	}
}
