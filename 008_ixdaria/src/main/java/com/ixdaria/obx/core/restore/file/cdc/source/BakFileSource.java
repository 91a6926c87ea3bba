/*
 * Serves chunks of one backup data file by reading each chunk's bytes from storage into its own
 * array instead of the shared chunk buffer. A queue of segment descriptors must match each
 * requested chunk's offset: the head is checked before a read and removed after a successful
 * decode, and a segmented object-storage read serialises the remaining queue to open its stream.
 * Failed reads are retried with a RetryTimer after the stream is drained and dropped, while decode
 * failures may switch to another decryption key without re-reading. A failure that ends retries is
 * kept in lastError and rethrown by every later call.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.cloud.CloudBfs;
import com.ixdaria.afc.bfs.cloud.CloudConstants;
import com.ixdaria.afc.bfs.cloud.IConstant;
import com.ixdaria.afc.cloud.CloudServiceException;
import com.ixdaria.afc.cloud.CloudStorageException;
import com.ixdaria.afc.cloud.ExceptionRefiner;
import com.ixdaria.afc.cloud.SegmentInfo;
import com.ixdaria.afc.cloud.local.LocalStorage;
import com.ixdaria.afc.cloud.obs.ObsStorage;
import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.afc.delta.DeltaConstants;
import com.ixdaria.afc.io.ByteArrayPool;
import com.ixdaria.afc.io.IOConstants;
import com.ixdaria.afc.util.RetryTimer;
import com.ixdaria.afc.util.ThrowableUtil;
import com.ixdaria.cloudbacko.ErrorFormatter;
import com.ixdaria.obx.core.restore.file.KeySource;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;
import com.ixdaria.obx.core.restore.file.cdc.AbstractRestoreFileSet;
import com.ixdaria.obx.core.restore.file.cdc.CacheFileTracker;
import com.ixdaria.obx.core.restore.file.cdc.TestStream;

import java.io.ByteArrayInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

public class BakFileSource extends CloudSource {
    /**
     * Read once at class load from a system property; when true, segmented streams are wrapped in
     * DebugStream.
     */
    public static final boolean DEBUG = "true".equalsIgnoreCase(System.getProperty("com.ixdaria.obx.core.restore.file.cdc.BakFileSourceV2.debug"));
    /**
     * Errors matching these types or status codes, per isRetryableError, make extractChunkData
     * stop at once instead of retrying.
     */
    protected static final Class[] RETRYABLE_EXCEPTIONS = { FileNotFoundException.class, CloudStorageException.class, CloudServiceException.class };
    protected static final Integer[] RETRY_STATUS_CODES = { 401, 403, 409 }; // unauthorized, forbidden, conflict

    /**
     * Delta files use the delta access mode, others the default; passed when opening a segmented
     * stream.
     */
    private int accessMode;
    /**
     * Pending segments in chunk-offset order; a null list makes getSegmentInfo and removeSegment
     * throw.
     */
    private LinkedList<SegmentInfo> segments = null;
    /**
     * Once set, extractChunkData rethrows it without reading anything.
     */
    private Exception lastError = null;

    public BakFileSource(RestoreContext context, CloudBfs cloud, FileEntry restoreFile, ArrayList<? extends SegmentInfo> segments, CacheFileTracker cache) {
        super(context, cloud, restoreFile, cache);
        this.accessMode = restoreFile.isDelta() ? IConstant.DELTA_ACCESS_MODE : CloudConstants.DEFAULT_ACCESS_MODE;
        // Copied so polling the queue never changes the caller's list.
        this.segments = segments != null ? new LinkedList<SegmentInfo>(segments) : null;
    }

    public boolean shouldUseCache(boolean isExtraDeltaBlock) {
        return false;
    }

    /**
     * When prepareBuffer is used, only the chunk length is read rather than a whole buffer.
     */
    protected boolean readsWholeBuffer() {
        return false;
    }

    /**
     * Drains the current stream before closing the source.
     */
    public void close() {
        drainStream(inputStream);
        // Close errors from the base class are swallowed and logged only in debug mode, so this
        // close never throws.
        try {
            super.close();
        } catch (IOException e) {
            if (context.isDebugOn()) {
                context.logError(e);
            }
        }
    }

    /**
     * Reads any remaining data from the given stream.
     * 
     * @param stream The stream to drain
     */
    private void drainStream(SourceStream stream) {
        if (stream == null) { return; }
        // Reads into a pooled scratch array until read returns a negative count; any Throwable
        // ends draining and is logged only in debug mode, and the array always returns to the
        // pool.
        byte[] tempBuffer = ByteArrayPool.INSTANCE.borrow(IOConstants.BUFFER_SIZE);
        try {
            int bytesRead = 0;
            do {
                bytesRead = stream.read(tempBuffer, 0, IOConstants.BUFFER_SIZE);
            } while (bytesRead >= 0);
        } catch (Throwable e) {
            if (context.isDebugOn()) {
                context.logError(e);
            }
        } finally {
            ByteArrayPool.INSTANCE.release(tempBuffer);
            tempBuffer = null;
        }
    }

    /**
     * Picks the stream by storage type: a local stream for local storage with a cache, a segment
     * stream for object storage when the chunk is segmented, and a direct storage stream
     * otherwise.
     */
    protected SourceStream openSource(DeltaChunk chunk, String key) throws Exception {
        if (AbstractRestoreFileSet.testSkipRead) { return new TestStream(file.getDataFileSize()); }
        if (storage instanceof LocalStorage && cache != null) {
            String localFile = storage.getLocalPath("", file.getDataFilePath());
            return new LocalStream(localFile, storage.getStreamSettings());

        } else if (storage instanceof ObsStorage && chunk.isSegmented()) {
            try {
                // getSegmentInfo throws unless the queue head matches this chunk's offset, so the
                // segment stream can only start at the expected chunk.
                ByteArrayInputStream bis = new ByteArrayInputStream(SegmentInfo.toBytes(getSegmentInfo(chunk.getOffset())));
                InputStream inputStream = ((ObsStorage) storage).openSegmentStream(bis, file.getDataFilePath(), accessMode, false, false, new TreeMap<>());
                if (DEBUG) {
                    inputStream = new DebugStream(this, inputStream, file.getDataFilePath(), totalSegmentSize(), storage.getStreamSettings());
                }
                return new CryptoStream(inputStream, storage.getStreamSettings());

            } catch (Exception e) {
                // Exceptions pass through unchanged; other Throwables, such as Errors, are wrapped
                // so callers always see an Exception.
                throw e;
            } catch (Throwable e) {
                throw new Exception(e);
            }

        } else { return new DirectStream(storage.openInputStream(file.getDataFilePath())); }
    }

    /**
     * Checks state and the segment head, then loops reading the chunk bytes, decoding them into
     * dataBuffer and retrying on failure. Returns the index just past the last decoded byte.
     */
    public int extractChunkData(DeltaChunk chunk, KeySourceProvider retry, DataBuffer dataBuffer)
                    throws Exception {
        if (closed) {
            throw new RuntimeException("[BakFileSourceV2.extractChunkData] Source is closed already");
        } else if (lastError != null) { throw lastError; }

        SegmentInfo segment = segments.peek();
        // A request out of segment order is fatal: lastError is set so every later call fails as
        // well.
        if (segment == null || chunk.getOffset() != segment.getChunkOffset()) {
            lastError = new Exception("[BakFileSourceV2.extractChunkData] chunk mismatch. expected=" + chunk + " actual=" + segments.peek());
            throw lastError;
        }

        boolean retryEnabled = true;
        int totalRetry = ExceptionRefiner.MAX_RETRY;
        RetryTimer retry_ = new RetryTimer(RetryTimer.DEFAULT_POLICY, 1, totalRetry);
        // Sized to exactly the chunk length; readChunk fills it completely or throws.
        byte[] data = new byte[chunk.getLength()];

        try {
            while (true) {
                try {
                    // ===================================
                    // Read chunk data
                    // ===================================
                    if (context.active()) { throw new InterruptedException(); }
                    // If the stream ends early, readChunk raises an error.
                    readChunk(chunk, data, null);

                    // In debug mode, verify the checksum of the chunk data.
                    if (context.isDebugOn() && !chunk.getChecksum().equals(DeltaConstants.ChunkChecksum.compute(data, 0, data.length,
                                    DeltaConstants.ChunkChecksum.ChecksumTypes.getInstance(chunk.getChecksumType())))) {
                        lastError = new Exception("Checksum incorrect for chunk id = " + chunk.getId());
                        throw lastError;
                    }

                    // ===================================
                    // Extract chunk data
                    // ===================================
                    KeySource decryptKey = retry.getKeySource();
                    // Retries only the decode step, reusing the bytes already read, each time a
                    // different key is tried.
                    while (true) {
                        if (context.active()) { throw new InterruptedException(); }

                        try {
                            InputStream chunkInputStream = wrapChunkStream(new ByteArrayInputStream(data, 0, data.length), chunk, decryptKey.getKey());
                            int bufIndex = dataBuffer.getStart();
                            try {
                                int bytesRead;
                                int bytesToRead = dataBuffer.getEnd() - bufIndex;
                                while (bytesToRead > 0 && (bytesRead = chunkInputStream.read(dataBuffer.getData(), bufIndex, bytesToRead)) != -1) {
                                    bufIndex += bytesRead;
                                    bytesToRead -= bytesRead;
                                }
                                dataBuffer.markFilled();

                                // The head segment is consumed only after a full decode, so a
                                // failed attempt retries against the same head.
                                removeSegment(chunk.getOffset());
                                // Logged only when the chunk needed at least one retry.
                                if (retry_.getRetryCount() > 0) {
                                    String msg = "Successfully extract chunk data from " + file.getDataFilePath() + " (offset=" +
                                                    chunk.getOffset() + ", length=" + chunk.getLength() + ")" + retry_.getRetryCount() + ".";
                                    context.logDebug(msg);
                                }
                                return bufIndex;

                            } finally {
                                if (chunkInputStream != null) {
                                    chunkInputStream.close();
                                }
                            }
                        } catch (IOException e) {
                            // Matching errors skip key switching, and the outer catch then ends
                            // without retry.
                            if (isRetryableError(e)) {
                                retryEnabled = false;
                                throw e;
                            }
                            // A non-empty path names another key and the chunk is decoded again
                            // with it; if switching itself fails, that error is final.
                            String tempKey = retry.getRetryPath(e, null);
                            if (tempKey != null && !"".equals(tempKey)) {
                                try {
                                    decryptKey = retry.switchKeySource(tempKey, decryptKey);
                                    String msg = "Failed to extract chunk data from " + file.getDataFilePath() + " (offset=" +
                                                    chunk.getOffset() + ", length=" + chunk.getLength() + "). Error=" + tempKey +
                                                    ". Testing with another encrypt key of length " +
                                                    decryptKey.getKey().length();
                                    context.logDebug(msg);
                                    continue;
                                } catch (Exception e2) {
                                    retryEnabled = false;
                                    throw e2;
                                }
                            }
                            throw e;
                        }
                    }

                } catch (InterruptedException e) {
                    // Interruption is never retried and never stored in lastError.
                    throw e;
                } catch (Throwable e) {
                    String msg = "Failed to extract chunk data from " + file.getDataFilePath() + " (offset=" + chunk.getOffset() +
                                    ", length=" + chunk.getLength() + ").";
                    if (isRetryableError(e)) {
                        retryEnabled = false;
                    }

                    // Final failure: the message records the retry count or that retry was
                    // disabled, plus the formatted error, and becomes lastError.
                    if (!retryEnabled || retry_.isExhausted()) {
                        if (retryEnabled) {
                            msg += (" TotalRetry = " + retry_.getRetryCount() + ".");
                        } else {
                            msg += (" TotalRetry = disabled.");
                        }
                        msg += (" Error=" + ErrorFormatter.format(e, true));
                        lastError = new Exception(msg, e);
                        throw lastError;

                    } else {
                        // Drains and drops the stream so the next readChunk reopens through
                        // openSource and seeks to the chunk again; close errors are ignored.
                        if (inputStream != null) {
                            drainStream(inputStream);
                            try {
                                inputStream.close();
                            } catch (Throwable t) { }
                            inputStream = null;
                        }
                        long sleep = retry_.getNextDelay();
                        // Example: a 30000 ms delay before the first retry with totalRetry 5 logs
                        // "after 30 seconds (# of retry: 1/5)".
                        String detail = "Will retry after " + sleep / 1000 + " seconds (# of retry: " +
                                                        (retry_.getRetryCount() + 1) + "/" + totalRetry + ")";
                        msg = msg + " " + detail + " Error=" + ErrorFormatter.format(e, true);
                        context.logDebug(msg);
                        context.logWarning(msg, "");

                        try {
                            // An interruption during the wait is ignored and the loop tries again.
                            retry_.sleep(this);
                        } catch (InterruptedException i) { }
                    }
                }
            }
        } finally {
            data = null;
        }
    }

    /**
     * Opens the stream on first use, seeks with a single skip from the stream's position to the
     * chunk offset, then reads exactly chunkLen bytes into data. A short skip or early end of
     * stream throws, which the caller's retry loop handles. Example: position 0, chunk offset
     * 4096, length 512 skips 4096 bytes and reads 512.
     */
    protected void readChunk(DeltaChunk chunk, byte[] data, String decryptKey) throws Exception {
        long chunkStart = chunk.getOffset();
        int chunkLen = chunk.getLength();

        if (inputStream == null) {
            // Open a SourceStream
            inputStream = openSource(chunk, decryptKey);
        }

        // Perform auto-seek
        long bytesToSkip = chunkStart - inputStream.getPosition();
        long bytesSkipped = inputStream.skip(bytesToSkip);
        if (bytesSkipped != bytesToSkip) {
            throw new Exception("Fail to seek target position. Expected=" + chunkStart + ", Current=" + inputStream.getPosition() + ", " + getSourceName());
        }

        // Read the chunk data from SourceStream
        int bytesRead = 0;
        int dataIndex = 0;
        int dataLen = chunkLen;

        while (dataLen > 0) {
            if ((bytesRead = inputStream.read(data, dataIndex, dataLen)) == -1) {
                throw new Exception("Unexpected end of stream. Expected=" + chunkLen + ", Read=" + dataIndex + ", " + getSourceName());
            }
            dataIndex += bytesRead;
            dataLen -= bytesRead;
        }
    }

    /**
     * Checks that the head segment belongs to chunkOffset and returns the queue itself, not a
     * copy; synchronized like removeSegment.
     */
    private synchronized List<SegmentInfo> getSegmentInfo(long chunkOffset) {
        if (segments == null) {
            throw new RuntimeException("[BakFileSourceV2.getSegmentInfo] Segments list is not initialied for BAK file " + file.getDataFilePath());
        }
        if (segments.isEmpty()) {
            throw new RuntimeException("[BakFileSourceV2.getSegmentInfo] No segments to get from BAK file " + file.getDataFilePath());
        }
        if (segments.peek().getChunkOffset() != chunkOffset) {
            throw new RuntimeException("[BakFileSourceV2.getSegmentInfo] Invalid chunk offset " + chunkOffset + " to open BAK stream of " + file.getDataFilePath());
        }
        return segments;
    }

    /**
     * Same checks as getSegmentInfo, then removes and returns the head.
     */
    private synchronized SegmentInfo removeSegment(long chunkOffset) {
        if (segments == null) {
            throw new RuntimeException("[BakFileSourceV2.removeSegment] Segments list is not initialied for BAK file " + file.getDataFilePath());
        }
        if (segments.isEmpty()) {
            throw new RuntimeException("[BakFileSourceV2.removeSegment] No segments to be removed from  segment list of BAK file " + file.getDataFilePath());
        }
        if (segments.peek().getChunkOffset() != chunkOffset) {
            throw new RuntimeException("[BakFileSourceV2.removeSegment] Invalid chunk offset " + chunkOffset + " to be removed from segment list of BAK file " + file.getDataFilePath());
        }
        return segments.poll();
    }

    /**
     * Sum of the remaining segment sizes, passed to DebugStream.
     */
    private long totalSegmentSize() {
        long size = 0;
        for (SegmentInfo i : segments) {
            size += i.getSegmentSize();
        }
        return size;
    }

    public Exception getLastError() {
        return lastError;
    }

    /**
     * Replaces the queue with a copy of the given segments.
     */
    public void setSegments(Collection<SegmentInfo> segments) {
        this.segments = new LinkedList<SegmentInfo>(segments);
    }

    /**
     * True for any listed exception type, as judged by ThrowableUtil, or a 401, 403 or 409 status
     * code found by ExceptionRefiner.
     */
    protected boolean isRetryableError(Throwable throwable) {
        return ThrowableUtil.isInstanceOfAny(throwable, RETRYABLE_EXCEPTIONS) || ExceptionRefiner.findStatusCode(throwable, RETRY_STATUS_CODES) != null;
    }
}
