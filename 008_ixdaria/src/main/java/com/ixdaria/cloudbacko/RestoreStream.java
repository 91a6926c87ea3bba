/*
 * Presents one restored file as an InputStream assembled from backup chunks. read asks the
 * subclass's getBlock for the chunk that covers the current position, and requestChunk places that
 * chunk's data or an error into the shared DataCallback queue. read then polls the queue, checks
 * the chunk id and size, and serves bytes from a chunk reader until the chunk is used up. Data
 * comes from zero fill, direct v3 source reads, or the RestoreCacheManager with retries on busy or
 * finished download lists. Corrupted chunks can become zeros after a one-time user confirmation,
 * and listeners are told of sparse and corrupted chunks.
 */
package com.ixdaria.cloudbacko;

import com.ixdaria.afc.bfs.BlockInfo;
import com.ixdaria.afc.bfs.RestoreFile;
import com.ixdaria.afc.bfs.cloud.CloudBasic;
import com.ixdaria.afc.cloud.IConstant;
import com.ixdaria.obx.cxp.cloud.LocalDestination;
import com.ixdaria.afc.delta.DeltaConstants;
import com.ixdaria.afc.io.Crypto;
import com.ixdaria.afc.util.StringUtil;
import com.ixdaria.ani.util.UtilException;
import com.ixdaria.obx.core.CoreMessages;
import com.ixdaria.obx.core.action.ActionException;
import com.ixdaria.obx.core.backup.file.RemoteBDB;
import com.ixdaria.obx.core.restore.file.DownloadFileSet;
import com.ixdaria.obx.core.restore.file.RestoreChunkFileSet;
import com.ixdaria.obx.core.restore.file.RestoreFileSourceSet;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public abstract class RestoreStream extends InputStream implements IConstant
{
	private RestoreCacheManager restoreCacheManager;
	private RestoreFileSourceSet restoreContext;

	protected RestoreFile restoreFile;

	protected CloudBasic cloudBasic;
	protected String indexKey;
	
	private RestoreChunkFileSet chunkFileSet;
	private RestoreStreamListenerList listeners = null;
	// Backup version 2 full file
	private RestoreFile v2FullFile = null;

	/**
	 * Offset in the original file of the next byte to return; it advances by the bytes read and by
	 * skipped sparse chunks.
	 */
	protected long position = 0;
	private boolean closed = false;
	private DataCallback dataQueue;
	/**
	 * Reader for the chunk now being served; when it is null or exhausted, the next read fetches
	 * another chunk.
	 */
	private ChunkReader pendingChunk = null;
	/**
	 * Set after the first accepted corruption prompt, so later corrupt chunks in this stream are
	 * zero-filled without asking again.
	 */
	private boolean corruptionConfirmed = false;

	private boolean checksumEnabled;
	private boolean ignoreCorruption;

	/**
	 * One-byte scratch array reused by read().
	 */
	private byte[] buffer = null;
	private Crypto crypto = null;
	/**
	 * When set, chunk data is never fetched and the queue buffer is offered as it is.
	 */
	private boolean skipData;
	private long compressedBytes = 0;
	private long dataBytes = 0;
	
	/**
	 * Rejects the file unless its download list has at least one IFDv3 file, and fails if more
	 * than one v2 full or link-to-full file is present. A single such file is kept as v2FullFile
	 * for v2 chunks. Checksums are checked only when requested and neither the skip flag nor the
	 * v3 flag is set.
	 */
	protected RestoreStream(RestoreCacheManager restoreCacheManager, RestoreFileSourceSet restoreContext, RestoreFile restoreFile, boolean checksumRequested, boolean ignoreCorruption)
	{
		try
		{
			this.restoreCacheManager = restoreCacheManager;
			this.restoreContext = restoreContext;
			this.restoreFile = restoreFile;
			RemoteBDB.Cloud cloud = this.restoreContext.restoreJob.getCloudRemoteBDB().getRemoteBDBByIndexKey(restoreFile.getIndexKey());
			if (cloud == null)
			{
				throw new SourceStateException("[RestoreStream] RemoteBDB is NULL");
			}
			this.cloudBasic = cloud.getCloudBasic();
			this.indexKey = cloud.getIndexKey();
			// Look for the v3 files and the single v2 full file
			boolean isV2Full = false;
			for (RestoreFile df : DownloadFileSet.getInstance(cloud.getCloudBasic(), restoreFile).getDownloadList())
			{
				if (df.isIFDv3())
				{
					// isV2Full is set by any IFDv3 file; without one the file is treated as pure
					// v2 and refused.
					isV2Full = true;
				}
				else if (df.isFullBackupFile() || df.isLink2Full())
				{
					if (this.v2FullFile != null)
					{
						throw new SourceStateException("[RestoreStream] More than 1 v2 full file is found");
					}
					this.v2FullFile = df;
				}
			}
			if (!isV2Full)
			{
				throw new UnexpectedDataException("This is a pure v2 file");
			}
			LogPrefix lp;
			if (v2FullFile != null)
			{
				lp = new LogPrefix(this, this.getLogPrefix(), "MixV2ChunkRestore");
			}
			else
			{
				lp = new LogPrefix(this, this.getLogPrefix(), "ChunkRestore");
			}
			restoreCacheManager.getLogger().logMessage(restoreFile.getFullPath() + " (" + restoreFile.getActualOrgFileSizeLong() + ")", lp);
			this.chunkFileSet = new RestoreChunkFileSet(this.restoreContext);
			this.dataQueue = new DataCallback(restoreCacheManager.getLogger());
			this.skipData = restoreCacheManager.isSkipChecksum();
			this.checksumEnabled = (checksumRequested && !this.skipData && !restoreCacheManager.isV3Enabled());
			this.ignoreCorruption = ignoreCorruption;
		}
		catch (Throwable e)
		{
			// throw sneakyThrow(e) satisfies the compiler, while the original cause, checked or
			// not, is what actually leaves the constructor.
			throw sneakyThrow(e);
		}
	}
	
	/**
	 * Ignored after close, because close clears dataQueue.
	 */
	public void addListener(RestoreStreamListener listener)
	{
		if (dataQueue == null)
		{
			return;
		}
		if (listeners == null)
		{
			listeners = new RestoreStreamListenerList();
		}
		listeners.addListener(listener);
	}

	/**
	 * Marks the stream ended and releases the queue buffer and the listeners; later reads return
	 * -1.
	 */
	@Override
	public void close()
	{
		closed = true;
		if (dataQueue != null)
		{
			dataQueue.clearBuffer();
			dataQueue = null;
		}
		buffer = null;
		if (listeners != null)
		{
			listeners.removeAllListeners();
			listeners = null;
		}
	}

	/**
	 * Reads through the bulk method with a shared one-byte array and returns the byte as 0 to 255,
	 * or -1 at the end.
	 */
	@Override
	public int read()
	{
		if (closed)
		{
			return -1;
		}
		if (buffer == null)
		{
			buffer = new byte[1];
		}
		if (read(buffer, 0, 1) == -1)
		{
			return -1;
		}
		return buffer[0] & 0xFF;
	}

	/**
	 * Returns -1 once position reaches the original file size, or after close. Loops until a chunk
	 * reader yields bytes. Each pass fetches the chunk covering position, requests it, polls the
	 * queue, and turns the result into a reader, a skip past a sparse chunk, zero data for
	 * confirmed corruption, or an exception. Chunk failures are wrapped in ReadStreamException
	 * with the chunk's details; other runtime exceptions pass through, and checked ones become
	 * SourceStateException.
	 */
	@Override
	public int read(byte[] bytes, int off, int len)
	{
		if (closed || position >= restoreFile.getOriginalFileSize())
		{
			return -1;
		}
		try
		{
			while (true)
			{
				if (pendingChunk != null)
				{
					// A result of 0 or less means the reader has nothing at position, so the loop
					// drops it and fetches the next chunk.
					int size = pendingChunk.read(position, bytes, off, len);
					if (size > 0)
					{
						position += size;
						return size;
					}
				}
				pendingChunk = null;
				// Fetch the file chunk from server, and pass the original position of the InputSteam to calculate the chunk offset
				RestoreFileChunkInfo chunkInfo = getBlock(position);
				// No more data to read
				if (chunkInfo == null)
				{
					return -1;
				}
				try
				{
					// The chunk must cover position: for offset 4096 and length 4096, positions
					// 4096 to 8191 pass and 8192 fails.
					if (position < chunkInfo.getFileOffset() || position >= chunkInfo.getFileOffset() + chunkInfo.getOriginalLength())
					{
						throw new UnexpectedDataException("Un-expected chunk, position = '" + chunkInfo.getFileOffset() + "'" + ", size = '" + chunkInfo.getOriginalLength() + "' (" + position + ")");
					}
					RestoreFileChunk requestChunk = chunkInfo.toFileChunk();
					String chunkId = requestChunk.getChunkId();
					requestChunk(requestChunk, isLocalBlock(chunkInfo.getCrypto(), chunkInfo.getDestId()), dataQueue);
					// Skip, zero, direct and failed requests are already queued by now, while
					// downloaded chunks are delivered by the download task; null means nothing
					// arrived.
					AbstractChunk dataChunk = dataQueue.poll();
					if (dataChunk == null)
					{
						throw new UnexpectedDataException("Fail to poll data chunk '" + chunkId + "' from data queue after " + DataCallback.WAIT_TIME * DataCallback.WAIT_COUNT / 1000 + "s");
					}
					if (!StringUtil.isEqual(dataChunk.getChunkId(), chunkId))
					{
						throw new UnexpectedDataException("Un-expected chunk returned, id = '" + dataChunk.getChunkId() + "' (" + chunkId + ")");
					}
					if (dataChunk.getSize() != requestChunk.getLength())
					{
						throw new UnexpectedDataException("Un-expected chunk returned, size = '" + dataChunk.getSize() + "' (" + requestChunk.getLength() + ")");
					}
					this.dataBytes += dataChunk.getSize();

					if (dataChunk instanceof BufferChunk)
					{
						BufferChunk bufferDataChunk = (BufferChunk)dataChunk;
						if (bufferDataChunk.getSize() != requestChunk.getLength())
						{
							throw new UnexpectedDataException("Un-expected chunk size, size = '" + bufferDataChunk.getSize() + "' (" + requestChunk.getLength() + ")");
						}

						// The checksum is checked only when enabled and present for the chunk; a
						// mismatch leads to the corruption prompt instead of failing the read at
						// once.
						DeltaConstants.ChunkChecksum checksum = (this.checksumEnabled ? chunkInfo.getRawChecksum() : null);
						if (checksum != null)
						{
							try
							{
								ChecksumUtil.checkChecksumMatch(bufferDataChunk.getBuffer(), 0, requestChunk.getLength(), checksum);
								pendingChunk = new BufferChunkReader(bufferDataChunk.getBuffer(), requestChunk.getPosition(), requestChunk.getLength());
							}
							catch (Throwable e)
							{
								pendingChunk = substituteZeroData(requestChunk, e);
							}
						}
						else
						{
							pendingChunk = new BufferChunkReader(bufferDataChunk.getBuffer(), requestChunk.getPosition(), requestChunk.getLength());
						}

						// Adds the buffer chunk's length, not its size, to compressedBytes.
						compressedBytes += bufferDataChunk.getLength();
					}
					else if (dataChunk instanceof SimpleChunk)
					{
						// With ignoreCorruption, zero chunks are served as zero bytes. Otherwise
						// no bytes are returned for them: listeners get a sparse event, position
						// jumps to the chunk end, and the loop goes on to the next chunk.
						if (ignoreCorruption)
						{
							pendingChunk = new ZeroChunkReader(requestChunk.getPosition(), requestChunk.getLength());
						}
						else
						{
							if (listeners != null)
							{
								listeners.fireEvent(new SparseChunkEvent(chunkInfo.getBlockSeq(), chunkInfo.getFileOffset(), requestChunk.getLength()));
							}
							position = chunkInfo.getFileOffset() + requestChunk.getLength();
						}
					}
					else if (dataChunk instanceof ErrorChunk)
					{
						Throwable e = ((ErrorChunk)dataChunk).getCause();
						// Only CorruptedDataException may be replaced by zeros; any other recorded
						// or download error fails the read.
						if (e instanceof CorruptedDataException)
						{
							pendingChunk = substituteZeroData(requestChunk, e);
						}
						else
						{
							throw e;
						}
					}
					else
					{
						throw new UnexpectedDataException("Unknown data chunk '" + dataChunk.getClass().getSimpleName() + "' poll from data queue");
					}
				}
				catch (Throwable e)
				{
					throw new ReadStreamException(chunkInfo, e);
				}
			}
		}
		catch (Throwable e)
		{
			if (e instanceof RuntimeException)
			{
				throw (RuntimeException)e;
			}
			throw new SourceStateException("Fail to read chunk data", e);
		}
	}

	public long getCompressedBytes()
	{
		return compressedBytes;
	}

	protected abstract String getLogPrefix();

	protected abstract RestoreFileChunkInfo getBlock(long position);

	/**
	 * Block listing for subclasses; files that are not shared blocks use getBlocks with the file's
	 * index key, path and backup job.
	 */
	protected Iterator<BlockInfo> getBlockIterator()
	{
		// A shared block is returned as a single block
		if (this.restoreFile.isSharedBlock())
		{
			BlockInfo block = this.cloudBasic.getBlock(null, null, this.restoreFile, false);
			List blockList = new LinkedList();
			blockList.add(block);
			return blockList.iterator();
		}
		else
		{
			return this.cloudBasic.getBlocks(this.restoreFile.getIndexKey(), this.restoreFile.getFullPath(), restoreFile.getLongBackupJob(), false, (String)null, -1, -1, false);
		}
	}

	/**
	 * Never throws. Every failure, including an interrupt while waiting, is offered as an
	 * ErrorChunk, so read reports it after polling. Skip mode offers the reset buffer unfilled,
	 * zero chunks become SimpleChunks, v3 chunks try a direct read before the cache manager, and
	 * v2 chunks need v2FullFile.
	 */
	protected void requestChunk(RestoreFileChunk requestChunk, boolean doRemote, DataCallback dataQueue)
	{
		dataQueue.logRequest(restoreFile.getFullPath(), requestChunk);
		try
		{
			if (skipData)
			{
				BufferChunk chunk = dataQueue.getBuffer();
				chunk.reset(requestChunk.getChunkId(), requestChunk.getLength(), requestChunk.getDataFlags());
				dataQueue.offer("Stream - SkipRequest");
				return;
			}
			else if (requestChunk.isZeroData())
			{
				dataQueue.offer(new SimpleChunk(requestChunk.getChunkId(), requestChunk.getLength()), "Stream - Zero");
				return;
			}
			RestoreDownloader task;
			// Chunks newer than v2 are read through the v3 source manager
			if (requestChunk.isV3())
			{
				SourceManager sourceManager = restoreCacheManager.getV3SourceManager();
				if (tryDirectRead(requestChunk, doRemote, dataQueue, sourceManager))
				{
					return;
				}
				task = new V3ChunkDownloader(requestChunk, cloudBasic, chunkFileSet, sourceManager);
			}
			else if (this.v2FullFile != null)
			{
				task = new V2ChunkDownloader(requestChunk, cloudBasic, chunkFileSet, v2FullFile, restoreCacheManager.getV2SourceManager());
			}
			else
			{
				throw new UnexpectedDataException("Un-expected v2 chunk, position = '" + requestChunk.getPosition() + "'" + ", size = '" + requestChunk.getLength() + "' (" + position + ")");
			}
			// Retries while requestData throws a retryable exception, each time waiting as that
			// exception decides; any other exception ends the loop.
			do
			{
				try
				{
					restoreCacheManager.requestData(task, dataQueue);
					break;
				}
				catch (RetryableRequestException tooManyTask)
				{
					if (RestoreCacheFlags.streamDebug)
					{
						restoreCacheManager.getLogger().logMessage("Too many chunk request '" + requestChunk.getChunkId() + "' (" + tooManyTask.getMessage() + ")", (Object)null);
					}
					tooManyTask.waitForRetry();
				}
			}
			while(true);
		}
		catch (Throwable e)
		{
			dataQueue.offer(new ErrorChunk(requestChunk.getChunkId(), requestChunk.getLength(), e), "Stream - requestData");
		}
	}

	/**
	 * Reuses one Crypto object. A block counts as local only when its flags are plain and raw and
	 * its destination is a LocalDestination.
	 */
	protected boolean isLocalBlock(long crypto, long destId)
	{
		if (this.crypto == null)
		{
			this.crypto = new Crypto();
		}
		this.crypto.setFlags(crypto);
		if (!this.crypto.isPlain() || !this.crypto.isRaw())
		{
			return false;
		}
		return this.cloudBasic.getDestinationList().getDestination(destId) instanceof LocalDestination;
	}

	/**
	 * Used for local blocks, or for every v3 chunk when readDirect is set. Reads the block
	 * straight into a queue buffer and returns true; otherwise returns false so the download path
	 * is used. A short read throws, and requestChunk turns that into an error chunk.
	 */
	private boolean tryDirectRead(RestoreFileChunk requestChunk, boolean doRemote, DataCallback dataQueue, SourceManager sourceManager) throws UtilException.NotInGZIPFormatException, CacheException, UnexpectedDataException, CorruptedDataException, ActionException, IOException
	{
		if (!doRemote && !RestoreCacheFlags.readDirect)
		{
			return false;
		}
		BakSource task;
		task = sourceManager.getSource(cloudBasic, chunkFileSet, requestChunk);
		BufferChunk data = dataQueue.getBuffer();
		int dataSize = requestChunk.getLength();
		data.reset(requestChunk.getChunkId(), dataSize, requestChunk.getDataFlags());
		int size = task.read(requestChunk.getBlockRef(), data.getBuffer(), 0);
		if (size != dataSize)
		{
			throw new UnexpectedDataException("Un-expected v3 chunk plain data, position = '" + requestChunk.getPosition() + "'" + ", size = '" + dataSize + "' (" + size + ")");
		}
		dataQueue.offer("Stream - DirectData");
		return true;
	}

	/**
	 * Asks the user once per stream whether to continue past corrupted data. A refusal rethrows
	 * the original cause, or a SourceStateException when there is none. After acceptance it fires
	 * a corrupted-chunk event and returns a reader of zeros covering the chunk.
	 */
	private ZeroChunkReader substituteZeroData(RestoreFileChunk requestChunk, Throwable e)
	{
		try
		{
			if (!corruptionConfirmed)
			{
				String message = CoreMessages.resource.getMessage("RESTORE_IGNORE_CORRUPTED_DATA_CONFIRM", restoreContext.getUserSettings().getLocale(), new Object[] { restoreFile.getFullPath() });
				if (e != null)
				{
					message += " (" + ErrorFormatter.format(e) + ")";
				}
				if (!restoreContext.requestConfirmation("ignoreFileDataCorruption", 3, new String[] { message }))
				{
					throw e != null ? e : new SourceStateException("Undefined corrupt fault");
				}
			}
			corruptionConfirmed = true;
			if (listeners != null)
			{
				listeners.fireEvent(new CorruptedChunkEvent(requestChunk.getBlockSeq(), requestChunk.getPosition(), requestChunk.getLength(), e));
			}
			return new ZeroChunkReader(requestChunk.getPosition(), requestChunk.getLength());
		}
		catch (Throwable t)
		{
			throw sneakyThrow(t);
		}
	}

	// Rethrows a checked exception without declaring it
	@SuppressWarnings("unchecked")
	private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T
	{
		throw (T)thrown;
	}

}
