/*
 * Reads backup chunk data from a subclass-supplied stream into a large reusable buffer and decodes
 * each chunk into a caller's DataBuffer. extractChunkData calls prepareBuffer, which tracks the
 * window bufferStart..bufferStart+bufferLength over the source and either seeks forward and
 * refills it or slides a partly covered tail to the front. The chunk's slice of that buffer is
 * then passed through wrapChunkStream. Chunks must arrive in non-decreasing offset order because
 * the stream only moves forward. Both pooled arrays are borrowed on first use and returned by
 * close.
 */
package com.ixdaria.obx.core.restore.file.cdc.source;

import com.ixdaria.afc.bfs.BfsFile;
import com.ixdaria.afc.bfs.FileEntry;
import com.ixdaria.afc.bfs.cloud.CloudBfs;
import com.ixdaria.afc.bfs.cloud.CloudBfsException;
import com.ixdaria.afc.delta.DeltaChunk;
import com.ixdaria.afc.delta.DeltaConstants;
import com.ixdaria.afc.io.ByteArrayPool;
import com.ixdaria.afc.io.Crypto;
import com.ixdaria.cloudbacko.ChecksumUtil;
import com.ixdaria.obx.core.restore.file.KeySource;
import com.ixdaria.obx.core.restore.file.KeySourceProvider;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

/** 
 * Generic data source.
 */
public abstract class AbstractSource {
    protected RestoreContext context;
    protected CloudBfs cloud;

    /**
     * Opened by prepareBuffer through openSource and kept across chunks, so later chunks continue
     * from its current position.
     */
    protected SourceStream inputStream = null;
    private byte[] chunkBuffer = null;
    private byte[] tempBuffer = null;
    /**
     * Source offset held at chunkBuffer[0]; a bufferLength of 0 means nothing is buffered and
     * forces a reopen or seek.
     */
    protected long bufferStart = 0;
    protected int bufferLength = 0;
    /**
     * Set only after the stream closes without error; extractChunkData refuses to run once it is
     * true.
     */
    protected boolean closed = false;

    public AbstractSource(RestoreContext context, CloudBfs cloud) {
        this.context = context;
        this.cloud = cloud;
    }

    protected byte[] getChunkBuffer() {
        if (chunkBuffer == null) {
            chunkBuffer = ByteArrayPool.INSTANCE.borrow(67108864);
        }
        return chunkBuffer;
    }

    private byte[] getTempBuffer() {
        if (tempBuffer == null) {
            // Used only to slide buffered bytes to the front when a chunk straddles the end of the
            // buffer.
            tempBuffer = ByteArrayPool.INSTANCE.borrow(4194304);
        }
        return tempBuffer;
    }

    public abstract String getSourceName();

    public abstract long getSourceSize();

    public abstract boolean shouldUseCache(boolean isExtraDeltaBlock);

    /**
     * True makes prepareBuffer fill the entire chunk buffer after a seek so later chunks come from
     * memory; false reads just the requested chunk.
     */
    protected boolean readsWholeBuffer() {
        return true;
    }

    public void close() throws IOException {
        try {
            if (!closed) {
                if (inputStream != null) {
                    inputStream.close();
                    inputStream = null;
                }
                closed = true;
            }
        } finally {
            if (chunkBuffer != null) {
                ByteArrayPool.INSTANCE.release(chunkBuffer);
                chunkBuffer = null;
            }
            if (tempBuffer != null) {
                ByteArrayPool.INSTANCE.release(tempBuffer);
                tempBuffer = null;
            }
        }
    }

    protected abstract SourceStream openSource(DeltaChunk chunk, String key) throws Exception;

    protected abstract InputStream wrapChunkStream(InputStream is, DeltaChunk chunk, String decryptKey) throws IOException, InterruptedException;

    /**
     * Returns the index just past the last byte written, which is below getEnd() when the decoded
     * chunk is shorter than the range. On any failure while decoding, a non-empty
     * retry.getRetryPath switches the key source and the chunk is decoded again; otherwise the
     * error propagates.
     */
    public int extractChunkData(DeltaChunk chunk, KeySourceProvider retry, DataBuffer dataBuffer) throws Exception {
        if (closed) {
            throw new RuntimeException("[AbstractSource.extractChunkData] Source is closed already");
        }
        long chunkStart = chunk.getOffset();
        int chunkLen = chunk.getLength();

        // The stream cannot move backwards, so a chunk before the buffered window cannot be
        // served.
        if (chunkStart < bufferStart) {
            throw new Exception("Un-expected data block start. Expected=" + chunkStart + " (" + chunkLen + ")" + ", Current=" + bufferStart + " (" + bufferLength + "), " + getSourceName());
        }

        KeySource decryptKey = retry.getKeySource();
        while (true) {
            prepareBuffer(chunk, decryptKey.getKey());

            // In debug mode, verify the checksum of the buffered chunk data.
            if (context.isDebugOn() && !chunk.getChecksum().equals(DeltaConstants.ChunkChecksum.compute(getChunkBuffer(), (int) (chunkStart - bufferStart), chunkLen, DeltaConstants.ChunkChecksum.ChecksumTypes.getInstance(chunk.getChecksumType())))) {
                throw new Exception("Checksum incorrect for chunk id = " + chunk.getId());
            }

            // Catches a buffer left short because the source ended before the chunk's last byte.
            if (chunkStart > bufferStart + bufferLength || chunkStart + chunkLen > bufferStart + bufferLength) {
                throw new Exception("Un-expected data block range. Expected=" + chunkStart + " (" + chunkLen + ")" + ", Current=" + bufferStart + " (" + bufferLength + "), " + getSourceName());
            }

            try {
                // The slice starts at chunkStart - bufferStart; for example bufferStart 1000 and
                // chunk offset 1400 give index 400.
                InputStream chunkInputStream = wrapChunkStream(new ByteArrayInputStream(getChunkBuffer(), (int) (chunkStart - bufferStart), chunkLen), chunk, decryptKey.getKey());
                int bufIndex = dataBuffer.getStart();

                try {
                    int bytesRead;
                    int bytesToRead = dataBuffer.getEnd() - bufIndex;

                    while (bytesToRead > 0 && (bytesRead = chunkInputStream.read(dataBuffer.getData(), bufIndex, bytesToRead)) != -1) {
                        bufIndex += bytesRead;
                        bytesToRead -= bytesRead;
                    }

                    dataBuffer.markFilled();
                    return bufIndex;

                } finally {
                    if (chunkInputStream != null) {
                        chunkInputStream.close();
                    }
                }
            } catch (Throwable e) {
                String tempKey = retry.getRetryPath(e, null);
                if (tempKey != null && !"".equals(tempKey)) {
                    decryptKey = retry.switchKeySource(tempKey, decryptKey);
                } else { throw e; }
            }
        }
    }

    public boolean isChecksumMatch(DataBuffer dataBuffer, FileEntry restoreFile) {
        return ChecksumUtil.isChecksumMatch(dataBuffer.getData(), dataBuffer.getStart(), dataBuffer.getEnd(), restoreFile.getFileChecksum());
    }

    public abstract BfsFile getBackupFile() throws CloudBfsException;

    /**
     * Three cases: nothing buffered or the chunk starts past the buffered end, so the stream seeks
     * and refills; the chunk starts inside but runs past the end, so the tail slides to index 0
     * and the rest is read; or the chunk is fully buffered and nothing is read. Example:
     * bufferStart 1000, bufferLength 500, chunk 1400 length 300 gives copyOffset 400, copyLen 100,
     * then 200 more bytes.
     */
    protected void prepareBuffer(DeltaChunk chunk, String decryptKey) throws Exception {
        byte[] buffer = getChunkBuffer();
        long chunkStart = chunk.getOffset();
        int chunkLen = chunk.getLength();

        if (bufferLength == 0 || chunkStart > bufferStart + bufferLength) {
            if (inputStream == null) {
                inputStream = openSource(chunk, decryptKey);
            }

            // A freshly opened stream skips from its start to the chunk offset; skip may return
            // fewer bytes, hence the loop.
            long bytesToSkip = chunkStart - inputStream.getPosition();
            if (bytesToSkip > 0) {
                long bytesSkipped = 0;
                while (bytesSkipped != bytesToSkip) {
                    long skipped = inputStream.skip(bytesToSkip - bytesSkipped);
                    if (skipped <= 0) {
                        break;
                    }
                    bytesSkipped += skipped;
                }

                if (bytesSkipped != bytesToSkip) { throw new Exception("Fail to seek target position. Expected=" + chunkStart + ", Current=" + inputStream.getPosition() + ", " + getSourceName()); }
            }
            // Whole-buffer reads prefetch up to buffer.length bytes for later chunks; otherwise
            // only chunkLen bytes are read.
            fillBuffer(chunkStart, 0, readsWholeBuffer() ? buffer.length : chunkLen);
        } else if (chunkStart + chunkLen > bufferStart + bufferLength) {
            byte[] tempBuffer = getTempBuffer();
            int copyOffset = (int) (chunkStart - bufferStart);
            int copyLen = bufferLength - copyOffset;

            System.arraycopy(buffer, copyOffset, tempBuffer, 0, copyLen);
            System.arraycopy(tempBuffer, 0, buffer, 0, copyLen);

            fillBuffer(chunkStart, copyLen, chunkLen);
        }
    }

    /**
     * end is the target fill length from index 0, not an absolute offset; end of stream stops
     * early and leaves bufferLength short. A true context.active() aborts with
     * InterruptedException.
     */
    private void fillBuffer(long offset, int start, int end) throws IOException, InterruptedException {
        byte[] buffer = getChunkBuffer();

        // Read from offset
        bufferStart = offset;
        bufferLength = start;

        while (bufferLength < end) {
            if (context.active()) { throw new InterruptedException(); }

            int bytesRead = inputStream.read(buffer, bufferLength, end - bufferLength);
            if (bytesRead == -1) {
                break;
            }
            bufferLength += bytesRead;
            context.addBytes(bytesRead);
        }

        if (context.isDebugOn()) {
            context.logDebug("[" + hashCode() + "][AbstractSource.fillBuffer] " + getSourceName() + ", [ox = " + bufferStart + ", len = " + bufferLength + "]");
        }
    }

    public CloudBfs getCloud() {
        return cloud;
    }

    /**
     * An empty key returns the stream unchanged; otherwise reading the returned stream decrypts
     * it, with encryptKey replacing the Crypto key when non-null.
     */
    protected static InputStream decryptStream(InputStream inputStream, String key, String encryptKey) throws IOException, InterruptedException {
        if ("".equalsIgnoreCase(key)) {
            return inputStream;
        } else {
            Crypto crypto = new Crypto();
            crypto.init(key);

            if (encryptKey != null) {
                crypto.setKey(encryptKey);
            }

            return crypto.decrypt(inputStream, 65536);
        }
    }
}
