/*
 * Computes an rsync-style delta of a file's new contents against the block checksums of its
 * previous version. loadChecksums must run first: it indexes every old block by its weak checksum
 * and keeps each block's MD5 by block index. generate then opens the delta file, and scan slides a
 * window over the new data. Windows that match an old block go out as COPY runs, and unmatched
 * bytes go out as DATA records. Every byte read also feeds a CRC-32 of the new contents and, when
 * one is given, the DeltaWriter that builds the new checksum file. After each record the running
 * delta size is checked against maxDeltaSize.
 */
package com.ixdaria.obc;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

/**
 * Makes the delta of a changed file against the checksum file of its last backed-up version
 * (rsync style): blocks found in the old version are sent as copies, the rest as data.
 * The delta file: DELTA_MAGIC, block size, then records (COPY block index and count, DATA length
 * and bytes) and END with the new length and CRC-32. The new version's own checksum file is
 * written through the DeltaWriter at the same time.
 */
public class DeltaGenerator
{
	public static final int DELTA_MAGIC = 0x444C5431;
	public static final byte END = 0;
	public static final byte COPY = 1;
	public static final byte DATA = 2;

	/**
	 * Pending unmatched bytes are flushed as a DATA record once they reach this length. This keeps
	 * the unsent span well inside the scan buffer, which is at least 256 KB, during a long stretch
	 * with no matches.
	 */
	private static final int MAX_DATA_RECORD = 65536;

	private final DeltaWriter checksumWriter;
	private final DeltaManager manager;
	private final String sourceFile;
	private final long expectedSize;
	private final String displayPath;
	private final File deltaFile;
	private final InputStream checksumIn;
	private final DeltaEventListener listener;
	private final int rollingUnit;
	private final long maxDeltaSize;

	private int blockSize;
	/**
	 * Maps a weak checksum to the {block index, length} pairs that share it; collisions are
	 * settled by strongSums, which is indexed by block index.
	 */
	private final Map<Integer, List<long[]>> blocks = new HashMap<Integer, List<long[]>>();
	private final List<byte[]> strongSums = new ArrayList<byte[]>();
	/**
	 * crc covers the new file's contents and goes into the END record; fileCrc covers the delta
	 * file's own bytes and is what getChecksum returns.
	 */
	private final CRC32 crc = new CRC32();
	private final CRC32 fileCrc = new CRC32();
	private long checksum = 0L;

	private DataOutputStream out;
	private long deltaSize = 0L;
	/**
	 * A run of consecutive COPY blocks not yet written; a copyCount of 0 means there is no run.
	 */
	private long copyIndex = -1L;
	private int copyCount = 0;

	public DeltaGenerator(DeltaWriter checksumWriter, DeltaManager manager, String sourceFile, long expectedSize, String displayPath,
			File deltaFile, InputStream checksumIn, DeltaEventListener listener, int rollingUnit, long maxDeltaSize)
	{
		this.checksumWriter = checksumWriter;
		this.manager = manager;
		this.sourceFile = sourceFile;
		this.expectedSize = expectedSize;
		this.displayPath = displayPath;
		this.deltaFile = deltaFile;
		this.checksumIn = checksumIn;
		this.listener = listener;
		// Values of 0 or below become 1, so the window always moves by at least one byte.
		this.rollingUnit = rollingUnit > 0 ? rollingUnit : 1;
		this.maxDeltaSize = maxDeltaSize;
	}

	/**
	 * Reads the checksum file of the old version.
	 */
	public void loadChecksums() throws IOException
	{
		DataInputStream in = new DataInputStream(checksumIn);
		try
		{
			if (in.readInt() != DeltaWriter.CHECKSUM_MAGIC)
			{
				throw new DeltaCorruptException("Not a checksum file: " + displayPath);
			}
			blockSize = in.readInt();
			if (blockSize <= 0)
			{
				throw new DeltaCorruptException("Invalid block size " + blockSize + " in checksum file: " + displayPath);
			}
		}
		catch (EOFException e)
		{
			throw new DeltaCorruptException("Checksum file is truncated: " + displayPath);
		}
		// Each record holds a length, a weak checksum and a 16-byte MD5, and the order of the
		// records gives the block index that COPY records refer to. EOF before a record's length
		// is the normal end of the file; EOF inside a record means the file is truncated.
		long index = 0;
		while (true)
		{
			int len;
			try
			{
				len = in.readInt();
			}
			catch (EOFException e)
			{
				break;
			}
			try
			{
				int weak = in.readInt();
				byte[] strong = new byte[16];
				in.readFully(strong);
				// The length is checked only after the whole record has been read, so a short
				// record is reported as truncation rather than as a bad length.
				if (len <= 0 || len > blockSize)
				{
					throw new DeltaCorruptException("Invalid block length " + len + " in checksum file: " + displayPath);
				}
				List<long[]> l = blocks.get(Integer.valueOf(weak));
				if (l == null)
				{
					blocks.put(Integer.valueOf(weak), l = new ArrayList<long[]>(1));
				}
				l.add(new long[] { index, len });
				strongSums.add(strong);
				index++;
			}
			catch (EOFException e)
			{
				throw new DeltaCorruptException("Checksum file is truncated: " + displayPath);
			}
		}
	}

	public int getBlockSize()
	{
		return blockSize;
	}

	/** CRC-32 of the delta file as written (what its upload is checked against), known once generate() has run. */
	public long getChecksum()
	{
		return fileCrc.getValue();
	}

	public long getDeltaSize()
	{
		return deltaSize;
	}

	/**
	 * Reads the new version from src and writes the delta file.
	 */
	public void generate(InputStream src) throws IOException
	{
		// blockSize stays 0 until loadChecksums succeeds, so a call made before it is refused.
		if (blockSize <= 0)
		{
			throw new DeltaSkipException("No checksums loaded for " + displayPath);
		}
		// The total only scales the percent events. A negative expectedSize also turns off the
		// size check at the end of scan.
		long total = expectedSize >= 0 ? expectedSize : new File(sourceFile).length();
		if (manager != null)
			manager.fireStart(displayPath);
		if (listener != null)
			listener.onDeltaStart(new com.ixdaria.afc.event.ObjectEvent(manager, displayPath));
		File parent = deltaFile.getAbsoluteFile().getParentFile();
		if (parent != null && !parent.exists())
		{
			parent.mkdirs();
		}
		fileCrc.reset();
		// fileCrc sits below the buffer, so it sees exactly the bytes that reach the file.
		out = new DataOutputStream(new BufferedOutputStream(new java.util.zip.CheckedOutputStream(new FileOutputStream(deltaFile), fileCrc), 65536));
		boolean ok = false;
		try
		{
			out.writeInt(DELTA_MAGIC);
			out.writeInt(blockSize);
			// deltaSize starts at the 8 header bytes and grows by the size of each record, so
			// maxDeltaSize limits the whole file.
			deltaSize = 8;
			scan(src, total);
			ok = true;
		}
		finally
		{
			// The stream is closed on every path. On failure the partial delta file is deleted,
			// and fireEnd is not reached.
			out.close();
			if (!ok)
			{
				deltaFile.delete();
			}
		}
		if (manager != null)
			manager.fireEnd(displayPath);
	}

	private void scan(InputStream src, long total) throws IOException
	{
		MessageDigest md5 = DeltaWriter.newMd5();
		byte[] buf = new byte[Math.max(4 * blockSize, 262144)];
		int start = 0; // first byte not yet sent
		int pos = 0; // start of the window
		int end = 0; // end of the data in buf
		boolean eof = false;
		long read = 0;
		int lastPercent = -1;
		int weak = 0;
		boolean weakValid = false;
		while (true)
		{
			if (manager != null && manager.isCancelled())
			{
				throw new InterruptedIOException("Delta generation cancelled: " + displayPath);
			}
			// keep a whole window in the buffer
			if (!eof && end - pos < blockSize)
			{
				// Compaction moves the unsent bytes, from start onward, to the front of the
				// buffer. pos and end shift by the same amount, so they keep their places relative
				// to the unsent data.
				if (start > 0)
				{
					System.arraycopy(buf, start, buf, 0, end - start);
					pos -= start;
					end -= start;
					start = 0;
				}
				while (!eof && end < buf.length)
				{
					int n = src.read(buf, end, buf.length - end);
					if (n < 0)
					{
						eof = true;
						break;
					}
					if (n == 0)
						continue;
					crc.update(buf, end, n);
					if (checksumWriter != null)
						checksumWriter.write(buf, end, n);
					end += n;
					read += n;
					// Refilling stops as soon as one whole window is available, instead of filling
					// the whole buffer.
					if (end - pos >= blockSize)
						break;
				}
				if (total > 0)
				{
					int percent = (int) Math.min(100L, read * 100L / total);
					// An event fires when the tens digit of the percent changes. Because -1 / 10
					// is 0, the first event comes at 10%. With total 1000 and 250 bytes read,
					// percent 25 fires if the last event was below 20.
					if (percent / 10 != lastPercent / 10)
					{
						lastPercent = percent;
						if (manager != null)
							manager.firePercent(percent, displayPath);
					}
				}
			}
			int avail = end - pos;
			if (avail <= 0)
			{
				break;
			}
			int len = Math.min(avail, blockSize);
			// A window shorter than blockSize before the end of input goes back to be refilled
			// rather than being matched.
			if (len < blockSize && !eof)
			{
				continue;
			}
			if (!weakValid)
			{
				weak = DeltaWriter.weakChecksum(buf, pos, len);
				weakValid = true;
			}
			long match = findBlock(weak, buf, pos, len, md5);
			if (match >= 0)
			{
				// Unmatched bytes before the block go out first as DATA, so the records stay in
				// file order.
				writeData(buf, start, pos - start);
				writeCopy(match);
				pos += len;
				start = pos;
				weakValid = false;
				continue;
			}
			// At the end of input the window shrinks by one byte per pass, so the tail can still
			// match a shorter last block of the old version.
			if (len < blockSize)
			{
				// the tail matches no block: it goes as data
				pos = end;
				break;
			}
			// Only a one-byte step with a byte after the window can roll the weak checksum
			// forward. Larger steps, and the last full window, recompute it from scratch on the
			// next pass.
			int step = Math.min(rollingUnit, avail - len);
			if (step <= 0)
			{
				// a full window with nothing after it at the end of the data: move on by one
				step = 1;
			}
			if (step == 1 && avail > len)
			{
				weak = DeltaWriter.rollChecksum(weak, blockSize, buf[pos], buf[pos + blockSize]);
			}
			else
			{
				weakValid = false;
			}
			pos += step;
			// With rollingUnit 1 and no matches, a DATA record of 65536 bytes is cut every 65536
			// positions.
			if (pos - start >= MAX_DATA_RECORD)
			{
				writeData(buf, start, pos - start);
				start = pos;
			}
		}
		writeData(buf, start, end - start);
		flushCopy();
		// Checked before the checksum file is finished and before END is written, so a file that
		// grew or shrank fails with no END record, and generate then deletes the delta.
		if (expectedSize >= 0 && read != expectedSize)
		{
			throw new DeltaSizeException("Size of " + displayPath + " changed while reading", expectedSize, read);
		}
		if (checksumWriter != null)
			checksumWriter.finish();
		checksum = crc.getValue();
		out.writeByte(END);
		out.writeLong(read);
		out.writeLong(checksum);
		// The END record is 1 tag byte plus two longs, 17 bytes in all.
		deltaSize += 17;
		checkSize();
	}

	private long findBlock(int weak, byte[] buf, int off, int len, MessageDigest md5)
	{
		List<long[]> l = blocks.get(Integer.valueOf(weak));
		if (l == null)
		{
			return -1L;
		}
		byte[] strong = null;
		for (long[] b : l)
		{
			// Lengths must be equal, so a short last block can only match an equally short window.
			if (b[1] != len)
				continue;
			// The window's MD5 is computed at most once, and only if some candidate has the right
			// length; the first block whose MD5 matches is returned.
			if (strong == null)
			{
				md5.reset();
				md5.update(buf, off, len);
				strong = md5.digest();
			}
			if (Arrays.equals(strong, strongSums.get((int) b[0])))
			{
				return b[0];
			}
		}
		return -1L;
	}

	private void writeCopy(long index) throws IOException
	{
		// Extends the run when the block directly follows it: a run starting at 5 with count 2,
		// plus block 7, gives count 3. Block 9 instead would flush COPY 5,3 and start a new run.
		if (copyCount > 0 && copyIndex + copyCount == index)
		{
			copyCount++;
			return;
		}
		flushCopy();
		copyIndex = index;
		copyCount = 1;
	}

	private void flushCopy() throws IOException
	{
		if (copyCount > 0)
		{
			out.writeByte(COPY);
			out.writeLong(copyIndex);
			out.writeInt(copyCount);
			// A COPY record is 1 + 8 + 4 = 13 bytes.
			deltaSize += 13;
			copyCount = 0;
			checkSize();
		}
	}

	private void writeData(byte[] buf, int off, int len) throws IOException
	{
		if (len <= 0)
		{
			return;
		}
		// Flushing the pending COPY first keeps it ahead of this data in the file.
		flushCopy();
		out.writeByte(DATA);
		out.writeInt(len);
		out.write(buf, off, len);
		deltaSize += 5 + len;
		checkSize();
	}

	private void checkSize() throws DeltaRatioException
	{
		// A negative limit turns off the check. The exception ends generate, which then deletes
		// the delta file.
		if (maxDeltaSize >= 0 && deltaSize > maxDeltaSize)
		{
			throw new DeltaRatioException("Delta of " + displayPath + " is larger than " + maxDeltaSize + " bytes");
		}
	}
}
